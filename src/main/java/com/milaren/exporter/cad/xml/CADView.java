/*
 * Writes one CAD view element whose tag name is the given view type, with id, name and assembly id
 * attributes. Static measurements go into a single measurements child.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

public class CADView extends BaseXMLUnit {

	private String id = null;
	private String assemblyID = null;
	private String name = null;
	private String viewType = null;
	private CADBaseXMLUnit staticMeasurements = null;

	public CADView(final String viewType, final String id, final String name,final String assemblyID){
		super();
		this.viewType = viewType;
		this.assemblyID = assemblyID;
		this.name = name;
		this.id = id;
	}

	public void setID(final String id){
		this.id = id;
	}

	/**
	 * The measurements container is created and attached on the first call only, so every later
	 * measurement joins the same child and an unused view has no empty measurements element.
	 */
	public void addStaticMeasurement(final CADBaseXMLUnit mes){
		if(staticMeasurements == null){
			staticMeasurements = new CADBaseXMLUnit("measurements");
			addChild(staticMeasurements);

		}
		staticMeasurements.addChild(mes);
	}

	@Override
	protected Tag getTag(){
		Tag roottag = Tag.createTag(viewType);
		setParameter(roottag,"id",id);
		setParameter(roottag,"name",name);
		setParameter(roottag,"assemblyid",assemblyID);
		return roottag;
	}

}
