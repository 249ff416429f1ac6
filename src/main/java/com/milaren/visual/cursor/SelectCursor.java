package com.milaren.visual.cursor;

import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.Movable;
import com.milaren.core.connection.plug.Plug;
import com.milaren.core.proto.CursorData;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.VBCoordSys;
import com.milaren.visual.VisualHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The select cursor extends the cursor functionality. Like the insertion cursor, it has a visual and needs to be set
 * and unset on a component. Unlike the insertion cursor, it moves with the world's current mover instead of a mover of
 * its own.
 */

public class SelectCursor extends Cursor {

	private ComponentState component = null;

	/**
	 * The world is passed to the superclass before component is set, so recalibrate during
	 * construction sees null.
	 */
	SelectCursor(GenericComponent comp, CursorData data) {
		super(comp.getWorld(), data);
		// A component that is not a ComponentState leaves component null and recalibrate does
		// nothing.
		if (comp instanceof ComponentState) {
			component = (ComponentState) comp;
		}
	}

	public void setOnComponent(ComponentState comp) {
		if (!hasVisual()) {
			return;
		}

		// Uses the component's world orientation; getAttachHandle may replace it with the plug's
		// rotation when a plug is found.
		setOwnerRotationOffset(comp, null);

		setOnComponentVisually(comp, true);
	}

	public void unsetOnComponent(ComponentState comp) {
		if (!hasVisual()) {
			return;
		}

		setOnComponentVisually(comp, false);
	}

	private void setOwnerRotationOffset(ComponentState comp, String plugid) {

		if (plugid == null) {
			super.setRotationOffset(comp.getWorldOrientation());
		} else {
			super.setRotationOffset(comp.getPlugPlacement(plugid, 0).getRotation());
		}
	}

	private void setOnComponentVisually(ComponentState comp, boolean flag) {
		if (comp.getVisualComponent() == null) {
			logger.error("setOnComponentVisually called when getVisualComponent not present");
			return;
		}

		// the plug local offset of the insertion position is taken into
		// account while finding the attach handle.

		VisualHandle handle = getAttachHandle(comp);
		if (handle == null) {
			logger.error("no attach handle found for : {}", comp);
			return;
		}
		attachVisuallyTo(handle, flag);
	}

	private VisualHandle getAttachHandle(ComponentState comp) {
		logger.trace(DebugController.TEST, "getAttachHandle for {}", comp);
		VisualHandle ret = comp.getVisualComponent().getRootHandle();

		// A missing named handle falls back to the root handle with a warning.
		if (getData().getHandleID() != null) {
			VisualHandle named = comp.getVisualComponent().getHandle(getData().getHandleID(), false);
			if (named == null) {
				logger.warn(
						"handle '{}' not found on {}. Using default instead",
						getData().getHandleID(), comp);
			} else {
				ret = named;
				logger.trace(DebugController.TEST,
						"New functionality - Inserting in another handle than 'root' : {}", ret);
			}
		}

		if (!hasPlugId()) {
			return ret;
		}

		Plug plug = getPlug(comp);
		if (plug == null) {
			logger.warn("plug '{}' not found on {}. Using default instead", getData()
					.getPlugID(), comp);
			return ret;
		}

		logger.trace(DebugController.TEST,
				"found an 'insert plug'. Attaching to : {}", plug);

		// adjust the ownerRotationOffset to take into account the plug
		setOwnerRotationOffset(comp, getData().getPlugID());
		// use the coordinates of the plug as the positional offset of the cursor
		adjustOffset(plug);
		return plug.getGeoUnitHandle();
	}

	private boolean hasPlugId() {
		return getData().getPlugID() != null;
	}

	private Plug getPlug(ComponentState comp) {
		return comp.getPlugger().getPlug(getData().getPlugID());
	}

	private void adjustOffset(Plug plug) {
		VBCoordSys coordinates = plug.getCoordinates();
		setCoordinates(coordinates);
	}

	@Override
	public Movable getMover() {
		// Moves go through the world's current mover, so select drags move that mover rather than
		// a cursor mover.
		return getWorld().getCurrentMover();
	}

	/**
	 * Releases the sensors and the visual of the cursor.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
	}

	@Override
	protected void recalibrate() {
		// Reapplies the rotation offset at each drag start so a component turned since attachment
		// is accounted for.
		if (component != null) {
			setOwnerRotationOffset(component, getData().getPlugID());
		}
	}

	static private final Logger logger = LoggerFactory
			.getLogger("com.milaren.visual.cursor.SelectCursor");
}
