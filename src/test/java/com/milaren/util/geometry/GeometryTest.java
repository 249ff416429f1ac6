package com.milaren.util.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milaren.exporter.cad.xml.CADPos;
import com.milaren.reader.Tag;

import org.junit.jupiter.api.Test;

class GeometryTest {

	private static final float EPS = 1e-5f;

	private static Rotation rot(float x, float y, float z, float angle) {
		return new Rotation(new float[] { x, y, z, angle });
	}

	private static void assertVec(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, EPS, "x of " + v);
		assertEquals(y, v.y, EPS, "y of " + v);
		assertEquals(z, v.z, EPS, "z of " + v);
	}

	/** Where the placement c puts the point p. */
	private static Vector3f place(CoordSys c, Vector3f p) {
		CoordSys result = new CoordSys();
		result.xform(c, new CoordSys(p, null));
		return result.getPosition();
	}

	@Test
	void cadPosWritesTheRotatedAxesAsOrientationMatrix() {
		CoordSys coords = new CoordSys(new Vector3f(5, 0, 0), rot(0, 0, 1, (float) (Math.PI / 2)));
		CADPos pos = new CADPos();
		pos.createMatrixCoordinates(coords.getPosition(), coords);

		Tag tag = pos.getTagWithChildren();
		Tag orientation = tag.getSubtag("orientation");
		// Rows: x parts of the rotated X, Y, Z axes; a quarter turn about z takes X to Y and Y to -X.
		assertRow(orientation.getSubtag("axisX"), 0, -1, 0);
		assertRow(orientation.getSubtag("axisY"), 1, 0, 0);
		assertRow(orientation.getSubtag("axisZ"), 0, 0, 1);
		assertRow(tag.getSubtag("position"), 5, 0, 0);
	}

	private static void assertRow(Tag row, float x, float y, float z) {
		assertEquals(x, Float.parseFloat(row.getParameter("x")), EPS);
		assertEquals(y, Float.parseFloat(row.getParameter("y")), EPS);
		assertEquals(z, Float.parseFloat(row.getParameter("z")), EPS);
	}

	@Test
	void xformAppliesTheChildFirstThenTheParent() {
		CoordSys parent = new CoordSys(new Vector3f(1, 2, 3), rot(0, 0, 1, (float) (Math.PI / 2)));
		CoordSys child = new CoordSys(new Vector3f(1, 0, 0), rot(0, 0, 1, (float) (Math.PI / 2)));
		CoordSys result = new CoordSys();
		result.xform(parent, child);

		assertVec(1, 3, 3, result.getPosition());
		assertEquals(Math.PI, result.getRotation().angle, EPS);
		assertEquals(1, Math.abs(result.getRotation().z), EPS);
		// The same as placing the child's placement of a point inside the parent.
		Vector3f p = new Vector3f(0, 1, 0);
		Vector3f direct = place(result, p);
		Vector3f stepwise = place(parent, place(child, p));
		assertVec(stepwise.x, stepwise.y, stepwise.z, direct);
	}

	@Test
	void centerIsTheRotationPivot() {
		CoordSys c = new CoordSys(new Vector3f(), rot(0, 0, 1, (float) (Math.PI / 2)));
		c.setCenter(new Vector3f(1, 0, 0));
		assertVec(1, 1, 0, place(c, new Vector3f(2, 0, 0)));
		assertVec(1, 0, 0, place(c, new Vector3f(1, 0, 0)));

		// Nested: the composed placement keeps the child's pivot and maps points as both steps do.
		CoordSys parent = new CoordSys(new Vector3f(0, 0, 2), rot(1, 0, 0, (float) (Math.PI / 2)));
		CoordSys composed = new CoordSys();
		composed.xform(parent, c);
		Vector3f p = new Vector3f(3, 1, -1);
		Vector3f stepwise = place(parent, place(c, p));
		assertVec(stepwise.x, stepwise.y, stepwise.z, place(composed, p));
	}

	@Test
	void halfTurnsAndMissingPartsComposeCorrectly() {
		// Two quarter turns about x give a half turn, where the axis must come from the diagonal.
		CoordSys quarter = new CoordSys(new Vector3f(), rot(1, 0, 0, (float) (Math.PI / 2)));
		CoordSys half = new CoordSys();
		half.xform(quarter, quarter);
		assertEquals(Math.PI, half.getRotation().angle, 1e-3);
		assertEquals(1, Math.abs(half.getRotation().x), 1e-3);
		assertVec(0, -1, 0, place(half, new Vector3f(0, 1, 0)));

		// A half turn about a slanted axis swaps x and y.
		float s = (float) Math.sqrt(0.5);
		CoordSys slanted = new CoordSys(new Vector3f(), new Matrix3f(rot(s, s, 0, (float) Math.PI)).toRotation());
		assertVec(0, 1, 0, place(slanted, new Vector3f(1, 0, 0)));
		assertVec(0, 0, -1, place(slanted, new Vector3f(0, 0, 1)));

		// A placement with no parts set (as new CoordSys() leaves it) is the identity.
		CoordSys child = new CoordSys(new Vector3f(4, 5, 6), rot(0, 1, 0, 1f));
		CoordSys result = new CoordSys();
		result.xform(new CoordSys(), child);
		assertVec(4, 5, 6, result.getPosition());
		assertEquals(1f, result.getRotation().angle, EPS);
		assertVec(0, 1, 0, result.getRotation().getAxis());

		// new Matrix3f() is the identity rotation the CAD exporter fills in.
		result.setRotation(new Matrix3f());
		assertEquals(0f, result.getRotation().angle, EPS);
	}
}
