/*
 * Builds the "MasterData" element, creating one "outputs" container on first use and appending
 * every later output to it.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

class CADMasterData extends BaseXMLUnit {

	private CADBaseXMLUnit outputs = null;

	@Override
	protected Tag getTag() {
		return Tag.createTag("MasterData");
	}

	public void addOutput(BaseXMLUnit output) {
		if (outputs == null) {
			outputs = new CADBaseXMLUnit("outputs");
			addChild(outputs);
		}
		outputs.addChild(output);
	}
}
