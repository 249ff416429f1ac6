package com.milaren.exporter.dte;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Manager;
import com.milaren.core.api.StateControl;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.Table;
import com.milaren.core.state.StateVector;
import com.milaren.exporter.dte.DataTransformerData.ConditionGroupData;
import com.milaren.exporter.dte.DataTransformerData.ConditionalData;
import com.milaren.exporter.dte.DataTransformerData.DictionaryData;
import com.milaren.exporter.dte.DataTransformerData.ItemData;
import com.milaren.exporter.dte.DataTransformerData.OutputData;
import com.milaren.exporter.dte.DataTransformerData.PatternData;
import com.milaren.exporter.dte.DataTransformerData.PatternsData;
import com.milaren.exporter.dte.DataTransformerData.PropertyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * NOTE if some property or object exports an empty value, it's ok and we do not
 * consider this an error.
 */
/**
 * This class transforms the MilaRen configuration in a list of {@link ItemRecord}
 * objects and returns these as a {@link List}. Please refer to the DTE
 * documentation for details.
 */
public final class DataTransformer {

    /** The slf4j Logger */
    private static final Logger logger = LoggerFactory.getLogger(DataTransformer.class);

    /** The Manager handle */
    private final Manager manager;

    /** The data defined in the dtefile. */
    private final DataTransformerData data;

    /** The list of global conditionals for the dtefile */
    private final List<ConditionalData> conditionals;

    /** The global dictionaries */
    private final DictionaryData globalDictionaries;

    /** The global patterns */
    private final PatternsData globalPatterns;

    /** The pattern handler utility object */
    private final PatternHandler patternHandler;

    /** The conditionals applicable to each component type id */
    private final Map<String, List<ConditionalData>> conditionalCache;

    /** The record list itself */
    private List<ItemRecord> itemRecords = Collections.emptyList();

    /**
     * Initializes a new instance of the {@link DataTransformer} class.
     * 
     * @param manager
     *            the Manager handle
     * @param api
     *            the ConfigAPI handle
     * @param data
     *            the DataTransformerData object
     */
    public DataTransformer(Manager manager, ConfigAPI api, DataTransformerData data) {
        this.manager = manager;
        conditionals = data.getConditionals();
        globalDictionaries = data.getDictionaries();
        globalPatterns = data.getPatterns();
        this.data = data;

        patternHandler = new PatternHandler(api, this);
        // Built once per transformer from the manager's component types at construction; types
        // added to the manager later are not in the cache and fall back to testing every global
        // conditional.
        conditionalCache = initTOAConditionalCache();
    }

    /**
     * Creates a list of records for all the specified components. To see
     * the records of a single component, use {@link #getRecords(String)}.
     * 
     * @param compIds the ids of the components to render
     * @return a {@link List} containing {@link ItemRecord}s of every
     *      exported item.
     */
    public List<ItemRecord> getRecords(Collection<String> compIds) {
        // The record list is replaced, not appended to, so each call returns only the records of
        // this call; a list returned by an earlier call is left untouched by later calls.
        prepareData(compIds);
        return itemRecords;
    }

    /**
     * Returns a list of {@link ItemRecord}s that was filled with the records
     * for the specified component.
     * 
     * @param componentID
     *            component id
     * @return a {@link List} containing all the records.
     */
    public List<ItemRecord> getRecords(String componentID) {
        // Public method to get the items for a specific StateHolder.
        prepareData(Arrays.asList(componentID));
        // Shares the list with any caller of the other overload until the next call replaces it.
        return itemRecords;
    }

    /** Get the Manager */
    private Manager getManager() {
        return manager;
    }


    /**
     * Create a new ItemRecord and add it to the total records. This uniquely
     * identifies an occurrence of the specified component for the itemdata
     * object.
     * 
     * @param itemRecords the list of item records
     * @param comp the component to render
     * @param itemData the ItemData object
     * @return the resulting {@link ItemRecord}
     * @deprecated Use createRecordList instead.
     */
    @Deprecated
    private ItemRecord createRecord(List<ItemRecord> itemRecords,
            BaseComponent comp, ItemData itemData) {
        ItemRecord itemRecord;

        // First determine item number itself
        PatternData pattern = getPattern(itemData);
        // Unlike createRecordList, a null pattern is passed straight to the pattern handler here
        // without being checked first.
        String number = patternHandler.parsePattern(comp, pattern);

        if (number == null) {
            logger.error("Something went wrong..... Could not create the itemNumber from the given pattern");
            return null;
        }

        // create new ItemRecord object.
        itemRecord = new ItemRecord(comp, number);
        // The record is added to the shared list before its properties are filled, so it stays in
        // the list even if some property values turn out null.
        itemRecords.add(itemRecord);

        // construct property-key_value mapping for current actor/object.

        // first the regular properties
        for (PropertyData propertyData : itemData.getProperties()) {
            String key = propertyData.getKey();
            String value = getPropertyValue(comp, propertyData, itemRecord, "main");

            // Write it to the ItemRecord
            itemRecord.addProperty(key, value);
        }

        // now for each group other then "main", add the group's properties
        for (Entry<String, Map<String, PropertyData>> entry : itemData.getPropertyGroups().entrySet()) {
            String key = entry.getKey();

            for (PropertyData propertyData : entry.getValue().values()) {
                HashMap<String, String> propMap = new HashMap<String, String>();
                // A fresh map is created for every property, so addPropertyGroup is called once
                // per property of the group rather than once per group.
                propMap.put(propertyData.getKey(), getPropertyValue(comp, propertyData, itemRecord, key));
                itemRecord.addPropertyGroup(key, propMap);
            }
        }
        return itemRecord;
    }

    /**
     * Create a list of new ItemRecords and add it to the total records. 
     * This uniquely identifies an occurrence of the specified component  
     * for the itemdata object.
     * 
     * @param itemRecords the list of item records
     * @param comp the component to render
     * @param itemData the ItemData object
     * @return the created {@link ItemRecord}s
     */
    private List<ItemRecord> createRecordList(List<ItemRecord> itemRecords,
            BaseComponent comp, ItemData itemData) {
        List<ItemRecord> createdItemRecords;

        // First determine item number itself
        PatternData pattern = getPattern(itemData);
        // Returning null adds nothing to itemRecords; the caller ignores the result, so a missing
        // pattern silently yields no records for this item.
        if (pattern == null) {
            // getPattern already logged the reason
            return null;
        }

        List<String> itemnumbers;
        if (pattern.hasLists()) {
            // A list pattern can expand to several item numbers, one record each; an empty list
            // yields no records at all.
            itemnumbers = patternHandler.parseListPattern(comp, pattern);
            if (itemnumbers == null) {
                logger.error("Something went wrong..... Could not create the itemNumber from the given pattern");
                return null;
            }
        } else {
            String number = patternHandler.parsePattern(comp, pattern);
            if (number == null) {
                logger.error("Something went wrong..... Could not create the itemNumber from the given pattern");
                return null;
            }
            // A plain pattern is wrapped so both cases share the loop below, giving exactly one
            // record.
            itemnumbers = Arrays.asList(number);
        }
        createdItemRecords = new ArrayList<ItemRecord>();
        // All records are added to the shared list before any property is evaluated, so property
        // patterns already see every number produced here.
        for (String number : itemnumbers) {
            // create new ItemRecord object.
            ItemRecord itemRecord = new ItemRecord(comp, number);
            createdItemRecords.add(itemRecord);
            itemRecords.add(itemRecord);
        }

        for (ItemRecord itemRecord : createdItemRecords) {
            // construct property-key_value mapping for current actor/object.

            // first the regular properties
            for (PropertyData propertyData : itemData.getProperties()) {
                String key = propertyData.getKey();
                String value = getPropertyValue(comp, propertyData, itemRecord, "main");

                // Write it to the ItemRecord
                itemRecord.addProperty(key, value);
            }

            // now for each group other then "main", add the group's properties
            for (Entry<String, Map<String, PropertyData>> entry : itemData.getPropertyGroups().entrySet()) {
                String key = entry.getKey();

                // One map per group collects all of that group's properties, so each group is
                // added to a record exactly once.
                HashMap<String, String> propMap = new HashMap<String, String>();
                for (PropertyData propertyData : entry.getValue().values()) {
                    // Each record gets its own property evaluation; values that depend on the
                    // record can differ between the records of one list pattern.
                    propMap.put(propertyData.getKey(), getPropertyValue(comp, propertyData, itemRecord, key));
                }
                itemRecord.addPropertyGroup(key, propMap);
            }
        }
        return createdItemRecords;
    }

    /** Returns the {@link DictionaryData} object. */
    protected DictionaryData getGlobalDictionaries() {
        return globalDictionaries;
    }

    /**
     * Returns the registered {@link PatternData} object with the specified id.
     * 
     * @param id id to look for
     * @return the {@link PatternData} object.
     */
    private PatternData getGlobalPattern(String id) {
        // method for getting a reference to a pattern

        if (globalPatterns == null) {
            logger.error("a reference to a global pattern ({}) has been specified but there are no global patterns defined", id);
            return null;
        }

        // May still return null when the id is unknown; getPattern logs that case.
        return globalPatterns.getPattern(id);
    }
 
    /**
     * Returns the {@link PatternData} object for the specified ItemData
     * object. The item data object may indicate to use a global pattern
     * through the {@link ItemData#getPatternID()} method. 
     * 
     * @param itemData
     *            the item data
     * @return the related pattern data
     */
    private PatternData getPattern(ItemData itemData) {
        // Get a pattern for a particular item.
        // It could be it has a pattern itself, or a reference.

        PatternData pattern = itemData.getPattern();
        if (pattern != null)
            return pattern; // no reference

        // It is a reference, so do the local to global search
        String patternID = itemData.getPatternID();
        if (patternID != null) {
            PatternData globalPattern = getGlobalPattern(patternID);

            if (globalPattern == null) {
                logger.error("A globalpattern '{}' has been specified, but is not found", patternID);
            } else {

                // no local variables on this item data, so the global
                // pattern can be used as it is
                if (itemData.getVariableSet().getVariableCount() == 0)
                    return globalPattern;

                // Copy the global pattern with the item's own variables
                // and keep the copy on the item data.
                PatternData newCopy = globalPattern.copy();
                // The copy receives the item's variable set so the shared global pattern is never
                // modified.
                newCopy.setVariableSet(itemData.getVariableSet());
                // Storing the copy on the item makes the next call return it through the first
                // branch, so the copy is made at most once per item.
                itemData.setPattern(newCopy);
                return newCopy;
            }
        } else {
            logger.error("No pattern specified");
        }
        return null;

    }

    /**
     * Returns the {@link PropertyData} value as {@link String}. Takes into
     * account whether the value should be taken from a control or custom
     * field, be pattern based or be a static string.
     * 
     * @param comp the component it refers to
     * @param propertyData the PropertyData object
     * @param itemRecord the ItemRecord
     * @param groupname the property group name
     * @return the property value
     */
    private String getPropertyValue(BaseComponent comp,
            PropertyData propertyData, ItemRecord itemRecord, String groupname) {
        String value = null;

        /*
         * Get the value from the document control with as ID the
         * property 'var'.
         */
        if (propertyData.getVar() != null) {
            // A null result from the var lookup does not end resolution; it falls through to
            // pattern or static value.
            String varValue = getPropertyValueFromVarid(comp, propertyData);

            if (varValue != null) {
                return varValue;
            }
        }

        // If a pattern was specified on 'this' one, use that.
        if ((propertyData.getPattern() != null)
                || (propertyData.getPatternID() != null)) {
            // A pattern, when present, always takes precedence over the static value.
            return getPropertyValueFromPattern(comp, propertyData, itemRecord, groupname);
        } else {
            // if we get here, a simple, static string value for the
            // property is requested

            value = propertyData.getValue();
            // A null static value is logged and returned as null; it is not replaced by an empty
            // string.
            if (value == null) {
                logger.error("both value and var of this property ({}) are null", propertyData.getKey());
                return null;
            }

            return value;
        }
    }

    /**
     * Returns the value for the specified property with it's 'var' attribute
     * set. It returns the value of the custom field or of the control with
     * the ID specified in the 'var' attribute. If 'valueFrom' is set to 'ID',
     * the ID of the hierarchical value will be returned.
     * 
     * @param comp the component it refers to
     * @param propertyData the PropertyData object
     * @return the property value
     */
    private String getPropertyValueFromVarid(BaseComponent comp, PropertyData propertyData) {
        String varid = propertyData.getVar();
        // getValueFrom must not be null here; any value other than "id" in any case selects the
        // name.
        boolean fromid = propertyData.getValueFrom().equalsIgnoreCase("id");

        String value = null;

        if (varid == null) {
            logger.error("getPropertyValueFromVariable called without a 'varid'");
            return null;
        }

        // Ids with this prefix read a configuration-wide custom field rather than a control of the
        // component.
        if (varid.startsWith("customdata:")) {
            // get the name of the reference
            String cf = varid.substring("customdata:".length());

            value = getManager().getConfigAPI().getCustomField(cf);
            if (value == null) {
                logger.error("Customfield '{}' not found. The property '{}' is incomplete. ",
                        cf, propertyData.getID());
                return null;
            }
        } else {

            // Look up the control on the component's state vector
            // and take its value.
            StateVector sv = comp.getStateVector();
            // Checked first so that a missing control is logged and yields null rather than being
            // fetched.
            if (!sv.isAvailable(varid)) {
                logger.error("could not find the control {} on {}",
                        varid, comp);
                return null;
            }
            StateControl ctrl = sv.getControl(varid);

            // OK, now we have the parameter's value. Get from the
            // hierarchicalvalue the "value" and "id" data

            if (fromid) // valueFrom="ID"
                value = ctrl.getValue().getID();
            else
                // valueFrom="VALUE"
                value = ctrl.getValue().getName();
        }

        // See if we need to map the value through a dictionary
        Table table = propertyData.getLocalDictionary();
        // A local dictionary overrides the global one; at most one mapping is ever applied.
        if (table != null) {
            value = table.lookup(value);
        } else {
            // It searches for a global dictionary.
            if (propertyData.getGlobalDictionary() != null) {
                value = patternHandler.mapString(value, propertyData.getGlobalDictionary());
            }
        }

        return value;
    }
    
    /**
     * Returns the value from propertyData according to the specified pattern.
     * 
     * @param comp the component it refers to
     * @param propertyData the PropertyData object
     * @param itemRecord the ItemRecord
     * @param groupname the property group name
     * @return the property value
     */
    private String getPropertyValueFromPattern(BaseComponent comp, PropertyData propertyData, ItemRecord itemRecord, String groupname) {
        // method for parsing a property which uses a pattern
        PatternData pattern = propertyData.getPattern();

        if (pattern == null) {
            if (propertyData.getPatternID() != null) {
                // No local pattern, so use the referenced global pattern.
                pattern = getGlobalPattern(propertyData.getPatternID());
            }
        }

        if (pattern == null) {
            logger.error("Property '{}' cannot be resolved", propertyData.getID());
            // When no pattern resolves, the static value is used as fallback, which may be null.
            return propertyData.getValue();
        }
        // At this point, the PatternData object is the pattern for
        // this item.

        if (pattern.hasLists()) {
            // we do not support lists in property patterns. This will mess
            // up the structure incredibly and will result in undesired
            // data
            logger.error("Patterns on properties do not support expression variables with type='legalvalues'; use type='value'. Found on property '{}', with pattern '{}'",
                    propertyData.getID(), pattern.getPattern());
        }

        return patternHandler.parsePropertyPattern(comp, pattern, itemRecord, groupname);
    }

    /**
     * initialize the conditionalcache
     */
    private Map<String, List<ConditionalData>> initTOAConditionalCache() {
        Map<String, List<ConditionalData>> table = new HashMap<String, List<ConditionalData>>();

        for (ComponentType componentType : getManager().getAllComponents()) {

            String typeID = componentType.getID();
            // Component type ids are expected to be unique; a repeated id reuses the list and its
            // conditionals are added again.
            List<ConditionalData> conditionalsForType = table.get(typeID);

            if (null == conditionalsForType) {
                conditionalsForType = new ArrayList<ConditionalData>();
                // Every known type gets an entry, even an empty one, so a known type with no
                // matching conditionals produces no records instead of falling back to the full
                // list.
                table.put(typeID, conditionalsForType);
            }

            for (ConditionalData cond : conditionals) {

                String condTOA = cond.getTOA();

                // Only top-level conditionals are filtered here; a conditional whose TOA is null
                // is passed to isTypeOfActor as is.
                if (componentType.isTypeOfActor(condTOA)) {
                    conditionalsForType.add(cond);
                }
            }
        }
        return table;
    }


    /**
     * Initialize the process. Fills the record list for the specified
     * components.
     * @param componentIDs the id of the components to process
     */
    private void prepareData(Collection<String> componentIDs) {

        // A new list per call keeps results of earlier calls separate.
        itemRecords = new ArrayList<ItemRecord>();

        for (String each : componentIDs) {
            // Components are processed in the order the collection iterates, which sets the order
            // of the records.
            traverseAllComponentConditionals(each);
        }
    }

    /**
     * Checks if the specified conditional is applicable for the current
     * actor.
     * 
     * @param conditionalData
     *            The ConditionalData object.
     * @param curToa
     *            The ID of the current TypeOfActor
     * @param comp the component to be tested against the conditional
     * @return true if the component is of the conditional's TypeOfActor.
     */
    private boolean checkConditionalAsFilter(ConditionalData conditionalData,
            String curToa, BaseComponent comp) {
        // A conditional without its own TOA inherits the current one.

        String toa = conditionalData.getTOA();

        // Nested conditionals without a TOA inherit the TOA of the conditional they sit in.
        if (toa == null)
            toa = curToa; // default to current one

        // is the container referred to by this exporter object
        if (!comp.isTypeOfActor(toa)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the conditionalgroup.
     * @param conditionGroupData the conditionGroupData
     * @param curToa the current toa
     * @param comp the component to test against
     * @return {@code true} if the conditional is satisfied.
     */
    private boolean testConditional(ConditionGroupData conditionGroupData,
            String curToa, BaseComponent comp) {
        if (conditionGroupData != null) {
            // A missing condition group counts as satisfied, so a conditional with no conditions
            // always selects its main output.
            if (!ConditionTester.testConditionGroup(comp, conditionGroupData)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Traverses the conditionals for the specified actor.
     * 
     * @param compid
     *            the id of the currently selected component
     */
    private void traverseAllComponentConditionals(String compid) {
        BaseComponent comp = getManager().getConfiguration().getStateHolder(compid);

        if (comp == null) {
            logger.error("Component not found: {}", compid);
            return;
        }
        List<ConditionalData> cache = conditionalCache.get(comp.getTypeID());
        // Only types unknown when the cache was built come here; their global conditionals are
        // tested against the component one by one.
        if (null == cache) {
            traverseAllConditionals(comp);
        } else {
            for (ConditionalData each : cache) {
                // Cached conditionals are passed with their own TOA, keeping the order in which
                // they were defined.
                traverseConditional(each, each.getTOA(), comp);
            }
        }
    }

    /**
     * Loop all top level conditionals. Conditionals are tested in the order
     * in which they are defined in the conditionals collection.
     * 
     * @param comp the component to be used in the test
     */
    private void traverseAllConditionals(BaseComponent comp) {
        for (ConditionalData each : conditionals) {
            traverseConditional(each, each.getTOA(), comp);
        }
    }


    /**
     * Traverses the conditional structure and checks for conditionals that are
     * satisfied.
     * 
     * @param conditionalData
     *            the current ConditionalData
     * @param curToa
     *            the current TOA
     * @param comp the component to be used in the test
     */
    private void traverseConditional(ConditionalData conditionalData, String curToa, BaseComponent comp) {
        if (curToa == null) {
            // A root with no TOA cannot be matched against any component and is skipped with all
            // its children.
            logger.error("the toa for a root conditional may not be null");
            return;
        }

        // A conditional with neither output has nothing to produce, so its children are never
        // reached.
        if (conditionalData.getOutput() == null && conditionalData.getOutputElse() == null) {
            logger.error("No output defined for {}", conditionalData.getID());
            return;
        }

        boolean filter = checkConditionalAsFilter(conditionalData, curToa, comp);
        if (!filter) {
            // A failed type filter skips both outputs and all nested conditionals.
            return;
        }

        boolean testSatisfied = testConditional(conditionalData.getConditionGroup(), curToa, comp);
        OutputData outputData = null;

        // If yes, the output elements are generated.
        if (testSatisfied) {
            // method for processing a conditionalData that contains an outputData
            outputData = conditionalData.getOutput();
        } else {
            outputData = conditionalData.getOutputElse();
        }

        if (outputData == null) {
            // An unsatisfied test with no else output ends this branch quietly.
            return;
        }

        // Records for this level are created before nested conditionals run, so parent records
        // come before child records in the list.
        createOutput(outputData, comp);

        String toa = conditionalData.getTOA();
        if (toa == null)
            toa = curToa; // default to current one

        for (ConditionalData each : outputData.getConditionals()) {
            // Children are evaluated against the same component and inherit the resolved TOA of
            // this conditional.
            traverseConditional(each, toa, comp);
        }
    }

    /**
     * Creates the records for a conditionalData object that is
     * satisfied.
     * 
     * @param outputData
     *            The outputData element for the output items.
     * @param comp the component to be exported
     */
    private void createOutput(OutputData outputData, BaseComponent comp) {
        for (ItemData itemData : outputData.getItems()) {
            // process a single itemData object
            itemData.resolve(data);

            createRecordList(itemRecords, comp, itemData);
        }
    }
}
