package com.milaren.core;

import com.milaren.core.connection.plug.Plugger;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.state.StateVector;
import com.milaren.visual.component.VisualSource;

/**
 * The state holder of system-wide variables (from the component type "system" of the model),
 * which are saved with a configuration but belong to no component.
 */
public class SystemComponent extends GenericComponent {

	private final World world;
	private final ComponentType type;
	private StateVector state;

	public SystemComponent(World world, ComponentType type) {
		super(type, 0, World.SYSTEM_ID);
		this.world = world;
		this.type = type;
	}

	void init() {
		state = world.createStateVector(this, type, null);
		world.listenToState(this);
		setStatus(STATUS_READY);
	}

	@Override
	public StateHolderType getHolderType() {
		return STATE_SYSTEM;
	}

	@Override
	public StateVector getStateVector() {
		return state;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public VisualSource getVisual() {
		return null;
	}

	@Override
	public boolean isTypeOfActor(String typeID) {
		return World.SYSTEM_ID.equals(typeID) || type.isTypeOfActor(typeID);
	}

	@Override
	public String getFullTypeOfActor() {
		return World.SYSTEM_ID;
	}

	@Override
	public Plugger getPlugger() {
		return null;
	}
}
