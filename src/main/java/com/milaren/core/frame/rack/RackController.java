/*
 * Keeps a grid model (Rack) in step with a list of roles on the owner component, where each role
 * holds one rack element and has a row position variable, a column position variable and offset
 * variables on the owner. The constructor first builds the data, the roles, the rack, the variable
 * lists and the navigator, then installs constraints, listeners, the completer trigger, the change
 * dispatcher and behaviors read from an XML resource. When a component enters a role,
 * addRackElement occupies a slot, gives the component position controls and size listeners,
 * recomputes legality and sends ELEMENT_INSERTED to the registered listeners; removeRackElement
 * undoes this and sends ELEMENT_REMOVED. The completer trigger, if one is configured, only starts
 * when finish is called.
 */
package com.milaren.core.frame.rack;

import com.google.common.base.MoreObjects;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.complete.Complete;
import com.milaren.core.complete.CompleteController;
import com.milaren.core.constants.ControlType;
import com.milaren.core.frame.FrameComplete;
import com.milaren.core.frame.FrameController;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.frame.rack.behaviors.BehaviorManager.BehaviorTrigger;
import com.milaren.core.frame.rack.behaviors.RackBehavior;
import com.milaren.core.frame.rack.behaviors.RackBehaviorsParser;
import com.milaren.core.frame.rack.behaviors.ResourceBehaviorsFinder;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.LegalFilterControl;
import com.milaren.core.state.RoleVar;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.StateVectorImpl;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.core.system.io.FileReader;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.reader.Tag;
import com.milaren.util.Selectable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.milaren.core.frame.rack.Axis.X;
import static com.milaren.core.frame.rack.Axis.Y;
import static com.milaren.core.frame.rack.behaviors.BehaviorManager.BehaviorTrigger.ELEMENT_INSERTED;
import static com.milaren.core.frame.rack.behaviors.BehaviorManager.BehaviorTrigger.ELEMENT_REMOVED;

public class RackController extends FrameController {

    private static final Logger logger = LoggerFactory.getLogger(RackController.class);

    /**
     * Keys looked up in the optional supplementary dataset: the completer id, the behaviors file
     * path and the list of trigger variable ids.
     */
    private static final String CONSTANT_COMPLETER = "completer";
    private static final String BEHAVIORS = "behaviors";
    private static final String LIST_TRIGGER_VARIABLES = "trigger_variables";
    private static final String DEFAULT_COMPLETER = "custom_rack_controller";
    /**
     * Variable ids handed to the completer trigger when the dataset has no trigger_variables list.
     */
    private static final List<String> DEFAULT_TRIGGER_VARIABLES = Arrays.asList("column_type", "connection", "height_column", "no_of_column_sections", "npe_offset");
    protected static final String ERROR_NON_DISCRETE_VALUES = "Non-discrete legalvalues on : {}";

    /**
     * Built in initRack and stays null when no roles were found, in which case the constructor
     * stops before any constraint or listener is installed.
     */
    private Rack rack;

    private final ComponentState owner;
    private final RackControllerData data;
    /**
     * Index i in the position and offset lists below belongs to roles.get(i); getRole(StateVar)
     * and getPosVar depend on this alignment.
     */
    private List<Role> roles;
    private List<StateVar> positionVarsY;
    private List<StateVar> positionVarsX;
    /**
     * Keyed by position variable, so blockPositionListeners can switch every position listener at
     * once.
     */
    private Map<StateControl, RackPositionListener> positionListeners = new HashMap<>();
    private List<StateVar> offsetVarsY;
    private List<StateVar> offsetVarsX;
    private List<StateVar> multiplierVarsX;
    private List<StateVar> multiplierVarsY;
    private String posControlIdY;
    private String posControlIdX;
    private String legalVarId;
    /**
     * Keyed by an element's size variable, so removeSizeConstraint can find the listener it
     * registered on that variable.
     */
    private Map<StateControl, RackElementSizeListener> sizeListeners = new HashMap<>();
    private List<RackControllerListener> listeners = new ArrayList<> ();
    private BehaviorManager behaviorManager;
    private CompleterTrigger completerTrigger;
    /**
     * Cleared only while setRackElement(Position, ComponentState) assigns a component to a role,
     * and set back to true right after.
     */
    boolean filterRackRoleLegals = true;
    private SizeHelper sizeHelper;
    private RackNavigator navigator;
    private VariableChangeEventDispatcher variableChangeEventDispatcher;
    private RackValidator validator;

    /**
     * The setup steps run only when initialization succeeds, and in this order: the behavior
     * manager must exist before addAlwaysPresentBehaviors registers behaviors with it, and the
     * position constraints are installed before the size, availability and completer setup.
     */
    public RackController(ComponentState frame, RackControllerData data) {

        this.owner = frame;
        this.data = data;

        if(!initRackController()) {
            logger.error("Failed to initialize rack controller.");
            return;
        }

        setupBehaviorManager();
        setupPositionVariableConstraints();
        setupVisualSizeConstraint();
        setupAvailabilityConstraints();
        setupFrameCompleter();
        setUpVariableChangeEventDispatcher();
        addAlwaysPresentBehaviors();

        rack.getDebugInfoProvider().logState("Initial rack state");
    }

    /**
     * The order matters. Roles must exist before the rack is built, and the rack must exist before
     * the offset and position lists, which ask it whether there are several columns. With &=, the
     * later steps still run after an earlier one has failed, unless no rack could be built.
     */
    private boolean initRackController() {
        boolean result = initData();
        result &= initRoles();
        result &= initRack();
        if (rack == null)
            return false;


        result &= initOffsetLists();
        result &= initPositionLists();
        result &= initMultiplierList();
        result &= initNavigator();

        return result;
    }

    private boolean initNavigator() {
        navigator = new RackNavigator(rack, this);
        return true;
    }

    private void addAlwaysPresentBehaviors() {
        // Behaviors are optional: without supplementary data, a behaviors constant or a resolvable
        // resource, none are loaded and construction continues.
        if(!data.hasSupData()) {
            logger.info("extra data are not present.");
            return;
        }

        Dataset dataset = data.getSupData();
        String path = dataset.getConstantValue(BEHAVIORS);

        if(path == null || path.isEmpty()) {
            logger.info("behaviors folder not defined.");
            return;
        }

        ResourceLocator resourceLocator = getOwner().getWorld().getManager().getSystem().getResourceLocator();
        URL url = resourceLocator.getResource(path);
        if(url == null) {
            logger.error("path: {} not exist.", path);
            return;
        }

        Tag rootTag = FileReader.readXMLFromURL(url);
        // The path is split at its last slash. For "dir/b.xml", the finder gets "dir" and the file
        // name keeps the slash, giving "/b.xml"; a plain "b.xml" gives no folder and the name whole.
        int lastIndex = Math.max(path.lastIndexOf("/"), 0);
        ResourceBehaviorsFinder resourceFinder = new ResourceBehaviorsFinder(resourceLocator, path.substring(0, lastIndex));

        String fileName = path.substring(lastIndex);
        Collection<RackBehavior> behaviors = RackBehaviorsParser.parse(fileName, rootTag, resourceFinder, getOwner());
        // Each parsed behavior is registered under this class's simple name as its source.
        for(RackBehavior rb : behaviors) {
            behaviorManager.addBehavior(rb, RackController.class.getSimpleName());
        }
    }

    /**
     * The rack listens for restriction set changes, and the manager is added as a controller
     * listener so it receives the insert and remove events sent by notifyListeners.
     */
    private void setupBehaviorManager() {
        behaviorManager = new BehaviorManager(this);
        behaviorManager.addRestrictionSetChangeListener(rack);
        addListener(behaviorManager);
    }

    private boolean initRack() {
        if (roles == null)
            return false;
        rack = new Rack(this, roles);
        return true;
    }

    private void setupVisualSizeConstraint() {
        initVisualSizeListeners();
        initVisualSizeConstraint();
    }

    private void setupAvailabilityConstraints() {
        initAvailabilityListeners();
        initAvailabilityConstraint();
    }

    /**
     * Columns are counted from 1. A constraint is created only for columns whose visual width
     * variable exists; the constraint object is not kept here.
     */
    private void initVisualSizeConstraint() {
        for (int i = 1; i <= rack.getColumnCount(); i++) {
            StateVar columnVisualWidth = sizeHelper.getColumnVisualWidth(i);
            if (columnVisualWidth != null)
                new RackVisualWidthConstraint(this, columnVisualWidth, i);
        }
    }

    /**
     * Column and row availability are handled separately, and each gets a constraint only when its
     * availability variable exists.
     */
    private void initAvailabilityConstraint() {
        StateVar columnsAvailability = sizeHelper.getAvailablityVar(X);
        if (columnsAvailability != null)
            new RackColumnsAvailabilityConstraint(this, columnsAvailability);

        StateVar rowsAvailability = sizeHelper.getAvailablityVar(Y);
        if (rowsAvailability != null)
            new RackRowsAvailabilityConstraint(this, rowsAvailability);
    }

    /**
     * Always succeeds; it only copies control and variable ids from the data and creates the size
     * helper that later steps use.
     */
    private boolean initData() {
        sizeHelper = new SizeHelper(data, owner);
        posControlIdY = data.getElementsPositionY();
        posControlIdX = data.getElementsPositionX();
        legalVarId = data.getElementsLegalVar();

        return true;
    }

    /**
     * Returns false for an empty id list, leaving roles null so no rack is built. An unknown id
     * also returns false, but roles keeps the roles found before it.
     */
    private boolean initRoles() {
        List<String> idlist = data.getSlotsRole();

        if (idlist.isEmpty()) {
            return false;
        }

        roles = new ArrayList<>(idlist.size());

        for (String roleid : idlist) {
            Role role = owner.getStateVector().getRole(roleid);
            if (role == null) {
                logger.error("Role '{} 'not found on '{}'", roleid, owner);
                return false;
            }

            initRole(role);
            roles.add(role);
        }

        return true;
    }

    private void initRole(Role role) {
        // A role that is not a RoleVar gets no constraint but is still added to the list by
        // initRoles.
        if (!(role instanceof RoleVar)) {
            logger.error("Role {} was not a RoleVar. Cannot add constraint.", role);
            return;
        }

        new RackRoleConstraint(this, (RoleVar) role);
    }

    /**
     * Dataset values replace the defaults one by one. A completer id of "ignore", in any case,
     * disables the trigger, and so does an id that getFrameCompleter cannot resolve; finish then
     * has nothing to start.
     */
    private void setupFrameCompleter() {
        String completerid = DEFAULT_COMPLETER;
        List<String> dependencies = DEFAULT_TRIGGER_VARIABLES;

        if(data.hasSupData()) {
            Dataset dataset = data.getSupData();
            if(dataset.existConstant(CONSTANT_COMPLETER))
                completerid = dataset.getConstantValue(CONSTANT_COMPLETER);
            if(dataset.existList(LIST_TRIGGER_VARIABLES))
                dependencies =  dataset.getListAsStrings(LIST_TRIGGER_VARIABLES);
        }

        if(!completerid.equalsIgnoreCase("ignore")) {
            FrameComplete completer = getFrameCompleter(completerid);
            if (completer != null) {
                completerTrigger = new CompleterTrigger(owner, completer, dependencies);
            }
        }
    }

    private void setUpVariableChangeEventDispatcher() {
        // The element position and size variable ids are passed to the dispatcher as its black
        // list.
        List<String> blackList = new ArrayList<>();
        blackList.add(data.getElementsPositionX());
        blackList.add(data.getElementsPositionY());
        blackList.add(data.getElementsWidthVar());
        blackList.add(data.getElementsHeightVar());

        variableChangeEventDispatcher = new VariableChangeEventDispatcher(this, blackList);
    }

    /**
     * Ids are compared case-sensitively. The first match that is a FrameComplete is returned; a
     * match of another type is logged and the search goes on, and null comes back when nothing
     * fits.
     */
    private FrameComplete getFrameCompleter(String id) {
        CompleteController controller = owner.getWorld().getManager().getCompleteController();
        List<Complete> list = controller.getAllDoCompleters();
        for (Complete complete : list) {
            if (complete.getID().equals(id)) {
                if (complete instanceof FrameComplete) {
                    return (FrameComplete) complete;
                }
                else {
                    logger.error("Found completer '{}', but it is not a framecompleter ", id);
                }
            }
        }
        logger.error("Completer '{}' not found", id);
        return null;
    }


    /**
     * Ids with no variable on the owner are logged and skipped, so the result can be shorter than
     * the input; the count checks in the init methods turn that into a failure.
     */
    private List<StateVar> createVarList(List<String> varIds) {
        List<StateVar> variables = new ArrayList<>(varIds.size());

        for (String varId : varIds) {
            StateVar posVar = owner.getStateVector().getVar(varId);
            if (posVar == null) {
                logger.error("Variable '{}' not found on '{}'", varId, owner);
                continue;
            }
            variables.add(posVar);
        }

        return variables;
    }


    private boolean initOffsetLists() {

        offsetVarsY = createVarList(data.getSlotsOffsetY());
        offsetVarsX = createVarList(data.getSlotsOffsetX());

        // Every role needs a Y offset, but X offsets are checked only for a multi-column rack;
        // with four roles in one column, four Y offsets pass whatever the X list holds.
        if (roles.size() != offsetVarsY.size() || (rack.hasMultipleColumns() && roles.size() != offsetVarsX.size())) {
            logger.error("Number of offset variables does not correspond with number of roles.");
            return false;
        }

        return true;
    }

    private boolean initPositionLists() {

        // Same count rule as for the offsets: one Y position per role always, one X position per
        // role only with several columns.
        positionVarsY = createVarList(data.getSlotsPositionY());
        positionVarsX = createVarList(data.getSlotsPositionX());

        if (roles.size() != positionVarsY.size() || (rack.hasMultipleColumns() && roles.size() != positionVarsX.size())) {
            logger.error("Number of position variables does not correspond with number of roles.");
            return false;
        }

        return true;
    }

    /**
     * Multipliers are optional per axis: an empty list passes, otherwise it needs one entry per
     * column or row. A rack 3 wide and 2 high needs three X multipliers and two Y multipliers.
     */
    private boolean initMultiplierList() {
        multiplierVarsX = createVarList(data.getColumnsGeoWidth());

        multiplierVarsY = createVarList(data.getRowsGeoHeight());

        Rectangle rackSize = rack.getSize();
        if (!multiplierVarsX.isEmpty() && multiplierVarsX.size() != rackSize.width()) {
            logger.error("Number of multiplier variables for X-axis does not correspond with number of columns.");
            return false;
        }

        if (!multiplierVarsY.isEmpty() && multiplierVarsY.size() != rackSize.height()) {
            logger.error("Number of multiplier variables for Y-axis does not correspond with number of rows.");
            return false;
        }

        return true;
    }

    private void initVisualSizeListeners() {
        // A single listener is shared by all multiplier variables; any change recomputes offsets,
        // element visual sizes and legality for the whole rack.
        StateListener listener = new StateListener() {
            @Override
            public boolean stateValueChanged(Selectable source) {
                updateVisualVariables();
                updateRackElementlegality();
                return true;
            }

            @Override
            public String getID() {
                // The object's hash code is appended to make the id of each anonymous listener
                // distinct.
                return "anonymous_multiplier_var_listener-" + this.hashCode();
            }
    };

    for (int i = 0; i < multiplierVarsX.size(); i++) {
        StateVar multiplierVarX = multiplierVarsX.get(i);
        multiplierVarX.addListener(listener);
    }

    for(int i = 0; i < multiplierVarsY.size(); i++) {
        StateVar multiplierVarY = multiplierVarsY.get(i);
        multiplierVarY.addListener(listener);
        }
    }

    /**
     * A listener is added only for the axes whose availability variable exists.
     */
    private void initAvailabilityListeners() {
        StateVar availabilityX = sizeHelper.getAvailablityVar(X);
        if (availabilityX != null)
            availabilityX.addStateListener(new SlotAvailabilityListener(this, availabilityX, X));

        StateVar availabilityY = sizeHelper.getAvailablityVar(Y);
        if (availabilityY != null)
            availabilityY.addStateListener(new SlotAvailabilityListener(this, availabilityY, Y));
    }

    private void setupPositionVariableConstraints() {
        addPositionVariableConstraintsAndListeners();
        setPositionVariableInitValues();
    }

    private void addPositionVariableConstraintsAndListeners() {
        // Runs once per role. In the multi-column case positionVarsX is read at the same index,
        // which initPositionLists checked to be long enough.
        for (int i = 0; i < positionVarsY.size(); i++) {
            StateVar posVarY = positionVarsY.get(i);
            if (rack.hasMultipleColumns()) {
                StateVar posVarX = positionVarsX.get(i);

                // Each axis gets its own constraint with the other axis's variable as partner, and
                // each variable gets its own listener recorded in positionListeners.
                new RackPositionConstraint(this, posVarY, posVarX, Y);
                new RackPositionConstraint(this, posVarX, posVarY, X);

                RackPositionListener listenerY = new RackPositionListener(this, posVarY, posVarX, Y);
                positionListeners.put(posVarY, listenerY);
                posVarY.addStateListener(listenerY);

                RackPositionListener listenerX = new RackPositionListener(this, posVarY, posVarX, X);
                positionListeners.put(posVarX, listenerX);
                posVarX.addStateListener(listenerX);
            } else {
                // A single-column rack has no X position variable, so only the Y constraint and
                // listener are made.
                new RackPositionConstraint(this, posVarY, null, Y);
                RackPositionListener listenerY = new RackPositionListener(this, posVarY, Y);
                positionListeners.put(posVarY, listenerY);
                posVarY.addStateListener(listenerY);
            }
        }
    }

    private void setPositionVariableInitValues() {
        Rectangle rackSize = rack.getSize();

        int y = 1;
        // Rows cycle from 1 to the rack height: with height 3 and five roles the values are 1, 2,
        // 3, 1, 2.
        for (StateControl sc : positionVarsY) {
            String v = String.valueOf(y++);
            if (!sc.setValue(v)) {
                logger.error("Could not set position variable '{}' to '{}'. Rack controller state is not reliable.", sc, v);
            }
            if (y > rackSize.height())
                y = 1;
        }

        // The column value advances once a full column of rows has been assigned.
        int x = 1;
        int row = 1;
        // The column value goes up after every height entries: with height 3 and six roles the
        // values are 1, 1, 1, 2, 2, 2, which fits the row cycle above.
        for (StateControl sc : positionVarsX) {
            String v = String.valueOf(row);
            if (!sc.setValue(v)) {
                logger.error("Could not set position variable '{}' to '{}'. Rack controller state is not reliable.", sc, v);
            }
            if (x++ % rackSize.height() == 0) {
                row++;
            }
        }
    }


    public SizeHelper getSizeHelper() {
        return sizeHelper;
    }

    public BehaviorManager getBehaviorManager() {
        return behaviorManager;
    }

    @Override
    public FrameControllerData.FrameControllerType getFrameType() {
        return FrameControllerData.FrameControllerType.RACK;
    }

    @Override
    public String getID() {
        return data.getID();
    }

    @Override
    public void updateFrameComponent() {

    }


    /**
     * Always returns true; the completer trigger is started here, not in the constructor.
     */
    @Override
    public boolean finish() {
        if(completerTrigger != null) {
            completerTrigger.start();
        }
        return true;
    }


    /**
     * The dispatcher is told first, even when current is null; the rack itself changes only for a
     * non-null component.
     */
    void removeRackElement(ComponentState current, RoleVar r) {
        variableChangeEventDispatcher.removeComponent(current);

        if (current == null) {
            return;
        }

        // The freed element is also dropped from the associations of every element still in the
        // rack.
        RackElement elm = rack.unoccupy(r);
        removeAssociationsWith(elm);

        // For a component that is being deleted, its position controls, size listeners and size
        // constraints are not removed.
        if (!current.isDeleting()) {
            removePositionControlsFrom(current);
            removeSizeConstraint(current);
        }

        notifyListeners(ELEMENT_REMOVED, current);
        rack.getDebugInfoProvider().logState("After removing '" + current + "'");
    }

    /**
     * The role is found from the component's role id. The slot comes from the navigator for that
     * role, and the size from the size helper, before the rack is occupied.
     */
    void addRackElement(ComponentState curComp) {
        variableChangeEventDispatcher.addComponent(curComp);

        Role r = getRole(curComp);

        if (r == null) {
            logger.error("Component not associated with a role. Could not add component to rack.");
            return;
        }

        Rectangle size = sizeHelper.findSize(curComp);
        Rack.Slot s = navigator.getSlot(r);
        rack.occupy(s, size, r);

        // Controls and listeners are attached only after occupying, and legality is recomputed
        // before listeners such as the behavior manager hear of the insert.
        addPositionControls(r, curComp);
        addSizeVariableConstraintsAndListeners(curComp, r);
        rack.updateLegality();

        notifyListeners(ELEMENT_INSERTED, curComp);
        rack.getDebugInfoProvider().logState("After adding '" + curComp + "'");
    }

    /**
     * Removes elm from the association collection of each element in the rack, logging every
     * element that had it.
     */
    private void removeAssociationsWith(RackElement elm) {
        for (RackElement e : rack.getElements()) {
            if(e.getAssociations().remove(elm)) {
                logger.debug("Removed association with " + elm + " from: " + e);
            }
        }
    }

    /**
     * Assigns a component to the role of the slot at pos, replacing any current one with a
     * warning. The result is read back from the role, not taken from the argument, so when setting
     * fails the caller sees what the role still holds.
     */
    public ComponentState setRackElement(Position pos, ComponentState comp) {
        Rack.Slot slot = navigator.getSlot(pos);

        filterRackRoleLegals = false;
        if (!slot.getRole().isNone()) {
            logger.warn("(component) IMPLICITLY REPLACING ELEMENT IN RACKCONTROLLER - THIS MIGHT NOT BE INTENDED: {} -> {}", slot.getRole().getComponentValue(), comp);
        }

        boolean ok = slot.getRole().setComponent(comp);
        filterRackRoleLegals = true;

        if (!ok) {
            logger.error("Could not set component '{}' at {}", comp, pos);
        }
        return (ComponentState) slot.getRole().getComponentValue();
    }

    /**
     * Like the component overload but sets the role by type string through setValue, and leaves
     * filterRackRoleLegals unchanged.
     */
    public ComponentState setRackElement(Position pos, String compType) {
        Rack.Slot slot = navigator.getSlot(pos);

        if (!slot.getRole().isNone()) {
            logger.warn("(component type) IMPLICITLY REPLACING ELEMENT IN RACKCONTROLLER - THIS MIGHT NOT BE INTENDED: {} -> {}", slot.getRole().getComponentValue(), compType);
        }

        boolean ok = slot.getRole().setValue(compType);
        if (!ok) {
            logger.error("Could not set component type '{}' at {}", compType, pos);
        }
        return (ComponentState) slot.getRole().getComponentValue();
    }


    /**
     * Each axis on which the component has a size variable gets a listener, recorded in
     * sizeListeners, and a size constraint. Afterwards the visual size variables of all elements
     * are rewritten.
     */
    private void addSizeVariableConstraintsAndListeners(ComponentState comp, Role r) {
        StateVar sizeVarY = sizeHelper.getSizeVar(comp, Y);
        StateVar sizeVarX = sizeHelper.getSizeVar(comp, X);

        if (sizeVarY != null) {
            RackElementSizeListener listener = new RackElementSizeListener(this, r, sizeVarY, Y);
            sizeListeners.put(sizeVarY, listener);
            sizeVarY.addStateListener(listener);

            new RackElementSizeConstraint(this, sizeVarY, r, Y);
        }

        if (sizeVarX != null) {
            RackElementSizeListener listener = new RackElementSizeListener(this, r, sizeVarX, X);
            sizeListeners.put(sizeVarX, listener);
            sizeVarX.addStateListener(listener);

            new RackElementSizeConstraint(this, sizeVarX, r, X);
        }

        updateElementSizeVariables();
    }

    /**
     * Removes the listener registered for each size variable and the variable's frame constraint,
     * for whichever axes the component has.
     */
    private void removeSizeConstraint(ComponentState comp) {
        StateVar sizeVarY = sizeHelper.getSizeVar(comp, Y);
        StateVar sizeVarX = sizeHelper.getSizeVar(comp, X);

        if (sizeVarY != null) {
            removeStateVarListener(sizeVarY, sizeListeners.get(sizeVarY));
            sizeVarY.removeFrameConstraint();
        }
        if (sizeVarX != null) {
            removeStateVarListener(sizeVarX, sizeListeners.get(sizeVarX));
            sizeVarX.removeFrameConstraint();
        }
    }

    private void removeStateVarListener(StateVar var, StateListener listener) {
        var.removeListener(listener);
    }

    private void addPositionControls(Role r, ComponentState comp) {
        StateVar posVarY = getPosVar(r, Y);
        addPositionControl(posVarY, comp, Y);

        if (rack.hasMultipleColumns()) {
            StateVar posVarX = getPosVar(r, X);
            addPositionControl(posVarX, comp, X);
        }
    }

    /**
     * Makes a legal filter control on the component's own state vector that targets the owner's
     * position variable for the role. The controllee is set before init, and the control is
     * switched on after being added; the cast requires the state vector to be a StateVectorImpl.
     */
    private void addPositionControl(StateVar posVar, ComponentState comp, Axis axis) {
        StateData positionControlData = createPositionControlData(axis);
        LegalFilterControl control = new LegalFilterControl(comp.getStateVector(), positionControlData);
        control.setControllee(posVar);
        control.init();
        ((StateVectorImpl) comp.getStateVector()).addControl(control);
        control.setActive(true);
    }

    /**
     * The configured control id serves as both id and name of the new control data.
     */
    private StateData createPositionControlData(Axis axis) {
        String id = axis == Y ? posControlIdY : posControlIdX;
        StateData d = new StateData(id, id, StateConstants.ElementType.ET_CONTROL);
        d.setControlType(ControlType.LEGALFILTER);
        d.setLegalFilterData("legals", null);
        return d;
    }

    /**
     * Removal by id mirrors addPositionControls: the X control exists only in a multi-column rack.
     */
    private void removePositionControlsFrom(ComponentState comp) {
        ((StateVectorImpl) comp.getStateVector()).removeControl(posControlIdY);

        if (rack.hasMultipleColumns()) {
            ((StateVectorImpl) comp.getStateVector()).removeControl(posControlIdX);
        }
    }


    /**
     * Components are listed in role order, and roles with no component are skipped.
     */
    public Collection<ComponentState> getRackComponents() {
    List<ComponentState> result = new ArrayList<>();

    for (Role role : roles) {
        if (!role.isNone()) {
            result.add((ComponentState) role.getComponentValue());
        }
    }

        return result;
    }

    /**
     * The element is looked up in the rack by the component's role; an unattached component is
     * only logged before the lookup.
     */
    public RackElement getRackElement(Component c) {
        Role r = getRole(c);
        if (r == null) {
            logger.error("Could not get RackElement for component '{}' because it was not attached to any role of the rack.", c);
        }
        return rack.getElement(r);
    }


    private Role getRole(Component c) {
        Role r = owner.getStateVector().getRole(c.getRole());
        if (r == null) {
            logger.error("Could not find role in rack for component {}", c);
        }
        return r;
    }

    /**
     * Y positions are searched before X; because the lists are aligned with roles, the index found
     * is the role's index. The variable must be in one of the lists, since roles.get(-1) would
     * throw.
     */
    Role getRole(StateVar posVar) {
        int index = positionVarsY.indexOf(posVar);

        if (index == -1) {
            index =  positionVarsX.indexOf(posVar);
        }

        return roles.get(index);
    }

    Collection<Role> getRoles() {
        return roles;
    }

    /**
     * Returns the variable named by the elements legal variable id from the component in the role,
     * or null for a null role or a component without that variable.
     */
    StateVar getLegalVar(Role role) {
        if (role != null) {
            StateVector sv = role.getComponentValue().getStateVector();
            if (sv.existVar(legalVarId)) {
                return sv.getVar(legalVarId);
            }
        }
        return null;
    }

    /**
     * Returns null for a role not in this rack and, on the X axis, for a single-column rack with
     * no X position variables.
     */
    StateVar getPosVar(Role role, Axis d) {
        int index = roles.indexOf(role);
        if(index == -1) {
            return null;
        }

        if (d == Y)
            return positionVarsY.get(index);

        if(!positionVarsX.isEmpty()) {
            return positionVarsX.get(index);
        }

        return null;
    }

    public StateVar getPosXVar(ComponentState comp) {
        Role role = getRackElement(comp).getRole();
        return getPosVar(role, X);
    }

    public StateVar getPosYVar(ComponentState comp) {
        Role role = getRackElement(comp).getRole();
        return getPosVar(role, Y);
    }

    void blockPositionListeners(boolean blocked) {
        for (RackPositionListener l : positionListeners.values()) {
            l.block(blocked);
        }
    }

    /**
     * All position listeners are put in blocked state while the role's position variables are
     * written, and released afterwards; the X variable is written only for a multi-column rack.
     */
    void setPositionVars(Role role, Position pos) {
        blockPositionListeners(true);

        StateVar posY = getPosVar(role, Y);
        posY.setValue(String.valueOf(pos.y));

        if (rack.hasMultipleColumns()) {
            StateVar posX = getPosVar(role, X);
            posX.setValue(String.valueOf(pos.x));
        }

        blockPositionListeners(false);
    }

    private int toInt(StateValue val) {
        return StateValueUtils.getInt(val);
    }


    void updateVisualVariables() {
        updateOffsetVariables();
        updateElementSizeVariables();
    }

    /**
     * Each role's offset comes from its current row through sizeHelper.rowOffset, and, with
     * several columns, from its column through columnOffset. An offset variable is written only
     * when its value differs from the computed one.
     */
    private void updateOffsetVariables() {
        for (int i = 0; i < positionVarsY.size(); i++) {
            StateVar posVarY = positionVarsY.get(i);
            StateVar offsetVarY = offsetVarsY.get(i);

            int row = toInt(posVarY.getValue());
            int rowOffset = sizeHelper.rowOffset(row);
            if (toInt(offsetVarY.getValue()) != rowOffset)
                offsetVarY.setValue(String.valueOf(rowOffset));

            if (rack.hasMultipleColumns()) {
                StateVar posVarX = positionVarsX.get(i);
                StateVar offsetVarX = offsetVarsX.get(i);

                int col = toInt(posVarX.getValue());
                int colOffset = sizeHelper.columnOffset(col);
                if (toInt(offsetVarX.getValue()) != colOffset)
                    offsetVarX.setValue(String.valueOf(colOffset));
            }
        }
    }

    /**
     * Each element's visual width and height are written to its visual size variables when the
     * value is in the variable's domain; otherwise the value is logged at debug level and the
     * variable keeps its old value.
     */
    void updateElementSizeVariables() {

        for (RackElement elm : rack.getElements()) {
            Rectangle visualSize = elm.getVisualSize();

            StateVar varX = sizeHelper.getVisualSizeVar(elm.getComponent(), X);
            StateVar varY = sizeHelper.getVisualSizeVar(elm.getComponent(), Y);

            if (varX != null) {
                String val = String.valueOf(visualSize.width());
                if (varX.isInDomain(val))
                    varX.setValue(val);
                else
                    logger.debug("The value {} is not in the domain of the geometric width.", val);
            }

            if (varY != null) {
                String val = String.valueOf(visualSize.height());
                if (varY.isInDomain(val))
                    varY.setValue(val);
                else
                    logger.debug("The value {} is not in the domain of the geometric height.", val);
            }
        }
    }

    public void addListener(RackControllerListener l) {
        listeners.add(l);
    }

    public boolean removeListener(RackControllerListener l) {
        return listeners.remove(l);
    }

    void notifyListeners(BehaviorTrigger trigger, ComponentState component) {
        RackEvent e = new RackEvent(trigger, component, owner);
        notifyListeners(e);
    }

    void notifyListeners(BehaviorTrigger trigger, Collection<ComponentState> components) {
        RackEvent e = new RackEvent(trigger, components, owner);
        notifyListeners(e);
    }

    private void notifyListeners(RackEvent e) {
        // Listeners are called on a copy, so a listener that adds or removes listeners during
        // update does not disturb the iteration.
        ArrayList<RackControllerListener> currentListeners = new ArrayList<> (listeners);

        for (RackControllerListener l : currentListeners) {
            l.update(e);
        }
    }


    @Override
    public String getNativeSaveInfo() {
         // The save info is the rack's collected debug messages.
         return rack.getDebugInfoProvider().getMessages();
    }

    @Override
    public String getDebugStateFormatString() {
        return "Switch to raw text to see detailed info for: " + this;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", getID())
                .add("roles", roles.size())
                .add("size", rack.getSize())
                .toString();
    }

    public RackNavigator getNavigator() {
        return navigator;
    }

    Rack getRack() {
        return rack;
    }

    public ComponentState getOwner() {
        return owner;
    }

    String getPosControlIdY() {
        return posControlIdY;
    }

    String getPosControlIdX() {
        return posControlIdX;
    }

    private void updateRackElementlegality() {
        rack.updateLegality();
    }

    public void addDebugInfoLog(String msg) {
        rack.getDebugInfoProvider().addLog(msg);
    }

    /**
     * Created on first use and reused afterwards.
     */
    public RackValidator getValidator() {
        if(validator == null)
            validator = new RackValidator(this);
        return validator;
    }

    public VariableChangeEventDispatcher getVariableChangeEventDispatcher() {
        return variableChangeEventDispatcher;
    }
}
