package com.milaren.clientgui.ext;

import com.milaren.core.api.Manager;
import com.milaren.core.Movable;
import com.milaren.core.World;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves, turns and pans the current component of the configuration in steps, for the navigation
 * buttons of the GUI.
 */
public class NavigationHandler {

	private static final Logger logger = LoggerFactory.getLogger(NavigationHandler.class);

	/** The length of one move step. */
	private static final float MOVE_STEP = 0.1f;
	/** The angle of one rotation step (a quarter turn around the y axis). */
	private static final float ROTATE_STEP = (float) (Math.PI / 2);
	/** The length a pan moves for each pixel the mouse is dragged. */
	private static final float PAN_FACTOR = 0.01f;

	private final Manager manager;

	private boolean panning = false;
	private int panX;
	private int panY;

	public NavigationHandler(Manager manager) {
		this.manager = manager;
	}

	/**
	 * @return true if there is a current component that can be moved
	 */
	public boolean isReady() {
		return getMover() != null;
	}

	private Movable getMover() {
		if (manager == null) {
			return null;
		}
		World world = manager.getWorld();
		if (world == null) {
			return null;
		}
		return world.getCurrentMover();
	}

	/**
	 * Moves the current component one step up or down ({@link Movable#MOVEUP},
	 * {@link Movable#MOVEDOWN}).
	 */
	public void move(int direction) {
		switch (direction) {
		case Movable.MOVEUP:
			moveBy(0, MOVE_STEP, 0);
			break;
		case Movable.MOVEDOWN:
			moveBy(0, -MOVE_STEP, 0);
			break;
		default:
			moveInViewDirection(direction);
			break;
		}
	}

	/**
	 * Moves the current component one step in the plane of the floor: left and right along x,
	 * to the front (towards the default view) and back along z.
	 */
	public void moveInViewDirection(int direction) {
		switch (direction) {
		case Movable.MOVELEFT:
			moveBy(-MOVE_STEP, 0, 0);
			break;
		case Movable.MOVERIGHT:
			moveBy(MOVE_STEP, 0, 0);
			break;
		case Movable.MOVEFRONT:
			moveBy(0, 0, MOVE_STEP);
			break;
		case Movable.MOVEBACK:
			moveBy(0, 0, -MOVE_STEP);
			break;
		case Movable.MOVEUP:
		case Movable.MOVEDOWN:
			move(direction);
			break;
		default:
			logger.error("unknown move direction : {}", direction);
			break;
		}
	}

	/**
	 * Turns the current component a quarter turn around the y axis, counter clockwise for a
	 * positive direction and clockwise for a negative one.
	 */
	public void rotate(int direction) {
		Movable mover = getMover();
		if (mover == null) {
			return;
		}
		float angle = Math.signum(direction) * ROTATE_STEP;
		if (!mover.turn(new float[] { 0, 1, 0, angle })) {
			logger.warn("the current component could not be turned");
		}
	}

	public void setPanStartPoint(int x, int y) {
		panning = true;
		panX = x;
		panY = y;
	}

	/**
	 * Moves the current component in the floor plane by the distance the mouse was dragged since
	 * the last point (x to the right, y down on the screen to the front).
	 */
	public void doPan(int x, int y) {
		if (!panning) {
			setPanStartPoint(x, y);
			return;
		}
		int dx = x - panX;
		int dy = y - panY;
		panX = x;
		panY = y;
		moveBy(dx * PAN_FACTOR, 0, dy * PAN_FACTOR);
	}

	public void stopPan() {
		panning = false;
	}

	private void moveBy(float x, float y, float z) {
		Movable mover = getMover();
		if (mover == null) {
			return;
		}
		if (!mover.move(new float[] { x, y, z })) {
			logger.warn("the current component could not be moved");
		}
	}
}
