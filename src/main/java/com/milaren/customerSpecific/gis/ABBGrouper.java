/*
 * Builds one export group per top-level element of the structure from ABBStructuralizer, each
 * holding the state holders of that element and its direct children.
 */
package com.milaren.customerSpecific.gis;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;
import com.milaren.core.structuralizer.Structure;
import com.milaren.core.structuralizer.StructureElement;
import com.milaren.exporter.dte.Group;
import com.milaren.exporter.dte.Grouper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ABBGrouper extends Grouper
{
	@Override
	public void init()
	{
	}

	/**
	 * The passed collection is ignored. Groups are named by the top element's ID and hold the top
	 * element's state holder first, then those of its children, one level deep only.
	 */
	@Override
	public List<Group> createGroups(Collection<? extends BaseComponent> notUsed)
	{
		ABBStructuralizer structuralizer = new ABBStructuralizer(getAPI());
		Structure struct = structuralizer.createStructure();
		Configuration conf = getAPI().getManager().getConfiguration();
		List<Group> groups = new ArrayList<>();
		for (StructureElement topelement: struct.getToplevelElements()) {
			Group group = new Group(topelement.getID());
			groups.add(group);
			group.addComponent(conf.getStateHolder(topelement.getObject()));
			for (StructureElement subelement: topelement.getChildren()) {
				group.addComponent(conf.getStateHolder(subelement.getObject()));
			}
		}
		return groups;
	}
	

}
