package com.milaren.clientgui.items.input;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GuiItemType;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input field for one coordinate (x, y or z) of a mover.<br>
 * User input is passed on to the {@link MoverGroup} the field belongs to.
 */
public class PositionField extends InputField {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.input.INPUTFIELD");
	private MoverGroup fieldgroup;
	private final int type;
	public static final int TYPE_XMOVER = 1;
	public static final int TYPE_YMOVER = 2;
	public static final int TYPE_ZMOVER = 3;


	public PositionField(GUIItemData itemData) {
		super(itemData);
		this.type = resolveType(itemData);
	}

	private int resolveType(GUIItemData itemData) {
		final GuiItemType giType = itemData.getItemType();
		if (giType == GuiItemType.X) {
			return TYPE_XMOVER;
		}else if (giType == GuiItemType.Y) {
			return TYPE_YMOVER;
		}else if (giType == GuiItemType.Z) {
			return TYPE_ZMOVER;
		}
		// Any other item type gives 0, and MoverGroup neither reads nor writes such a field.
		return 0;
	}

	/**
	 * Throws NullPointerException if the field was never added to a MoverGroup, since fieldgroup
	 * is then null.
	 */
	@Override
	public void update() {
		// the group updates all of its fields
		this.fieldgroup.updateFromCore(getGenericComponent());
	}


	public void setMoverGroup(MoverGroup mc) {
		this.fieldgroup = mc;
	}


	public int getType() {
		return this.type;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		sendFieldGroupValues();
	}

	/**
	 * Losing focus commits the whole group, the same as pressing enter.
	 */
	@Override
	protected void updateFocusLost() {
		sendFieldGroupValues();
	}

	private void sendFieldGroupValues() {
		// Does nothing until MoverGroup.addChild has attached the group.
		if (fieldgroup == null) {
			return;
		}
		fieldgroup.sendValues(getGenericComponent());
	}

	@Override
	public void clearOut() {
		clearDisplayText();
	}
}
