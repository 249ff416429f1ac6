/*
 * Holds one priced BOM line, adding item number, description, amount, contribution, currency, cost
 * type and purchase type to the quantity, production site, validity and parent links kept by
 * BomItem. getOutput turns it into an item Tag with escaped itemNo and description children and a
 * price child carrying the five price attributes. getOutput_org builds a similar XML string by
 * plain concatenation, and equals compares it field by field with another BOM item.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;
import com.milaren.util.XMLEscapeConverter;

/**
 * represents an item in the BOM
 */

class NonConfigPriceItem extends BomItem {

	private String itemNo;
	private String description;
	private String amount;
	private String contribution;
	private String currency;
	private String costType;
	private String purchaseType;

	public NonConfigPriceItem(int qty, String prodSite, boolean valid, String parent, String subParent,
			String itemNo, String description, String amount, String contribution, String currency, String  costType, String purchaseType) {
		super(qty, prodSite, valid, parent, subParent);
		this.itemNo = itemNo;
		this.description = description;
		this.amount = amount;
		this.contribution = contribution;
		this.currency = currency;
		this.costType = costType;
		this.purchaseType = purchaseType;
	}

	public String getItemNo() {
		return itemNo;
	}
	public String getDescription() {
		return description;
	}
	public String getAmount() {
		return amount;
	}
	public String getContribution() {
		return contribution;
	}
	public String getCurrency() {
		return currency;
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
		// The type attribute matches the hours item's "xnoncfg"; the child element name, price
		// here and hours there, is what tells them apart.
		item.setParameter("type", "xnoncfg");

		Tag itemNoTag = Tag.createTag("itemNo");
		item.addSubTag(itemNoTag);
		itemNoTag.setContent(XMLEscapeConverter.escapeXML(itemNo));

		Tag descTag = Tag.createTag("description");
		item.addSubTag(descTag);
		descTag.setContent(XMLEscapeConverter.escapeXML(description));

		Tag priceTag = Tag.createTag("price");
		item.addSubTag(priceTag);

		// Each value is prefixed with "", so a null field is written as the text "null"; amounts
		// are passed through as strings with no formatting.
		priceTag.setParameter("amount", "" + amount);
		priceTag.setParameter("contribution", "" + contribution);
		priceTag.setParameter("currency", "" + currency);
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

		// Child lines get the caller's indent plus three spaces, and values go in without the
		// escapeXML step used by getOutput.
		output += indent + "   <itemNo>" + itemNo + "</itemNo>" + nl;
		output += indent + "   <description>" + description + "</description>" + nl;
		output += indent + "   <price" +
		" amount=\""+ amount + "\"" +
			" contribution=\"" + contribution + "\"" +
			" currency=\"" + currency + "\"" +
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
		// Other BomItem subclasses are never equal; qty and tagNo are left out, so items differing
		// only in quantity compare equal, and each compared field of this item must be non-null.
		if (!(other instanceof NonConfigPriceItem)) return false;
		NonConfigPriceItem otherNC = (NonConfigPriceItem) other;

		if (!itemNo.equals(otherNC.getItemNo())) return false;
		if (!description.equals(otherNC.getDescription())) return false;
		if (!amount.equals(otherNC.getAmount())) return false;
		if (!contribution.equals(otherNC.getContribution())) return false;
		if (!currency.equals(otherNC.getCurrency())) return false;
		if (!costType.equals(otherNC.getCostType())) return false;
		if (!purchaseType.equals(otherNC.getPurchaseType())) return false;

		if (!prodSite.equals(otherNC.getProdSite())) return false;
		// This reads as (!valid)==other.isValid(), which is true exactly when the flags differ:
		// valid true and other true gives false==true, so the check passes.
		if (!valid==otherNC.isValid()) return false;
		if (!parent.equals(otherNC.getParent())) return false;
		if (!subParent.equals(otherNC.getSubParent())) return false;

		return true;
	}
}
