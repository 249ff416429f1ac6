/*
 * Collects measurement elements under a "dynamicmeasurements" tag; each coordinate and the
 * optional offset is multiplied by translationMultiplier and formatted with the given
 * NumberFormat.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.util.geometry.Vector3f;

import java.text.NumberFormat;

public class CADDynamicMeasurements extends CADBaseXMLUnit {

	private final NumberFormat numberFormat;

	private final double translationMultiplier;

	public CADDynamicMeasurements(String file, NumberFormat numberFormat, double translationMultiplier) {
		super("dynamicmeasurements");
		this.numberFormat = numberFormat;
		this.translationMultiplier = translationMultiplier;
		setParameter("file", file);
	}

	public void addDynamicMeasurement(Vector3f from, Vector3f to, boolean horizontal, Double offset) {
		final CADBaseXMLUnit child = new CADBaseXMLUnit("dynamicmeasurement");
		child.setParameter("ishorizontal", (horizontal ? "true" : "false"));

		// A null offset leaves the attribute out; for example, offset 2.5 with multiplier 10 is
		// written as numberFormat.format(25.0).
		if (offset != null) {
			child.setParameter("offset", numberFormat.format((offset * translationMultiplier)));
		}

		child.addChild(getPositionNode("from", from));
		child.addChild(getPositionNode("to", to));
		addChild(child);
	}

	/**
	 * Builds a child element with x, y and z attributes taken from the scaled vector components.
	 */
	private BaseXMLUnit getPositionNode(String name, Vector3f pos) {
		final CADBaseXMLUnit node = new CADBaseXMLUnit(name);
		node.setParameter("x", numberFormat.format((pos.x * translationMultiplier)));
		node.setParameter("y", numberFormat.format((pos.y * translationMultiplier)));
		node.setParameter("z", numberFormat.format((pos.z * translationMultiplier)));
		return node;
	}

}
