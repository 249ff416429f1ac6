/*
 * Answers configuration calls made with ids. Each method looks up the holder in the manager's
 * world and, for variable calls, the control in its state vector, then reads or changes it.
 * Lookups that find nothing log a warning and return null or false instead of throwing. Custom
 * fields, the model version and exporters are passed on to the manager's helpers. A single
 * ExternalCalculationAPI instance lives as long as this object.
 */
package com.milaren.core;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.event.StateEvent;
import com.milaren.core.proto.ModelDescriptionData;
import com.milaren.core.proto.Proto;
import com.milaren.util.geometry.Vector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ConfigAPI of a manager, on its world.
 */
public class ConfigAPIImpl implements ConfigAPI {

	private static final Logger logger = LoggerFactory.getLogger(ConfigAPIImpl.class.getName());

	private static final String PROTO_MODELDESCRIPTION = "modeldescription";

	private final Manager manager;
	private final ExternalCalculationAPI externalCalculationAPI = new ExternalCalculationAPI();

	public ConfigAPIImpl(Manager manager) {
		this.manager = manager;
	}

	private World getWorld() {
		return manager.getWorld();
	}

	@Override
	public Manager getManager() {
		return manager;
	}

	/**
	 * Uses getStateHolder, whereas delete, move and getParent use getComponent; a miss is logged
	 * here, so callers only check for null.
	 */
	private BaseComponent holder(String componentId) {
		BaseComponent c = getWorld().getStateHolder(componentId);
		if (c == null)
			logger.warn("no component '{}'", componentId);
		return c;
	}

	/**
	 * nonPublic selects getControlNonPublic over getControl; a holder without a state vector gives
	 * null without a log entry, and a missing variable is logged.
	 */
	private StateControl control(String componentId, String varId, boolean nonPublic) {
		BaseComponent c = holder(componentId);
		if (c == null || c.getStateVector() == null)
			return null;
		StateControl control = nonPublic ? c.getStateVector().getControlNonPublic(varId)
				: c.getStateVector().getControl(varId);
		if (control == null)
			logger.warn("no variable '{}' on '{}'", varId, componentId);
		return control;
	}

	@Override
	public String insertComponent(String toa) {
		return getWorld().insertComponent(toa);
	}

	@Override
	public boolean deleteComponent(String componentId) {
		Component c = getWorld().getComponent(componentId);
		if (c == null) {
			logger.warn("no component '{}' to delete", componentId);
			return false;
		}
		// A component that refuses deletion is kept, and false is returned before the world is
		// touched.
		if (!c.canDelete()) {
			logger.warn("'{}' may not be deleted", componentId);
			return false;
		}
		getWorld().deleteFromWorld(c);
		return true;
	}

	@Override
	public boolean moveComponent(String componentId, float[] position) {
		Component c = getWorld().getComponent(componentId);
		// The instanceof test also covers a null lookup, so an unknown id is reported as not
		// movable.
		if (!(c instanceof ComponentMove) || !((ComponentMove) c).canMove()) {
			logger.warn("'{}' cannot be moved", componentId);
			return false;
		}
		((ComponentMove) c).place(new Vector3f(position));
		return true;
	}

	@Override
	public boolean isTypeOfActor(String componentId, String toa) {
		BaseComponent c = holder(componentId);
		return c != null && c.isTypeOfActor(toa);
	}

	@Override
	public String getTypeOfActor(String componentId) {
		BaseComponent c = holder(componentId);
		return c == null ? null : c.getTypeID();
	}

	@Override
	public String getParent(String componentId) {
		Component c = getWorld().getComponent(componentId);
		return c == null ? null : c.getParentID();
	}

	@Override
	public String getComponentFromRole(String componentId, String role) {
		BaseComponent c = holder(componentId);
		if (c == null || c.getStateVector() == null)
			return null;
		Role r = c.getStateVector().getRole(role);
		// An empty role is reported as null, just like a missing holder or role.
		if (r == null || r.isNone())
			return null;
		return r.getComponentValue().getID();
	}

	@Override
	public String getValueAsString(String componentId, String varId) {
		StateControl control = control(componentId, varId, false);
		// Returns the value's name, whereas getValueID returns its id.
		return control == null ? null : control.getValue().getName();
	}

	@Override
	public String getValueID(String componentId, String varId) {
		StateControl control = control(componentId, varId, false);
		return control == null ? null : control.getValue().getID();
	}

	@Override
	public StateValue getValueNonPublic(String componentId, String varId) {
		StateControl control = control(componentId, varId, true);
		return control == null ? null : control.getValue();
	}

	@Override
	public Collection<String> getLegalValues(String componentId, String varId) {
		StateControl control = control(componentId, varId, false);
		if (control == null)
			return null;
		List<String> result = new ArrayList<>();
		// Legal values are returned by id, in the order getLegalValues gives them; a missing
		// control gives null, not an empty list.
		for (StateValue v : control.getLegalValues())
			result.add(v.getID());
		return result;
	}

	@Override
	public boolean setValue(String componentId, String varId, String value) {
		StateControl control = control(componentId, varId, false);
		if (control == null)
			return false;
		// A refused value raises a CONSTRAINT_FAILED state event on the world so listeners learn
		// of it; for example, value "x" on variable "v" gives the message 'x' is not possible for
		// v.
		if (control.setValue(value))
			return true;
		getWorld().fireStateEvent(new StateEvent(StateEvent.StateEventType.CONSTRAINT_FAILED,
				holder(componentId), control, "'" + value + "' is not possible for " + varId));
		return false;
	}

	@Override
	public String getCustomField(String id) {
		return manager.getCustomDataHandler().getCustomField(id);
	}

	@Override
	public void setCustomField(String id, String value) {
		manager.getCustomDataHandler().setCustomField(id, value);
	}

	@Override
	public String getPMVersion() {
		Proto p = manager.getDatamgr().getProto(PROTO_MODELDESCRIPTION);
		// The proto must be model description data that carries version data; otherwise a warning
		// is logged and null is returned.
		if (!(p instanceof ModelDescriptionData) || ((ModelDescriptionData) p).getVersionData() == null) {
			logger.warn("the model has no version");
			return null;
		}
		return ((ModelDescriptionData) p).getVersionData().getVersionAsString();
	}

	@Override
	public String runExporter(String exporterId) {
		// Without an exporter controller nothing runs, and null is returned after the error is
		// logged.
		if (manager.getExporterController() == null) {
			logger.error("no exporters, cannot run '{}'", exporterId);
			return null;
		}
		return manager.getExporterController().runExporter(exporterId);
	}

	@Override
	public ExternalCalculationAPI getExternalCalculationAPI() {
		return externalCalculationAPI;
	}
}
