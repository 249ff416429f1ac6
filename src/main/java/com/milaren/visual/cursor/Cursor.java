package com.milaren.visual.cursor;

import com.google.common.base.Objects;
import com.milaren.core.ComponentState;
import com.milaren.core.Movable;
import com.milaren.core.World;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.proto.CursorData;
import com.milaren.core.proto.VisualData;
import com.milaren.motion.MoveCalculator;
import com.milaren.util.Pickable;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.visual.Dragable;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.SensorNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.component.VisualComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <code>Cursor</code> links the cursor data of the model with a visual
 * component, such that
 *   <ol>
 *   <li> drag sensors of the visual move or turn the cursor through its
 * 		{@link Movable}</li>
 * 	 <li> events from a touch sensor determine the value of the "picked"
 * 		property, which indicates the cursor's selection status</li>
 * 	 <li> the pick color of the visual follows the "picked" property</li>
 *   </ol>
 */

public class Cursor implements Pickable {

	private static final String DRAGSENSORNODE_ID = "sensor";

	private static final String ROTATESENSORNODE_ID = "rotatesensor";

	private static final String TOUCHSENSORNODE_ID = "picksensor";

	private static final String CURSOR_ID = "cursor";

	private final World world;

	private Movable mover = null;

	private MoveCalculator cursorMover;

	private VisualComponent visual = null;

	private VisualHandle sensorHandle = null;

	private VisualHandle rotateSensorHandle;

	private boolean dragging = false;

	private boolean isvisual = true;

	// visual state of the cursor.....

	private boolean picked = false;

	private SelectItem pickcolor = null;

	private Dragable translator;

	private boolean hasDragger = false;

	private final CursorData data;

	/**
	 * The visual is built in the constructor, so subclass fields are not yet set while sensors and
	 * colors are initialised.
	 */
	protected Cursor(World world, CursorData data_) {
		this.world = world;
		data = data_;

		// create the visual component here, but be
		// careful of synchronisation.
		String visualid = data.getVisual();
		initVisual(visualid);
	}

	private void initVisual(String visualid) {

		// A cursor without a visual keeps visual null; hasVisual reports false and methods that
		// touch the visual must not be called.
		if (visualid == null) {
			logger.trace(DebugController.MARK,
					"created a cursor with no visual. Obsolete cursor in the model ?");
			return;
		}

		VisualData visualData = (VisualData) getWorld().getDatamgr().getModel().getProto(
				visualid);
		if (visualData == null) {
			logger.error("visual prototype not found : {}", visualid);
			return;
		}

		VisualController visualController = getWorld().getVisualController();

		// Owner label used to name the nodes taken from the prototype, e.g. "Cursor(c1):mainnode"
		// for ID "c1".
		String owner = "Cursor(" + data.getID() + ")";

		VisualNode main = visualController.getVisualNode(visualData, owner + ":mainnode");
		if (main == null) {
			logger.error("while creating visualComponent: Could not get nodes from Proto: {}",
					visualData);
			return;
		}

		VisualComponent visualComp = new VisualComponent(main, visualController, visualData,
				owner, this);

		setVisualComponent(visualComp);

		// Runs after the visual is set, since select items look up handles on it.
		initColors();
	}

	/*
	 * For an insert cursor, this routine will attach the cursor to the root
	 * of the world component's visual, after initialising the sensors. If
	 * the sensors fail here, the cursor is not attached.
	 */
	private void setVisualComponent(VisualComponent visualComp) {
		visual = visualComp;

		// Type 2 is the insert cursor (see isInsertCursor); it is attached to the world root only
		// when its sensors start, while type 1 only starts sensors and is attached later by
		// SelectCursor.
		if (getData().getCursorType() == CursorData.TYPE_INSERT) {
			boolean flag = initSensors();
			if (!flag) {
				return;
			}

			// add the cursor_worldroot to the main scene
			VisualHandle handle = getWorld().getWorldComponent().getVisual().getRootHandle();
			visualComp.addToNode(handle);

		}
		if (getData().getCursorType() == CursorData.TYPE_SELECT) {
			// only init the sensors if we are a selectcursor
			initSensors();
		}
	}

	/**
	 * Gets a pointer to the World upon which this
	 * <code>CURSOR_WORLD_ROOT</code> resides.
	 *
	 * @return Reference to the <code>World</code> parent.
	 */
	protected World getWorld() {
		return world;
	}

	protected boolean hasVisual() {
		return visual != null;
	}

	protected CursorData getData() {
		return data;
	}

	/**
	 * Returns the ID of the cursor.
	 *
	 * @return the ID of the cursor - constant ! specified in the constant
	 *         <code>CURSOR_ID</code>
	 */
	public String getID() {
		return CURSOR_ID;
	}

	private boolean initSensors() {
		// look up the sensor handles; the rotate sensor is optional
		rotateSensorHandle = visual.getHandle(ROTATESENSORNODE_ID, false);

		// The drag sensor is required: without it no dragger is set up and cursorMover stays null.
		sensorHandle = visual.getHandle(DRAGSENSORNODE_ID, false);
		if (sensorHandle == null) {

			if (getData().getCursorType() == CursorData.TYPE_INSERT) {
				logger.error("visual does not have a sensorHandle : {}", DRAGSENSORNODE_ID);
			} else {
				logger.warn("visual does not have a sensorHandle : {}", DRAGSENSORNODE_ID);
			}
			return false;
		}
		initTouchSensor();
		// The combined result of the translate and rotate setup is not used; success here depends
		// only on the drag sensor handle being present.
		boolean ok = initTranslateDrag();
		if (rotateSensorHandle != null) {
			// its not the end of the world, the rotatesensor and its handles
			// are optional.
			ok |= initRotateDrag();
		}

		// Created only after sensors are hooked, so moved and rotated rely on a successful
		// initSensors to find a non-null cursorMover.
		cursorMover = new MoveCalculator();

		hasDragger = true;

		return true;
	}

	private void initTouchSensor() {
		try {
			VisualHandle touchsensorHandle = visual.getHandle(TOUCHSENSORNODE_ID, false);
			if (touchsensorHandle != null) {
				SensorNode tnode = (SensorNode) touchsensorHandle.getNode();
				tnode.observeIsOver(this);
				tnode.observeTouchTime(this);
			} else {
				logger.warn("not observing click for DragSensors : {}", this);
			}
		} catch (ClassCastException cce) {
			// This reports the drag sensor node, not the touch sensor that failed the cast.
			logger.error("specified node '{}' not a sensor : {}", TOUCHSENSORNODE_ID,
					sensorHandle.getNode().nodeInfo());
		}
		return;
	}

	/**
	 * Adds listeners to the sensor node, based on the dragger type.
	 *
	 * @return boolean success
	 */
	private boolean initTranslateDrag() {

		try {
			SensorNode dnode = (SensorNode) sensorHandle.getNode();
			if (dnode == null) {
				logger.warn("sensor handle node not available or ready");
				return false;
			} else {
				// One Dragable is shared by the translate and rotate sensors, so whichever init
				// runs first creates it.
				if (translator == null) {
					translator = new Dragable() {
						@Override
						public void translation(float[] trans) {
							Cursor.this.moved(trans);
						}

						@Override
						public void rotation(float[] rot) {
							Cursor.this.rotated(rot);
						}

						@Override
						public String toString() {
							return Cursor.this.toString();
						}
					};
				}
				dnode.observeTranslation(translator);
				dnode.observeIsOver(this);
			}
		} catch (ClassCastException cce) {
			logger.error("specified node not a sensor : {}", sensorHandle.getNode().nodeInfo());
			return false;
		}

		return true;
	}

	private boolean initRotateDrag() {
		try {
			SensorNode dnode = (SensorNode) rotateSensorHandle.getNode();
			if (dnode == null) {
				logger.warn("sensor handle node not available or ready");
				return false;
			} else {
				if (translator == null) {
					translator = new Dragable() {
						@Override
						public void translation(float[] trans) {
							Cursor.this.moved(trans);
						}

						@Override
						public void rotation(float[] rot) {
							Cursor.this.rotated(rot);
						}

						@Override
						public String toString() {
							return Cursor.this.toString();
						}
					};
				}
				dnode.observeRotation(translator);
				dnode.observeIsOver(this);
			}
		} catch (ClassCastException cce) {
			logger.error("specified node not a sensor : {}",
					rotateSensorHandle.getNode().nodeInfo());
			return false;
		}

		return true;
	}

	private void cleanupDrag() {
		if (sensorHandle != null) {
			// Only the drag sensor and the touch sensor are released here; the rotate sensor's
			// listeners are not removed.
			SensorNode dnode = (SensorNode) sensorHandle.getNode();
			if (dnode != null) {
				dnode.removeListening();
				translator = null;
			}
			VisualHandle touchsensorHandle = visual.getHandle(TOUCHSENSORNODE_ID, false);
			if (touchsensorHandle != null) {
				SensorNode tnode = (SensorNode) touchsensorHandle.getNode();
				tnode.removeListening();
			}
			sensorHandle = null;
		}
		cursorMover = null;
	}

	protected void setRotationOffset(Rotation offset) {
		// Without a dragger cursorMover is null, so the offset is dropped.
		if (!hasDragger) {
			return;
		}
		cursorMover.setRotationOffset(offset);
	}

	/**
	 * Receives move commands from the World's sensor node.
	 *
	 * @param move
	 *            translation vector expressed in absolute coordinates, relative
	 *            to the environment.
	 */
	public synchronized void moved(float[] move) {
		// Reverse the VBEnv-relative translation provided into a
		// translation relative to the Cursor World Root
		float[] relative = cursorMover.toRelative(move);

		// A refused move resets the calculator so the next drag step starts from the current
		// placement.
		boolean moved = getMover().move(relative);
		if (!moved) {
			cursorMover.reset();
		}
	}

	public void rotated(float[] rot) {
		logger.info("PROTOTYPING 17777 - rotated called on cursor : " + rot);
		// Reverse the VBEnv-relative rotation provided into a
		// rotation relative to the Cursor World Root
		float[] relative = cursorMover.toRelativeRotation(rot);

		boolean moved = getMover().turn(relative);
		if (!moved) {
			cursorMover.reset();
		}
	}

	/**
	 * Visual control of the item. Shows or hides the visual of the cursor;
	 * hiding it also clears the picked state.
	 *
	 * @param flag
	 *            requested new visual state.
	 */
	public void show(boolean flag) {

		// Hiding first clears picked so the pick color is switched off along with the visual.
		if (!flag) {
			setPicked(false);
		}

		isvisual = flag;
		updateVisual();
	}

	/**
	 * Interface implementation for Pickable. Sets the cursor to the picked
	 * state.
	 *
	 * @param timestamp
	 *            VRML timestamp of the click event at the SensorNode
	 */
	@Override
	public void pick(double timestamp) {
		setPicked(true);
	}

	/**
	 * Interface Pickable method implementation. This is called when the user moves
	 * the mouse over the component and onto/off the visual element.
	 *
	 * @param isOver
	 *            boolean indication
	 * @param timestamp
	 *            timestamp of the event - typically not used directly
	 */
	@Override
	public void mouseOver(boolean isOver, double timestamp) {
		PickEvent event = null;
		if (isOver) {
			event = new PickEvent(PickType.MOUSEOVER_IN, world.getCurrentComponent(), getID());
		} else {
			event = new PickEvent(PickType.MOUSEOVER_OUT, world.getCurrentComponent(), getID());
		}
		world.sendPickEvent(event);

	}

	/**
	 * Interface Pickable method implementation. This is called when the user
	 * actually presses down on the visual element.
	 *
	 * @param down
	 *            boolean indication
	 * @param timestamp
	 *            timestamp of the event - typically not used directly
	 */
	@Override
	public void mousePressed(boolean down, double timestamp) {
		// Press sets picked and release clears it, which also gates isEnabled for insert cursors.
		setPicked(down);

		// use the world to keep the cursor locked on a found snap
		// point. - I guess this is related to the drag control...

		world.lockOnSnap(down);

		PickEvent event = null;
		if (down) {
			event = new PickEvent(PickType.DRAG_BEGIN, world.getCurrentComponent(), getID());
		} else {
			event = new PickEvent(PickType.DRAG_END, world.getCurrentComponent(), getID());
		}
		dragging = down;

		// Recalibration happens before the DRAG_BEGIN event is sent, so listeners see the updated
		// offset.
		if (dragging) {
			recalibrate();
		}

		world.sendPickEvent(event);

	}

	protected void recalibrate() {
		// called when a drag begins; subclasses may adjust the cursor here.
	}

	private void setPicked(boolean bset) {
		picked = bset;
		updateVisual();
	}

	private void updateVisual() {

		// Fails when the cursor has no visual; callers rely on visual being present.
		visual.show(isvisual);

		if (pickcolor != null) {
			pickcolor.setOn(picked);
		} else {
			logger.trace(DebugController.TEST, "no pickcolor");
		}
	}

	private void initColors() {
		for (CursorData.SelectItemData sel : getData().getSelectColors()) {
			// Only items not targeting the owner are used, and the last one wins; createSelectItem
			// may return null, leaving no pick color.
			if (!sel.targetIsOwner()) {
				SelectItem item = SelectItem.createSelectItem(visual, sel);
				pickcolor = item;
			}
		}
	}

	// Adds the cursor's root node to the group node of the parent handle, or
	// removes it, switching the visibility of the cursor along with it.
	protected void attachVisuallyTo(VisualHandle parent, boolean attach) {
		GroupingNode parentNode = (GroupingNode) parent.getNode();
		VisualNode visualRootNode = visual.getRootHandle().getNode();
		// Visibility is set before adding and after removing, so the node is never in the scene
		// while marked hidden.
		if (attach) {
			visual.externalSetVisible(attach);
			parentNode.addChild(visualRootNode);
		} else {
			parentNode.removeChild(visualRootNode);
			visual.externalSetVisible(attach);
		}
	}

	/**
	 * Copied from required Enable stuff. Going is insert cursor, and state is in
	 * picked. - may be use activeState, but there is no state for a component
	 * insert context.....
	 *
	 * @return is enabled.
	 */
	public boolean isEnabled() {
		if (isInsertCursor()) {
			return picked;
		}
		// for select, the up / down is managed by the function itself.
		return true;
	}

	public Movable getMover() {
		if (mover == null) {
			// Created lazily; cleanup clears it so a new mover is built on next use.
			mover = new CursorMover(visual);
		}
		return mover;
	}

	public CoordSys getCoordinates() {
		return visual.getCoordinates();
	}

	protected void setCoordinates(CoordSys coord) {
		visual.setCoordinates(coord);
	}

	public boolean isInsertCursor() {
		return getData().getCursorType() == CursorData.TYPE_INSERT;
	}

	public void cleanup() {
		cleanupDrag();
		mover = null;
		if (visual != null) {
			visual.cleanUp();
			visual = null;
		}
		pickcolor = null;
	}

	public String toString() {
		String type = data.getCursorType() == CursorData.TYPE_INSERT ? "insert"
				: "select";

		String handle = data.getHandleID();
		String plug = data.getPlugID();
		String vis = data.getVisual();
		String msg = data.getMessage();

		Objects.ToStringHelper tsh = Objects.toStringHelper(this).add("type", type).add(
				"hid", handle).add("plug", plug).add("visual", vis).add("msg", msg);
		return tsh.toString();
	}

	/**
	 * Creates a select cursor on the given component from the cursor data.
	 *
	 * @param comp
	 *            the component owning the cursor.
	 * @param data
	 *            the cursor data from which the cursor is created.
	 */
	public static SelectCursor createSelectCursor(ComponentState comp, CursorData data) {
		return new SelectCursor(comp, data);
	}

	/**
	 * The select cursor is created on the world component rather than a given component.
	 */
	public static SelectCursor createSelectCursor(World world, CursorData data) {
		return new SelectCursor(world.getWorldComponent(), data);
	}

	/**
	 * Creates an insert cursor from the cursor data.
	 *
	 * @param world
	 *            the world on which the cursor is to be inserted
	 * @param data
	 *            the cursor data from which the cursor is created.
	 */
	public static Cursor createInsertCursor(World world, CursorData data) {
		return new Cursor(world, data);
	}

	private final static Logger logger = LoggerFactory
			.getLogger("com.milaren.visual.cursor.Cursor");
}
