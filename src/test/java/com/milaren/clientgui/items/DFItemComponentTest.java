package com.milaren.clientgui.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.proto.ProtoId;

import org.junit.jupiter.api.Test;

class DFItemComponentTest {

	private static DFItemComponent box(String id, int width, int height) {
		DFItemComponent box = new DFItemComponent(new GUIItemData(new ProtoId.Builder(id).build()) {
			@Override
			public String getDesign() {
				return null;
			}

			@Override
			public int getItemSpace() {
				return 0;
			}
		});
		box.setSize(width, height);
		return box;
	}

	@Test
	void xySetupPlacesEachItemAtItsOwnX() {
		DFItemComponent group = box("group", 0, 0);
		DFItemComponent label = box("label", 40, 10);
		DFItemComponent below = box("below", 30, 10);
		group.addGUIItemXYSetup(label, 0, 0);
		group.addGUIItemXYSetup(below, 5, 20);
		group.doLayout();
		assertEquals(5, below.getX());
		assertEquals(40, group.getWidth());
	}
}
