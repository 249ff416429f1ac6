package com.milaren.exporter.dte;

import com.milaren.core.api.BaseComponent;
import com.milaren.util.CollectionInitializer;
import com.milaren.util.SelectableUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * The purpose of Groups is to partition a list of components into smaller subsets.
 * For example part a Plumbing-only subset from a Parts List, or create spaces from rooms.
 *
 */
public class Group
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.Group");

	/**
	 * The ID is fixed at construction and is never changed by this class.
	 */
	private final String id;
	/**
	 * Starts as the shared immutable empty list, so a write must first swap in a mutable list
	 * through CollectionInitializer.newIfEmpty.
	 */
	private List<BaseComponent> components = Collections.emptyList();
	private Object dataobject = null;
	
	  public void setDataObject (Object obj)
	  {
	    dataobject = obj;
	  }
	  
	  public Object getDataObject ()
	  {
	    return dataobject;
	  }
	
	public Group(String id) {
		this.id = id;
	}

	/**
	 * 
	 * Must be unique globally.
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * A null component is logged and dropped, never stored.
	 */
	public void addComponent(BaseComponent comp) {
		if (comp == null) {
			logger.error("unable to add a null component");
			return;
		}
		// Swaps the immutable empty list for a mutable one before the first add.
		components = CollectionInitializer.newIfEmpty(components);
		components.add(comp);
	}
	
	public void addComponents(List<? extends BaseComponent> comps) {
		if (comps == null) {
			logger.error("unable to add a null component list");
			return;
		}
		components = CollectionInitializer.newIfEmpty(components);
		components.addAll(comps);
	}

	/**
	 * Returns the live list, so callers can see later additions, and before any add it is the
	 * immutable empty list.
	 */
	public List<BaseComponent> getComponents() {
		return components;
	}
	
	/** returns a List of the IDs of the components in this list*/
	public Collection<String> getComponentIds() {
		return SelectableUtils.toStringList(components);
	}
	
	/**
	 * Uses the list's equals check, so a null or a missing component gives false.
	 */
	public final boolean contains(BaseComponent comp) {
		return components.contains(comp);
	}
	
	@Override
	public String toString() {
		return "id: " + id + ", components: " + components.toString();
	}
}
