package com.milaren.exporter.custom.ai;

import com.milaren.reader.Tag;

/**
 * Base for BOM lines; qty may be changed after creation when equal items are merged.
 */
abstract class BomItem {

	// all items handled by the BOM exporter must at least have qty and valid
	// flag
	protected int qty;
	protected String tagNo = "";
	protected String prodSite;
	protected boolean valid;

	// in order to be able to structure items into composites
	protected String parent;
	protected String subParent;

	public BomItem(int qty, String prodSite, boolean valid, String parent, String subParent) {
		this.qty = qty;
		this.prodSite = prodSite;
		this.valid = valid;
		this.parent = parent;
		this.subParent = subParent;
	}

	/**
	 * Overload used for merging duplicates, not an override of Object.equals, so collections using
	 * equals(Object) do not see it.
	 */
	public abstract boolean equals(BomItem other);

	/**
	 * Subclasses build a Tag; indent and nl are passed for formatting but need not be used.
	 */
	public abstract Tag getOutput(String indent, String nl);

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getTagNo() {
		return tagNo;
	}

	public String getProdSite() {
		return prodSite;
	}

	public boolean isValid() {
		return valid;
	}

	public String getParent() {
		return parent;
	}

	public String getSubParent() {
		return subParent;
	}
}
