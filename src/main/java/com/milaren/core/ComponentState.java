/*
 * Builds and owns the state of a model component once the parent initialization has run. Clusters
 * and typical masters get a group handler, and clusters also get a filter that decides which
 * descendants join the group. initState then fills a state vector with sensors, variables, rules,
 * zones, chains and measurements, initializes it, and only then creates frame controllers. Later
 * calls show or hide the picked look, finish or check the state, follow role paths, keep cluster
 * and typical membership in step as descendants come and go, and tear everything down on delete or
 * dispose.
 */
package com.milaren.core;

import com.milaren.core.state.measurement.MeasurementPoints;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.StateHolder;
import com.milaren.core.connection.chain.ChainFactory;
import com.milaren.core.connection.chain.ChainHolder;
import com.milaren.core.connection.chain.PredefinedMeasurementChainFactory;
import com.milaren.core.filter.AcceptAllFilter;
import com.milaren.core.filter.ClusterFilter;
import com.milaren.core.filter.ComponentFilter;
import com.milaren.core.frame.FrameController;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.LineController;
import com.milaren.core.frame.LineControllerData;
import com.milaren.core.frame.TubeController;
import com.milaren.core.frame.TubeControllerData;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.RackControllerData;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.CursorData;
import com.milaren.core.proto.GenericComponentData;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.StateSetData;
import com.milaren.core.proto.TouchSensorData;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.ZoneData;
import com.milaren.core.state.RuleSystemFactory;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.StateVectorRules;
import com.milaren.core.state.factory.CustomStateVariableFactory;
import com.milaren.core.state.factory.CustomStateVariableFactoryForComponent;
import com.milaren.core.state.factory.StateVariableFactory;
import com.milaren.core.state.factory.StateVariableFactoryForComponent;
import com.milaren.core.state.measurement.StaticMeasurementControl;
import com.milaren.core.state.measurement.StaticMeasurementsCreator;
import com.milaren.core.subsystem.SubSystemController;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.cursor.Cursor;
import com.milaren.visual.cursor.SelectCursor;
import com.milaren.visual.cursor.SelectItem;
import com.milaren.visual.sensor.SensorControl;
import com.milaren.visual.sensor.SensorGroup;
import com.milaren.visual.sensor.TouchSensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentState extends ComponentMove
{
  private static final Logger logger = LoggerFactory.getLogger(ComponentState.class.getName());

  /**
   * One shared filter, used by every cluster whose type carries no extra data, so such clusters
   * accept every descendant.
   */
  private static final ComponentFilter ACCEPT_ALL_FILTER = new AcceptAllFilter();

  /**
   * Null until initState runs and null again after delete; finishState, checkState and
   * navigateRolePath treat null as a component without state.
   */
  private StateVectorForComponent mystate = null;
  /**
   * Created only for cluster and typical types; it stays null for other components and is cleared
   * on dispose.
   */
  private GroupHandler grouphandler;
  /**
   * Set only for clusters; inMyCluster checks the type first, so non-clusters never read it.
   */
  private ComponentFilter clusterfilter;
  /**
   * Component-specific cursor; when null, getSelectCursor falls back to the world's shared cursor.
   */
  private SelectCursor selectcursor = null;

  private ChainHolder   chainHolder;
  private String        subsystem = null;

  private static final String LINECONTROLLER_KEY = "line";
  private static final String TUBECONTROLLER_KEY = "tube";

  public void setSubSystem(String systemid)
  {
    subsystem = systemid;
  }

  public String getSubSystem()
  {
    return subsystem;
  }


  public ComponentState(World world,
                        ComponentType p,
                        int idNumber,
                        String id)
  {
    // Only stores identity through the parent; all state is built later in init.
    super(world, p, idNumber, id);
  }

  @Override
  public void init() throws Exception
  {
    super.init();

    logger.debug(DebugController.SUBIN, "initializing the statevector of : {}", this.getID());

    ComponentType type = getTypeData();

    // A cluster with extra type data filters its members through a ClusterFilter built from that
    // data; without extra data it accepts everything.
    if (type.isCluster())
    {
      this.grouphandler = new GroupHandler(this);
      this.clusterfilter = type.hasExtraData() ?
          new ClusterFilter(type.getExtraData()) : ACCEPT_ALL_FILTER;
    }
    else if (type.isTypical())
    {
      // A typical master needs a group handler for its members but no cluster filter, and it
      // registers itself with the world's typical controller.
      this.grouphandler = new GroupHandler(this);
      this.getWorld().getTypicalController().registerTypical(this);
    }

    // Types without state data still get a state vector, built from a default state set.
    StateSetData stateSetData = type.hasState() ?
        type.getStateData()
        : new StateSetData("COMPONENTSTATE_DEFAULT_STATE");

    initState(stateSetData);

    // The cursor is set up after the state, once the visual component and data can be read.
    initCursor();

    logger.debug(DebugController.SUBOUT, "initialized the statevector of : {}", this.getID());
  }

  protected void initState(StateSetData stateSetData)
  {
    logger.debug(DebugController.SUBIN, "initState : {}", this.getID());

    // The vector must exist first: sensors, zones and measurements all add their controls to it.
    mystate = new StateVectorForComponent(this, stateSetData);

    initTouchSensors(stateSetData.getSensors());

    StateVariableFactory stateVarFactory = this.createStateFactory(mystate);
    CustomStateVariableFactory customfac = this.createCustomStateFactory(mystate);

    // The handler can be null here for components that are neither clusters nor typicals.
    stateVarFactory.setGroupHandler(grouphandler);
    stateVarFactory.setCustomHandler(customfac);
    stateVarFactory.createStateVariablesAndControls(stateSetData);

    RuleSystemFactory.createRuleSystems(mystate,
        getWorld().getManager(),
        stateSetData);

    initZoneControls(this.getData().getZones());

    // Chains are built from the vector's role variables, so they come after the state variables
    // are created.
    initChains();

    initPredefinedMeasurement ();

    initStaticMeasurementControls(this.getData());

    // Initialization runs only after every control and rule system has been added to the vector.
    mystate.initialize();

    // Frame controllers are created last, on an already initialized state vector.
    initFrame (stateSetData);

    logger.debug(DebugController.SUBOUT, "initState : {}", this.getID());
  }

  private void initChains ()
  {
    ChainFactory factory = new ChainFactory (mystate);

    // Every chain the factory creates from the role variables ends up in one holder, returned by
    // getChainHandler.
    chainHolder = new ChainHolder (factory.create(mystate.getRoleVariables()));
  }

  private void initPredefinedMeasurement()
  {
    PredefinedMeasurementChainFactory factory = new PredefinedMeasurementChainFactory(this);

    factory.createPredefinedMeaurements();
  }

  private void initStaticMeasurementControls(GenericComponentData data)
  {
    StaticMeasurementsCreator  creator = new StaticMeasurementsCreator(this, data.getStaticMeasurements());

    // Each static measurement comes wrapped in a control and becomes a regular control of the
    // state vector.
    Collection<StaticMeasurementControl> measurementControls = creator.createMeasurementsWrappedInControls();
    for (StaticMeasurementControl measurementControl : measurementControls)
    {
      this.mystate.addControl(measurementControl);
    }
  }


  /**
   * Protected hook, so subclasses can change how frames are set up; by default it only creates the
   * frame controllers.
   */
  protected void initFrame (StateSetData statedata)
  {
    initFrameControllers (statedata);
  }

  private void initFrameControllers (StateSetData statedata)
  {
    // Each entry is cast to the data subtype matching its frame type; frame types not listed in
    // the switch are ignored, and a controller with an ID already in the map replaces the earlier
    // one.
    for (FrameControllerData data : statedata.getFrameControllers())
    {
      switch (data.getFrameType ())
      {
      case TUBE:
        TubeController tc = new TubeController (this, (TubeControllerData) data);

        this.addFrameController (tc.getID(), tc);
        break;

      case LINE:
        LineController lineController = new LineController(this, (LineControllerData) data);

        this.addFrameController (lineController.getID(), lineController);
        break;

      case SUBSYSTEM:

        // The subsystem controller takes the generic data without a cast.
        SubSystemController subbsystemController = new SubSystemController (this, data);

        this.addFrameController (subbsystemController.getID (), subbsystemController);
        break;

      case RACK:

        FrameController fc = new RackController (this, (RackControllerData) data);

        this.addFrameController (fc.getID(), fc);
        break;
      }
    }
  }

  public final boolean isLineOwner ()
  {
    // Any LineController among the frame controllers makes this component a line owner.
    for (FrameController fcontroller : frameControllers.values())
      if (fcontroller instanceof LineController)
        return true;
    return false;
  }

  public GenericComponent getLineOwner ()
  {
    // Returns this component for an owner, its link parent when that parent owns a line, and null
    // otherwise.
    if (isLineOwner())
      return this;
    if (!isLineMember())
      return null;
    return getLinkParent ();
  }

  public boolean isLineMember ()
  {
    // The link parent is assumed to be a ComponentState; without a parent the component is no line
    // member.
    ComponentState linkParent = (ComponentState) getLinkParent();
    if (linkParent == null)
      return false;
    return linkParent.isLineOwner ();
  }

  /**
   * Frame-controllers of the component
   */
  private Map<String, FrameController> frameControllers = Collections.emptyMap();

  /**
   * Adds a frameController to the component
   */
  private void addFrameController(String key, FrameController ctr)
  {
    // The map starts as the shared immutable empty map; the identity check swaps in a private
    // HashMap on the first add, so components without frame controllers allocate none.
    if (frameControllers == Collections.EMPTY_MAP)
    {
      frameControllers = new HashMap<String, FrameController>();
    }
    frameControllers.put(key, ctr);
  }

  /**
   * Returns all frameControllers of the component
   */
  public final Collection<FrameController> getFrameControllers()
  {
    // Returns the live values view, which is empty for components without frame controllers.
    return this.frameControllers.values();
  }

  /**
   * Returns one frameController of the component
   */
  public FrameController getFrameController(String id)
  {
    return frameControllers.get(id);
  }

  /**
   * Returns one frameController of the component
   * @return the first frameController of the specified type, or null
   */
  public FrameController getFrameController (FrameControllerData.FrameControllerType type)
  {
    // HashMap iteration order is not insertion order, so with several controllers of one type it
    // is not fixed which one is returned.
    for (FrameController ctr : frameControllers.values())
    {
      if (ctr.getFrameType() == type)
      {
        return ctr;
      }
    }
    return null;
  }

  /**
   * Returns the LineController with the specified id, or else the first LineController
   * @param id id of the LineController that is wanted
   */
  public final LineController getLineController(String id)
  {
    // A missing ID, or an ID naming a non-line controller, falls back to any line controller; the
    // result is null when there is none.
    FrameController ctr = frameControllers.get(id);
    if (ctr != null && ctr.getFrameType() == FrameControllerData.FrameControllerType.LINE)
    {
      return (LineController) ctr;
    }
    return (LineController) this.getFrameController(FrameControllerData.FrameControllerType.LINE);
  }

  @Override
  public final Collection<Component> getClusterComponents()
  {
    // Non-clusters have no group handler to ask, so the error is logged and an empty list
    // returned.
    if (!isCluster())
    {
      logger.error("called on a non-cluster : {}", this);
      return Collections.emptyList();
    }
    return grouphandler.getComponents();
  }

  public GroupHandler getGroupHandler()
  {
    return grouphandler;
  }

  @Override
  public final boolean isCluster()
  {
    return getTypeData().isCluster();
  }

  private StateVariableFactory createStateFactory(StateVectorRules state)
  {
    return new StateVariableFactoryForComponent(state, this);
  }

  private CustomStateVariableFactory createCustomStateFactory(StateVectorRules state)
  {
    return new CustomStateVariableFactoryForComponent(state, this);
  }


  /*---------------- TouchSensors -------------*/

  private void initTouchSensors(Collection<TouchSensorData> sensorDatums)
  {
    // The group is created even when no sensor data exists, so showSensors and unPickSensor find a
    // group after init.
    sensorGroup = new SensorGroup();

    for (TouchSensorData se : sensorDatums)
    {
      logger.trace(DebugController.MARK, "creating Sensor : {}", se.getID());

      VisualHandle handle = getVisual().getHandle(se.getHandleID(), false);

      // Each missing handle, visual or node skips only that sensor; the remaining sensors are
      // still created.
      if (handle == null)
      {
        logger.error("Visual insert handle '{}' not found. Skipping sensor {}", se.getHandleID(), se.getID());
        continue;
      }

      VisualData visualData = (VisualData) this.getDatamgr().getProto(se.visualid);
      if (visualData == null)
      {
        logger.error("visual '{}' missing. Skipping sensor {}", se.visualid,se.getID());
        continue;
      }

      TouchSensor sensor = new TouchSensor(se, this.getDatamgr().getModel(), this);

      VisualController visualController = this.getWorld().getVisualController();
      // For component "c1" and sensor "s1" this gives "c1:TouchSensor(s1)", and the main node is
      // named "c1:TouchSensor(s1):mainnode".
      String owner = this.getID() + ":TouchSensor(" + se.getID() +")";

      VisualNode main = visualController.getVisualNode(visualData, owner + ":mainnode");

      if (main == null)
      {
        logger.error("Problem creating visualComponent for sensor {}.Could not get nodes from Proto: {}", se.getID(), visualData);
        continue;
      }

      VisualComponent visualComp = new VisualComponent(main, visualController,
          visualData,
          owner,
          sensor);

      // The visual hangs under the component's handle and is linked back to the sensor before the
      // sensor joins the group and gets its control in the vector.
      visualComp.addToNode(handle);

      sensor.setVisualComponent(visualComp);

      sensorGroup.add(sensor);

      SensorControl sc = new SensorControl (mystate, se, sensor);

      mystate.addControl(sc);
    }
  }

  @Override
  void unPickSensor ()
  {
    this.sensorGroup.setCurrent(null);
  }

  private void initZoneControls (Iterable<ZoneData> zonesData)
  {
    for (ZoneData data : zonesData)
    {
      // Zone data without a matching zone on this component gets no control.
      Zone zone = this.getZone(data.getID());

      if (zone == null) {
        continue;
      }

      // The zone ID serves as both arguments of the default control data.
      StateData ctrdata = ZoneControl.getDefaultData (zone.getID(), zone.getID());

      ZoneControl ctr = new ZoneControl (this.mystate, ctrdata, zone);

      this.mystate.addControl(ctr);
    }
  }


  private SensorGroup sensorGroup = null;

  private void showSensors(boolean flag)
  {
    // Does nothing before the sensors exist or after deletion has cleared them.
    if (sensorGroup == null)
      return;

    sensorGroup.show(flag);
  }

  /*--------------- cursors --------------*/
  private List<SelectItem> selectcolors = null;

  private void initCursor()
  {
    // The component's own cursor data wins; the world's cursor data is the fallback.
    CursorData data = this.getData().getCursorData();
    if (data == null)
      data = this.getWorld().getCursorData();
    if (data == null)  // no cursor data available at all
      return;

    // Select colors need a visual component; items aimed at the owner are created on it, while
    // other targets are only checked for a modelled cursor visual.
    if (this.getVisualComponent() != null)
    {
      logger.trace(DebugController.TEST, "creating selectcolors : {}", this);

      selectcolors = new ArrayList<>();

      for (CursorData.SelectItemData sel : data.getSelectColors())
      {
        if (sel.targetIsOwner())
        {
          SelectItem item = SelectItem.createSelectItem (this.getVisualComponent(), sel);
          if (item == null)
            logger.debug(DebugController.NOTE, "component '{}' does not support cursor-coloring.", this);
          else
            selectcolors.add (item);
        }
        else
        {
          if (null == data.getVisual())
            logger.error (DebugController.MODEL, "Reference to a handle on the visual for the cursor, which has not been modeled on {}", this);
        }
      }
      // An empty list becomes null, so showPicked skips the loop entirely.
      if (selectcolors.size() == 0)
        selectcolors = null;
    }

    // A private select cursor is made only from the component's own cursor data, never from the
    // world fallback, and only for the select type with a visual.
    if (this.getData().getCursorData() != null)
      if (data.getCursorType() == CursorData.TYPE_SELECT)
        if (data.getVisual() != null)
          this.selectcursor = Cursor.createSelectCursor(this, data);
  }
  private boolean shownAsPicked = false;
  public void showPicked(boolean flag)
  {
    // Records the last requested look, which isShownAsPicked reports.
    this.shownAsPicked = flag;
    SelectCursor sc = getSelectCursor();
    // Picking puts the select cursor on this component, unpicking takes it off; the select colors
    // and sensors follow the same flag.
    if (sc != null)
      if (flag)
        sc.setOnComponent(this);
      else
        sc.unsetOnComponent(this);
    if (this.selectcolors != null)
      for (SelectItem item : this.selectcolors)
        item.setOn(flag);
    showSensors(flag);
  }

  public boolean isShownAsPicked() { return this.shownAsPicked; }

  private SelectCursor getSelectCursor()
  {
    if (this.selectcursor != null)
      return this.selectcursor;
    return this.getWorld().getSelectCursor();
  }

  @Override
  public final StateHolder.StateHolderType getHolderType()
  {
    return BaseComponent.STATE_COMPONENT;
  }

  @Override
  public StateVector getStateVector()
  {
    return this.mystate;
  }

  @Override
  public final boolean finishState ()
  {
    // A component without state has nothing to finish and counts as finished.
    if (mystate == null)
      return true;

    this.setStatus(STATUS_FINISHING);

    // Frame controllers finish before the state vector disconnects.
    finishFrameControllers ();


    boolean flag = mystate.finish(); //disconnect everything
    this.setStatus(5);
    return flag;
  }

  private void finishFrameControllers ()
  {
    if (frameControllers == null)
      return;

    for (FrameController ctr : frameControllers.values())
      ctr.finish ();
  }

  @Override
  public int checkState()
  {
    // Returns 0 for components without state and also when the check throws; any other result is
    // logged as a warning before being returned.
    if (mystate == null)
      return 0;
    try
    {
      int flag = mystate.checkStatus();
      if (flag != 0)
        logger.warn("non-ok status on component : {}", "checkState."+ this.getID(), StateConstants.cfgStatus(flag));
      return flag;
    }
    catch (Exception ex)
    {
      logger.error("Unhandled exceptions encountered while checking the configuration status of "+this, ex);
      return 0;
    }
  }

  public GenericComponent navigateRolePath(String rolepath)
  {
    // Without the flag the path is treated as required.
    return this.navigateRolePath(rolepath, true);
  }

  @Override
  public GenericComponent navigateRolePath(String rolepath, boolean required)
  {
    if (mystate == null)
    {
      logger.error("component has no roles : {}", this);
      // Without a state vector there are no roles to follow, so null is returned.
      return null;
    }
    return mystate.navigateRolePath (rolepath, required);
  }

  /*----------------- status & disposal ----------------*/

  @Override
  public void delete()
  {
    // Guards against a second delete while one is in progress.
    if (this.isDeleting()) //already deleting
    {
      logger.warn("already deleting : {}", this);
      return;
    }

    // A typical master leaves the controller as master, and every component is removed as a
    // member.
    if (this.getTypeData().isTypical())
      getWorld().getTypicalController().removeTypical(this);

    getWorld().getTypicalController().removeMember(this);

    // Rules are disabled before the picked look, sensors and cursors are removed and before the
    // parent deletion runs.
    mystate.disableRules();
    deleteMore();

    super.delete();

    // The vector is cleaned up only after the parent deletion, then dropped so later calls treat
    // the component as stateless.
    if(mystate!=null) {
      mystate.cleanUp();
    }

    mystate = null;
  }

  @Override
  public void dispose()
  {
    // deleteMore null-checks each field, so it can run again after delete has already cleared
    // them.
    deleteMore();
    if(grouphandler!=null) {
      grouphandler.clear();
      grouphandler = null;
    }
    super.dispose();
  }

  private void deleteMore()
  {
    // Unpicks first, while the sensors, colors and cursor still exist to be switched off.
    showPicked(false);

    if(this.sensorGroup!=null) {
      sensorGroup.cleanUp();
    }
    sensorGroup = null;
    if(this.selectcolors!=null) {
      selectcolors.clear();
      selectcolors = null;
    }
    if(selectcursor!=null) {
      selectcursor.cleanup();
      selectcursor = null;
    }
  }

  @Override
  protected void newDescendant(List<ComponentBase> childMesh)
  {
    // The first mesh element decides the case; the list must not be empty, and each element must
    // be a ComponentState.
    if (!inMyCluster(childMesh.get(0)))
    {
      super.newDescendant(childMesh);
      return;
    }
    for (Component c : childMesh)
    {
      // Each accepted node of every child's subtree joins the group, except nodes held back by a
      // nested cluster's own filter.
      for (Component each : ((ComponentState) c).getNonClusterSubTree())
      {
        if (clusterfilter.accept(each))
        {
          grouphandler.add(each);
        }
      }
    }
  }

  @Override
  protected void lostDescendant(List<ComponentBase> childMesh)
  {
    // Mirrors newDescendant: descendants outside this cluster go to the parent, the rest leave the
    // group.
    if (!inMyCluster(childMesh.get(0)))
    {
      super.lostDescendant(childMesh);
      return;
    }
    for (Component c : childMesh)
    {
      for (Component each : ((ComponentState) c).getNonClusterSubTree())
      {
        if (clusterfilter.accept(each))
        {
          grouphandler.remove(each);
        }
      }
    }
  }

  private List<Component> getNonClusterSubTree()
  {
    List<Component> result = new ArrayList<Component>();

    // Holds this node and, recursively, all descendants, minus those its own cluster filter
    // accepts when this node is a cluster.
    result.add(this);

    for (Component child : this.getChildren())
    {
      List<Component> nonCluster = ((ComponentState) child).getNonClusterSubTree();
      // For a non-cluster nothing is filtered; a cluster only drops the individual accepted nodes,
      // not their own descendants.
      result.addAll(filterMyCluster(nonCluster));
    }

    return result;
  }

  private Collection<? extends Component> filterMyCluster(List<Component> components)
  {
    List<Component> result = new ArrayList<Component>();

    for (Component component : components)
    {
      if (inMyCluster(component))
      {
        continue;
      }
      result.add(component);
    }

    return result;
  }

  private boolean inMyCluster(Component component)
  {
    // The type check comes first, so non-clusters return false without touching the unset filter.
    return this.getTypeData().isCluster() && clusterfilter.accept(component);
  }

  public ChainHolder getChainHandler()
  {
    return chainHolder;
  }

  /*----------------TYPICALS ------------*/

  public void registerTypicalMember (ComponentState comp)
  {
    // Only typical masters hold members; any other component logs the error and ignores the
    // request.
    if (!getTypeData ().isTypical ())
    {
      logger.error("Invalid action - can only be done on a TypicalMaster. Trying to register member '{}' on '{}'", comp, this);
      return;
    }
    grouphandler.add(comp);
  }

  public void unregisterTypicalMember (ComponentState comp)
  {
    if (!getTypeData ().isTypical ())
    {
      logger.error("Invalid action - can only be done on a TypicalMaster. Trying to unregister member '{}' on '{}'", comp,this);
      return;
    }
    // While the master is being deleted its group is torn down anyway, so single removals are
    // skipped.
    if (this.isDeleting ())
      return;  //everything will be deleted in the standard-way

    grouphandler.remove(comp);
  }


	/**
	 * @return the measurement points the model gives this component's type
	 */
	public MeasurementPoints getMeasurementPoints() {
		return MeasurementPoints.of(this);
	}

	/**
	 * Shows the component picked and unpicked a few times, so that it can be found in the view.
	 */
	public void flash() {
		// Six steps alternate on, off, on, off, on, off at 250 ms each, blocking the calling
		// thread about 1.5 seconds.
		for (int i = 0; i < 6; i++) {
			showPicked(i % 2 == 0);
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops early; the component is still left
				// unpicked below.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Always ends unpicked, even if the component was shown as picked before the flash.
		showPicked(false);
	}
}
