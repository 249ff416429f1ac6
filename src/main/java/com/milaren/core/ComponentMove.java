package com.milaren.core;

import com.milaren.core.connection.Connection;
import com.milaren.core.connection.plug.Plugger;
import com.milaren.core.proto.ComponentType;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The place of a component: its coordinates relative to the plug of its master, or to the world
 * if it has no master. A free component can be moved and turned.
 */
public abstract class ComponentMove extends ComponentBase implements Movable {

	private static final Logger logger = LoggerFactory.getLogger(ComponentMove.class.getName());

	/** coordinates in the world */
	public static final int RELATIVITY_WORLD = 0;
	/** coordinates relative to the master */
	public static final int RELATIVITY_PARENT = 1;
	/** coordinates relative to the geometric root */
	public static final int RELATIVITY_ROOT = 2;
	/** coordinates relative to the plug of the master */
	public static final int RELATIVITY_PLUG = 3;

	private static final String[] RELATIVITY_NAMES = { "world", "parent", "root", "plug" };

	private CoordSys coordinates = new CoordSys(CoordSys.IDENTITY);
	private final Plugger plugger = new Plugger(this);

	public ComponentMove(World world, ComponentType typeData, int idNumber, String id) {
		super(world, typeData, idNumber, id);
	}

	/**
	 * @return the number of a relativity name, or RELATIVITY_WORLD if the name is unknown
	 */
	public static int relativityType(String name) {
		for (int i = 0; i < RELATIVITY_NAMES.length; i++) {
			if (RELATIVITY_NAMES[i].equalsIgnoreCase(name))
				return i;
		}
		logger.error("unknown relativity '{}', using '{}'", name, RELATIVITY_NAMES[RELATIVITY_WORLD]);
		return RELATIVITY_WORLD;
	}

	public static String relativityType(int type) {
		if (type < 0 || type >= RELATIVITY_NAMES.length)
			return "unknown(" + type + ")";
		return RELATIVITY_NAMES[type];
	}

	@Override
	public Plugger getPlugger() {
		return plugger;
	}

	/**
	 * @return a copy of the coordinates relative to the master's plug (or to the world)
	 */
	public CoordSys getCoordinates() {
		return new CoordSys(coordinates);
	}

	public void setCoordinates(CoordSys c) {
		this.coordinates = new CoordSys(c);
		if (hasVisual())
			getVisualComponent().setCoordinates(new CoordSys(c));
	}

	/**
	 * @return the coordinates of the component in the world
	 */
	public CoordSys getWorldCoordinates() {
		if (!hasMaster() || !(getMaster() instanceof ComponentMove))
			return getCoordinates();
		ComponentMove master = (ComponentMove) getMaster();
		Connection con = getStruct().getMasterConnection();
		CoordSys plug = new CoordSys();
		plug.xform(master.getWorldCoordinates(), con.getMasterPlug().getCoordinates());
		CoordSys result = new CoordSys();
		result.xform(plug, coordinates);
		return result;
	}

	public Rotation getWorldOrientation() {
		Rotation r = getWorldCoordinates().getRotation();
		return r == null ? new Rotation() : new Rotation(r);
	}

	public Vector3f getWorldTranslation() {
		Vector3f p = getWorldCoordinates().getPosition();
		return p == null ? new Vector3f() : new Vector3f(p);
	}

	/**
	 * @return the coordinates of the component in the given relativity
	 */
	public CoordSys getPlacement(int relativity) {
		switch (relativity) {
		case RELATIVITY_WORLD:
			return getWorldCoordinates();
		case RELATIVITY_PARENT:
			if (hasMaster() && getMaster() instanceof ComponentMove)
				return ((ComponentMove) getMaster()).getRelativeTransform(this);
			return getWorldCoordinates();
		case RELATIVITY_ROOT:
			return getRoot().getRelativeTransform(this);
		case RELATIVITY_PLUG:
			return getCoordinates();
		default:
			logger.error("unknown relativity {} on {}", relativity, this);
			return getWorldCoordinates();
		}
	}

	/**
	 * @return the coordinates of a plug of this component in the given relativity
	 */
	public CoordSys getPlugPlacement(String plugId, int relativity) {
		CoordSys result = new CoordSys();
		result.xform(getPlacement(relativity), getPlugger().getPlug(plugId).getCoordinates());
		return result;
	}

	/**
	 * @return the coordinates of the other component relative to this one
	 */
	public CoordSys getRelativeTransform(ComponentMove other) {
		return relative(getWorldCoordinates(), other.getWorldCoordinates());
	}

	/**
	 * @param from
	 *            the coordinates to start from, or null for this component's
	 * @return the coordinates of the plug of the other component relative to from
	 */
	public CoordSys getRelativeTransform(CoordSys from, ComponentMove other, String plugId) {
		CoordSys start = from == null ? getWorldCoordinates() : from;
		return relative(start, other.getPlugPlacement(plugId, RELATIVITY_WORLD));
	}

	/*----------- Movable ------------*/

	@Override
	public boolean canMove() {
		return !hasMaster() && !isXLocked();
	}

	@Override
	public float[] getWorldPosition() {
		return getWorldTranslation().toFloatArray();
	}

	@Override
	public boolean move(float[] relative) {
		if (!canMove())
			return false;
		CoordSys c = getCoordinates();
		Vector3f p = c.getPosition() == null ? new Vector3f() : new Vector3f(c.getPosition());
		p.x += relative[0];
		p.y += relative[1];
		p.z += relative[2];
		c.setPosition(p);
		setCoordinates(c);
		return true;
	}

	@Override
	public boolean turn(float[] relative) {
		if (!canMove())
			return false;
		CoordSys c = getCoordinates();
		c.setRotation(compose(new Rotation(relative), c.getRotation()));
		setCoordinates(c);
		return true;
	}

	@Override
	public void place(Vector3f position) {
		if (!canMove()) {
			logger.warn("cannot be moved : {}", this);
			return;
		}
		CoordSys c = getCoordinates();
		c.setPosition(new Vector3f(position));
		setCoordinates(c);
	}

	/*----------- rotation arithmetic (axis/angle through quaternions) ------------*/

	private static double[] quat(Rotation r) {
		if (r == null)
			return new double[] { 1, 0, 0, 0 };
		double len = Math.sqrt(r.x * r.x + r.y * r.y + r.z * r.z);
		if (len == 0)
			return new double[] { 1, 0, 0, 0 };
		double s = Math.sin(r.angle / 2) / len;
		return new double[] { Math.cos(r.angle / 2), r.x * s, r.y * s, r.z * s };
	}

	private static double[] mul(double[] a, double[] b) {
		return new double[] { a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3],
				a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2],
				a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1],
				a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0] };
	}

	private static Rotation rotation(double[] q) {
		double w = Math.max(-1, Math.min(1, q[0]));
		double s = Math.sqrt(1 - w * w);
		if (s < 1e-9)
			return new Rotation();
		return new Rotation(new float[] { (float) (q[1] / s), (float) (q[2] / s), (float) (q[3] / s),
				(float) (2 * Math.acos(w)) });
	}

	private static double[] conjugate(double[] q) {
		return new double[] { q[0], -q[1], -q[2], -q[3] };
	}

	private static Vector3f rotate(double[] q, Vector3f v) {
		double[] r = mul(mul(q, new double[] { 0, v.x, v.y, v.z }), conjugate(q));
		return new Vector3f((float) r[1], (float) r[2], (float) r[3]);
	}

	/**
	 * @return the rotation a followed after b
	 */
	private static Rotation compose(Rotation a, Rotation b) {
		return rotation(mul(quat(a), quat(b)));
	}

	/**
	 * @return the coordinates "to" seen from "from" (both in the same frame)
	 */
	private static CoordSys relative(CoordSys from, CoordSys to) {
		double[] inv = conjugate(quat(from.getRotation()));
		Vector3f pf = from.getPosition() == null ? new Vector3f() : from.getPosition();
		Vector3f pt = to.getPosition() == null ? new Vector3f() : to.getPosition();
		Vector3f d = new Vector3f(pt.x - pf.x, pt.y - pf.y, pt.z - pf.z);
		return new CoordSys(rotate(inv, d), rotation(mul(inv, quat(to.getRotation()))));
	}
}
