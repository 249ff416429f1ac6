package com.milaren.clientgui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milaren.clientgui.items.DFItemComponent;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.core.proto.ProtoId;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DFXYPanelTest {

	private static DFItemComponent box(String id, GUIItemData.VALIGNMENT alignment) {
		DFItemComponent box = new DFItemComponent(new GUIItemData(new ProtoId.Builder(id).build()) {
			@Override
			public String getDesign() {
				return null;
			}

			@Override
			public int getItemSpace() {
				return 0;
			}

			@Override
			public GUIItemData.VALIGNMENT getYAlignment() {
				return alignment;
			}
		});
		box.setSize(40, 20);
		return box;
	}

	@Test
	void aTopItemSitsAtTheTopEdgeAndABottomItemAtTheBottomEdge() {
		DFXYPanel panel = new DFXYPanel(new PanelData());
		panel.setSize(200, 100);
		DFItemComponent top = box("top", GUIItemData.VALIGNMENT.TOP);
		DFItemComponent bottom = box("bottom", GUIItemData.VALIGNMENT.BOTTOM);
		List<GUIItem> items = new ArrayList<>(List.of(top, bottom));
		panel.placeItems(items);
		panel.doLayout();
		assertEquals(0, top.getY());
		assertEquals(80, bottom.getY());
	}
}
