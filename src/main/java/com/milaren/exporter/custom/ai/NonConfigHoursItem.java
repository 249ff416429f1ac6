/*
 * Holds one BOM line that carries hours instead of a price, adding item number, description, cost
 * type and purchase type to the quantity, production site, validity and parent links kept by
 * BomItem. getOutput turns it into an item Tag with escaped text children and an empty hours child
 * holding the two types. getOutput_org builds a similar XML string by concatenation, and equals
 * compares it field by field with another BOM item.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;
import com.milaren.util.XMLEscapeConverter;

/**
 * represents an item in the BOM
 */

class NonConfigHoursItem extends BomItem {

	private String itemNo;
	private String description;
	private String costType;
	private String purchaseType;

	public NonConfigHoursItem(int qty, String prodSite, boolean valid, String parent, String subParent,
			String itemNo, String description, String costType, String purchaseType) {
		super(qty, prodSite, valid, parent, subParent);
		this.itemNo = itemNo;
		this.description = description;
		this.costType = costType;
		this.purchaseType = purchaseType;
	}

	public String getItemNo() {
		return itemNo;
	}
	public String getDescription() {
		return description;
	}

	public String getCostType() {
		return costType;
	}
	public String getPurchaseType() {
		return purchaseType;
	}


	public Tag getOutput(String indent, String nl) {
		Tag item=Tag.createTag("item");
		item.setParameter("qty", qty + "");
		item.setParameter("tagNo", tagNo + "");
		item.setParameter("prodSite", prodSite + "");
		item.setParameter("valid", valid + "");
		// The type attribute is the same "xnoncfg" the price item writes; only the child element
		// name, hours here and price there, tells the two apart.
		item.setParameter("type", "xnoncfg");

		Tag itemNoTag = Tag.createTag("itemNo");
		item.addSubTag(itemNoTag);
		itemNoTag.setContent(XMLEscapeConverter.escapeXML(itemNo));

		Tag descTag = Tag.createTag("description");
		item.addSubTag(descTag);
		descTag.setContent(XMLEscapeConverter.escapeXML(description));

		Tag priceTag = Tag.createTag("hours");
		item.addSubTag(priceTag);

		// Prepending "" turns a null cost or purchase type into the text "null" before it reaches
		// setParameter.
		priceTag.setParameter("costType", "" + costType);
		priceTag.setParameter("purchaseType", "" + purchaseType);

		return  item;
	}


	public String getOutput_org(String indent, String nl) {
		String output = indent + "<item " +
			"qty=\""+qty+"\" " + "tagNo=\"" + tagNo + "\" " +
			"prodSite=\"" + prodSite + "\"  " +
			"valid=\"" + valid + "\" " +
			"type=\"xnoncfg\" " +
			">" + nl;

		// Here item number and description are inserted as they are, without the escapeXML step
		// getOutput applies.
		output += indent + "   <itemNo>" + itemNo + "</itemNo>" + nl;
		output += indent + "   <description>" + description + "</description>" + nl;
		output += indent + "   <hours" +
			" costType=\"" + costType + "\"" +
			" purchaseType=\"" + purchaseType + "\"" +
			" />" + nl;
		output += indent + "</item>" + nl;
		return output;
	}


	/**
	 * compare with another bom item ...
	 */
	public boolean equals(BomItem other) {
		// Any other BomItem subclass is unequal; qty and tagNo are not compared, so two items that
		// differ only in quantity count as equal.
		if (!(other instanceof NonConfigHoursItem)) return false;
		NonConfigHoursItem otherNC = (NonConfigHoursItem) other;

		if (!itemNo.equals(otherNC.getItemNo())) return false;
		if (!description.equals(otherNC.getDescription())) return false;

		if (!costType.equals(otherNC.getCostType())) return false;
		if (!purchaseType.equals(otherNC.getPurchaseType())) return false;

		if (!prodSite.equals(otherNC.getProdSite())) return false;
		if (!valid==otherNC.isValid()) return false;
		if (!parent.equals(otherNC.getParent())) return false;
		if (!subParent.equals(otherNC.getSubParent())) return false;

		return true;
	}
}
