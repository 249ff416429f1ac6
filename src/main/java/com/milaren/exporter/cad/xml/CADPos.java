/*
 * Writes an object's placement in the CAD XML: a position triplet plus an orientation child built
 * from a coordinate system, under a pos element that names the parent it is relative to.
 * setCoordinateSystem stores the parent type, item id and optional coordinate-system id that
 * getTag writes as attributes of the parentCoordinateSystem subtag. createMatrixCoordinates adds
 * the position and orientation through the base class's subtag and child methods.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Vector3f;

public class CADPos extends BaseXMLUnit{

	private String parenttype = null;
	private String relativeID = null;
	private String coordinatesystem = null;
	
	public CADPos(){
		super();
	}
	//parent type : object or assembly
	public void setCoordinateSystem(final String parenttype,final String relativeID,final String coordsys){
		this.parenttype = parenttype;
		this.relativeID = relativeID;
		this.coordinatesystem = coordsys;
	}
	
	/**
	 * Turns each unit basis vector into its image under coords, then writes the three results as
	 * matrix columns. For example, axisX holds the x components of all three images.
	 */
	public void createMatrixCoordinates(Vector3f position,CoordSys coords){
		addTripletSubtag("position",""+position.x,""+position.y,""+position.z);
		Vector3f tMatrixCol1 = rotateVector(new Vector3f(1,0,0),coords);
		Vector3f tMatrixCol2 = rotateVector(new Vector3f(0,1,0),coords);
		Vector3f tMatrixCol3 = rotateVector(new Vector3f(0,0,1),coords);
		
		CADBaseXMLUnit orientation = new CADBaseXMLUnit("orientation");
		// Each axis row collects one component from all three columns, so the rows of the written
		// orientation matrix are the rows of the rotated basis.
		orientation.addTripletSubtag("axisX", ""+tMatrixCol1.x, ""+tMatrixCol2.x, ""+tMatrixCol3.x);
		orientation.addTripletSubtag("axisY", ""+tMatrixCol1.y, ""+tMatrixCol2.y, ""+tMatrixCol3.y);
		orientation.addTripletSubtag("axisZ", ""+tMatrixCol1.z, ""+tMatrixCol2.z, ""+tMatrixCol3.z);
		addChild(orientation);
		
		
	}
	
	/**
	 * Transforms the origin and the tip of v by coordsys and subtracts the two, so any translation
	 * shared by both positions cancels and only the direction change remains. For example, with a
	 * pure shift by (5,0,0), v=(1,0,0) maps to (6,0,0), the origin to (5,0,0), and the result is
	 * (1,0,0).
	 */
	private static Vector3f rotateVector(Vector3f v,CoordSys coordsys){
		Vector3f axisStart = new Vector3f(0,0,0);
		CoordSys axisStartCoord = new CoordSys(CoordSys.IDENTITY);
		CoordSys axisEndCoord= new CoordSys(CoordSys.IDENTITY);
		axisStartCoord.setPosition(axisStart);
		axisEndCoord.setPosition(v);
		CoordSys transformedAxisStartCoord = new CoordSys();
		CoordSys transformedAxisEndCoord = new CoordSys();
		transformedAxisStartCoord.xform(coordsys,axisStartCoord);
		transformedAxisEndCoord.xform(coordsys,axisEndCoord);
		Vector3f rotatedVector= transformedAxisEndCoord.getPosition();
		rotatedVector.subThis(transformedAxisStartCoord.getPosition());
		return rotatedVector;
	}
	
	
	@Override
	public Tag getTag(){
		Tag subTag = Tag.createTag("parentCoordinateSystem ");
		setParameter(subTag,"parenttype",parenttype);
		setParameter(subTag,"itemid",relativeID );
		// The coordinate-system id is optional and is left out when null, while parent type and
		// item id are always passed to setParameter.
		if(coordinatesystem != null)
			setParameter(subTag,"coordsysid",coordinatesystem );
		Tag roottag = Tag.createTag("pos");
		roottag.addSubTag(subTag);
		return roottag;
	}
	
	
}
