package renviLio.cases;

import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.Rectangle;

import java.util.List;

/**
 * A mandatory rack element of a case: the component type, its initial position and size, the
 * ranges its position and size must stay in, the alternative placements to try in order, and the
 * var values to set on it.
 */
public class ElementDesc {

	private final String component;
	private final Position initPosition;
	private final Rectangle initSize;
	private final Range x;
	private final Range y;
	private final Range width;
	private final Range height;
	private final List<Combination> combinations;
	private final List<String[]> varValues;

	public ElementDesc(String component, Position initPosition, Rectangle initSize, Range x, Range y,
					Range width, Range height, List<Combination> combinations, List<String[]> varValues) {
		this.component = component;
		this.initPosition = initPosition;
		this.initSize = initSize;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.combinations = combinations;
		this.varValues = varValues;
	}

	/**
	 * @return the type id of the component
	 */
	public String getComponent() {
		return component;
	}

	public Position getInitPosition() {
		return initPosition;
	}

	public Rectangle getInitSize() {
		return initSize;
	}

	public Range getX() {
		return x;
	}

	public Range getY() {
		return y;
	}

	public Range getWidth() {
		return width;
	}

	public Range getHeight() {
		return height;
	}

	public List<Combination> getCombinations() {
		return combinations;
	}

	/**
	 * @return pairs of [varId, value]
	 */
	public List<String[]> getVarValues() {
		return varValues;
	}

	@Override
	public String toString() {
		return component + "@" + initPosition + "[" + initSize.width() + "x" + initSize.height() + "]";
	}

	/**
	 * An inclusive range of ints; a bound of null is open.
	 */
	public static class Range {

		private final Integer min;
		private final Integer max;

		public Range(Integer min, Integer max) {
			this.min = min;
			this.max = max;
		}

		public boolean isContained(int value) {
			return (min == null || value >= min) && (max == null || value <= max);
		}

		@Override
		public String toString() {
			return (min == null ? "" : min) + ".." + (max == null ? "" : max);
		}
	}

	/**
	 * A position and size to place an element at.
	 */
	public static class Combination {

		private final Position position;
		private final Rectangle size;

		public Combination(Position position, Rectangle size) {
			this.position = position;
			this.size = size;
		}

		public Position getPosition() {
			return position;
		}

		public Rectangle getSize() {
			return size;
		}

		public int x() {
			return position.x;
		}

		public int y() {
			return position.y;
		}

		public int w() {
			return size.width();
		}

		public int h() {
			return size.height();
		}

		@Override
		public String toString() {
			return "(" + x() + "," + y() + "," + w() + "," + h() + ")";
		}
	}
}
