package com.milaren.core.proto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cursor of the model: type 1 selects, type 2 inserts. It has a visual (hung on a handle or
 * plug of the picked component), a message, and the items that mark a picked component.
 */
public class CursorData extends Proto {

	public static final int TYPE_SELECT = 1;
	public static final int TYPE_INSERT = 2;

	private final int cursorType;
	private final String visual;
	private final String handleID;
	private final String plugID;
	private final String message;
	private final List<SelectItemData> selectColors = new ArrayList<SelectItemData>();

	public CursorData(ProtoId protoId, int cursorType, String visual, String handleID, String plugID, String message) {
		super(protoId, TYPE_CURSOR);
		this.cursorType = cursorType;
		this.visual = visual;
		this.handleID = handleID;
		this.plugID = plugID;
		this.message = message;
	}

	public int getCursorType() {
		return cursorType;
	}

	/**
	 * @return the id of the visual of the cursor, or null
	 */
	public String getVisual() {
		return visual;
	}

	public String getHandleID() {
		return handleID;
	}

	public String getPlugID() {
		return plugID;
	}

	public String getMessage() {
		return message;
	}

	public void addSelectItem(SelectItemData item) {
		selectColors.add(item);
	}

	public List<SelectItemData> getSelectColors() {
		return Collections.unmodifiableList(selectColors);
	}

	/**
	 * An item that marks a picked component: type 1 colours a field handle, type 2 binds a
	 * viewpoint handle. The handle is on the picked component (the owner), or, when written
	 * "cursor:handle", on the visual of the cursor.
	 */
	public static class SelectItemData {
		private static final String CURSOR_SCOPE = "cursor:";

		public final String id;
		private final int itemType;
		private final String handleID;

		public SelectItemData(String id, int itemType, String handleID) {
			this.id = id;
			this.itemType = itemType;
			this.handleID = handleID;
		}

		public int getItemType() {
			return itemType;
		}

		public boolean targetIsOwner() {
			return handleID == null || !handleID.startsWith(CURSOR_SCOPE);
		}

		/**
		 * @return the handle id without its scope
		 */
		public String getHandleID_unscoped() {
			if (handleID != null && handleID.startsWith(CURSOR_SCOPE)) {
				return handleID.substring(CURSOR_SCOPE.length());
			}
			return handleID;
		}

		@Override
		public String toString() {
			return id + "(" + handleID + ")";
		}
	}

	/**
	 * A select item that gives a handle the "on" colour while picked and the "off" colour
	 * otherwise; the colours are features of the model.
	 */
	public static class SelectColorData extends SelectItemData {
		public final String oncolorid;
		public final String offcolorid;
		private Feature onColor;
		private Feature offColor;

		public SelectColorData(String id, String handleID, String oncolorid, String offcolorid) {
			super(id, 1, handleID);
			this.oncolorid = oncolorid;
			this.offcolorid = offcolorid;
		}

		/**
		 * Looks the colours up in the model.
		 */
		public void resolve(ModelData model) {
			onColor = oncolorid == null ? null : model.getFeature(oncolorid);
			offColor = offcolorid == null ? null : model.getFeature(offcolorid);
		}

		public Feature getOnColor() {
			return onColor;
		}

		public Feature getOffColor() {
			return offColor;
		}
	}
}
