/*
 * A composite GUI item built from a label, a control and an optional state shower. The constructor
 * chooses a layout builder from the item's design, has the factory build the sub-item list and
 * then lets the builder place those items in this panel. Reset, update, panel assignment, lock and
 * unlock are forwarded to each sub-item in list order.
 */
package com.milaren.clientgui.items.tio;

import com.milaren.clientgui.Placement;
import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.locks.ILock;
import com.milaren.clientgui.panels.CommonItemPanel;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GuiItemType;

import java.util.ArrayList;
import java.util.List;

public class TIOComponent extends DFPanelGUIItem implements ILock {
	private List<GUIItem> subItemsList = null;
	private TIOLayoutBuilder layoutBuilder = null;

	public TIOComponent(GuiItemType itemType, GUIItemData data) {
		super(data);
		// The builder and the sub-item list must both exist before initGui, because buildLayout
		// reads the list back through getSubItemsList.
		layoutBuilder = LayoutBuilderFactory.createLayoutBuilder(Placement.getPlacementFromModel(data.getDesign()));
		subItemsList = TIOSubComponentFactory.createSubComponent(itemType, data);
		setLockId(data.getLock());
		initGui(data);
	}

	private void initGui(GUIItemData data) {
		layoutBuilder.buildLayout(this);
		setFocusable(false);
		if (data.getBGTransparent()) {
			setOpaque(false);
		}
	}

	@Override
	public void cleanUp() {
		for (GUIItem guiItem : subItemsList) {
			guiItem.cleanUp();
			guiItem = null;
		}
		// The list is replaced with an empty one, so later reset, update or lock calls iterate
		// over nothing rather than over cleaned-up items.
		subItemsList = new ArrayList<GUIItem>();
		setLayout(null);
		super.cleanUp();
	}

	@Override
	public void reset() {
		for (GUIItem guiItem : subItemsList) {
			guiItem.reset();
		}
	}

	@Override
	public void update() {
		for (GUIItem guiItem : subItemsList) {
			guiItem.update();
		}
		// Layout and painting are refreshed after every sub-item has updated, so any change in
		// their contents is reflected at once.
		revalidate();
		repaint();
	}

	@Override
	public void showIllegal(boolean illegal) {
		// TIOComponent does not need to implement showIllegal
	}

	@Override
	public void setPanel(CommonItemPanel panel) {
		for (GUIItem guiItem : subItemsList) {
			guiItem.setPanel(panel);
		}
	}

	@Override
	public void setLockId(String lockId) {
		// TIOComponent does not use setLockId, only need lock() & unLock()
	}

	@Override
	public void lock(String lockId) {
		for (GUIItem guiItem : subItemsList) {
			// Only sub-items that implement ILock receive the call; the others are skipped.
			if (guiItem instanceof ILock) {
				ILock pi = (ILock) guiItem;
				pi.lock(lockId);
			}
		}
	}

	@Override
	public void unLock(String lockId) {
		for (GUIItem guiItem : subItemsList) {
			if (guiItem instanceof ILock) {
				ILock pi = (ILock) guiItem;
				pi.unLock(lockId);
			}
		}
	}
	
	public List<GUIItem> getSubItemsList() {
		return subItemsList; 
	}
}
