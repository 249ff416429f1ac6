/*
 * Keeps a list of GUI items that share one enabled flag; subclasses implement update() and call
 * setEnabledOnGroup to switch every child at once. The flag is stored immediately, but the
 * per-item changes are queued on GuiExecutor, so isEnabled can report the new state before the
 * items show it.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.ItemGroupData;
import com.milaren.core.api.Dataset;
import com.milaren.util.gui.GuiExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A group of {@link GUIItem}s that are enabled and disabled together.
 */
public abstract class ItemGroup {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ItemGroup");
	private final List<GUIItem> children = new ArrayList<GUIItem>();
	private final ItemGroupData data;
	private boolean enabled = false;	//group is initially disabled


	protected boolean isEnabled() {
		return this.enabled;
	}

	protected ItemGroupData getData() {
		return this.data;
	}

	protected Dataset getExtraData() {
		return this.data.getExtraData();
	}
	
	
	public ItemGroup(final ItemGroupData groupdata) {
		this.data = groupdata;
	}


	public void addChild(final GUIItem item) {
		this.children.add(item);
	}

	/**
	 * Returns a live iterator over the children in insertion order; adding a child while it is
	 * being iterated makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	public Iterator<GUIItem> getChildren() {
		return this.children.iterator();
	}

	public abstract void update();


	protected final void setEnabledOnGroup(final boolean flag) {
		enabled = flag;
		// The loop runs later on the executor and reads the child list at that time, so children
		// added between this call and the run are switched too.
		Runnable doit = new Runnable() {
			@Override
			public void run() {
				final Iterator iterator = getChildren();
				while (iterator.hasNext()) {
					final GUIItem m = (GUIItem)iterator.next();
					if (m instanceof DFPanelVarItem) {
						((DFPanelVarItem)m).doSetEnabledOnItem(flag);
					}else{
						// Any child that is not a DFPanelVarItem is logged as an error and then
						// treated as a Swing JComponent and enabled directly.
						logger.error("DEVERROR - encountered itemgroup with unhandled type of item : {} with type : {}", this, m.getClass());
						((JComponent)m).setEnabled(flag);
					}
				}
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}
}
