/*
 * Static helpers for rectangles stored as four ints: x-min, y-min, x-max, y-max, with the max
 * edges exclusive. Results go into a caller-supplied array. A rectangle with no width or height
 * counts as empty, which intersect turns into all zeros and union skips.
 */
package com.syrofen.cortonaj3d.core.util;

/**
 * Rectangle Utility library
 * <p/>
 *
 */
public final class Rect {

	private Rect() {
	}

	/**
	 * Half-open test: with r = {0, 0, 10, 10}, the point (9, 9) is inside but (10, 5) is not.
	 */
	public static boolean containsPoint(int[] r, int x, int y) {
		return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
	}

	public static boolean isEmpty(int[] r) {
		return r[0] >= r[2] || r[1] >= r[3];
	}

	public static void empty(int[] res) {
		res[0] = res[1] = res[2] = res[3] = 0;
	}

	public static void intersect(int[] r1, int[] r2, int[] res) {
		if (isEmpty(r1) || isEmpty(r2)) {
			empty(res);
		} else {
			res[0] = Math.max(r1[0], r2[0]);
			res[2] = Math.min(r1[2], r2[2]);
			// No horizontal overlap ends the work early, so the y values are never computed.
			if (res[2] <= res[0]) {
				empty(res);
			} else {
				res[1] = Math.max(r1[1], r2[1]);
				res[3] = Math.min(r1[3], r2[3]);
				if (res[3] <= res[1]) {
					empty(res);
				}
			}
		}
	}

	/**
	 * The result is the bounding box of both rectangles, so it can cover points that lie in
	 * neither.
	 */
	public static void union(int[] r1, int[] r2, int[] res) {
		if (isEmpty(r1)) {
			copy(r2, res);
		} else if (isEmpty(r2)) {
			copy(r1, res);
		} else {
			res[0] = Math.min(r1[0], r2[0]);
			res[2] = Math.max(r1[2], r2[2]);
			res[1] = Math.min(r1[1], r2[1]);
			res[3] = Math.max(r1[3], r2[3]);
		}
	}

	public static void moveBy(int[] r, int dx, int dy) {
		r[0] += dx;
		r[1] += dy;
		r[2] += dx;
		r[3] += dy;
	}

	public static void moveBy(int[] r, int dx, int dy, int[] res) {
		res[0] = r[0] + dx;
		res[1] = r[1] + dy;
		res[2] = r[2] + dx;
		res[3] = r[3] + dy;
	}

	public static void copy(int[] r, int[] res) {
		res[0] = r[0];
		res[1] = r[1];
		res[2] = r[2];
		res[3] = r[3];
	}

	public static boolean equals(int[] r1, int[] r2) {
		return r1[0] == r2[0] && r1[1] == r2[1] && r1[2] == r2[2] && r1[3] == r2[3];
	}
}
