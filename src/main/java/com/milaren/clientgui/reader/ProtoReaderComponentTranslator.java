/*
 * Builds a ComponentTranslatorData from the children of a tag. A "table" child becomes the modify
 * table, and a "data" or "constant" child supplies the default value; children with any other name
 * are skipped.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.Tag;

import java.util.Iterator;

public class ProtoReaderComponentTranslator extends ProtoReaderGeneral {

	public ComponentTranslatorData parse(Tag t){
		ComponentTranslatorData data = new ComponentTranslatorData();
		Iterator<Tag> it = t.createSubTagIterator();
		while (it.hasNext()){
			Tag subTag = it.next();
			if (subTag.nameIs("table")){
				Table tab = this.parseTable(subTag);
				// When several table children appear, each call overwrites the previous one, so
				// the last table wins.
				data.setModifyTable(tab);
			} else if (subTag.nameIs("data") || subTag.nameIs("constant")){
				Proto p = this.parseConstant(subTag);
				data.setDefault(p.getConstantValue());
			}
		}
		return data;
	}
}
