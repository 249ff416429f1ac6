/*
 * Defines Piccolo path nodes for a line, a box, an ellipse and a polyline, each shaped by named
 * text fields rather than by constructor arguments. Each node lists the field names it accepts,
 * and setField parses the value through ParserUtil, stores it and rebuilds the path, so fields can
 * arrive in any order. For the line, box and ellipse the rebuild always starts from the stored
 * length, size and offset. Unknown fields are logged and leave the path unchanged. The polyline
 * parses a "(x,y) (x,y)" point list and replaces its path with those points.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.reader.ParserUtil;
import com.milaren.util.VarargHelper;

import edu.umd.cs.piccolo.nodes.PPath;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creation de formes 2D a partir d'un nodetype
 */
public abstract class CustomPNodeFactory {
	/** Class Logger. */
	private static final Logger logger = LoggerFactory.getLogger(CustomPNodeFactory.class);

	/**
	 * custom node
	 */
	interface CustomPNode {
		/** Fixe un champ.
		 * 
		 * @param	field	Le nom du champ.
		 * @param	value	La valeur a donner au champ.
		 */
		void setField(final String field, final String value);

		/** custom field? */
		boolean hasField(String fieldName);
	}
	
	/** Une ligne
	 */
	static class PLine extends PPath implements CustomPNode {
		/**
		 * hasField answers from this list, and setField accepts exactly these two names.
		 */
		private static final List<String>	FIELDS	= Arrays.asList("length", "offset");
		private float	length	= 10;
		private float	offsetX	= 0;
		private float	offsetY	= 0;
		/**
		 * reset empties the path, so the line has no geometry until the first accepted setField
		 * call, even though length defaults to 10.
		 */
		PLine() {
			reset();
		}

		@Override
		public boolean hasField(final String fieldName) {
			return FIELDS.contains(fieldName);
		}

		@Override
		public void setField(final String field, final String value) {
			logger.trace("Setting field {}={} on {}", VarargHelper.va(field, value, this));
			if ("length".equals(field)) {
				length = ParserUtil.parseFloat(value);
			} else if ("offset".equals(field)) {
				// "offset" needs at least two numbers; extra numbers are ignored, and with fewer
				// the old offset stays but the path is still rebuilt below.
				final float[] o = ParserUtil.parseFloats(value);
				if (o.length >= 2) {
					offsetX = o[0];
					offsetY = o[1];
				} else {
					logger.error("PLine.setField - invalid fieldvalue for 'offset' : " + value);
				}
			} else {
				logger.error("PLine - setField - unrecognized field : " + field);
				// Returning here skips the rebuild, so an unknown field leaves the current path as
				// it was.
				return;
			}
			// Rebuilds from every stored value, e.g. length=30 with offset "5,2" gives a segment
			// from (5,2) to (35,2).
			setToSize();
		}

		private void setToSize() {
			// moveTo and lineTo append to the existing path, so without reset each setField call
			// would add another segment.
			reset();
			moveTo(offsetX, offsetY);
			lineTo(offsetX + length, offsetY);
		}

	}

	/** A custom PNode which represent a rectangle */
	static class PBox extends PPath implements CustomPNode {
		private static final List<String>	FIELDS	= Arrays.asList("width", "height", "size", "offset");
		private float	width	= 100;
		private float	height	= 100;
		private float	offsetX	= 0;
		private float	offsetY	= 0;

		/**
		 * The path is not built here, so a box stays empty until its first accepted field, then
		 * uses the 100 by 100 defaults for any size value not yet set.
		 */
		public PBox() {
		}

		@Override
		public boolean hasField(final String fieldName) {
			return FIELDS.contains(fieldName);
		}

		@Override
		public void setField(final String field, final String value) {
			logger.trace("Setting field {}={} on {}", VarargHelper.va(field, value, this));
			if ("height".equals(field)) {
				height = ParserUtil.parseFloat(value);
			} else if ("width".equals(field)) {
				width = ParserUtil.parseFloat(value);
			} else if ("size".equals(field)) {
				// "size" takes width first, then height; fewer than two numbers keeps both old
				// values.
				final float[] s = ParserUtil.parseFloats(value);
				if (s.length >= 2) {
					width = s[0];
					height = s[1];
				} else {
					logger.error("PBox.setField - invalid fieldvalue for 'size' : " + value);
				}
			} else if ("offset".equals(field)) {
				final float[] o = ParserUtil.parseFloats(value);
				if (o.length >= 2) {
					offsetX = o[0];
					offsetY = o[1];
				} else {
					logger.error("PBox.setField - invalid fieldvalue for 'offset' : " + value);
				}
			} else {
				logger.error("PBox - setField - unrecognized field : " + field);
				return;
			}
			setToSize();
		}

		private void setToSize() {
			// setPathToRectangle replaces the whole path; e.g. size "40,20" with offset "5,5"
			// covers x 5 to 45 and y 5 to 25.
			setPathToRectangle(offsetX, offsetY, width, height);
		}
	}

	/** A custom PNode which represent a ellipse */
	static class PEllipse extends PPath implements CustomPNode {
		private static final List<String>	FIELDS	= Arrays.asList("width", "height", "size", "offset");
		private float	width	= 100;
		private float	height	= 50;
		private float	offsetX	= 0;
		private float	offsetY	= 0;

		/**
		 * Unlike the line and box, the ellipse draws its 100 by 50 default at the origin as soon
		 * as it is created.
		 */
		public PEllipse() {
			setToSize();
		}

		@Override
		public boolean hasField(final String fieldName) {
			return FIELDS.contains(fieldName);
		}

		@Override
		public void setField(final String field, final String value) {
			logger.trace("Setting field {}={} on {}", VarargHelper.va(field, value, this));
			if ("height".equals(field)) {
				height = ParserUtil.parseFloat(value);
			} else if ("width".equals(field)) {
				width = ParserUtil.parseFloat(value);
			} else if ("size".equals(field)) {
				final float[] s = ParserUtil.parseFloats(value);
				if (s.length >= 2) {
					width = s[0];
					height = s[1];
				} else {
					logger.error("PEllipse.setField - invalid fieldvalue for 'size' : " + value);
				}
			} else if ("offset".equals(field)) {
				final float[] o = ParserUtil.parseFloats(value);
				if (o.length >= 2) {
					offsetX = o[0];
					offsetY = o[1];
				} else {
					logger.error("PEllipse.setField - invalid fieldvalue for 'offset' : " + value);
				}
			} else {
				logger.error("PEllipse - setField - unrecognized field : " + field);
				return;
			}
			setToSize();
		}

		private void setToSize() {
			// The ellipse fills the rectangle given by offset and size, so offset is its top-left
			// bounding corner, not its centre.
			setPathToEllipse(offsetX, offsetY, width, height);
		}
	}

	/** A custom PNode which represent a polyline
	 */
	static class PPolyLine extends PPath implements CustomPNode {
		private static final List<String>	FIELDS	= Arrays.asList("points");

		@Override
		public boolean hasField(final String fieldName) {
			return FIELDS.contains(fieldName);
		}

		@Override
		public void setField(final String field, final String value) {
			logger.trace("Setting field {}={} on {}", VarargHelper.va(field, value, this));
			if ("points".equals(field)) {
				final Point2D[] points = parsePoint2Ds(value);
				setPoints(points);
				// Returning skips the error log below, which is reached only for names other than
				// "points".
				return;
			}
			logger.error("PPolyLine - setField - unrecognized field : " + field);
		}

		private void setPoints(final Point2D[] points) {
			// An empty array, from a null value or from one with no valid pairs, keeps the
			// previous path instead of clearing it.
			if (points.length > 0) {
				setPathToPolyline(points);
			}
		}

		/** Cree un tableau d'objets Point2D.Float a partir d'une chaine de caracteres.
		 * 
		 * @param	s		Une chaine constituee d'une liste de flottants sous la forme '(x1,y1) (x2,y2)...'.
		 * 
		 * @return	Un tableau d'objets Point2D creee a partir de la chaine.
		 */
		private Point2D[] parsePoint2Ds(final String s) {
			if (s == null) {
				logger.warn("No string so returns default");
				return new Point2D[0];
			}
			// Parentheses, commas and spaces all split tokens, so "(1,2) (3,4)" yields 1, 2, 3, 4;
			// the grouping into pairs comes only from token order.
			final StringTokenizer st = new StringTokenizer(s, "(), ");
			int n = st.countTokens();
			// An odd count drops the last token; e.g. "(1,2) (3)" gives three tokens, n becomes 2
			// and one point is built.
			if (n % 2 > 0) {
				logger.error("parsePoint2Ds - not an even number of coordinates : " + s);
				n--;
			}
			final Point2D[] f = new Point2D[n / 2];
			// If a token fails to parse, that pair is skipped and the loop continues, so the array
			// can be shorter than n / 2.
			int count = 0;
			for (int i = 0; i < n / 2; i++) {
				final String xs = st.nextToken();
				final String ys = st.nextToken();
				try {
					final float x = Float.parseFloat(xs);
					final float y = Float.parseFloat(ys);
					f[count] = new Point2D.Float(x, y);
					count++;
				} catch (final Exception e) {
					logger.error("parseFloats - Expected a list of floating point numbers, but found '" + s + "'. It should have the form '(1,2.0003,4.94,5.0)'.", e);
				}
			}
			// Trims the array to the pairs that parsed, e.g. four pairs with one bad token return
			// three points.
			return Arrays.copyOf(f, count);
		}

	}
}
