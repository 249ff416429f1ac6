/*
 * Holds the world's state and visual. It is built with World.WORLD_ID and id number 0, and holds
 * nothing until init() runs. init() creates the state vector from the world's ComponentType and
 * registers with the world as a state listener. It then builds a VisualComponent from the type's
 * main visual data, if the world has a visual controller, and marks itself ready. The getters hand
 * out these fields. The Plugger is made once, with a null argument.
 */
package com.milaren.core;

import com.milaren.core.connection.plug.Plugger;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.VisualData;
import com.milaren.core.state.StateVector;
import com.milaren.visual.VisualNode;
import com.milaren.visual.component.VisualComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The world as a state holder: the variables of the whole configuration (from the component type
 * "world" of the model) and the visual the components are placed in (the main visual of that type).
 */
public class WorldComponent extends GenericComponent {

	/**
	 * Used only to report a main visual node that could not be made in init().
	 */
	private static final Logger logger = LoggerFactory.getLogger(WorldComponent.class.getName());

	private final World world;
	private final ComponentType type;
	private StateVector state;
	private VisualComponent visual;
	private final Plugger plugger = new Plugger(null);

	public WorldComponent(World world, ComponentType type) {
		super(type, 0, World.WORLD_ID);
		this.world = world;
		this.type = type;
	}

	/**
	 * Must run before getStateVector() or getVisual() return anything but null.
	 */
	void init() {
		state = world.createStateVector(this, type, null);
		world.listenToState(this);
		VisualData p = type.getVisualData(ComponentBase.MAIN_VISUAL_NAME);
		// With no main visual data or no visual controller, visual stays null and nothing is
		// logged.
		if (p != null && world.getVisualController() != null) {
			VisualNode main = world.getVisualController().getVisualNode(p, "world:mainnode");
			if (main != null)
				visual = new VisualComponent(main, world.getVisualController(), p, "world", null);
			else
				logger.error("could not make the visual of the world");
		}
		// Reached even when the visual could not be made, so a ready world may have no visual.
		setStatus(STATUS_READY);
	}

	@Override
	public StateHolderType getHolderType() {
		return STATE_WORLD;
	}

	@Override
	public StateVector getStateVector() {
		return state;
	}

	@Override
	public int checkState() {
		// Only a StateVectorImpl can report a status; any other vector, or a null one before
		// init(), gives 0, which counts as ok.
		return state instanceof com.milaren.core.state.StateVectorImpl
				? ((com.milaren.core.state.StateVectorImpl) state).checkStatus() : 0;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public VisualComponent getVisual() {
		return visual;
	}

	@Override
	public boolean isTypeOfActor(String typeID) {
		// Matches the world id itself as well as any type the world's ComponentType accepts.
		return World.WORLD_ID.equals(typeID) || type.isTypeOfActor(typeID);
	}

	@Override
	public String getFullTypeOfActor() {
		// Returns only the world id, not a chain of derived types.
		return World.WORLD_ID;
	}

	@Override
	public Plugger getPlugger() {
		return plugger;
	}
}
