package com.milaren.core;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.ViewpointController;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickEventListener;
import com.milaren.core.event.PickType;
import com.milaren.core.event.StateEvent;
import com.milaren.core.event.StateListener;
import com.milaren.core.event.StructureAdapter;
import com.milaren.core.event.StructureEvent;
import com.milaren.core.event.StructureEventGenerator;
import com.milaren.core.event.StructureListener;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.CursorData;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.state.RuleSystemFactory;
import com.milaren.core.state.RuleSystemHandle;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.factory.StateVariableFactory;
import com.milaren.core.state.logic.LogicController;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.StateVectorImpl;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.plane.MeasurementPlanes;
import com.milaren.motion.MotionManager;
import com.milaren.util.Selectable;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.cursor.Cursor;
import com.milaren.visual.cursor.SelectCursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loaded configuration: the components made from the component types of the model, the world
 * and system components, the groups, the current (picked) component and the listeners of pick,
 * structure and state events.
 */
public class World implements Configuration {

	private static final Logger logger = LoggerFactory.getLogger(World.class.getName());

	/** if true the collision geometry of components is shown */
	public static boolean SHOW_COLLISION = false;
	/** if true a collision flashes the geometry even when it is not shown */
	public static boolean FLASH_ON_COLLISION = false;

	/** the id of the world component */
	public static final String WORLD_ID = "world";
	/** the id of the system component */
	public static final String SYSTEM_ID = "system";
	/** the id of the group of all components */
	public static final String WORLDGROUP_ID = "groupall";
	/** the setting that runs the logic over the loaded values after loading (default true) */
	public static final String PARAM_EXECUTELOGICAFTERLOAD = "logic_executeafterload";

	private final Manager manager;
	private final Datamgr datamgr;
	private final VisualController visualController;

	private WorldComponent worldComponent;
	private SystemComponent systemComponent;
	private ComponentGroup worldGroup;
	private final Map<String, ComponentGroup> groups = new LinkedHashMap<>();

	private final Map<String, ComponentState> components = new LinkedHashMap<>();
	private final Map<Integer, ComponentState> componentsByNumber = new LinkedHashMap<>();
	private final Set<ComponentMove> worldMastered = new LinkedHashSet<>();
	private int nextNumber = 1;

	private int status = STATUS_INITIALIZING;
	private GenericComponent currentComponent = null;
	private boolean snapLocked = false;

	private final TypicalController typicalController = new TypicalController();
	private final MotionManager motionManager = new MotionManager();
	private final MeasurementPlanes measurementPlanes = new MeasurementPlanes();
	private final List<Measurement> measurements = new ArrayList<>();

	private final List<PickEventListener> pickListeners = new CopyOnWriteArrayList<>();
	private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
	private final StructureEventGenerator structureEvents = new StructureEventGenerator();
	private final StateForwarder stateForwarder = new StateForwarder();
	private final StructureListener structureForwarder = new StructureAdapter() {
		@Override
		public void addedConnection(StructureEvent e) {
			structureEvents.fireAddedConnection(e.getOther(), e.getComponent());
		}

		@Override
		public void removedConnection(StructureEvent e) {
			structureEvents.fireRemovedConnection(e.getOther(), e.getComponent());
		}
	};

	private CursorData cursorData;
	private SelectCursor selectCursor;
	/** the first viewpoint of the model, in the viewer */
	private ViewpointNode currentViewpoint;
	private final ViewpointController viewpointController = new ViewpointController() {
		@Override
		public void thisViewpoint() {
			logger.trace(DebugController.TEST, "viewpoint asked for again");
			if (currentViewpoint != null)
				currentViewpoint.setBind(true);
		}
	};

	public World(Manager manager, Datamgr datamgr, VisualController visualController) {
		this.manager = manager;
		this.datamgr = datamgr;
		this.visualController = visualController;
	}

	/**
	 * Makes the world, system and group components and the cursor. The configuration is empty
	 * afterwards, and ready once finishConfiguration has run.
	 */
	public void init() {
		status = STATUS_INITIALIZING;
		worldComponent = new WorldComponent(this, typeData(WORLD_ID));
		worldComponent.init();
		systemComponent = new SystemComponent(this, typeData(SYSTEM_ID));
		systemComponent.init();
		worldGroup = new ComponentGroup(this, typeData(WORLDGROUP_ID), 0, WORLDGROUP_ID);
		worldGroup.init();
		groups.put(WORLDGROUP_ID, worldGroup);
		cursorData = findCursorData();
		if (visualController != null) {
			visualController.injectViewpointController(viewpointController);
			for (Proto each : datamgr.getModel().getProtos()) {
				if (each instanceof Viewpoint) {
					ViewpointNode node = visualController.getViewpoint((Viewpoint) each, each.getID());
					if (currentViewpoint == null)
						currentViewpoint = node;
				}
			}
			if (cursorData != null && cursorData.getCursorType() == CursorData.TYPE_SELECT && cursorData.getVisual() != null) {
				try {
					selectCursor = Cursor.createSelectCursor(this, cursorData);
				} catch (Exception e) {
					logger.error("could not make the select cursor", e);
				}
			}
		}
	}

	/**
	 * @return the component type of that id in the model, or a type without state
	 */
	private ComponentType typeData(String id) {
		ComponentType type = datamgr.getModel().getComponentType(id);
		return type != null ? type : new ComponentType(new com.milaren.core.proto.ProtoId(id));
	}

	private CursorData findCursorData() {
		Proto p = datamgr.getProto("cursor");
		if (p instanceof CursorData)
			return (CursorData) p;
		for (Proto each : datamgr.getModel().getProtos()) {
			if (each instanceof CursorData && ((CursorData) each).getCursorType() == CursorData.TYPE_SELECT)
				return (CursorData) each;
		}
		return null;
	}

	/*----------------- access -----------------*/

	public Manager getManager() {
		return manager;
	}

	public Datamgr getDatamgr() {
		return datamgr;
	}

	public VisualController getVisualController() {
		return visualController;
	}

	public TypicalController getTypicalController() {
		return typicalController;
	}

	/**
	 * @return the extra data of the world's component type
	 */
	public Dataset getExtraData() {
		return worldComponent == null ? null : worldComponent.getExtraData();
	}

	public CursorData getCursorData() {
		return cursorData;
	}

	public SelectCursor getSelectCursor() {
		return selectCursor;
	}

	/**
	 * @return the visual of the world, which components are placed in
	 */
	public VisualComponent getVisual() {
		return worldComponent == null ? null : worldComponent.getVisual();
	}

	@Override
	public int getStatus() {
		return status;
	}

	public boolean isReady() {
		return status == STATUS_READY;
	}

	/**
	 * @return a number no component has had yet
	 */
	public int getUniqueNumber() {
		return nextNumber;
	}

	/**
	 * Rules of logic engines are run over the loaded values after loading unless the setting
	 * "logic_executeafterload" is false.
	 */
	public boolean executeLogicAfterLoad() {
		return Boolean.parseBoolean(manager.getSystem().getParameter(PARAM_EXECUTELOGICAFTERLOAD, "true"));
	}

	@Override
	public WorldComponent getWorldComponent() {
		return worldComponent;
	}

	@Override
	public SystemComponent getSystemComponent() {
		return systemComponent;
	}

	@Override
	public ComponentGroup getWorldGroup() {
		return worldGroup;
	}

	@Override
	public ViewpointController getViewpointController() {
		return viewpointController;
	}

	@Override
	public MotionManager getMotionManager() {
		return motionManager;
	}

	@Override
	public MeasurementPlanes getMeasurementPlanes() {
		return measurementPlanes;
	}

	/*----------------- life cycle -----------------*/

	@Override
	public boolean finishConfiguration() {
		boolean ok = true;
		for (ComponentState comp : new ArrayList<>(components.values())) {
			ok &= finishComponent(comp);
		}
		status = STATUS_READY;
		return ok;
	}

	private boolean finishComponent(ComponentState comp) {
		if (comp.isReady())
			return true;
		comp.setStatus(GenericComponent.STATUS_INIT_FINISHED);
		comp.setStatus(GenericComponent.STATUS_READY);
		return true;
	}

	/**
	 * Starts loading a saved configuration: the logic of the components made from now on starts
	 * disabled, so the saved values are taken as they are.
	 */
	public void startLoading() {
		status = STATUS_LOADING;
	}

	/**
	 * Ends loading: the logic of the loaded components is enabled again over the loaded values,
	 * their deferred finishing is done and the configuration is finished.
	 */
	public boolean finishLoading() {
		status = STATUS_POSTLOADING;
		for (ComponentState comp : new ArrayList<>(components.values())) {
			if (!comp.isLoading())
				continue;
			List<LogicController> logic = new ArrayList<>();
			for (RuleSystemHandle each : comp.getStateVector().getRuleSystemHandles()) {
				if (each.getRuleSystem() instanceof LogicController)
					logic.add((LogicController) each.getRuleSystem());
			}
			for (LogicController each : logic) {
				if (!each.isDisabledInitially())
					each.setEnabled(true);
			}
			comp.setLoadStatus(STATUS_READY);
			for (LogicController each : logic)
				each.finish();
		}
		return finishConfiguration();
	}

	@Override
	public void reset() {
		status = STATUS_RESETTING;
		clearConfiguration();
		for (Measurement each : measurements)
			each.invalidate();
		measurements.clear();
		status = STATUS_READY;
	}

	/**
	 * Deletes the free components; the others go with them.
	 */
	@Override
	public void clearConfiguration() {
		componentPicked(null, false);
		for (ComponentState comp : new ArrayList<>(components.values())) {
			if (components.containsKey(comp.getID()) && !comp.hasParent() && !comp.isDeleting())
				comp.delete();
		}
		for (ComponentState comp : new ArrayList<>(components.values())) {
			if (!comp.isDeleting())
				comp.delete();
		}
	}

	/**
	 * Ends the configuration: every component is disposed without the deleting rules.
	 */
	public void shutdown() {
		status = STATUS_SHUTDOWN;
		for (ComponentState comp : new ArrayList<>(components.values())) {
			try {
				comp.dispose();
			} catch (Exception e) {
				logger.error("could not dispose {}", comp, e);
			}
		}
		components.clear();
		componentsByNumber.clear();
		worldMastered.clear();
		structureEvents.cleanup();
	}

	/*----------------- components -----------------*/

	@Override
	public String insertComponent(String toaid) {
		Component c = createComponent(toaid);
		return c == null ? null : c.getID();
	}

	@Override
	public Component createComponent(String toaID) {
		return createComponent(toaID, nextNumber);
	}

	/**
	 * Makes a component of the component type with the given number (e.g. the number it had when
	 * it was saved).
	 * 
	 * @return the component, or null if the type does not exist or the number is taken
	 */
	public ComponentState createComponent(String toaID, int number) {
		ComponentType type = datamgr.getModel().getComponentType(toaID);
		if (type == null) {
			logger.error("no component type '{}' in the model", toaID);
			return null;
		}
		if (componentsByNumber.containsKey(number)) {
			logger.error("a component with number {} exists already", number);
			return null;
		}
		int oldStatus = status;
		if (status == STATUS_READY)
			status = STATUS_CREATING_COMPONENT;
		try {
			ComponentState comp = new ComponentState(this, type, number, "c" + number);
			if (status == STATUS_LOADING)
				comp.setLoadStatus(STATUS_LOADING);
			nextNumber = Math.max(nextNumber, number + 1);
			comp.init();
			components.put(comp.getID(), comp);
			componentsByNumber.put(number, comp);
			worldGroup.add(comp);
			comp.setWorldAsMaster(true);
			worldMastered.add(comp);
			if (comp.hasVisual() && getVisual() != null && getVisual().getHandle("node", false) != null)
				comp.addToNode(getVisual().getHandle("node", false));
			comp.addStructureListener(structureForwarder);
			listenToState(comp);
			comp.setStatus(GenericComponent.STATUS_INIT_INCONTEXT);
			if (oldStatus == STATUS_READY)
				finishComponent(comp);
			logger.debug("created {} of type {}", comp, toaID);
			structureEvents.fireAddedComponent(comp);
			return comp;
		} catch (Exception e) {
			logger.error("could not create a component of type '{}'", toaID, e);
			return null;
		} finally {
			status = oldStatus;
		}
	}

	@Override
	public Component createComponentWithInitvalues(String id, Map<String, String> initvalues) {
		Component comp = createComponent(id);
		if (comp == null)
			return null;
		for (Map.Entry<String, String> entry : initvalues.entrySet()) {
			StateVar var = comp.getStateVector().getVar(entry.getKey());
			if (var == null) {
				logger.error("no variable '{}' on {}", entry.getKey(), comp);
				continue;
			}
			if (!var.setValue(entry.getValue()))
				logger.error("could not set '{}' to '{}' on {}", entry.getKey(), entry.getValue(), comp);
		}
		return comp;
	}

	@Override
	public void deleteFromWorld(Component w) {
		((ComponentState) w).delete();
	}

	/**
	 * Called by a component that is being deleted: it leaves the configuration.
	 */
	void removeMe(ComponentBase comp) {
		components.remove(comp.getID());
		componentsByNumber.remove(comp.getIDNumber());
		worldMastered.remove(comp);
		worldGroup.remove((Component) comp);
		if (currentComponent == comp)
			currentComponent = null;
		structureEvents.fireRemovedComponent((Component) comp);
	}

	/**
	 * The free component is no longer moved by the world (it has a master now, or is deleted).
	 */
	void disconnectMotion(ComponentMove comp) {
		worldMastered.remove(comp);
	}

	@Override
	public BaseComponent getStateHolder(String id) {
		if (id == null)
			return null;
		if (WORLD_ID.equals(id))
			return worldComponent;
		if (SYSTEM_ID.equals(id))
			return systemComponent;
		if (groups.containsKey(id))
			return groups.get(id);
		return getComponent(id);
	}

	/**
	 * @param id
	 *            a component id, or a path "id/role/role..." of roles from a component
	 */
	@Override
	public Component getComponent(String id) {
		if (id == null)
			return null;
		int slash = id.indexOf('/');
		if (slash < 0)
			return components.get(id);
		ComponentState start = components.get(id.substring(0, slash));
		if (start == null)
			return null;
		GenericComponent result = start.navigateRolePath(
				id.substring(slash + 1).replace('/', ComponentBase.DELIMETER_ROLEPATH), false);
		return result instanceof Component ? (Component) result : null;
	}

	@Override
	public Component getComponent(int id) {
		return componentsByNumber.get(id);
	}

	@Override
	public List<Component> getAllComponents() {
		return new ArrayList<Component>(components.values());
	}

	@Override
	public List<Component> getRootComponents() {
		List<Component> result = new ArrayList<>();
		for (ComponentState comp : components.values()) {
			if (!comp.hasParent())
				result.add(comp);
		}
		return result;
	}

	@Override
	public Collection<String> getAllGenericComponentIDs() {
		List<String> result = new ArrayList<>();
		for (BaseComponent each : getAllGenericComponents())
			result.add(each.getID());
		return result;
	}

	/**
	 * @return the world, the groups and the components
	 */
	@Override
	public List<BaseComponent> getAllGenericComponents() {
		List<BaseComponent> result = new ArrayList<>();
		result.add(worldComponent);
		result.addAll(groups.values());
		result.addAll(components.values());
		return result;
	}

	@Override
	public List<BaseComponent> resolveComponents(Collection<String> comps) {
		List<BaseComponent> result = new ArrayList<>();
		for (String id : comps) {
			BaseComponent c = getStateHolder(id);
			if (c == null)
				logger.warn("no component '{}'", id);
			else
				result.add(c);
		}
		return result;
	}

	@Override
	public List<BaseComponent> getTOAComponents(String toaid) {
		List<BaseComponent> result = new ArrayList<>();
		for (ComponentState comp : components.values()) {
			if (comp.isTypeOfActor(toaid))
				result.add(comp);
		}
		return result;
	}

	/**
	 * @param toaindex
	 *            1 for the first, -1 for the last
	 */
	@Override
	public GenericComponent getComponentFromToa(String toaid, int toaindex) {
		List<BaseComponent> list = getTOAComponents(toaid);
		if (list.isEmpty())
			return null;
		int index = toaindex < 0 ? list.size() + toaindex : toaindex - 1;
		if (index < 0 || index >= list.size())
			return null;
		return (GenericComponent) list.get(index);
	}

	@Override
	@Deprecated
	public Iterator getSelectableComponentsIterator() {
		return getSelectableComponents().iterator();
	}

	@Override
	@Deprecated
	public List<ComponentBase> getSelectableComponents() {
		return new ArrayList<ComponentBase>(components.values());
	}

	/*----------------- groups -----------------*/

	@Override
	public ComponentGroup getGroup(String id) {
		return groups.get(id);
	}

	@Override
	public Iterable<ComponentGroup> getGroupsIterator() {
		return getAllGroups();
	}

	@Override
	public List<ComponentGroup> getAllGroups() {
		return new ArrayList<>(groups.values());
	}

	@Override
	public Collection<String> getGroupIds() {
		return new ArrayList<>(groups.keySet());
	}

	/*----------------- picking -----------------*/

	public GenericComponent getCurrentComponent() {
		return currentComponent;
	}

	/**
	 * @return the current component as something to move, or null if it cannot be moved
	 */
	public Movable getCurrentMover() {
		if (currentComponent instanceof ComponentMove && ((ComponentMove) currentComponent).canMove())
			return (ComponentMove) currentComponent;
		return null;
	}

	@Override
	public void componentPicked(BaseComponent pickedComponent) {
		componentPicked(pickedComponent, false);
	}

	/**
	 * Makes the component the current one (null or the world: none) and tells the pick
	 * listeners.
	 */
	public void componentPicked(BaseComponent pickedComponent, boolean fromGui) {
		GenericComponent picked = pickedComponent == null || pickedComponent.isWorld() ? null
				: (GenericComponent) pickedComponent;
		if (currentComponent instanceof ComponentState && currentComponent != picked)
			((ComponentState) currentComponent).showPicked(false);
		currentComponent = picked;
		if (picked instanceof ComponentState)
			((ComponentState) picked).showPicked(true);
		if (picked == null)
			sendPickEvent(new PickEvent(PickType.NOCOMPONENT, worldComponent, WORLD_ID));
		else
			sendPickEvent(new PickEvent(PickType.COMPONENT, picked, picked.getID()));
	}

	/**
	 * Shows the components of a multi selection as picked, and no others.
	 */
	public void showPickedMultiSelection(Collection<BaseComponent> selected) {
		for (ComponentState comp : components.values()) {
			comp.showPicked(selected.contains(comp));
		}
	}

	public void sendPickEvent(PickEvent event) {
		for (PickEventListener l : pickListeners) {
			try {
				l.pickevent(event);
			} catch (Exception e) {
				logger.error("pick listener failed on {}", event, e);
			}
		}
	}

	@Override
	public void addPickedEventListener(PickEventListener pel) {
		if (!pickListeners.contains(pel))
			pickListeners.add(pel);
	}

	@Override
	public void removePickedEventListener(PickEventListener pel) {
		pickListeners.remove(pel);
	}

	/**
	 * Keeps the cursor on a snap it found (true) or lets it go (false).
	 */
	public void lockOnSnap(boolean lock) {
		this.snapLocked = lock;
	}

	public boolean isLockedOnSnap() {
		return snapLocked;
	}

	/**
	 * Switches a mode of the viewer, e.g. "insertcursor".
	 */
	public void setMode(String mode, byte value) {
		logger.debug("mode {} set to {}", mode, value);
		if ("insertcursor".equals(mode) && value != 0 && selectCursor != null && currentComponent instanceof ComponentState)
			selectCursor.unsetOnComponent((ComponentState) currentComponent);
	}

	public void showGeometry(boolean show) {
		SHOW_COLLISION = show;
	}

	public void showStaticGeometry(boolean show) {
		FLASH_ON_COLLISION = show;
	}

	/*----------------- structure and state listeners -----------------*/

	@Override
	public void addStructureListener(StructureListener changeListener) {
		structureEvents.addStructureListener(changeListener);
	}

	@Override
	public void removeStructureListener(StructureListener changeListener) {
		structureEvents.removeStructureListener(changeListener);
	}

	void fireAddedComponentToGroup(ComponentGroup group, Component component) {
		structureEvents.fireAddedComponentToGroup(group, component);
	}

	void fireRemovedComponentFromGroup(ComponentGroup group, Component component) {
		structureEvents.fireRemovedComponentFromGroup(group, component);
	}

	@Override
	public void addStateListener(StateListener changeListener) {
		if (!stateListeners.contains(changeListener))
			stateListeners.add(changeListener);
	}

	@Override
	public void removeStateListener(StateListener changeListener) {
		stateListeners.remove(changeListener);
	}

	/**
	 * Tells the state listeners of the configuration.
	 */
	public void fireStateEvent(StateEvent e) {
		for (StateListener l : stateListeners) {
			try {
				l.stateChange(e);
			} catch (Exception ex) {
				logger.error("state listener failed on {}", e, ex);
			}
		}
	}

	/**
	 * Forwards the value changes of the variables of a state holder to the state listeners.
	 */
	void listenToState(GenericComponent holder) {
		StateVector sv = holder.getStateVector();
		if (!(sv instanceof StateVectorImpl))
			return;
		for (StateVar var : ((StateVectorImpl) sv).getStateVariables()) {
			var.addListener(stateForwarder);
		}
	}

	private final class StateForwarder implements com.milaren.core.state.StateListener {
		@Override
		public boolean stateValueChanged(Selectable source) {
			if (stateListeners.isEmpty() || !(source instanceof StateVar))
				return true;
			StateVar var = (StateVar) source;
			BaseComponent owner = var.getHolder();
			fireStateEvent(new StateEvent(StateEvent.StateEventType.VALUE_CHANGE, owner, (StateControl) var, null));
			return true;
		}

		@Override
		public String getID() {
			return "world state listener";
		}
	}

	/**
	 * Makes the state vector of the world, the system or a group from the state data of its type.
	 */
	StateVectorImpl createStateVector(GenericComponent holder, ComponentType type, GroupHandler grouphandler) {
		StateVectorImpl sv = new StateVectorImpl(holder);
		if (!type.hasState())
			return sv;
		StateVariableFactory factory = new StateVariableFactory(sv) {
			@Override
			protected StateVar createRoleVar(StateData data) {
				logger.error(DebugController.MODEL, "role '{}' is not possible on {}", data.getID(), holder);
				return null;
			}
		};
		factory.setGroupHandler(grouphandler);
		factory.createStateVariablesAndControls(type.getStateData());
		RuleSystemFactory.createRuleSystems(sv, manager, type.getStateData());
		sv.initialize();
		return sv;
	}

	/*----------------- measurements -----------------*/

	@Override
	public void addMeasurement(Measurement me) {
		measurements.add(me);
	}

	@Override
	public List<Measurement> getMeasurements() {
		return Collections.unmodifiableList(measurements);
	}

	@Override
	public void deleteMeasurement(Measurement meas) {
		if (measurements.remove(meas))
			meas.invalidate();
	}

	@Override
	public String toString() {
		return "World(" + components.size() + " components)";
	}
}
