package com.milaren.core.api;

import com.milaren.core.World;
import com.milaren.util.Selectable;
import com.milaren.visual.component.VisualSource;

/**
 * What every element of a configuration offers: components, groups, the world and the system.
 */
public interface BaseComponent extends StateHolder, Selectable {

	public String getID();

	public int getIDNumber();

	public String getName();

	public String getDescription();

	/**
	 * @return the id of the type of actor (ToA) of this element
	 */
	public String getTypeID();

	/**
	 * @return the type of actor together with the types it is derived from
	 */
	public String getFullTypeOfActor();

	/**
	 * @return true if this element is of the given type of actor or of a type derived from it
	 */
	public boolean isTypeOfActor(String typeID);

	public boolean isComponent();

	public boolean isGroup();

	public boolean isWorld();

	public boolean isResetting();

	/**
	 * @return the configuration status of the state, 0 if ok
	 */
	public int checkState();

	/**
	 * Disconnects the state before the element goes away.
	 */
	public boolean finishState();

	public boolean hasMaster();

	public VisualSource getVisual();

	public World getWorld();
}
