/*
 * Drives one piece of cursor feedback that is switched on or off through setOn. createSelectItem
 * looks up the named handle on a visual and builds a color item for item type 1 or a viewpoint
 * item for type 2. For any other type, or when a lookup fails, it returns null. A color item swaps
 * a feature on its field handle between an on and an off value. A viewpoint item only acts when it
 * is switched on.
 */
package com.milaren.visual.cursor;

import com.milaren.core.proto.CursorData;
import com.milaren.core.proto.Feature;
import com.milaren.visual.FeatureEffectSetter;
import com.milaren.visual.ViewpointEffect;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.component.VisualSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the data elements and state information necessary to control a
 * SelectableItem that responds in a particular fashion to pickcolor
 * 'attach\disattach' events on the insertion of a cursor into a world component.
 * Cursors have colors which give peek-a-boo feedback.
 */

public abstract class SelectItem {

	public final String getID() {
		return id;
	}

	private final String id;

	SelectItem(String id_) {
		id = id_;
	}

	public abstract void setOn(boolean bset);

	////////////////
	// Implementations
	////////////////

	public static class SelectColorItem extends SelectItem {

		private FeatureEffectSetter colorEffect = null;

		private Feature oncolor = null;

		private Feature offcolor = null;

		private boolean isOn = false;

		private boolean disabled = false;

		public SelectColorItem(String id_,
				FeatureEffectSetter colorEffect_, Feature oncolor_,
				Feature offcolor_) {
			super(id_);

			colorEffect = colorEffect_;
			oncolor = oncolor_;
			offcolor = offcolor_;

			// A disabled item ignores every later setOn. Through createSelectItem this never
			// happens, because the off color is always filled in and a missing on color returns
			// null before construction.
			if (oncolor == null || offcolor == null) {
				logger.error("no colors : {}", id_);
				disabled = true;
			}
		}

		@Override
		public void setOn(boolean bset) {
			if (disabled) {
				return;
			}

			isOn = bset;

			// Each call reapplies the feature even when the state is unchanged.
			if (isOn) {
				colorEffect.setFeature(oncolor);
			} else {
				colorEffect.setFeature(offcolor);
			}

			return;
		}

	}

	private static class SelectViewpointItem extends SelectItem {

		private ViewpointEffect effect = null;

		private boolean on = false;

		private boolean disabled = false;

		SelectViewpointItem(String id_, VisualHandle handle) {
			super(id_);

			effect = new ViewpointEffect(handle);
		}

		@Override
		public void setOn(boolean bset) {
			logger.debug("SelectViewpointItem.setOn : " + bset);
			// A repeated state is ignored. Switching off only records the state and leaves the
			// bound viewpoint as it is.
			if (bset == on) {
				// no change here
				return;
			}
			if (disabled) {
				return;
			}

			on = bset;

			if (on) {
				effect.setViewpoint();
			}
		}
	}

	public static SelectItem createSelectItem(VisualSource visual,
			CursorData.SelectItemData sel) {

		// A missing handle yields null, so callers must accept a null item.
		VisualHandle handle = visual.getHandle(sel.getHandleID_unscoped(), false);
		if (handle == null) {
			return null;
		}

		if (sel.getItemType() == 1) {

			// Color items need a handle that points at a field, because FeatureEffectSetter writes
			// the feature into it.
			if (!handle.isField()) {
				logger.error("handle is not a field '{}", handle);
				return null;
			}

			// actually merging 'cursorSelectcolor with 'SelectItem
			CursorData.SelectColorData cdata = (CursorData.SelectColorData) sel;

			Feature on = cdata.getOnColor();
			Feature off = cdata.getOffColor();

			// Only the on color is required; a missing off color becomes a default Feature.
			if (off == null) {
				off = new Feature();
			}

			if (on == null) {
				logger.error("specified features not found : {}/{}", cdata.oncolorid,
						cdata.offcolorid);
				return null;
			}

			FeatureEffectSetter colorEffect = new FeatureEffectSetter(handle);
			return new SelectItem.SelectColorItem(sel.id, colorEffect, on, off);

		} else if (sel.getItemType() == 2) {

			return new SelectItem.SelectViewpointItem(sel.id, handle);
		} else {
			logger.error("createSelectItem - unhandled itemtype : "
					+ sel + "/" + sel.getItemType());
		}

		return null;
	}

	static private final Logger logger = LoggerFactory
			.getLogger("com.milaren.visual.cursor.SelectColorItem");

}
