package com.milaren.core.state;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.connection.Connection;
import com.milaren.core.event.StructureAdapter;
import com.milaren.core.event.StructureEvent;
import com.milaren.core.event.StructureListener;
import com.milaren.core.proto.StateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A control that inserts components into its holder; its value is the type of the component inserted last.
 * As a role (the debug GUI and the clipboard take component-valued controls for roles) it holds that
 * component, without a connection. A deleted component leaves the control.
 */
public class InsertControl extends StateVar implements Role {

	private static final Logger logger = LoggerFactory.getLogger(InsertControl.class);

	private final List<BaseComponent> components = new ArrayList<BaseComponent>();
	private final StructureListener deletions = new StructureAdapter() {
		@Override
		public void removedComponent(StructureEvent e) {
			removed(e.getComponent());
		}
	};

	public InsertControl(StateVector state, StateData data) {
		super(state, data);
	}

	@Override
	public StateConstants.ValueType getFixedValueType() {
		return StateConstants.ValueType.VAL_COMPONENT;
	}

	/**
	 * @return the components inserted through this control
	 */
	public List<BaseComponent> getComponentList() {
		return Collections.unmodifiableList(components);
	}

	/**
	 * Setting the value inserts a new component of that type (as a click in an inserter does).
	 */
	@Override
	public boolean setValue(String typeID) {
		return getDomainValue(typeID) != null && insertAndFinish(getHolder().getWorld().createComponent(typeID));
	}

	@Override
	public Component getComponentValue() {
		return components.isEmpty() ? null : (Component) components.get(components.size() - 1);
	}

	@Override
	public Connection getConnection() {
		return null;
	}

	@Override
	public boolean setComponent(Component component) {
		return insertAndFinish(component);
	}

	/**
	 * Inserts the component and finishes its state.
	 *
	 * @return false if the component may not be inserted here or does not finish
	 */
	public boolean insertAndFinish(Component component) {
		if (component == null)
			return false;
		StateValue type = getDomainValue(component.getTypeID());
		if (type == null) {
			logger.warn("{} may not insert components of type '{}'", this, component.getTypeID());
			return false;
		}
		components.add(component);
		getHolder().getWorld().addStructureListener(deletions);
		assignValue(type, ValueStatus.USER);
		return component.finishState();
	}

	/**
	 * The deleted component leaves the control; the value becomes the type of the last one left, or none.
	 */
	private void removed(Component component) {
		if (!components.remove(component))
			return;
		if (components.isEmpty()) {
			getHolder().getWorld().removeStructureListener(deletions);
			unsetValue();
		} else
			assignValue(getDomainValue(getComponentValue().getTypeID()), getValueStatus());
	}
}
