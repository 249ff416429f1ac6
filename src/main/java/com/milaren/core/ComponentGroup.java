package com.milaren.core;

import com.milaren.core.api.Component;
import com.milaren.core.connection.plug.Plugger;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.state.StateVector;
import com.milaren.visual.component.VisualSource;

import java.util.List;

/**
 * A group of components with variables of its own (from the component type of the group's id),
 * e.g. the group of all components of the world.
 */
public class ComponentGroup extends GenericComponent {

	private final World world;
	private final ComponentType type;
	private final GroupHandler members;
	private StateVector state;

	public ComponentGroup(World world, ComponentType type, int idnumber, String id) {
		super(type, idnumber, id);
		this.world = world;
		this.type = type;
		this.members = new GroupHandler(this);
	}

	void init() {
		state = world.createStateVector(this, type, members);
		world.listenToState(this);
		setStatus(STATUS_READY);
	}

	void add(Component component) {
		members.add(component);
		world.fireAddedComponentToGroup(this, component);
	}

	void remove(Component component) {
		if (!members.containsKey(component.getID()))
			return;
		members.remove(component);
		world.fireRemovedComponentFromGroup(this, component);
	}

	/**
	 * @return the member of that id, or null
	 */
	public Component getComponent(String id) {
		return members.get(id);
	}

	public List<Component> getComponents() {
		return members.getComponents();
	}

	/**
	 * Shows or hides the zone of that id on every member that has it.
	 */
	public void showZone(String zoneId, boolean show) {
		for (Component each : members.getComponents()) {
			Zone zone = ((ComponentInfo) each).getZone(zoneId);
			if (zone != null)
				zone.setShown(show);
		}
	}

	@Override
	public StateHolderType getHolderType() {
		return STATE_GROUP;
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
		return getID().equals(typeID) || type.isTypeOfActor(typeID);
	}

	@Override
	public String getFullTypeOfActor() {
		return getTypeID();
	}

	@Override
	public Plugger getPlugger() {
		return null;
	}
}
