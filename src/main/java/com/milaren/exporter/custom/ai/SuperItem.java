/*
 * Extends BomItem with a superitem string. getOutput renders it as an "item" tag of type "si"
 * whose escaped superitem is the child content, and equals compares it with another item field by
 * field.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;
import com.milaren.util.XMLEscapeConverter;

class SuperItem extends BomItem
{
	private String superitem;
	
	public SuperItem(int qty, String prodSite, boolean valid, String parent, String subParent, String superitem)
	{
		super(qty, prodSite, valid, parent, subParent);
		this.superitem = superitem;
	}

  public String getSuperitem()
	{
		return this.superitem;
	}

 /**
  * The indent and nl arguments have no effect on the returned tag; tagNo comes from the base
  * class.
  */
 public Tag getOutput(String indent, String nl)
 {
 	Tag item = Tag.createTag("item");
 	item.setParameter("qty", this.qty+"");
  item.setParameter("tagNo", this.tagNo+"");
  item.setParameter("prodSite", this.prodSite+"");
  item.setParameter("valid", this.valid+"");
  item.setParameter("type", "si");
  Tag itemNoTag = Tag.createTag("superitem");
  item.addSubTag(itemNoTag);
  itemNoTag.setContent(XMLEscapeConverter.escapeXML(this.superitem));
  return item;
 }

	/**
	 * Builds the same markup by string concatenation without escaping the superitem text.
	 */
	public String getOutput_org(String indent, String nl)
	{
		String output = indent + "<item qty=\"" + this.qty + "\" tagNo=\"" + this.tagNo + "\" prodSite=\"" + this.prodSite + "\"  valid=\"" + this.valid + "\" type=\"si\" >" + nl;
		output += indent + "   <superitem>" + this.superitem + "</superitem>" + nl;
		output += indent + "</item>" + nl;
		return output;
	}

	/**
	 * Takes a BomItem parameter, so it overloads rather than overrides Object.equals(Object). qty
	 * and tagNo are not compared.
	 */
	public boolean equals(BomItem other)
	{
		if (!(other instanceof SuperItem))
			return false;
		SuperItem otherSi = (SuperItem) other;
		
		if (!this.superitem.equals(otherSi.getSuperitem()))
			return false;
		
		if (!this.prodSite.equals(otherSi.getProdSite()))
			return false;

		// Parsed as (!valid) == other.isValid(), which is true exactly when the two flags differ,
		// e.g. true vs false gives false == false.
		if (!this.valid == otherSi.isValid())
			return false;

		if (!this.parent.equals(otherSi.getParent()))
			return false;

		if (!this.subParent.equals(otherSi.getSubParent()))
			return false;
			
		return true;
	}
	
}
