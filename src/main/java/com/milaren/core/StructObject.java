package com.milaren.core;

import com.milaren.core.api.BaseComponent;

/**
 * Root of the elements of a configuration (components, groups, the world and the system). An
 * element without a master and without a visual answers so here; components override this.
 */
public abstract class StructObject implements BaseComponent {

	@Override
	public boolean hasMaster() {
		return false;
	}

	/**
	 * Checks the state of the element.
	 * 
	 * @return 0 if the state is ok, else a status of StateConstants
	 */
	@Override
	public int checkState() {
		return 0;
	}

	@Override
	public boolean finishState() {
		return true;
	}
}
