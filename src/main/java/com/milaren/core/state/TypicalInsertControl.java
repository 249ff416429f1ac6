/*
 * Offers typical components as the choices of a control and, when one is chosen, creates a member
 * component from it and hands that member to the controlled RoleVar or InsertControl. The
 * constructor builds a TypicalCommonHandler from the supdata and a dynamic domain that starts with
 * only StateValue.NONE. init must run before the domain can list anything, because it gives the
 * handler the controllee's domain ids as the legal member types. Each domain or legal-value
 * request rebuilds the list from the current typicals, and getLegalValues also applies the rack
 * filter. setValue resolves a typical id, creates the member and passes it on.
 */
package com.milaren.core.state;

import com.milaren.core.ComponentState;
import com.milaren.core.TypicalController;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.FrameController;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.rack.Axis;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.Rectangle;
import com.milaren.core.frame.rack.SizeHelper;
import com.milaren.core.proto.DomainData;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.domain.StateDomain;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
        <p>
    TypicalInsertControl is an extension to SingleControl whose domain consists of typicals instead of member types.
    Selecting a typical creates a new member of the matching member type, stores the id of the typical in it and
    hands the member to the controlled RoleVar or InsertControl.
    <p>
    The TypicalInsertControl has as input:<br>
    1. default domain containing only StateValue.NONE<br>
    2. labels from the typical objects that refer to valid members of the controlled object<br>
    <p>
    The TypicalInsertControl has as output:<br>
    1. unique id's refered to by the labels above.<br>
    <p>
    Only typicals that are of the type-of-actor given by typicaltoa are offered.
    <p>
    The supdata of the control is:
    tables:
        <li> membertypes  : maps the type id of a typical to the member type to create
    constants:
        <li> typicaltoa   : only typicals of this type-of-actor are valid (default "all")
        <li> typicallabel : variable of the typical used as label, default is to use the id of the typical
        <li> typicalid    : variable of the member holding the id of the typical
    <p>
    If the control is not controlling an InsertControl or a RoleVar it will log an error and do nothing.
    <p>
    If the holder has a rack frame controller and the controllee is a Role, typicals that cannot be inserted at the
    position of the role are removed from the legal values.
*/
public class TypicalInsertControl extends SingleControl {
    private static final Logger logger = LoggerFactory.getLogger(TypicalInsertControl.class);
    /**
     * Single-element list used as the starting value list of the default domain.
     */
    private final static List<StateValue> NONE_LIST = Arrays.asList(new StateValue[]{StateValue.NONE});
    /**
     * Shared by every instance and configured once in the static block; each control builds its
     * own StateDomain from it.
     */
    private static DomainData DEFAULT_DOMAINDATA = new DomainData("defaultdomain", "Default Domain for TypicalControl", Table.ContentType.CT_STRING);

    static {
        DEFAULT_DOMAINDATA.setDomainType(1);
        DEFAULT_DOMAINDATA.setDynamic(true);
        DEFAULT_DOMAINDATA.setValueList(NONE_LIST);
    }

    /**
     * Reads the supdata once at construction; isControl is true, so a missing typicalid constant
     * is logged.
     */
    private final TypicalCommonHandler typhandler;
    /**
     * Reused across calls; getDomainObject replaces its values each time it is asked for.
     */
    private final StateDomain domain;
    /**
     * Object handed out by getLegalValueObject; its list is reset by every recalcLegals call.
     */
    private final StateValueSet legals;

    @Override
    public StateConstants.ValueType getFixedValueType() {
        return StateConstants.ValueType.VAL_STRING;
    }

    public TypicalInsertControl(StateVector state, StateData se) {
        // super runs first because getData and getHolder, used below, come from the superclass.
        super(state, se);
        typhandler = new TypicalCommonHandler(getData().getSupData(), getHolder().getWorld(), true);
        domain = StateDomain.createDomain(DEFAULT_DOMAINDATA, this, true, false);
        legals = domain.getValueSet().copy();
    }

    @Override
    public void init() {
        super.init();
        // The controllee's domain ids are the member types a typical may map to. Until this runs,
        // legalMembers is null and every typical is rejected, so the domain stays empty.
        List<StateValue> domainValues = getControllee().getDomain();
        List<String> roleDomainList = StateValueUtils.valuesToStrings(domainValues);
        // Example: controllee domain [A, B] and membertypes mapping T1 to A and T2 to C; typicals
        // of type T1 are offered and those of type T2 are not.
        typhandler.setLegalMembers(roleDomainList);
    }

    @Override
    public StateDomain getDomainObject() {
        // rebuild the domain from the current typicals on every call
        domain.reinit(typhandler.createDomainList());
        return domain;
    }

    @Override
    public List<StateValue> getDomain() {
        // Returns the list rebuilt from the typicals on this call.
        return getDomainObject().getList();
    }

    @Override
    public List<StateValue> getLegalValues() {
        // The list is recalculated first, then narrowed in place by retainAll inside the filter.
        List<StateValue> legals = getLegalValueObject().getList();
        // remove the typicals that do not fit at the rack position
        new RackFilterer().filter(legals);
        return legals;
    }

    @Override
    public StateValueSet getLegalValueObject() {
        // Recalculated on every call, so the result follows the current typicals and the
        // superclass's current legal values.
        recalcLegals();
        return legals;
    }

    private void recalcLegals() {
        // The ids in this set are compared against member type names in isLabelLegal.
        StateValueSet listOfLegalMembers = super.getLegalValueObject();
        List<StateValue> domainLabelValues = getDomainObject().getValueSet().getList();
        List<StateValue> listOfLegalLabelValues = new ArrayList<StateValue>();
        // Example: super legal ids {A}; labels typ1 (type T1 mapped to A) and typ2 (type T2 mapped
        // to B) give legals [typ1].
        for (StateValue domainlabel : domainLabelValues) {
            if(isLabelLegal(domainlabel, listOfLegalMembers)) {
                listOfLegalLabelValues.add(domainlabel);
            }
        }
        legals.resetList(listOfLegalLabelValues);
    }

    /**
     * The label id is resolved to a typical, its type is mapped to a member type, and the result
     * is true if any legal member id equals that type. A label whose typical is not found maps to
     * null and never matches. An empty legal set gives false.
     */
    private boolean isLabelLegal(StateValue label, StateValueSet legalMembers) {
        for (StateValue member : legalMembers.getList()) {
            String memberFromTypical = typhandler.findMatchingMember(label);
            if(member.getID().equals(memberFromTypical)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setValue(String value) {
        // The value is the id of a typical, which createTypicalLabelValue uses as the id of each
        // domain value.
        String typicalid = value;
        // Returns null when the id is unknown or its type has no entry in membertypes; otherwise
        // the member already has the typical id set and its state finished.
        Component membercomp = typhandler.createNewMember(typicalid);
        if (membercomp == null) {
            //typhandler will log the error
            return false;
        }
        BaseControl control = getControllee();
        // For a RoleVar the member becomes its component, and the result of finishing the member's
        // state is returned.
        if (control instanceof RoleVar) {
            RoleVar role = (RoleVar) control;
            role.setComponent(membercomp);
            return membercomp.finishState();
        }
        // For an InsertControl the insert and finish are delegated in one call, and its result is
        // returned.
        if (control instanceof InsertControl) {
            InsertControl lineinsert = (InsertControl) control;
            return lineinsert.insertAndFinish(membercomp);
        }
        logger.error("A 'typicalinsert' control MUST control a RoleVar or an InsertControl to work. Found '{}'", control);
        return false;
    }

    @Override
    public boolean setValue(StateValue value) {
        // Delegates to the string overload using the value's id.
        return setValue(value.getID());
    }

    /**
     * Created for each getLegalValues call; the rack controller is looked up once, in its
     * constructor.
     */
    private class RackFilterer {

        private RackController rackController;

        public RackFilterer() {
            rackController = getRackController();
        }

        /**
         * Leaves the collection unchanged unless the holder is a ComponentState with a rack
         * controller and the controllee is a Role.
         */
        void filter(Collection<StateValue> typicals) {
            if(!(getHolder() instanceof ComponentState)) {
                return;
            }
            if(rackController == null) {
                return;
            }
            if(!(getControllee() instanceof Role)) {
                return;
            }
            Set<StateValue> rackLegals = findLegals(typicals);
            // Keeps only the typicals the rack validator accepted.
            typicals.retainAll(rackLegals);
        }

        /**
         * Each typical is judged by the role's rack position, the member type it maps to and its
         * size, using canInsertDontMoveSlot.
         */
        private Set<StateValue> findLegals(Collection<StateValue> typicals) {
            Set<StateValue> rackLegals = new HashSet<StateValue>();
            for (StateValue typical : typicals) {
                Role role = (Role) getControllee();
                Position position = getPosition(role);
                String type = getMemberType(typical);
                Rectangle size = getSize(typical);
                if(rackController.getValidator().canInsertDontMoveSlot(size, position, type)) {
                    rackLegals.add(typical);
                }
            }
            return rackLegals;
        }

        private String getMemberType(StateValue typical) {
            return typhandler.findMatchingMember(typical);
        }

        private Position getPosition(Role role) {
            return rackController.getNavigator().getPosition(role);
        }

        private Rectangle getSize(StateValue typical) {
            // The size is read from the typical's own state, found by its id.
            ComponentState typInstance = typhandler.getTypicalByID(typical.getID());
            SizeHelper helper = rackController.getSizeHelper();
            StateVar wVar = helper.getSizeVar(typInstance, Axis.X);
            StateVar hVar = helper.getSizeVar(typInstance, Axis.Y);
            // An axis without a size variable counts as 1. Example: width variable 3 and no height
            // variable give Rectangle(3, 1).
            int w = 1, h = 1;
            if(wVar != null) {
                w= StateValueUtils.getInt(wVar.getValue());
            }
            if(hVar != null) {
                h= StateValueUtils.getInt(hVar.getValue());
            }
            return new Rectangle(w, h);
        }

        /**
         * Returns null unless the holder is a ComponentState with a RACK frame controller, which
         * is then cast to RackController.
         */
        private RackController getRackController() {
            if(!(getHolder() instanceof ComponentState)) {
                return null;
            }
            ComponentState holder = (ComponentState) getHolder();
            FrameController frameCtrl = holder.getFrameController(FrameControllerData.FrameControllerType.RACK);
            return frameCtrl == null ? null : (RackController) frameCtrl;
        }
    }


    /** 
        <p>
    Resolves typicals and creates members from them according to the supdata of the control.
*/
    static class TypicalCommonHandler {
        private static final Logger logger = LoggerFactory.getLogger(TypicalCommonHandler.class);
        /**
         * Names of the supdata table and constants read by initData.
         */
        private final static String TABLE_MEMBERTYPES = "membertypes";
        private final static String CONSTANT_TYPICAL_TOA = "typicaltoa";
        private final static String CONSTANT_TYPICAL_LABEL = "typicallabel";
        private final static String CONSTANT_TYPICAL_ID = "typicalid";

        private final TypicalController typctr;
        private final World world;
        /**
         * Maps a typical's type id to the member type to create; stays null when the table is
         * missing.
         */
        private Map<String, String> membermap;
        /**
         * Used unless the typicaltoa constant is present.
         */
        private String typicaltoa = "all";
        /**
         * Name of the typical variable used as a label; when that variable is not available on a
         * typical, the typical's id is used instead.
         */
        private String typicallabel;
        /**
         * Name of the member variable that receives the typical's id.
         */
        private String typicalidvar;
        /**
         * Only decides whether a missing typicalid constant is logged.
         */
        private final boolean isTypicalInsertControl;
        /**
         * Null until setLegalMembers is called; while null, matchTypical rejects every typical.
         */
        private List<String> legalMembers;

        TypicalCommonHandler(Dataset dataset, World world, boolean isControl) {
            this.world = world;
            typctr = world.getTypicalController();
            isTypicalInsertControl = isControl;
            initData(dataset);
        }

        void setLegalMembers(List<String> roleDomainList) {
            this.legalMembers = roleDomainList;
        }
        
        private String getLabel(ComponentState master) {
            // The label comes from the value id of the typicallabel control when the variable is
            // available, and from the typical's id otherwise.
            if(!master.getStateVector().isAvailable(typicallabel)) {
                return getIdOfTypical(master);
            }
            return master.getStateVector().getControl(typicallabel).getValue().getID();
        }

        private void initData(Dataset supdata) {
            // Without supdata, nothing is read and the defaults stay. Each missing required entry
            // is logged, but reading continues.
            if(supdata == null) {
                logger.error("Required extradata not set on TypicalControl : {}", this);
                return;
            }
            if (supdata.existTable(TABLE_MEMBERTYPES)) {
                membermap = supdata.getTableAsMap(TABLE_MEMBERTYPES);
            } else {
                logger.error("Required extradata '{}' not set on TypicalControl : {}", TABLE_MEMBERTYPES, this);
            }
            if (supdata.existConstant(CONSTANT_TYPICAL_TOA)) {
                typicaltoa = supdata.getConstantValue(CONSTANT_TYPICAL_TOA);
            }
            if (supdata.existConstant(CONSTANT_TYPICAL_LABEL)) {
                typicallabel = supdata.getConstantValue(CONSTANT_TYPICAL_LABEL);
            } else {
                logger.error("Required extradata '{}' not set on TypicalControl : {}", CONSTANT_TYPICAL_LABEL, this);
            }
            if (supdata.existConstant(CONSTANT_TYPICAL_ID)) {
                typicalidvar = supdata.getConstantValue(CONSTANT_TYPICAL_ID);
            } else {
                if(isTypicalInsertControl) {
                    logger.error("Required extradata '{}' not set on TypicalControl : {}", CONSTANT_TYPICAL_ID, this);
                }
            }
        }
        
        ComponentState getTypicalByID(String typicalid) {
            return typctr.getTypicalByID(typicalid);
        }

        List<ComponentState> getTypicalMasters() {
            // Walks every typical known to the typical controller and keeps those that pass
            // matchTypical.
            List<ComponentState> result = new ArrayList<ComponentState>();
            for (ComponentState typical : typctr.getTypicals().values()) {
                if (matchTypical(typical, legalMembers)) {
                    result.add(typical);
                }
            }
            return result;
        }

        ComponentState createNewMember(String typicalid) {
            ComponentState typical = getTypicalByID(typicalid);
            // An unknown id is logged here, so callers only need to check for null.
            if (typical == null) {
                logger.error("No typical master found by this id '{}'", typicalid);
                return null;
            }
            return createNewMember(typical);
        }

        String findMatchingMember(ComponentState typical) {
            String typicalType = typical.getTypeID();
            return membermap.get(typicalType);
        }

        /**
         * Same mapping as the overload above, but reached through the label's id; returns null
         * when no typical has that id.
         */
        String findMatchingMember(StateValue label) {
            String typicalID = label.getID();
            ComponentState typical = getTypicalByID(typicalID);
            if (typical == null) {
                return null;
            }
            String typicalType = typical.getTypeID();
            return membermap.get(typicalType);
        }

        ComponentState createNewMember(ComponentState typical) {
            String membertype = findMatchingMember(typical);
            if (membertype == null) {
                logger.error("createNewMember - no member found corresponding to the typical '{}'", typical);
                return null;
            }

            // The world creates a component of the mapped type, which is cast to ComponentState.
            // The typical id is written before finishState is called.
            ComponentState member = (ComponentState) world.createComponent(membertype);
            addToTypicalMaster(member, typical);
            member.finishState();
            return member;
        }

        private void addToTypicalMaster(Component membercomp, ComponentState typical) {
            StateVar idVar = getTypicalIdVar(membercomp);
            // Links the member to its typical by storing the typical's id in the variable named by
            // typicalidvar.
            idVar.setValue(typical.getID());
        }

        private StateVar getTypicalIdVar(Component member) {
            return member.getStateVector().getVar(typicalidvar);
        }

        public String getIdOfTypical(Component typical) {
            return typical.getID();
        }

        /**
         * Returns a list of StateValue-objects holding the id and label of each matching typical
         */
        List<StateValue> createDomainList() {
            // Each value has the typical's id as its id and getLabel's result as its label.
            // Example: typical t7 whose label variable holds Big gives the value (t7, Big).
            List<ComponentState> masters = getTypicalMasters();
            ArrayList<StateValue> legalValues = new ArrayList<StateValue>();
            for (ComponentState master : masters) {
                StateValue labelvalue = createTypicalLabelValue(master);
                legalValues.add(labelvalue);
            }
            return legalValues;
        }

        private boolean matchTypical(ComponentState typical, List<String> members) {
            // Checks run in order: legal members set, type-of-actor matches typicaltoa, type
            // mapped in membertypes, mapped member type among the legal members. The first failure
            // rejects the typical.
            if (members == null) {
                logger.error(DebugController.DEV, "matchTypical - no legal members specified");
                return false;
            }
            if (!typical.isTypeOfActor(typicaltoa)) {
                return false;
            }

            String member = findMatchingMember(typical);
            if (member == null) {
                return false;
            }
            if (members.contains(member)) {
                return true;
            }
            return false;
        }


        private StateValue createTypicalLabelValue(ComponentState master) {
            // The id is what setValue later receives. The label is only carried in the value.
            String label = getLabel(master);
            return StateValueFactory.string(getIdOfTypical(master), label);
        }

    }
}
