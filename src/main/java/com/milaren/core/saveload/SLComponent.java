/*
 * Holds the saved state of one component and converts it to and from a "component" tag. Rule
 * systems and variables go to SLStateHolder, whose addContent writes them and whose
 * parseRuleSystems and parseVars read them back. toTag writes the parameters, then that shared
 * content, then one subtag per role. fromTag reads the roles, position and rotation and rebuilds
 * the object.
 */
package com.milaren.core.saveload;

import com.milaren.reader.Tag;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The saved state of one component: what it is (id, type, number), where it is, its variables,
 * rule systems and roles.
 */
public class SLComponent extends SLStateHolder {
	static final String TAG = "component";

	private final String id;
	private final String type;
	private final String classType;
	private final int number;
	private final boolean root;
	private final CoordSys coordinates;
	/**
	 * toTag iterates this for the role subtags, so it must not be null.
	 */
	private final Collection<SLComponentVar> componentVars;

	public SLComponent(String id, String type, String classType, int number, boolean root, CoordSys coordinates,
			Collection<SLRuleSystem> ruleSystems, Collection<SLVar> vars, Collection<SLComponentVar> componentVars) {
		super(ruleSystems, vars);
		this.id = id;
		this.type = type;
		this.classType = classType;
		this.number = number;
		this.root = root;
		this.coordinates = coordinates;
		this.componentVars = componentVars;
	}

	public String getID() {
		return id;
	}

	/** The type (TOA id) of the component. */
	public String getType() {
		return type;
	}

	public String getClassType() {
		return classType;
	}

	/** The id number of the component, by which roles refer to it. */
	public int getNumber() {
		return number;
	}

	/** True if the component has no master in the saved scene (or clip). */
	public boolean isRoot() {
		return root;
	}

	public CoordSys getCoordinates() {
		return coordinates;
	}

	public Collection<SLComponentVar> getSLComponentVars() {
		return componentVars;
	}

	/** A copy of this component under another number, its roles given as they are. */
	public SLComponent renumber(int newNumber, Collection<SLComponentVar> newComponentVars) {
		// Everything but the number and the roles is carried over unchanged, including the root
		// flag and coordinates.
		return new SLComponent(id, type, classType, newNumber, root, coordinates, getSLRuleSystems(), getSLStateVars(),
				newComponentVars);
	}

	@Override
	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("id", id);
		t.setParameter("type", type);
		t.setParameter("class", classType);
		t.setParameter("number", Integer.toString(number));
		t.setParameter("root", Boolean.toString(root));
		// Without coordinates neither position nor rotation is written, and fromTag then keeps a
		// fresh CoordSys with its defaults.
		if (coordinates != null) {
			t.setParameter("position", toText(coordinates.getPosition()));
			Rotation r = coordinates.getRotation();
			// Rotation is written as its x y z through toText, followed by the angle, e.g. "0.0
			// 0.0 1.0 90.0"; fromTag hands all four numbers to the Rotation constructor.
			if (r != null)
				t.setParameter("rotation", toText(r) + " " + r.angle);
		}
		// Rule systems and variables are written before the role subtags.
		addContent(t);
		for (SLComponentVar each : componentVars) {
			t.addSubTag(each.toTag());
		}
		return t;
	}

	private static String toText(Vector3f v) {
		return v == null ? "0 0 0" : v.x + " " + v.y + " " + v.z;
	}

	public static SLComponent fromTag(Tag t) {
		Collection<SLComponentVar> componentVars = new ArrayList<>();
		for (Tag sub : t) {
			if (sub.nameIs(SLComponentVar.TAG))
				componentVars.add(SLComponentVar.fromTag(sub));
		}
		// A CoordSys is always created, so getCoordinates is not null after reading, even without
		// position or rotation.
		CoordSys coordinates = new CoordSys();
		String pos = t.getParameter("position");
		if (pos != null)
			coordinates.setPosition(new Vector3f(floats(pos)));
		String rot = t.getParameter("rotation");
		if (rot != null)
			coordinates.setRotation(new Rotation(floats(rot)));
		// A missing number becomes -1 and a missing root parses as false; a non-numeric number
		// throws NumberFormatException.
		return new SLComponent(t.getParameter("id"), t.getParameter("type"), t.getParameter("class"),
				Integer.parseInt(t.getParameter("number", "-1")), Boolean.parseBoolean(t.getParameter("root")),
				coordinates, parseRuleSystems(t), parseVars(t), componentVars);
	}

	private static float[] floats(String s) {
		// Trims and splits on runs of whitespace, so "1  2 3" gives three floats; a non-numeric
		// part throws NumberFormatException.
		String[] parts = s.trim().split("\\s+");
		float[] f = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			f[i] = Float.parseFloat(parts[i]);
		return f;
	}

	@Override
	public String toString() {
		return "SLComponent[" + id + " #" + number + " " + type + "]";
	}
}
