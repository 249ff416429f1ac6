/*
 * Builds an XML save document from a world's scene state. makeSaveData first runs createSaveData,
 * which turns the configuration into SL* holder objects kept in fields: root info, custom fields,
 * scene info, world, an optional system, each component of the world group, each group, the
 * measurements, and the data sources that have at least one persisted shadow column. getXMLData
 * then turns those holders into a Tag tree, which is serialised. Each state holder's non-dummy
 * variables are split two ways: component-valued roles on components become SLComponentVar
 * entries, and the rest become SLVar entries. Calculation rule systems whose calculation is
 * SaveLoadAble become SLRuleSystem entries.
 */
package com.milaren.core.saveload;

import com.milaren.core.ComponentGroup;
import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.Manager;
import com.milaren.core.SystemComponent;
import com.milaren.core.World;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateHolder;
import com.milaren.core.connection.Connection;
import com.milaren.core.datasource.DataSourceKey;
import com.milaren.core.datasource.ShadowColumn;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.state.BaseVar;
import com.milaren.core.state.RuleSystem;
import com.milaren.core.state.RuleSystemHandle;
import com.milaren.core.state.StateCollator;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVectorImpl;
import com.milaren.core.state.ValueStatus;
import com.milaren.core.state.calculation.CalcController;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.reader.Tag;
import com.milaren.util.geometry.CoordSys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SceneSaver {

  private static final Logger logger = LoggerFactory.getLogger(SceneSaver.class.getName());

  /**
   * Version string passed as the first argument to every SLRoot this class creates.
   */
  private static final String SF_VERSION = "1.1";

  /**
   * Holds the same World given to the constructor; createSaveData casts it back to World to read
   * the unique number.
   */
  private final Configuration configuration;
  private final Manager manager;

  /**
   * createSaveData fills these holders and getXMLData reads them. getXMLData uses slRoot,
   * slCustomFields, slSceneInfo and slWorld without null checks, so createSaveData must run first.
   * slSystem stays null when the world has no system component.
   */
  private SLRoot slRoot;
  private SLCustomFields slCustomFields;
  private SLSceneInfo slSceneInfo;
  private SLWorld slWorld;
  private SLSystem slSystem;

  /**
   * createSaveData only appends to these lists, and nothing in this class clears them.
   */
  private final List<SLComponent> slComponents = new ArrayList<SLComponent>();
  private final List<SLGroup> slGroups = new ArrayList<SLGroup>();
  private final List<SLMeasurement> slMeasurements = new ArrayList<SLMeasurement>();
  private final List<SLDataSource> slDataSources = new ArrayList<SLDataSource>();

  public SceneSaver(World world) {
    this.configuration = world;
    this.manager = world.getManager();
  }

  /**
   * PMID and PMVERSION go into the root record and builderFields into the custom fields; the
   * result is the unified XML text of the assembled tag tree.
   */
  protected final String makeSaveData(String PMID, String PMVERSION, Map<String, String> builderFields) {
    this.createSaveData(PMID, PMVERSION, builderFields);
    Tag xmldata = this.getXMLData();
    return xmldata.toUnifiedXML();
  }

  private void createSaveData(String PMID, String PMVERSION, Map<String, String> builderFields) {
    this.slRoot = new SLRoot(SF_VERSION, PMID, PMVERSION);
    this.slCustomFields = new SLCustomFields(builderFields);
    this.slSceneInfo = new SLSceneInfo(Integer.toString(((World) configuration).getUniqueNumber()));

    ComponentGroup worldGroup = configuration.getWorldGroup();

    // createSLComponent returns null for a component without a state vector, so such components
    // are skipped and the saved list can be shorter than the group's.
    for (Component each : worldGroup.getComponents()) {
      SLComponent slComponent = this.createSLComponent(each);
      if (slComponent == null) {
        continue;
      }
      this.slComponents.add(slComponent);
    }

    // Groups are saved as separate entries with their own variables and rule systems, apart from
    // the component entries above.
    for (ComponentGroup each : configuration.getAllGroups()) {
      this.slGroups.add(this.createSLGroup(each));
    }

    this.slWorld = this.createSLWorld(configuration.getWorldComponent());

    SystemComponent system = configuration.getSystemComponent();
    if (system != null) {
      this.slSystem = this.createSLSystem(system);
    }

    for (Measurement each : configuration.getMeasurements()) {
      this.slMeasurements.add(new SLMeasurement(each));
    }

    // A data source is kept only when shouldPersist finds a column flagged to persist; its full
    // column list is then passed to SLDataSource.
    Map<DataSourceKey, List<ShadowColumn>> savedShadowData = manager.getDataSourceManager().getShadowData();
    for (Map.Entry<DataSourceKey, List<ShadowColumn>> entry : savedShadowData.entrySet()) {
      DataSourceKey key = entry.getKey();
      List<ShadowColumn> shadowColumns = entry.getValue();
      if (shouldPersist(shadowColumns)) {
        this.slDataSources.add(new SLDataSource(key, shadowColumns));
      }
    }

  }

  /**
   * Returns true at the first column whose persist() is true; an empty list or a list with no
   * persisted column gives false.
   */
  private boolean shouldPersist(List<ShadowColumn> shadowColumns) {
    for (ShadowColumn shadowColumn : shadowColumns) {
      if (shadowColumn.persist()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The system, world and group holders get only rule systems and plain variables, never
   * SLComponentVar entries, because filterRoleVars yields nothing for non-component holders.
   */
  private SLSystem createSLSystem(SystemComponent system) {
    StateVectorImpl stateVector = (StateVectorImpl) system.getStateVector();
    Collection<SLRuleSystem> slRuleSystems = this.createSLRuleSystems(stateVector);
    Collection<SLVar> slVars = this.createSLVars(stateVector);
    return new SLSystem(slRuleSystems, slVars);
  }

  private SLWorld createSLWorld(WorldComponent worldComponent) {
    StateVectorImpl stateVector = (StateVectorImpl) worldComponent.getStateVector();
    Collection<SLRuleSystem> slRuleSystems = this.createSLRuleSystems(stateVector);
    Collection<SLVar> slVars = this.createSLVars(stateVector);
    return new SLWorld(slRuleSystems, slVars);
  }

  private SLGroup createSLGroup(ComponentGroup componentGroup) {
    StateVectorImpl stateVector = (StateVectorImpl) componentGroup.getStateVector();
    Collection<SLRuleSystem> slRuleSystems = this.createSLRuleSystems(stateVector);
    Collection<SLVar> slVars = this.createSLVars(stateVector);
    return new SLGroup(componentGroup.getID(), slRuleSystems, slVars);
  }

  /**
   * Keeps non-dummy role variables, converts each one, then sorts by
   * SLComponentVar.REFERENCE_ORDER so the output follows that ordering rather than the state
   * vector's iteration order.
   */
  private Collection<SLComponentVar> createSLComponentVars(StateVectorImpl stateVector, boolean isClip) {

    Collection<StateVar> noDummies = this.filterNoDummies(stateVector.getStateVariables());
    Collection<Role> roleVars = this.filterRoleVars(noDummies, stateVector.getHolderType());

    List<SLComponentVar> result = new ArrayList<SLComponentVar>();

    for (Role each : roleVars) {
      result.add(this.createSLComponentVar(each, isClip));
    }

    Collections.sort(result, SLComponentVar.REFERENCE_ORDER);

    return result;
  }


  /**
   * The same dummy filter as for roles, then filterNormalVars decides which component-valued
   * variables stay, so roles on a component are never saved twice.
   */
  private Collection<SLVar> createSLVars(StateVectorImpl stateVector) {
    Collection<StateVar> noDummies = this.filterNoDummies(stateVector.getStateVariables());
    Collection<StateVar> normalVars = this.filterNormalVars(noDummies, stateVector.getHolderType());
    Collection<SLVar> result = new ArrayList<SLVar>();
    for (StateVar each : normalVars) {
      result.add(this.createSLVar(each));
    }

    return result;
  }


  /**
   * Keeps a variable only if it is not FAKEME, is component-valued and the holder is a component
   * holder; for any other holder type the result is empty. The cast assumes every variable that
   * passes is a Role.
   */
  private Collection<Role> filterRoleVars(Collection<StateVar> variables, StateHolder.StateHolderType holdertype) {
    Collection<Role> result = new ArrayList<Role>();
    for (StateVar each : variables) {
      if (each.getVarType() == StateConstants.VarType.FAKEME) {
        continue;
      }
      if (each.getValueType() != StateConstants.ValueType.VAL_COMPONENT) {
        continue;
      }
      if (holdertype != StateHolder.STATE_COMPONENT) {
        continue;
      }
      result.add((Role) each);
    }
    return result;
  }

  /**
   * On a component holder, component-valued variables are dropped because they go through
   * filterRoleVars. On system, world or group holders they are kept as plain variables after a
   * warning. So a FAKEME component-valued variable on a component passes neither filter and is not
   * saved.
   */
  private Collection<StateVar> filterNormalVars(Collection<StateVar> variables, StateHolder.StateHolderType stateHolderType) {
    Collection<StateVar> result = new ArrayList<StateVar>();
    for (StateVar each : variables) {
      if (each.getValueType() == StateConstants.ValueType.VAL_COMPONENT) {
        if (!stateHolderType.isSystem() && !stateHolderType.isWorld() && !stateHolderType.isGroup()) {
          continue;
        } else {
          logger.warn("found a custom componentvariable on world or group : {}", each.getFullID());
        }
      }
      result.add(each);
    }
    return result;
  }

  /**
   * Removes variables that report isDummyVariable, keeping the others in their original order.
   */
  private Collection<StateVar> filterNoDummies(Collection<StateVar> variables) {
    Collection<StateVar> result = new ArrayList<StateVar>();

    for (StateVar each : variables) {
      if (each.isDummyVariable()) {
        continue;
      }
      result.add(each);
    }

    return result;
  }

  private Collection<SLRuleSystem> createSLRuleSystems(StateVectorImpl stateVector) {
    Collection<SLRuleSystem> result = new ArrayList<SLRuleSystem>();

    Collection<RuleSystemHandle> ruleSystemHandles = stateVector.getRuleSystemHandles();
    for (RuleSystemHandle rsh : ruleSystemHandles) {
      // only rule systems of type 3 (calculation controllers) are persisted
      if (rsh.getRuleType() != ConstraintSetData.RULE_CALCULATION) {
        continue;
      }
      // The cast assumes every calculation-type handle wraps a CalcController; calculations that
      // are not SaveLoadAble are skipped without a log entry.
      RuleSystem rulesystem = rsh.getRuleSystem();
      CalcController ctrl = (CalcController) rulesystem;

      if (!(ctrl.getCalculation() instanceof SaveLoadAble)) {
        continue;
      }
      result.add(new SLRuleSystem(ctrl.getID(), (SaveLoadAble) ctrl.getCalculation()));
    }

    return result;
  }

  /**
   * Public entry that also serves clip saving. The component is cast to ComponentState, and its
   * coordinates are wrapped in a new CoordSys. It returns null after logging an error when the
   * component has no state vector.
   */
  public SLComponent createSLComponent(BaseComponent component, boolean isClip) {
    ComponentState componentState = (ComponentState) component;

    String id = componentState.getID();
    String type = componentState.getTypeID();
    String classType = componentState.getClassTypeAsString();
    int number = componentState.getIDNumber();
    // A clip entry is always a root. Otherwise a component counts as a root only when it has no
    // master; for example, a non-clip component with a master gives false.
    boolean isRoot = isClip || !componentState.hasMaster();
    CoordSys coordinates = new CoordSys(componentState.getCoordinates());

    StateVectorImpl stateVector = (StateVectorImpl) componentState.getStateVector();
    if (stateVector == null) {
      logger.error("Component with illegal state detected - this could mean that the configurator has crashed: {}", componentState);
      return null;
    }

    Collection<SLRuleSystem> slRuleSystems = this.createSLRuleSystems(stateVector);
    Collection<SLVar> slVars = this.createSLVars(stateVector);
    Collection<SLComponentVar> slComponentVars = this.createSLComponentVars(stateVector, isClip);

    return new SLComponent(id, type, classType, number, isRoot, coordinates, slRuleSystems, slVars, slComponentVars);
  }

  private SLComponent createSLComponent(Component componentState) {
    return createSLComponent(componentState, false);
  }

  /**
   * Gathers the reference number, object ID, status, master flag, mobility and plugs through the
   * infer helpers, which give placeholders for NONE roles.
   */
  private SLComponentVar createSLComponentVar(Role roleVar, boolean isClip) {
    String id = roleVar.getID();
    String varType = roleVar.getVarType().toString();
    int number = this.inferReferenceNumber(roleVar);
    String objectId = this.inferObjectId(roleVar);
    ValueStatus status = roleVar.getValueStatus();
    boolean isMasterVar = this.inferIsMaster(roleVar);
    String mobility = this.inferMobility(roleVar);
    String mPlug = this.inferMasterplug(roleVar);
    String sPlug = this.inferSlavePlug(roleVar);

    // This check only logs an error; PARENT and FAKEME roles may legitimately lack a connection
    // while holding a value.
    if (!roleVar.isNone() && (roleVar.getConnection() == null)) {
      StateConstants.VarType vartype = roleVar.getVarType();
      if ((vartype != StateConstants.VarType.PARENT) && (vartype != StateConstants.VarType.FAKEME)) {
        logger.error("not NONE but no connection : {}", roleVar);
      }
    }

    // When saving a clip, a role that is not the master side is written as unset (number -1,
    // object NONE, no plugs), while its ID, type, status and mobility are kept.
    if (isClip && !isMasterVar) {
      return new SLComponentVar(id, varType, -1, "NONE", status.toString(), isMasterVar, mobility, null, null);
    } else {
      return new SLComponentVar(id, varType, number, objectId, status.toString(), isMasterVar, mobility, mPlug, sPlug);
    }
  }

  /**
   * Gives NONE for an unset role; otherwise the referenced component's ID.
   */
  private String inferObjectId(Role roleVar) {
    if (roleVar.isNone()) {
      return "NONE";
    }
    return roleVar.getComponentValue().getID();
  }

  /**
   * Gives -1 for an unset role; otherwise the cast assumes the referenced component is a
   * GenericComponent and reads its ID number.
   */
  private int inferReferenceNumber(Role roleVar) {
    if (roleVar.isNone()) {
      return -1;
    }
    return ((GenericComponent) roleVar.getComponentValue()).getIDNumber();
  }

  /**
   * True only when the role is set, has a connection, that connection reports the referenced
   * component as its child, and the connection is geometric.
   */
  private boolean inferIsMaster(Role roleVar) {
    if (roleVar.isNone()) {
      return false;
    }
    Connection connection = roleVar.getConnection();
    if (connection == null) {
      return false;
    }
    return connection.isChild(roleVar.getComponentValue()) && connection.isGeometric();
  }

  /**
   * Gives null for an unset role or one without a connection; otherwise fixed or free from the
   * connection's mobility flag.
   */
  private String inferMobility(Role roleVar) {
    if (roleVar.isNone()) {
      return null;
    }
    Connection connection = roleVar.getConnection();
    if (connection == null) {
      return null;
    }
    return connection.isMobilityFixed() ? "fixed" : "free";
  }

  /**
   * Gives null when there is no value or no connection; otherwise the ID of the connection's
   * master plug.
   */
  private String inferMasterplug(Role roleVar) {
    if (roleVar.isNone()) {
      return null;
    }
    Connection connection = roleVar.getConnection();
    if (connection == null) {
      return null;
    }
    return connection.getMasterPlug().getID();
  }

  /**
   * Same guards as inferMasterplug, but it reads the slave plug's ID.
   */
  private String inferSlavePlug(Role roleVar) {
    if (roleVar.isNone()) {
      return null;
    }
    Connection connection = roleVar.getConnection();
    if (connection == null) {
      return null;
    }
    return connection.getSlavePlug().getID();
  }


  /**
   * The saved value is the ID of the variable's value object. Boolean values are rewritten as true
   * or false by comparing the value with true through StateCollator.equalValue. Component and
   * unknown value types are logged, and their ID text is passed on unchanged.
   */
  private SLVar createSLVar(StateControl stateVar) {
    String id = stateVar.getID();
    String varType = ((BaseVar) stateVar).getVarType().toString();
    StateConstants.ValueType valueType = stateVar.getValueType();
    ValueStatus setStatus = stateVar.getValueStatus();
    String value = stateVar.getValue().getID();
    switch (valueType) {
      case VAL_COMPONENT:
        // Component
        logger.error("Component ??  - Data value: {}. This is not included in save/load", value);
        break;
      case UNKNOWN:
        logger.error("unknown value type: {} ID: {} Value: {}. This is not included in save/load", valueType, id, value);
        break;
      case VAL_BOOLEAN:
        // Boolean
        value = StateCollator.equalValue(stateVar.getValue(), true) ? "true" : "false";
        break;
      default:
        break;

    }
    return new SLVar(id, varType, valueType.getID(), value, setStatus.toString());
  }

  /**
   * Sub-tags follow a fixed order: custom fields, scene info, world, the system if present,
   * components, groups, measurements, then data sources. The measurements tag is always written,
   * even when empty, while the datasources tag appears only when at least one source was kept.
   */
  private Tag getXMLData() {
    Tag root = this.slRoot.toTag();

    root.addSubTag(this.slCustomFields.toTag());
    root.addSubTag(this.slSceneInfo.toTag());
    root.addSubTag(this.slWorld.toTag());
    if (this.slSystem != null) {
      root.addSubTag(this.slSystem.toTag());
    }

    for (SLComponent each : this.slComponents) {
      root.addSubTag(each.toTag());
    }

    for (SLGroup each : this.slGroups) {
      root.addSubTag(each.toTag());
    }

    root.addSubTag(this.createSLMeasurements());
    if (!this.slDataSources.isEmpty()) {
      root.addSubTag(this.createSLShadowColumns());
    }

    return root;
  }

  /**
   * Wraps each measurement's tag in one measurements element, keeping list order.
   */
  private Tag createSLMeasurements() {
    Tag t = Tag.createTag("measurements");
    for (SLMeasurement each : this.slMeasurements) {
      t.addSubTag(each.toTag());
    }
    return t;
  }

  /**
   * Wraps each kept data source's tag in one datasources element, keeping map iteration order.
   */
  private Tag createSLShadowColumns() {
    Tag t = Tag.createTag("datasources");
    for (SLDataSource each : this.slDataSources) {
      t.addSubTag(each.toTag());
    }
    return t;
  }
}
