package com.milaren.exporter.cad;

import com.milaren.core.ComponentMove;
import com.milaren.core.ComponentState;
import com.milaren.core.Exporter;
import com.milaren.core.GenericComponent;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.connection.Connection;
import com.milaren.core.connection.plug.Plug;
import com.milaren.core.state.measurement.StaticMeasurement;
import com.milaren.exporter.cad.xml.BaseXMLUnit;
import com.milaren.exporter.cad.xml.CADAttributeList;
import com.milaren.exporter.cad.xml.CADBaseXMLUnit;
import com.milaren.exporter.cad.xml.CADDrawing;
import com.milaren.exporter.cad.xml.CADInput;
import com.milaren.exporter.cad.xml.CADItem;
import com.milaren.exporter.cad.xml.CADParam;
import com.milaren.exporter.cad.xml.CADPos;
import com.milaren.exporter.cad.xml.CADView;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.StringFormatTool;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Matrix3f;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Common base class for the 3D CAD exporters.
 * Offers a wide variety of utility functions.
 */
public abstract class Common3DCADExporter extends Exporter {


    /** the log4j / slf4j logger object for the class. Class path is used as the logger name. */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.cad.Common3DCADExporter");

    private static final String VALUE = "value";
    private static final String SIZE = "size";
    private static final String DTS_PROPERTY_NAME = "name";

    private CADInput cadInput = null;

    private String exporterData = null;
    
    /** handles all unit related conversions */
    private enum UNITTYPE {
        /**
         * Each multiplier converts a model length into this unit, so 1.0 for METER means model
         * coordinates are taken as meters.
         */
        METER( "meter", 1.0 ),
        MM( "mm", 1000.0 ),
        /**
         * INCH uses the number of inches per meter, the inverse of 0.0254 meters per inch, in the
         * same way as the MM case.
         */
        INCH("inch", 1.0 / 0.0254);

        public String id;
        public double multiplier;

        UNITTYPE(String id, double multiplier) {
            this.id = id;
            this.multiplier = multiplier;
        }

        /**
         * Matching ignores case, so "MM", "mm" and "Mm" all select MM.
         */
        public static final UNITTYPE parse( String unitName ) {
            for ( UNITTYPE v : values() ) {
                if ( v.id.equalsIgnoreCase(unitName) ) {
                    return v;
                }
            }

            // An unknown or null unit name falls back to DEFAULT_UNIT rather than failing, so a
            // typo in the dataset only shows up in the log.
            logger.error("Unrecognized unit '{}'. Using default={}", unitName, DEFAULT_UNIT);
            return DEFAULT_UNIT;
        }
    }
 
    //-------------------------------------
    // Unique IDs
    //-------------------------------------

    /** currently the existence of arbitrary unique identifiers is needed */
    private int uniqueIDCounter = 0;

    /** maps which will store the component id to assembly id and id to component information */
    private Map<String, String> uniqueAssemblyIDs;
    private Map<String, String> uniquePartIDs;
    private Map<String, String> idToComp;

    /** a map that lists item for each id */
    private Map<String, CADItem> idToItem;

    /** a table that maps each assembly component to components that are placed in the same assembly */
    private Map<String, List<String>> componentsInAssembly;

    /** an auxiliary list that is used with componentsInAsssmebly */
    private List<String> componentsInWorldAssembly;

    /** the tag name (i.e having the value of String) used to describe that the component needs to modifier the display layers/itemgroups show to certain layer */
    private static final String TAGNAME_MODIFIER_SHOWTEXT = "show";

    /** the tag name (i.e having the value of String) used to describe that the component needs to modifier the display layers/itemgroups to be suppressed */
    private static final String TAGNAME_MODIFIER_SUPPRESS = "suppress";

    /** the tag name (i.e having the value of String) used to describe that the component */
    private static final String TAGNAME_MEASUREMENT = "measurement";
    private static final String TAGNAME_POSITION_TRANSLATE = "translate";
    private static final String TAGNAME_POSITION_ROTATE = "rotate";

    public static final int DEFAULT_COORD_RELATIVITY = ComponentMove.RELATIVITY_WORLD;

    //-------------------------------------
    // Accessors and mutators
    //-------------------------------------

    /** returns the complete list of components that were added to the same assembly    
     */
    protected List<String> getComponentsInAssembly( String assemblyComponent ) {
        // "world" is looked up in its own list rather than in the map, because
        // rememberAssemblyComponent never puts world into componentsInAssembly.
        if ( "world".equals(assemblyComponent)) {
            return componentsInWorldAssembly;
        }

        List<String> components = componentsInAssembly.get(assemblyComponent); 
        // An unknown assembly gives an empty, immutable list, so callers must not add to the
        // result.
        if ( components == null ) {
            return Collections.emptyList();
        }

        return components;
    }

    private void rememberAssemblyComponent( String assemblyComponent, String componentId ) {
        // Every component is recorded in the world list, even when it also belongs to a
        // sub-assembly. The world list is therefore the union of all assemblies.
        componentsInWorldAssembly.add(componentId);
        if ( "world".equals(assemblyComponent)) {
            return;
        }

        List<String> subcomponents = componentsInAssembly.get(assemblyComponent); 
        if ( subcomponents == null ) {
            subcomponents = new ArrayList<String>();
            componentsInAssembly.put(assemblyComponent, subcomponents);
        }

        subcomponents.add(componentId);
    }

    /**
     * The world always has assembly id "0", and idToComp maps "0" back to "world". Every generated
     * id starts at "1", so none of them clash with the root.
     */
    private void resetAllUniqueIDs() {
        uniqueIDCounter=0;
        uniqueAssemblyIDs = new HashMap<String,String>();
        uniqueAssemblyIDs.put( "world", "0" );
        uniquePartIDs = new HashMap<String,String>();
        idToComp = new HashMap<String,String>();
        idToComp.put( "0", "world" );
        idToItem = new HashMap<String,CADItem>();
    }


    private final String createGlobalUniqueID() {
        // A single counter is shared by assembly, part and text ids, so no two items of one export
        // ever share an id even across these kinds.
        uniqueIDCounter++;
        return Integer.toString(uniqueIDCounter);
    }


    /** returnes very simple short unique number
     */
    protected final String createUniqueTextID() {
        return createGlobalUniqueID();
    }


    /** creates a new unique assembly id for the component and returns it
     */
    protected final String createUniqueAssemblyID(String comp) {
        // The world's id is never generated; it comes from the entry made in resetAllUniqueIDs.
        // This would return null if that reset had not run first.
        if ( comp.equals("world") ) {
            // the world always has the fixed id "0"
            return uniqueAssemblyIDs.get(comp);
        }

        // A second request for the same component keeps the first id and only logs, so the counter
        // is not advanced.
        if ( uniqueAssemblyIDs.containsKey(comp) ) {
            logger.error("The assembly id already exists for component {}", comp);
            return uniqueAssemblyIDs.get(comp);
        }

        String uid = createGlobalUniqueID();
        uniqueAssemblyIDs.put(comp, uid);
        idToComp.put(uid,comp);
        return uid;
    }

    protected final String createUniquePartID(String comp) {
        if ( uniquePartIDs.containsKey(comp) ) {
            logger.error("The part id already exists for component {}", comp);
            return uniquePartIDs.get(comp);
        }

        String uid = createGlobalUniqueID();
        uniquePartIDs.put(comp, uid);
        idToComp.put(uid,comp);
        return uid;
    }

    protected final String getUniqueAssemblyID(String comp) {
        // A missing id is logged but null is still returned, so callers must handle null
        // themselves.
        if ( !uniqueAssemblyIDs.containsKey(comp) ) {
            logger.error("No assembly id found for {}", comp);
        }

        return uniqueAssemblyIDs.get(comp);
    }

    protected final String getUniquePartID(String comp) {
        if ( !uniquePartIDs.containsKey(comp) ) {
            logger.error("No part id found for {}", comp);
        }

        return uniquePartIDs.get(comp);
    }

    protected final String getComponentIdFrom( String uid ) {
        // A missing mapping is logged and null is returned. getComponent then passes that null on
        // to the configuration.
        if ( !idToComp.containsKey(uid) ) {
            logger.error("component not found for ID {}", uid);
        }

        return idToComp.get(uid);
    }

    protected final CADItem getItemFromID( String uid ) {
        if ( !idToItem.containsKey(uid) ) {
            logger.error("component not found for ID {}", uid);
        }

        return idToItem.get(uid);
    }


    protected final boolean existUniquePartID( String comp ) {
        return uniquePartIDs.containsKey(comp);
    }



    //-------------------------------------
    // Static unit original values
    //-------------------------------------
    /** don't touch the DEFAULT */
    public static final UNITTYPE DEFAULT_UNIT = UNITTYPE.MM;

    public static final boolean DEFAULT_ANGLESINRADIANS = false;

    private static final int DEFAULT_MAX_DIGITS = 10;
    private static final int DEFAULT_MIN_DIGITS = 1;

    /** defines what coordinates of given component are to be used in XML
     */
    protected int coordRelativity = DEFAULT_COORD_RELATIVITY;

    private UNITTYPE unit = DEFAULT_UNIT;
    protected final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);

    //-------------------------------------
    // Initizalitation
    //-------------------------------------

    /** sets up the number formatting    
     */
    private void setupNumberFormat( int min, int max ) {
        numberFormat.setGroupingUsed(false);
        numberFormat.setMaximumFractionDigits(max);
        numberFormat.setMinimumFractionDigits(min);
    }

    private boolean anglesInRadians = false;

    protected double translationMultiplier;
    private int maxDigits = DEFAULT_MAX_DIGITS;
    private int minDigits = DEFAULT_MIN_DIGITS;

    /** the list of assembly components */
    private List<GenericComponent> assemblyComponents = null;

    protected List<GenericComponent> getAssemblyComponents() {
        return assemblyComponents;
    }



    //-------------------------------------
    // Data
    //-------------------------------------

    /** maps type of components to CAD system class name */
    private Map<String, String> toa2class = null;
    private List<String> ignoreComponentList = null;
    private List<String> ignoreComponentAndSubTreeList = null;

    /** switch for the HACK that enables specific changes that are needed only for
     *  ABB Transient situation.
     */
    private boolean abbTransientHack = false;

    //-------------------------------------
    // Data properties and tables
    //-------------------------------------
    private static final String DATA_ABB_TRANSIENT_HACK = "abbtransienthack";
    private static final String TABLE_CLASS_TYPE = "classes";
    private static final String DATA_COORD_RELATIVITY = "coord_relativity";
    private static final String DATA_UNIT = "unit";
    private static final String DATA_MAXDIGITS = "maxdigits";
    private static final String DATA_MINDIGITS = "mindigits";
    private static final String DATA_ANGLEUNIT = "angleunit";
    @Deprecated
    private static final String EXCLUDE = "exclude";
    private static final String IGNORE_TOA = "ignore_toa";
    private static final String IGNORE_TOA_AND_SUB_TREE = "ignore_toa_and_subtree";
    private static final String DTS_ASSEMBLY = "dts_assembly";
    /** the name of the root assembly */
    protected String assembly_name = "RootAssembly";

    private static final String LIST_ASSEMBLY_TOA = "assembly_toa_list";

    private static final String DATA_TEMPLATE_FILE = "template_file";
    private String template_file = null;

    protected AssemblyDTS assemblyDTS = AssemblyDTS.NULL_SUB_ASSEMBLY_TRANSLATOR;

    /** this rotator can be used to perform the rotation of the output tags */
    private TagRotator rotator;


    /** reads the settings from the dataset and creates the data structures */
    @Override
    protected void init() {
        // Ids must be reset before anything else, because prepareData calls init on every export
        // and the root item is registered under "0" right after.
        resetAllUniqueIDs();
        Dataset data = getData();

        // initialize the various initialization  parameters
        abbTransientHack = data.existConstant(DATA_ABB_TRANSIENT_HACK) ? Boolean.parseBoolean(data.getConstantValue(DATA_ABB_TRANSIENT_HACK )) : false;
        if ( abbTransientHack ) {
            logger.warn("ABB Transient Hack enabled!");
        }
        coordRelativity = data.existConstant(DATA_COORD_RELATIVITY) ?  ComponentMove.relativityType(data.getConstantValue(DATA_COORD_RELATIVITY)) : DEFAULT_COORD_RELATIVITY;
        unit = data.existConstant(DATA_UNIT) ? UNITTYPE.parse(data.getConstantValue(DATA_UNIT ))  : DEFAULT_UNIT;
        // Only the word "radians" selects radians. Any other value, including "rad", means
        // degrees.
        anglesInRadians = (data.existConstant(DATA_ANGLEUNIT) ? data.getConstantValue(DATA_ANGLEUNIT).equalsIgnoreCase("radians") : DEFAULT_ANGLESINRADIANS );
        minDigits = (data.existConstant(DATA_MINDIGITS) ? ParserUtil.parseInt(data.getConstantValue(DATA_MINDIGITS)) : DEFAULT_MIN_DIGITS);
        maxDigits = (data.existConstant(DATA_MAXDIGITS) ? ParserUtil.parseInt(data.getConstantValue(DATA_MAXDIGITS)) : DEFAULT_MAX_DIGITS);
        // This value is overwritten on the next line. The effective exclude list comes only from
        // IGNORE_TOA, or is empty if that list is absent.
        ignoreComponentList = data.existList(EXCLUDE) ? data.getListAsStrings(EXCLUDE) : Collections.<String>emptyList();
        ignoreComponentList = data.existList(IGNORE_TOA) ? data.getListAsStrings(IGNORE_TOA) : Collections.<String>emptyList();
        ignoreComponentAndSubTreeList = data.existList(IGNORE_TOA_AND_SUB_TREE) ? data.getListAsStrings(IGNORE_TOA_AND_SUB_TREE) : Collections.<String>emptyList();
        template_file = data.existConstant(DATA_TEMPLATE_FILE) ? data.getConstantValue(DATA_TEMPLATE_FILE)  :null;
        // set up the list of assembly TOA

        if ( data.existList(LIST_ASSEMBLY_TOA)) {
            // dts_assembly, handled below, takes precedence when both settings exist and its
            // transformer is found, because it replaces this translator.
            assemblyDTS = new AssemblyDTS(data.getListAsStrings(LIST_ASSEMBLY_TOA));
        }

        if ( data.existConstant(DTS_ASSEMBLY) ) {
            // set up the dts_assembly
            String dts_assembly = data.getConstantValue(DTS_ASSEMBLY);
            if ( getDTEController().existDataTransformer(dts_assembly) ) {
                assemblyDTS = new AssemblyDTS(getDTEController(), dts_assembly);
                // The world record of the transformer supplies the root assembly name. This
                // assumes the record exists; a null record would fail here.
                ItemRecord item = assemblyDTS.getFirstRecord("world");
                assembly_name = item.getPropertyValue(DTS_PROPERTY_NAME);
            }
        }

        // This must follow the min/max reads, because TagRotator below receives the already
        // configured numberFormat.
        setupNumberFormat( minDigits, maxDigits );
        translationMultiplier =unit.multiplier;
        toa2class = initToa2Class();

        // initialize various data structures
        assemblyComponents = new ArrayList<GenericComponent>();
        // drawingRecords and the assembly tables are rebuilt on each init, so drawings and
        // memberships from a previous export do not carry over.
        drawingRecords = new HashMap<String,CADDrawing>();
        componentsInAssembly = new HashMap<String, List<String>>();
        componentsInWorldAssembly = new ArrayList<String>();

        // prepare the Rotator in case we need it
        rotator = new TagRotator(data, numberFormat);
    }


    /** initializes the toa2class
     * @return the table to be used as toa2class data structure
     */
    private Map<String, String> initToa2Class() {
        // initialize the toia2class hashmap
        if ( getData().existTable(TABLE_CLASS_TYPE)) {
            return getData().getTableAsMap(TABLE_CLASS_TYPE);
        }

        return Collections.<String, String>emptyMap();
    }


    /** called in order to prepare all data to the shape it can be read via getDataString.
     * @param componentList the list of components to be exported
     */
    @Override
    public final void prepareData(Collection<String> componentList) {
        logger.debug(DebugController.SUBIN, "prepareData");

        // Everything is reinitialised here, so one exporter instance can prepare several exports
        // in turn. Each call replaces the previous exporterData.
        init();

        cadInput = new CADInput();

        // and now add a separate assembly
        CADItem rootAssemblyItem = new CADItem("NewAssembly", "0", template_file, assembly_name, null);
        cadInput.addTopLevelItem(rootAssemblyItem);
        // The root item has to be registered under "0" before the sub-tags are created, because
        // later position lookups and assembly suppression resolve "0" through idToItem.
        idToItem.put("0", rootAssemblyItem);

        // the root is the world component
        List<BaseComponent> components = getConfiguration().resolveComponents(componentList);
        WorldComponent worldComponent = getConfiguration().getWorldComponent();
        // The world gets its parameters and counts as an assembly component only when it was part
        // of the requested list. Its sub-tree is exported either way.
        if ( components.contains(worldComponent) ) {
            addParametersTo(rootAssemblyItem, worldComponent);
            addPropertyGroupTo( rootAssemblyItem, worldComponent.getID());
            assemblyComponents.add(worldComponent); 
        }

        // Only components without a master start the recursion. Slaves are reached through their
        // masters' children.
        Collection<ComponentState> roots = createListOfRoots(components);
        // Drawings and outputs are created only after the whole item tree exists, because they
        // look up part and assembly ids.
        createSubTags (roots, worldComponent.getID(), rootAssemblyItem); 
        createDrawings(cadInput);
        createOutputs(cadInput);
        addProperties(cadInput);

        // here is where we can rotate if necessary
        Tag tags = rotator.rotate(cadInput.getTagWithChildren());

        exporterData = tags.toUnifiedXML(); 

        logger.debug(DebugController.SUBOUT, "prepareData");
    }

    private Collection<ComponentState> createListOfRoots(List<BaseComponent> components) {
        Collection<ComponentState> roots = new ArrayList<ComponentState>();
        for ( BaseComponent each : components ) {
            // Non-component entries of the resolved list, such as the world, are never roots.
            if ( each.isComponent() && !each.hasMaster() ) {
                roots.add((ComponentState)each);
            }
        }

        return roots;
    }

    /** returns a String representation of the exported XML data
     * @return the String representation as a long string
     */
    @Override
    public final String getDataString() {
        return exporterData;
    }
 
    //-------------------------------------
    // Item and position generation
    //-------------------------------------

    private CADItem createItem(ComponentState component, String className, String uniqueID, String fileName, String name, String itemGroup, boolean addParameters) {
        CADItem subitem = new CADItem(className, uniqueID, fileName, name, itemGroup);
        // Registering the item before its parameters are added lets addParametersTo find it by id.
        idToItem.put(uniqueID, subitem);
        if ( addParameters ) {
            addParametersTo(subitem, component);
        }

        return subitem;
    }



    /** adds a part item for the component to 'item', placed relative to it
     * @param item the item to which the part is added
     * @param component the component the part stands for
     */
    private void addComponentTo(CADItem item, ComponentState component) {
        String uniqueID = createUniquePartID(component.getID());
        CADItem part = createItem(component, getClass(component), uniqueID, component.getTypeOfActor(),
                component.getName(), getItemGroup(component), true);
        CoordSys coord = calculatePositionForComponent(item.getID(), component);
        addPositionTo(part, component, item.getID(), coord);
        item.addChild(part);
    }

    /** adds positional information of the given coordinates to 'item'
     * @param item the item to be positioned 
     * @param coord the coordinates of the item
     */
    private void addPositionTo( BaseXMLUnit item, ComponentState component, final String parentItemId, CoordSys coord ) {
        CADPos pos = new CADPos();
        addParentCoordSysTo( pos, component, parentItemId );
        addOffsetTo( pos, coord );
        item.addChild(pos);
    }


    private void addParentCoordSysTo( CADPos pos, ComponentState component, final String parentItemId ) {
        // set the coordinate system for this position. 
        switch ( coordRelativity ) {

        case ComponentMove.RELATIVITY_WORLD:
            // Global positions always refer to the root assembly id "0", whatever the parent item
            // is.
            pos.setCoordinateSystem("global", "0", null);
            break;

        case ComponentMove.RELATIVITY_PARENT: {
            pos.setCoordinateSystem("local", parentItemId, null);
        }
        break;

        case ComponentMove.RELATIVITY_ROOT:
            // For relativity types 2 and others not listed, no coordinate system is set; the
            // position is still written, without one.
            logger.error("relativity type {} not tested", ComponentMove.relativityType(coordRelativity));
            break;

        case ComponentMove.RELATIVITY_PLUG: {
            logger.warn("relativity type=plug not tested");
            // The plug mode needs a master with a part id. A component without a master falls
            // back to global coordinates.
            if ( !component.hasMaster() ) {
                pos.setCoordinateSystem("global", "0", null);
                break;
            }
            Connection con = component.getConnection(component.getMaster());
            pos.setCoordinateSystem("named", getUniquePartID(component.getMaster().getID()), con.getMasterPlug().getID());
        }
        break;

        default:
            logger.error("relativity type {} not tested", ComponentMove.relativityType(coordRelativity));
        }
    }

    private void addOffsetTo(CADPos cadpos, CoordSys coord) {
        // fix nulls to default values
        fixCoord( coord );

        // The rotate tag comes before the translate tag; consumers may depend on that order.
        cadpos.addSubTag( createRotateTag(coord.getRotation()) );
        cadpos.addSubTag( createTranslateTag(coord.getPosition()) );
    }

    private void fixCoord( CoordSys coord ) {
        if ( coord.getRotation()==null ) {
            coord.setRotation( new Matrix3f() );
        }

        if ( coord.getPosition()==null ) {
            coord.setPosition( new Vector3f() );
        }

        if ( coord.getCenter()==null ) {
            coord.setCenter( new Vector3f() );
        }
    }

    /** creates the rotate tag from a rotation input
     * @param rot the rotation instruction
     * @return the created tag that contains the rotation instructions
     */
    private Tag createRotateTag(Rotation rot) {
        Vector3f axis = rot.getAxis();
        // The axis is normalised in place before its components are written, so the x/y/z values
        // are always a unit direction. This also changes the Vector3f owned by the Rotation.
        axis.unit();
        float[] pos = axis.toFloatArray();
        Tag subTag = Tag.createTag(TAGNAME_POSITION_ROTATE);
        subTag.setParameter("x", numberFormat.format(pos[0]) );
        subTag.setParameter("y", numberFormat.format(pos[1]) );
        subTag.setParameter("z", numberFormat.format(pos[2]) );
        double anglerad = rot.getAngle();
        if ( anglesInRadians ) {
            subTag.setParameter("angle", numberFormat.format(anglerad) );    
        } else {
            // angledeg is reduced modulo 360
            long angledeg = (Math.round(anglerad*180.0/Math.PI)) % 360;
            subTag.setParameter("angle", numberFormat.format(angledeg) );
        }

        return subTag;
    }


    /** creates the translate tag from a translation parameters input
     * @param trans the translation instruction
     * @return the created tag that contains the translatio instructions
     */
    private Tag createTranslateTag(Vector3f trans) {
        float[] pos = trans.toFloatArray();
        Tag subTag = Tag.createTag(TAGNAME_POSITION_TRANSLATE);
        // Positions are multiplied by the unit multiplier. With MM (1000.0), a position of 0.25 is
        // written as 250.
        subTag.setParameter("x", numberFormat.format(pos[0]*translationMultiplier) );
        subTag.setParameter("y", numberFormat.format(pos[1]*translationMultiplier) );
        subTag.setParameter("z", numberFormat.format(pos[2]*translationMultiplier) );

        return subTag;
    }


    //-------------------------------------
    // Recursion function to collect data
    //-------------------------------------

    /** Recursive function that creates the whole tag tree
     * @param components the components that we are inspecting   
     * @param assemblyComponent the id of the assembly component in which the components are located
     * @param item the item to which the components are added
     */
    private void createSubTags(Collection<ComponentState> components, final String assemblyComponent, CADItem item) {
        for ( ComponentState each : components ) {
            // An excluded sub-tree is skipped entirely. Its components get no item, no membership
            // and no children.
            if ( isInTOAList( each, ignoreComponentAndSubTreeList) ) {
                continue;
            }
            createSubTag(each, assemblyComponent, item);
        }
    }
    /** Recursive function that creates the tag tree of one component
     * @param component the component that we are inspecting   
     * @param parentComponent the id of the assembly component in which the component is located
     * @param item the item to which the component is added
     */
    private void createSubTag(ComponentState component, final String parentComponent, CADItem item) {
        String assemblyComponent = parentComponent;

        // check if the assembly replacement is needed
        // if assembly replacement is needed, we will create a new assembly item, which is
        // used for this component and its children only; the callers are unaffected
        if ( assemblyDTS.isAssembly(component) ) {
            // create the assembly tag tha will be used for further specification of the current Item
            item =  createAssemblyItem(component);
            assemblyComponent = component.getID();
        } 

        // whenever the item is part of some assembly, it will be considered as such (including assemblies)
        rememberAssemblyComponent(assemblyComponent, component.getID());

        // unless the component is excluded, create the item tag and take into account
        // the current position and positioning category.
        if ( !isExcluded(component) ) {
            addComponentTo(item, component);
        }

        addTextItemsTo(item, component);
        List<ComponentState> childComponents = getChildren(component);
        // The hack must run after the children list is built and before the recursion, because it
        // edits that list in place.
        performAbbTransientHack(component, childComponents);

        createSubTags(childComponents, assemblyComponent, item);
    }

    private List<ComponentState> getChildren(ComponentState component) {
        // Visual children are always included
        List<ComponentState> children = component.getVisualChildren();

        List<ComponentState> attachedChildren = getIncludedChildren(component);
        if ( !attachedChildren.isEmpty()) {
            // Now, attached children are also included
            children.addAll(attachedChildren);
            logger.trace("Included the following components [{}] to '{}'",attachedChildren,component);
        }

        return children;
    }

    protected  List<ComponentState> getIncludedChildren(ComponentState component) {
        Collection<String> includeRoles = assemblyDTS.getIncludeRoles(component);
        if ( includeRoles.isEmpty() ) {
            return Collections.<ComponentState>emptyList();
        }

        List<ComponentState> children = new ArrayList<ComponentState>(includeRoles.size());
        for ( String role : includeRoles ) {
            GenericComponent child = component.navigateRolePath(role, false);
            // Role paths that end nowhere, or at something that is not a component, are silently
            // skipped.
            if ( child != null && child.isComponent() ) {
                children.add((ComponentState)child);
            }
        }

        return children;
    }

    /** creates the assembly item
     * @param comp the component that represents assembly
     * @return the created assembly item
     */
    private CADItem createAssemblyItem(ComponentState comp) {
        // create the unique assembly ID
        String uniqueAssemblyId = createUniqueAssemblyID( comp.getID());
        // The DTS record name, when present, overrides the generated name of assembly name plus
        // id.
        String subAssemblyName = getAssemblyName( comp ) + uniqueAssemblyId;
        ItemRecord dtr = assemblyDTS.getFirstRecord(comp.getID());
        if ( dtr!= null ) {
            subAssemblyName = dtr.getPropertyValue(DTS_PROPERTY_NAME);
        }

        String itemGroup = null;
        CADItem assemblyItem = createItem(comp, 
                "NewAssembly",
                uniqueAssemblyId, 
                template_file,
                subAssemblyName, 
                itemGroup,
                true);

        // Assembly placement is always global and relative to the top-level item, whatever
        // coordRelativity is.
        CoordSys coord = comp.getPlacement(DEFAULT_COORD_RELATIVITY);
        addPositionTo(assemblyItem, comp, cadInput.getTopLevelItem().getID(), coord);
        assemblyComponents.add(comp);

        // Assembly items are added to the CADInput directly and are not nested under the calling
        // item.
        cadInput.addItem(assemblyItem);
        idToItem.put(uniqueAssemblyId,assemblyItem);
        return assemblyItem;
    }


    /** Performs ABB transient-specific hack, i.e the exit of a bay feeder is added to its
     *  children, while the exit of a cablebar, gantry or trafobar is removed from them.
     * @param component the component on which we perform the hack
     * @param childComponents the list of child components
     */
    private void performAbbTransientHack(ComponentState component,  List<ComponentState> childComponents) {
        if ( !abbTransientHack ) {
            return;
        }

        if ( component.isTypeOfActor("bay.feeder") ) {
            // a connected exit is exported as a child of the feeder
            StateControl ctrl = component.getStateVector().getVar(VAR_BAY_EXIT);
            // The exit role value is cast to ComponentState. The contains check keeps an exit that
            // is already visible from being added twice.
            ComponentState exit = (ComponentState)((Role)ctrl).getComponentValue();
            if ( exit != null ) {
                if ( !childComponents.contains(exit)) {
                    logger.trace( DebugController.MARK, "Adding an exit to the child component list: {}", exit  );
                    childComponents.add(exit);
                }
            }

        } else if ( component.isTypeOfActor("cableBar") || 
                component.isTypeOfActor("gantry") ||
                component.isTypeOfActor("trafoBar") ) {
            StateControl ctrl = component.getStateVector().getVar(VAR_PLACEMENTBAR_EXIT);
            Component exit = ((Role)ctrl).getComponentValue();
            if ( exit != null ) {
                logger.trace( DebugController.MARK, "Removing an exit from the child component list: {}", exit );
                // Removal ends that exit's recursion under this bar; it is exported only where it
                // is reached elsewhere.
                childComponents.remove(exit);
            } 
        }                        
    }


    private static final String VAR_PLACEMENTBAR_EXIT = "exitslave";
    private static final String VAR_BAY_EXIT = "exit";

    /** hook for adding a property group of the component to the item; does nothing by default
     * @param item the base item where to add the property group
     * @param componentId the id of the component
     */
    protected void addPropertyGroupTo( CADItem item, String componentId ) {
    }


    //-------------------------------------
    // Position information
    //-------------------------------------

    /** returns a position object for given itemid relativity and component
     */
    private CoordSys calculatePositionForComponent( final String itemId, ComponentMove to ) {

        // An item whose parent is the root always uses global placement.
        if (isWorld(itemId) ) {
            return to.getPlacement(DEFAULT_COORD_RELATIVITY);
        }

        // Only the parent-relative mode (1) needs the parent component. Every other mode is
        // computed from the component alone.
        if (coordRelativity != ComponentMove.RELATIVITY_PARENT) {
            return to.getPlacement(coordRelativity);
        }

        ComponentMove from = getComponent(itemId);

        // If the parent id cannot be mapped back to a component, the component's own coordinates
        // are used instead of relative ones.
        if (from == null) {
            logger.error("Not able to calculate position for '{}' relative to parent. Using own coordiantes",to);
            return to.getCoordinates();
        }

        return from.getRelativeTransform(to);
    }

    private boolean isWorld(final String itemId) {
        return "0".equals(itemId);
    }

    /** adds the reference tag.
     * @param tag the tag name
     * @param params the attributes of the tag
     * @param comp the reference component
     * @param plug the plug desc
     * @param mesTag the tag to which everything thing was added
     */
    private void addStaticMeasurementRefTag( String tag, Map<String,String> params, ComponentState comp, Plug plug, BaseXMLUnit mesTag) {
        final String PARAM_REFTYPE = "reftype";
        final String PARAM_REFID = "refid";
        final String PARAM_ITEMID = "itemid";

        // compile list and add it to the measurement tag
        BaseXMLUnit list = new CADAttributeList(tag, params);
        mesTag.addChild(list);

        // With reftype "none" (ignoring case), the reference carries its own plug position and
        // falls back to the plug id as refid. This requires the component to have a master.
        if ( params.containsKey(PARAM_REFTYPE) && params.get(PARAM_REFTYPE).equalsIgnoreCase("none") ) {
            // the type is None, which means, that we should not use any component id, but add our own position info
            CoordSys coord = comp.getPlugPlacement(plug.getID(), coordRelativity);
            addPositionTo(list, comp, comp.getMaster().getID(), coord);                                 

            if ( !params.containsKey(PARAM_REFID)) {
                logger.warn("no property found with id "+PARAM_REFID+", using plug id instead: "+plug.getID());
                list.setParameter(PARAM_REFID, plug.getID());
            }
        }

        // The itemid is set only for components that received a part id. Others get only a log
        // entry.
        if ( existUniquePartID(comp.getID()) ) {
            String partID = getUniquePartID(comp.getID());
            list.setParameter(PARAM_ITEMID, partID);
        } else {
            logger.error("component does not correspond to an item: {}", comp.getID());
        }
    }


    /** adds a static measurement with the given style and reference tags to the view
     * @param mes the measurement
     * @param style the style attributes
     * @param from the property map of 'from' tag
     * @param to the property map of 'to' tag
     * @param view the view to which the measurement should be added
     */
    protected void addStaticMeasurement(StaticMeasurement mes, Map<String,String> style, Map<String,String> from, Map<String,String> to, CADView view) {
        // A measurement that is not ready is left out of the view entirely, not written
        // half-filled.
        if (!mes.isReady()) {
            logger.error("unable to add measurement (not ready): {}", mes.getID());
            return;
        }

        CADBaseXMLUnit mesTag = new CADBaseXMLUnit(TAGNAME_MEASUREMENT);
        view.addStaticMeasurement(mesTag);

        mesTag.setParameter("id", mes.getID());
        // The measured length is scaled like positions, but formatted with plain string
        // conversion, not with numberFormat.
        mesTag.setParameter(VALUE, ""+mes.getValue()*translationMultiplier);
        BaseXMLUnit list = null;

        // compile the style element into the tls list and add it to the measurement tag
        list = new CADAttributeList("style", style);
        mesTag.addChild(list);

        addStaticMeasurementRefTag("from", from, (ComponentState)mes.getFromComp(), mes.getFromPlug(), mesTag);
        addStaticMeasurementRefTag("to", to, (ComponentState)mes.getToComp(), mes.getToPlug(), mesTag);
    }




    /** adds the textual item with the predefined text to a given item, to given component, given plug, and with given style
     * @param item the item to which the text item is added
     * @param comp the component the text belongs to
     * @param text the text of the item
     * @param size the text size or null
     * @param file the file of the text item
     * @param itemGroup the itemgroup of the text item
     * @param style the style attributes
     * @param textplug the plug at which the text is placed
     */
    protected void addTextItemTo(CADItem item, ComponentState comp, String text, String size, String file, String itemGroup, Map<String,String> style, String textplug ) {
        // Text ids come from the same counter as part ids, so text items never collide with them.
        // The name is "text" followed by the id, for example "text17".
        String uniqueID = createUniqueTextID();
        // Text items get no component parameters.
        CADItem textItem = createItem(comp, "text", uniqueID,file, "text"+uniqueID, itemGroup, false);

        CoordSys coord = calculatePositionForText(item.getID(), comp, textplug );
        addPositionTo(textItem, comp, item.getID(), coord);

        CADBaseXMLUnit textTag = new CADBaseXMLUnit("text");
        textTag.setParameter("text", text);
        if ( size != null ) {
            textTag.setParameter(SIZE, size);
        }

        BaseXMLUnit textStyle = new CADAttributeList("style", style);
        textTag.addChild(textStyle);

        textItem.addChild(textTag);
        item.addChild(textItem);
    }


    /** returns a position object for given itemid relativity and component
     */
    private CoordSys calculatePositionForText( final String itemId, ComponentMove to, String plugId ) {

        if (isWorld(itemId) ) {
            return to.getPlugPlacement(plugId, DEFAULT_COORD_RELATIVITY);
        }

        if (coordRelativity != ComponentMove.RELATIVITY_PARENT) {
            return to.getPlugPlacement(plugId,coordRelativity);
        }

        ComponentMove from = getComponent(itemId);

        if (from == null) {
            logger.error("Not able to calculate position for '{}' relative to parent. Using own coordiantes",to);
            return to.getCoordinates();
        }

        // With parent-relative coordinates, the text position is the plug of 'to' expressed
        // relative to the parent component.
        return from.getRelativeTransform(null, to, plugId);
    }



    //-------------------------------------
    // Utility functions
    //-------------------------------------

    /** this function scans the given componment and tells if one of its TOA's is part of the given toalist
     * @param component the component whos TOA will be searched
     * @param TOAList the list of TOA's
     * @return true only if member in supplied list is found as a type of component
     */
    protected static final boolean isInTOAList( BaseComponent component, Collection<String> TOAList) {
        for ( String toa : TOAList ) {
            if ( component.isTypeOfActor(toa) ) {
                return true;
            }
        }

        return false;
    }

    /** this function considers, if the given component should be excluded from subproce etc
     */
    protected boolean isExcluded( BaseComponent comp ) {
        return isInTOAList(comp, ignoreComponentList); 
    }



    /** reads from the toa2class table the appropriate class that matches the given
     * component. If class was not found, LibPart is used
     * @param component the component to be mapped to class
     * @return the string of class
     */
    private String getClass(ComponentState component) {
        String toa = component.getTypeOfActor();
        String name = toa2class.get( toa );
        // Types of actor that are not in the classes table map to "LibPart".
        return (name==null ? "LibPart" : name );
    }


    //-------------------------------------
    // Abstract functions
    //-------------------------------------

    /** gets the name of assembly to which the given component is considered to belong
     * its name corresponds to cad file name which should contain only the assembly
     * given by the term other than layer/itemgroup
     * @param comp  The component to be added to the assembly
     * @return the name of the cad file where the assembly is saved
     */
    protected abstract String getAssemblyName( BaseComponent comp );

    /** gets the itemgroup to which this component belongs to
     * @param comp  The component to be added to the assembly
     * @return the name of the itemgroup
     */
    protected abstract String getItemGroup( BaseComponent comp );


    /** adds the drawing objects to the CAD input
     * @param cadInput the input of whole CAD stream to which the info should be written to
     */
    protected abstract void createDrawings( CADInput cadInput );

    /** adds all parameters of the component to the 'base' item. Called for items right after they
     * are created. 
     * @param base the base to which the parameters must be added
     * @param component the component to be examined
     */
    protected abstract void addParametersTo( CADItem base, ComponentState component );

    /** add the properties to the cadtree
     */
    protected abstract void addProperties( CADInput cadInput );

    /** add the parameters of world to the implicit assembly
     */
    protected abstract void addParametersTo( CADItem base, WorldComponent component );

    /** add the comparison outputs to the final list of outputs
     */
    protected abstract void createOutputs( CADInput cadInput );

    /** adds the text items of the component to the item
     */
    protected abstract void addTextItemsTo(CADItem item, ComponentState rawComponent );

    //-------------------------------------
    // Commonly used functions. They are here because they are used in several different
    // (not all) exporters
    //-------------------------------------

    /** adds the position and parameters information to the view 
     * @param comp component to be used in order to determine the position and plugid
     * @param sectionViewPlug the plugid used for the view
     * @param view the view object to which everything is added
     */
    protected final void formatView(GenericComponent comp, String sectionViewPlug, BaseXMLUnit view) {
        if ( comp.isWorld() ) {
            return;
        }

        ComponentState component = (ComponentState)comp;

        // A view whose plug does not exist on the component is logged and left without a position.
        if ( component.getPlugger().getPlug(sectionViewPlug) == null ) {
            logger.error("'{}' not found on the component '{}'",sectionViewPlug,component.getID());
            return;
        }

        // Passing RELATIVITY_PARENT puts the plug placement relative to the parent, whatever
        // coordRelativity is configured.
        CoordSys coords = component.getPlugPlacement(sectionViewPlug, ComponentMove.RELATIVITY_PARENT); // always use THE_PARENT as the relative point
        Vector3f position = coords.getPosition();
        CADPos cadpos = new CADPos();
        cadpos.createMatrixCoordinates( position, coords );
        view.addChild(cadpos);
    }

    /** adds parameter information to the view 
     * @param params the table of parameters (usually will look like maxZoom=7&minZoom=4.
     * @param view the view object to which everything is added
     */
    protected final void addParamsTo( BaseXMLUnit view, Map<String,String> params ) {
        // An empty table adds no params element at all.
        if ( params.isEmpty() ) {
            return;
        }

        CADBaseXMLUnit paramsUnit = new CADBaseXMLUnit("params");
        for ( Map.Entry<String,String> each: params.entrySet()) {
            paramsUnit.addChild(new CADParam(each.getKey(),each.getValue()));
        }

        view.addChild(paramsUnit);
    }

    /** the type of what can be suppressed
     */
    protected static final String MODIFIER_SUPPRESS = "suppress";
    protected static final String MODIFIER_SHOW = "show";
    private static final String MODIFIER_TYPE_PART = "part";
    private static final String MODIFIER_TYPE_LAYER = "layer";
    private static final String MODIFIER_TYPE_ITEMGROUP = "itemgroup";

    /** adds the list of layers and itemgroups that should not be exported to 'view' element
     */
    protected final void addSuppressTo( BaseXMLUnit view, String assemblyCompid, Map<String,String> suppressTable ) {
        for ( Map.Entry<String,String> each : suppressTable.entrySet() ) {
            String key = each.getKey();
            String value = each.getValue();
            // A null suppression type counts as itemgroup.
            if ( value==null ) {
                value = MODIFIER_TYPE_ITEMGROUP;
            }

            if ( value.equalsIgnoreCase(MODIFIER_TYPE_LAYER) ||
                 value.equalsIgnoreCase(MODIFIER_TYPE_ITEMGROUP) ) {
                logger.trace( DebugController.MARK, "found a layer/itemgroup suppression: {}", key );
                CADBaseXMLUnit suppress = new CADBaseXMLUnit(MODIFIER_SUPPRESS);
                suppress.setParameter("id", key);
                suppress.setParameter("type", value);
                view.addChild(suppress);

            } else if ( value.equalsIgnoreCase(MODIFIER_TYPE_PART) ) {
                logger.trace( DebugController.MARK, "found a 'part' suppression: {}", key );

                // Part suppression scans every configured component and casts each one to
                // ComponentState.
                for ( Object element : getConfiguration().getAllComponents() ) {
                    ComponentState comp = (ComponentState)element;
                    if ( comp.isTypeOfActor(key) && 
                            existUniquePartID(comp.getID())) {
                        String partID = getUniquePartID(comp.getID());
                        String assemblyID = getUniqueAssemblyID(assemblyCompid);
                        // checks can be done only with items, as they are filled
                        // and component may be yet unassigned to assemblies. Therefore,
                        // go upwards from the part item until the parent matches the assembly item
                        BaseXMLUnit partItem = getItemFromID(partID);
                        BaseXMLUnit assemblyItem = getItemFromID(assemblyID);
                        // Walking up from the part item matches any nesting depth below the
                        // assembly. At most one suppress element is written per part.
                        while ( partItem.getParent() != null ) {
                            if ( partItem.getParent() == assemblyItem ) {
                                CADBaseXMLUnit suppress = new CADBaseXMLUnit(MODIFIER_SUPPRESS);
                                suppress.setParameter("id", partID);
                                suppress.setParameter("type", value);
                                view.addChild(suppress);
                                break;
                            }

                            partItem = partItem.getParent();
                        }
                    }
                }

            } else {
                logger.error("unknown supression type: {}",value);
            }

        }
    }
    
    /** adds the list of itemgroups whose texts should be shown to 'view' element
     */
    protected void addShowtextTo( BaseXMLUnit view, Map<String,String> showtextsTable ) {
        for ( Map.Entry<String,String> each : showtextsTable.entrySet() ) {
            String key = each.getKey();
            String value = each.getValue();
            // Show modifiers accept only itemgroup, or a null value, which counts as itemgroup.
            // Layer and part are reported as unknown.
            if ( value==null ) {
                value = MODIFIER_TYPE_ITEMGROUP;
            }

            if ( value.equalsIgnoreCase(MODIFIER_TYPE_ITEMGROUP) ) {
                logger.trace( DebugController.MARK, "found a 'show' modifier" + " : {}", key );
                CADBaseXMLUnit show = new CADBaseXMLUnit(MODIFIER_SHOW);
                show.setParameter("id", key);
                show.setParameter("type", value);
                view.addChild(show);

            } else {
                logger.error("unknown reference type: {}",value);
            }
        }
        
    }


    /** utility function to read from dataset the desired string
     */
    protected static final String getStringFromProto( String protoName, Dataset dataset ) {
        return dataset.existConstant(protoName) ? dataset.getConstantValue(protoName) : null;
    }

    //-------------------------------------
    // Drawings
    //-------------------------------------
    /** contains the drawing records by id */
    private Map<String,CADDrawing> drawingRecords = null;


    /** adds the drawing with the given params to the cadinput. Only the first
     * drawing with a given id is added.
     */
    protected void addDrawing( CADDrawing drawing, Map<String,String> params ) {
        // The first drawing registered for an id wins. Later ones are logged and their params are
        // not applied.
        if ( drawingRecords.containsKey(drawing.getId())) {
            logger.error("Multiple drawingRecords found with the same ID: {}", drawing.getId());
            return;
        }

        // write down all params show and suppress elements
        drawing.addParams(params);

        // write this new drawing
        drawingRecords.put(drawing.getId(), drawing);
        cadInput.addDrawing(drawing);
    }


    /** looks for a drawing with given id
     * @return the tag with given id or null if not found
     */
    protected CADDrawing getDrawing( String id ) {
        return drawingRecords.get(id);
    }


    //-------------------------------------
    // Functions to support various things. The names should be self descriptive
    //-------------------------------------
    /** returns a list of all part components within the item and its sub-assemblies, no
     * assembly components are added to the list
     * @param parent the assembly for which the list will be created 
     * @return list of leaf components within assembly
     */
    protected List<Component> collectDescendants(CADItem parent) {
        List<Component> result = new ArrayList<Component>();

        for ( BaseXMLUnit each : parent.getChildren() ) {
            if ( !(each instanceof CADItem) ) {
                continue;
            }

            CADItem subitem = (CADItem)each;

            // Non-item children such as positions and texts are ignored. Part ids are resolved
            // back to configuration components.
            if ( subitem.isPart() || subitem.isAssembly() ) {
                // descend into sub-assemblies; only parts are added to the result

                if ( subitem.isPart() ) {
                    Component cs = getComponent(subitem.getID());
                    result.add(cs);
                }

                result.addAll(collectDescendants(subitem));
            }
        }

        return result;
    }


    private ComponentMove getComponent(String id) {
        String compID = getComponentIdFrom(id);
        return (ComponentMove) getConfiguration().getComponent(compID);
    }


    /** @returns true if an assembly given by 'id' has no inner components       
     */
    protected boolean assemblyIsEmpty( String assemblyid ) {
        return cadInput.isEmptyAssembly(assemblyid);
    }
}
