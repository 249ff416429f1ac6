/*
 * BOM item that carries a calculation string. getOutput renders it as an item tag of type calc
 * with the escaped calculation as a child. equals(BomItem) compares calculation, production site,
 * valid flag, parent and subParent but not qty, so BOMExporter merges matching items by adding
 * their quantities.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;
import com.milaren.util.XMLEscapeConverter;

class CalcItem extends BomItem {

	private String calculation; // the calculation string to output for this item

	public CalcItem(int qty, String prodSite, boolean valid, String parent, String subParent, String calculation) {
		super(qty, prodSite, valid, parent, subParent);

		this.calculation = calculation;
	}

	public String getCalculation() {
		return calculation;
	}
	
	/**
	 * indent and nl are part of the BomItem signature; the Tag tree handles layout when it is
	 * turned into XML.
	 */
	public Tag getOutput(String indent, String nl) {
		Tag item = Tag.createTag("item");
		item.setParameter("qty",qty + "");
		item.setParameter("tagNo",tagNo + "");
		item.setParameter("prodSite",prodSite + "");
		item.setParameter("valid",valid + "");
		item.setParameter("type","calc");
		
		Tag descTag = Tag.createTag("calculation");
		item.addSubTag(descTag);
		// The calculation is XML-escaped, so characters such as < and & in item numbers stay valid
		// in the output.
		descTag.setContent(XMLEscapeConverter.escapeXML(calculation));

		return item;
	}

	/**
	 * Builds the same item element as plain text, using the given indent and nl and writing the
	 * calculation without escaping.
	 */
	public String getOutput_org(String indent, String nl) {
		String output = indent + "<item qty=\"" + qty + "\" tagNo=\"" + tagNo + "\" prodSite=\"" + prodSite
				+ "\"  valid=\"" + valid + "\" type=\"calc\" >" + nl;
		output += indent + "   <calculation>" + calculation + "</calculation>" + nl;
		output += indent + "</item>" + nl;

		return output;
	}

	/**
	 * Overloads Object.equals rather than overriding it, so it only applies where it is called
	 * with a BomItem argument, as in BOMExporter's merge loop.
	 */
	public boolean equals(BomItem other) {
		if (!(other instanceof CalcItem))
			return false;

		CalcItem otherCalc = (CalcItem) other;
		if (!calculation.equals(otherCalc.getCalculation()))
			return false;
		if (!prodSite.equals(otherCalc.getProdSite()))
			return false;
		if (!(valid == otherCalc.isValid()))
			return false;

		if (!parent.equals(otherCalc.getParent()))
			return false;
		if (!subParent.equals(otherCalc.getSubParent()))
			return false;

		return true;
	}
}
