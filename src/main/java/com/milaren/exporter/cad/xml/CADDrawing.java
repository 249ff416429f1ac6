/*
 * Builds a "drawing" element whose attributes come from the fields and whose children are the
 * "params" and "views" groups, each created on first use. Views get sequential ids starting at "0"
 * in the order they are added. Grid layout attributes are written only when more than one row or
 * column is set.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

import java.util.Map;

public class CADDrawing extends BaseXMLUnit {

	private String id = null;

	private String name = null;

	private String template = null;

	private int rows = 1;

	private int cols = 1;

	private int startX = 0;

	private int startY = 0;

	private int spaceX = 0;

	private int spaceY = 0;

	private CADBaseXMLUnit views = null;

	private CADBaseXMLUnit params = null;

	private int viewCounter = 0;

	public CADDrawing(String id, String name, String template) {
		this.id = id;
		this.name = name;
		this.template = template;
	}

	public void addParam(CADBaseXMLUnit param) {
		if (params == null) {
			// Create a group for params
			params = new CADBaseXMLUnit("params");
			addChild(params);
		}
		params.addChild(param);
	}

	public void addView(CADView view) {
		if (views == null) {
			// Create a group for views
			views = new CADBaseXMLUnit("views");
			addChild(views);
		}
		views.addChild(view);
		// The id is assigned from the counter before it is incremented, so a view's id equals the
		// number of views added before it: the third view gets "2".
		view.setID("" + viewCounter);
		viewCounter++;
	}

	@Override
	protected Tag getTag() {
		final Tag roottag = Tag.createTag("drawing");

		CADDrawing.setParameter(roottag, "id", id);
		CADDrawing.setParameter(roottag, "name", name);
		CADDrawing.setParameter(roottag, "template", template);
		CADDrawing.setParameter(roottag, "rows", String.valueOf(rows));
		CADDrawing.setParameter(roottag, "cols", String.valueOf(cols));
		// For the default 1x1 grid, startX, startY, spaceX and spaceY are omitted; setting rows to
		// 2 makes all four appear, even if they are still 0.
		if ((rows > 1) || (cols > 1)) {
			CADDrawing.setParameter(roottag, "startX", String.valueOf(startX));
			CADDrawing.setParameter(roottag, "startY", String.valueOf(startY));
			CADDrawing.setParameter(roottag, "spaceX", String.valueOf(spaceX));
			CADDrawing.setParameter(roottag, "spaceY", String.valueOf(spaceY));
		}

		return roottag;
	}

	public String getId() {
		return id;
	}

	public void addParams(Map<String, String> paramsTable) {
		for (final Map.Entry<String, String> each : paramsTable.entrySet()) {
			addParam(new CADParam(each.getKey(), each.getValue()));
		}
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;

	}

	public void setRows(int rows) {
		this.rows = rows;

	}

	public void setCols(int cols) {
		this.cols = cols;

	}

	public void setStartX(int startX) {
		this.startX = startX;

	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public void setSpaceX(int spaceX) {
		this.spaceX = spaceX;

	}

	public void setSpaceY(int spaceY) {
		this.spaceY = spaceY;

	}

	/**
	 * Checks values, not keys: hasParameter matches any parameter value, so for a CADParam this is
	 * true when the key equals either its "name" or its "value" attribute.
	 */
	public boolean hasChildParam(String key) {
		if (params == null) {
			return false;
		}
		for (final BaseXMLUnit child : params.getChildren()) {
			if (child.hasParameter(key)) {
				return true;
			}
		}
		return false;
	}

}
