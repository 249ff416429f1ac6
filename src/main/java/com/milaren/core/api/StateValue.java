package com.milaren.core.api;

import com.milaren.util.Selectable;

/**
 * A value a state variable can take. The shared constants are compared by identity.
 */
public interface StateValue extends Selectable {

	public final static StateValue NONE = new Constant("none");
	public final static StateValue TRUE = new Constant("true");
	public final static StateValue FALSE = new Constant("false");
	public final static StateValue ALL_STRINGS = new Constant("*");

	public String getID();

	public String getName();

	public String getDescription();

	/**
	 * The shared values above.
	 */
	final class Constant implements StateValue {
		private final String id;

		private Constant(String id) {
			this.id = id;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getName() {
			return id;
		}

		@Override
		public String getDescription() {
			return id;
		}

		@Override
		public String toString() {
			return id;
		}
	}
}
