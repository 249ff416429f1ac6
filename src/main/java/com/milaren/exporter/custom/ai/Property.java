/*
 * Holds a property id and value and renders them as the id and value attributes of a "property"
 * tag.
 */
package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;

class Property
{
	private String id;
	private String value;
	private String nl;
	
	public Property(String id, String value, String nl)
	{
		this.id = id;
		this.value = value;
		this.nl = nl;
	}

public Tag getXmlOutput(String indent)
  {
		Tag tag = Tag.createTag("property");
		tag.setParameter("id", this.id);
		tag.setParameter("value", this.value);
		return tag;
 }
 
}
