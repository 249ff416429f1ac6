package com.milaren.core.state.measurement;

import com.milaren.core.ComponentMove;
import com.milaren.core.ComponentState;
import com.milaren.core.Movable;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.connection.plug.Plug;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Vector3f;

/**
 * A measurement that the model defines on a component: from a plug of one component (the owner
 * itself, or the one in a role of it) to a plug of another. Moving it moves the to-component, so
 * that the distance between the plugs changes by the move.
 */
public class StaticMeasurement implements Movable {

	/** The role name that stands for the owner itself. */
	public static final String ME = "me";

	private final String id;
	private final ComponentState owner;
	private final String fromRole;
	private final String fromPlug;
	private final String toRole;
	private final String toPlug;

	public StaticMeasurement(String id, ComponentState owner, String fromRole, String fromPlug, String toRole,
			String toPlug) {
		this.id = id;
		this.owner = owner;
		this.fromRole = fromRole;
		this.fromPlug = fromPlug;
		this.toRole = toRole;
		this.toPlug = toPlug;
	}

	public String getID() {
		return id;
	}

	private Component getComp(String role) {
		if (role == null || ME.equals(role)) {
			return owner;
		}
		Role r = owner.getStateVector().getRole(role);
		return r == null || r.isNone() ? null : r.getComponentValue();
	}

	public Component getFromComp() {
		return getComp(fromRole);
	}

	public Component getToComp() {
		return getComp(toRole);
	}

	private static Plug getPlug(Component c, String plugId) {
		return c instanceof ComponentState ? ((ComponentState) c).getPlugger().getPlug(plugId) : null;
	}

	public Plug getFromPlug() {
		return getPlug(getFromComp(), fromPlug);
	}

	public Plug getToPlug() {
		return getPlug(getToComp(), toPlug);
	}

	/** True when both components and both plugs are there. */
	public boolean isReady() {
		return getFromPlug() != null && getToPlug() != null;
	}

	/** The vector from the from-plug to the to-plug, in the world. */
	private Vector3f getVector() {
		CoordSys from = ((ComponentMove) getFromComp()).getPlugPlacement(fromPlug, ComponentMove.RELATIVITY_WORLD);
		CoordSys to = ((ComponentMove) getToComp()).getPlugPlacement(toPlug, ComponentMove.RELATIVITY_WORLD);
		Vector3f v = new Vector3f(to.getPosition());
		v.subThis(from.getPosition());
		return v;
	}

	/** The distance between the two plugs. */
	public float getValue() {
		return getVector().length();
	}

	@Override
	public boolean canMove() {
		return isReady() && getToComp() instanceof Movable && ((Movable) getToComp()).canMove();
	}

	/** The vector between the plugs, as the position of the measurement. */
	@Override
	public float[] getWorldPosition() {
		return getVector().toFloatArray();
	}

	@Override
	public boolean move(float[] relative) {
		return canMove() && ((Movable) getToComp()).move(relative);
	}

	@Override
	public boolean turn(float[] relative) {
		return false;
	}

	/** Moves the to-component so that the vector between the plugs becomes the given one. */
	@Override
	public void place(Vector3f position) {
		if (!canMove())
			return;
		Vector3f v = getVector();
		move(new float[] { position.x - v.x, position.y - v.y, position.z - v.z });
	}

	@Override
	public String toString() {
		return "StaticMeasurement[" + id + ": " + fromRole + "." + fromPlug + " -> " + toRole + "." + toPlug + "]";
	}
}
