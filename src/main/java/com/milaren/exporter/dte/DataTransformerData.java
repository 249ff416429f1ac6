/*
 * Holds an item exporter's parsed configuration: a root that extends ProtoDataset with
 * DataSetType.ITEMEXPORTER, plus static nested node classes created through the static factory
 * methods. Builders attach children with add and set methods, and most of those calls also point
 * the child's holder back at its parent. Any node can then walk up to the root, whose getHolder
 * returns null, as resolveHolderPath does. Item templates are registered on the root and later
 * merged into the items that refer to them by ItemData.resolve. Every collection field starts as a
 * shared immutable empty collection and is passed through CollectionInitializer.newIfEmpty before
 * its first add.
 */
package com.milaren.exporter.dte;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.Table;
import com.milaren.exporter.ProtoReaderExporter;
import com.milaren.exporter.dte.table.SourceMapData;
import com.milaren.util.CollectionInitializer;
import com.milaren.util.debug.DebugController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataTransformerData extends ProtoDataset implements DataTransformerDataHolder
{
	private static final Logger logger = LoggerFactory.getLogger(DataTransformerData.class.getName());

	/**
	 * Builds a '|'-separated path of ids from the topmost holder down to child. For a
	 * ConditionGroupData with id g, held by a ConditionalData with id c, which the root with id r
	 * holds, the result is r|c|g.
	 */
	static protected String resolveHolderPath(DataTransformerDataHolder child)
	{
		StringBuilder str = new StringBuilder();
		resolveHolderPathHelper(child, str);
		return str.toString();
	}

	private static void resolveHolderPathHelper(DataTransformerDataHolder child, StringBuilder str)
	{
		// Recursing before appending puts ancestors first; the walk stops at a node whose holder
		// is null, such as this root.
		DataTransformerDataHolder holder = child.getHolder();
		if (holder != null)
			resolveHolderPathHelper(holder, str);
		// The separator is added only once something has been written, so the path has no leading
		// '|'.
		if (str.length() > 0)
			str.append("|");
		str.append(child.getID());
	}

	protected static final String CUSTOM_DATA = "customdata:";
	protected static final String MEASUREMENT = "measurement:";

	/**
	 * Starts as the immutable empty list and is replaced on the first addConditional, so
	 * getConditionals returns either that empty list or the live list.
	 */
	private List<ConditionalData> conditionals = Collections.emptyList();
	private DictionaryData dictionaryData = null;
	private PatternsData patternsData = null;
	/**
	 * Keyed by item id; registering a second template with the same id replaces the first.
	 * ItemData.resolve looks templates up here by name.
	 */
	private Map<String, ItemData> itemtemplates = Collections.emptyMap();

	public DataTransformerData(ProtoReaderExporter parser)
	{
		super(parser, DataSetType.ITEMEXPORTER);
	}

	public void addConditional(ConditionalData cnd)
	{
		// Collections.emptyList rejects add, so the field is passed through newIfEmpty before the
		// first add.
		conditionals = CollectionInitializer.newIfEmpty(conditionals);
		conditionals.add(cnd);
		// Linking the holder makes this root the top of the conditional's holder path.
		cnd.setHolder(this);
	}

	public List<ConditionalData> getConditionals()
	{
		return conditionals;
	}

	public void addItemTemplate(ItemData itemData)
	{
		itemtemplates = CollectionInitializer.newIfEmpty(itemtemplates);
		itemtemplates.put(itemData.getID(), itemData);
		itemData.setHolder(this);
	}

	public ItemData getItemTemplate(String id)
	{
		// Returns null for an unknown id; ItemData.resolve logs that case.
		return itemtemplates.get(id);
	}

	// Not using parent for anything
	public void setHolder(DataTransformerDataHolder holder)
	{
	}

	/**
	 * Returning null marks this object as the root for every upward walk, such as
	 * resolveHolderPath; setHolder above ignores its argument, so this stays the case.
	 */
	public DataTransformerDataHolder getHolder()
	{
		return null;
	}

	public void setDictionaries(DictionaryData dic)
	{
		// A null argument is logged and ignored, leaving any earlier dictionary in place.
		// DictionaryData is not a DataTransformerDataHolder, so no back link is set, unlike in
		// setPatterns.
		if (dic == null)
		{
			logger.error("dictionaryData is null");
			return;
		}
		dictionaryData = dic;
	}

	public DictionaryData getDictionaries()
	{
		return dictionaryData;
	}

	public void setPatterns(PatternsData pat)
	{
		if (pat == null)
		{
			logger.error("patternData is null");
			return;
		}
		patternsData = pat;
		pat.setHolder(this);
	}

	public PatternsData getPatterns()
	{
		return patternsData;
	}

	/************************************************
	 * STATIC METHODS
	 **************************************************/
	public static DataTransformerData.ConditionalData createConditionalData(String id, String toa)
	{
		// Apart from VariableSetData, the nested classes cannot be constructed from other
		// packages, so these factories are how such code creates them. Each returns a fresh node
		// whose holder is still null.
		return new DataTransformerData.ConditionalData(id, toa);
	}

	public static DataTransformerData.ConditionGroupData createConditionGroupData(String id)
	{
		return new DataTransformerData.ConditionGroupData(id);
	}

	public static DataTransformerData.ConditionVarData createConditionVarData(String id)
	{
		return new DataTransformerData.ConditionVarData(id);
	}

	public static DataTransformerData.ConditionComponentData createConditionComponentData()
	{
		return new DataTransformerData.ConditionComponentData();
	}

	public static DataTransformerData.OutputData createOutputData(String id)
	{
		return new DataTransformerData.OutputData(id);
	}

	/**
	 * Creates an ItemData, which can be used either as an entry added to an OutputData or as a
	 * template passed to addItemTemplate.
	 */
	public static DataTransformerData.ItemData createItemEntryData(String id)
	{
		return new DataTransformerData.ItemData(id);
	}

	public static DataTransformerData.PropertyData createPropertyData(String id)
	{
		return new DataTransformerData.PropertyData(id);
	}

	public static DataTransformerData.VariableData createVariableData(String id)
	{
		return new DataTransformerData.VariableData(id);
	}

	public static DataTransformerData.DictionaryData createDictionaryData(String id)
	{
		return new DataTransformerData.DictionaryData(id);
	}

	public static PatternsData createPatternsData(String id)
	{
		return new DataTransformerData.PatternsData(id);
	}

	public static PatternData createPatternData(String id)
	{
		return new DataTransformerData.PatternData(id);
	}

	/************************************************
	 * STATIC CLASSES
	 **************************************************/

	public static class ConditionalData implements DataTransformerDataHolder
	{
		/**
		 * Pairs a ConditionGroupData with two OutputData branches, output and outputelse; each
		 * setter points the attached child's holder at this conditional. toa is fixed at
		 * construction.
		 */
		private final String id;

		private DataTransformerDataHolder holder = null;
		private final String toa;
		private ConditionGroupData conditions = null;
		private OutputData output = null;
		private OutputData outputelse = null;

		private ConditionalData(String id, String toa)
		{
			this.id = id;
			this.toa = toa;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public String getTOA()
		{
			return toa;
		}

		public ConditionGroupData getConditionGroup()
		{
			return conditions;
		}

		public void setConditionGroup(ConditionGroupData data)
		{
			conditions = data;
			// data must be non-null, since its holder is set without a check; setOutputElse has
			// the same rule.
			data.setHolder(this);
		}

		public OutputData getOutput()
		{
			return output;
		}

		public OutputData getOutputElse()
		{
			return outputelse;
		}

		public void setOutput(OutputData data)
		{
			// Unlike setConditionGroup and setOutputElse, null is logged and ignored here, keeping
			// the current output.
			if (data == null)
			{
				logger.error("data is null");
				return;
			}
			output = data;
			data.setHolder(this);
		}

		public void setOutputElse(OutputData data)
		{
			outputelse = data;
			data.setHolder(this);
		}
	}

	public static class ConditionGroupData implements DataTransformerDataHolder
	{
		/**
		 * A node of a condition tree: it can nest further groups next to its variable and
		 * component conditions, and it carries an operator code and an invert flag for whatever
		 * evaluates it.
		 */
		private String id = null;
		private DataTransformerDataHolder holder = null;
		private List<ConditionVarData> conditionVars = Collections.emptyList();
		private List<ConditionGroupData> conditionGroups = Collections.emptyList();
		private List<ConditionComponentData> conditionComponents = Collections.emptyList();
		/**
		 * Holds a ConditionTester operator code; it starts at OP_AND and only the setters below
		 * change it.
		 */
		private int operatorType = ConditionTester.OP_AND; // default operator: and
		private boolean invert = false;

		private ConditionGroupData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setID(String i)
		{
			id = i;
		}

		/**
		 * An unknown operator name, where operatorType returns a negative value, is silently
		 * ignored and the current operator stays; null keeps the default OP_AND.
		 */
		public void setOperatorType(String type)
		{
			if (type == null)
			{
				logger.trace(DebugController.MARK, "No operator specified. Using default (and)");
				return;
			}
			int op = ConditionTester.operatorType(type);
			if (op < 0)
			{
				return;
			}
			operatorType = op;
		}

		public void setOperatorType(int type)
		{
			// The int overload of ConditionTester.operatorType returns null for a code it does not
			// map; that case is logged and the current operator stays.
			if (ConditionTester.operatorType(type) == null)
			{
				logger.error("setOperatorType");
				return;
			}
			operatorType = type;
		}

		public int getOperatorType()
		{
			return operatorType;
		}

		public Iterable<ConditionGroupData> getConditionGroups()
		{
			// Each of these getters returns the live list, or the shared empty list before the
			// first add.
			return conditionGroups;
		}

		public Iterable<ConditionVarData> getConditionVars()
		{
			return conditionVars;
		}

		public Iterable<ConditionComponentData> getConditionComponents()
		{
			return conditionComponents;
		}

		public void addConditionGroup(ConditionGroupData data)
		{
			conditionGroups = CollectionInitializer.newIfEmpty(conditionGroups);
			conditionGroups.add(data);
			data.setHolder(this);
		}

		public void addConditionVar(ConditionVarData data)
		{
			conditionVars = CollectionInitializer.newIfEmpty(conditionVars);
			conditionVars.add(data);
			data.setHolder(this);
		}

		public void addConditionComponent(ConditionComponentData data)
		{
			conditionComponents = CollectionInitializer.newIfEmpty(conditionComponents);
			conditionComponents.add(data);
			data.setHolder(this);
		}

		public void setInvert(boolean invert)
		{
			this.invert = invert;
		}

		public boolean isInverted()
		{
			return invert;
		}

	}

	public static class ConditionVarData implements DataTransformerDataHolder
	{
		/**
		 * A condition on a variable: variable names what is tested and conditionType how it is
		 * compared. The compare values exist either as the raw compareValueString or as
		 * StateValues that a caller stores with cacheCompareValues.
		 */
		private String id = null;
		private DataTransformerDataHolder holder = null;
		private String variable = null;
		private ConditionTester.ConditionType conditionType = ConditionTester.ConditionType.EQUAL;
		/**
		 * Null until cacheCompareValues is called; nothing here fills it from compareValueString,
		 * so the two can differ.
		 */
		private Iterable<StateValue> compareValues = null;
		private String compareValueString = null;
		private String type = "control";

		private ConditionVarData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public String getVariable()
		{
			return variable;
		}

		public void setVariable(String var)
		{
			// A null variable is logged and ignored, keeping the previous one.
			if (var == null)
			{
				logger.error("Parameter var is null");
				return;
			}
			variable = var;
		}

		public ConditionTester.ConditionType getConditionType()
		{
			return conditionType;
		}

		public void setConditionType(String type)
		{
			if (type == null)
			{
				logger.trace(DebugController.MARK, "No condition type specified. Using default ({})", ConditionTester.ConditionType.EQUAL);
				return;
			}
			ConditionTester.ConditionType cnd = ConditionTester.ConditionType.parse(type);
			// A null name keeps the current type, which starts at EQUAL; a name that parse maps to
			// UNKNOWN is dropped silently, so a typo also keeps the previous type. The
			// ConditionType overload below accepts any value without such checks.
			if (cnd == ConditionTester.ConditionType.UNKNOWN)
			{
				return;
			}
			conditionType = cnd;
		}

		public void setConditionType(ConditionTester.ConditionType type)
		{
			conditionType = type;
		}

		public Iterable<StateValue> getCompareValuesFromCache()
		{
			return compareValues;
		}

		public void cacheCompareValues(Iterable<StateValue> cmp)
		{
			compareValues = cmp;
		}

		public String getCompareValueString()
		{
			return compareValueString;
		}

		public void setCompareValueString(String cmp)
		{
			// Null is logged but still stored, unlike in setVariable, so this can clear an earlier
			// value.
			if (cmp == null)
			{
				logger.error("cmp is null");
			}
			compareValueString = cmp;
		}

		@Deprecated
		public String getType_disabled()
		{
			return type;
		}

	}

	public static class ConditionComponentData implements DataTransformerDataHolder
	{
		/**
		 * Every component condition shares this constant id, so two sibling components get
		 * identical holder paths.
		 */
		private static final String ID = "<ComponentCondition>";
		private DataTransformerDataHolder holder = null;
		private ConditionTester.ConditionType conditionType = ConditionTester.ConditionType.EQUAL;
		private String compareValue = null;
		private String attribute = null;

		private ConditionComponentData()
		{
		}

		public String getID()
		{
			return ID;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public String getAttribute()
		{
			return attribute;
		}

		public void setAttribute(String att)
		{
			// Null is accepted and stored as is.
			attribute = att;
		}

		public ConditionTester.ConditionType getConditionType()
		{
			return conditionType;
		}

		public void setConditionType(String type)
		{
			if (type == null)
			{
				logger.trace(DebugController.MARK, "No condition type specified. Using default ({})", ConditionTester.ConditionType.EQUAL);
				return;
			}
			// Same rule as ConditionVarData: null keeps the current type and an UNKNOWN parse
			// result is ignored.
			ConditionTester.ConditionType cnd = ConditionTester.ConditionType.parse(type);
			if (cnd == ConditionTester.ConditionType.UNKNOWN)
			{
				return;
			}
			conditionType = cnd;
		}

		public String getCompareValue()
		{
			return compareValue;
		}

		public void setCompareValue(String cmp)
		{
			// Null is logged yet still stored.
			if (cmp == null)
			{
				logger.error("cmp is null");
			}
			compareValue = cmp;
		}
	}

	public static class OutputData implements DataTransformerDataHolder
	{
		/**
		 * Holds the contents of an output branch: nested conditionals and items, each kept in add
		 * order, with this output made their holder.
		 */
		private String id = null;
		private DataTransformerDataHolder holder = null;
		private List<ConditionalData> conditionals = Collections.emptyList();
		private List<ItemData> items = Collections.emptyList();

		private OutputData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public void addConditional(ConditionalData cnd)
		{
			conditionals = CollectionInitializer.newIfEmpty(conditionals);
			conditionals.add(cnd);
			cnd.setHolder(this);
		}

		public List<ConditionalData> getConditionals()
		{
			return conditionals;
		}

		public void addItem(ItemData itm)
		{
			items = CollectionInitializer.newIfEmpty(items);
			items.add(itm);
			itm.setHolder(this);
		}

		public Iterable<ItemData> getItems()
		{
			return items;
		}
	}

	public static class ItemData implements DataTransformerDataHolder
	{
		/**
		 * An item entry or template: properties keyed by id, named groups of properties, an
		 * optional pattern given as an object or an id, a variable set, and an optional template
		 * name that resolve merges in.
		 */
		private String id = null;
		private DataTransformerDataHolder holder = null;
		/**
		 * Maps group id to that group's properties keyed by property id; addPropertyToGroup
		 * creates each inner map on first use.
		 */
		private Map<String, Map<String, PropertyData>> propertyGroups = Collections.emptyMap();
		private Map<String, PropertyData> properties = Collections.emptyMap();
		private PatternData pattern = null;
		private String patternID = null;
		private VariableSetData variableSetData = null;
		private String template;
		/**
		 * True while a template name is pending; resolve clears it after merging, or after failing
		 * to find the template.
		 */
		private boolean refers = false; // Whether this entry refers to another
										// entry (template reference)

		private ItemData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public void setVariableSet(VariableSetData varSet)
		{

			// Null is logged and ignored, keeping the current set.
			if (varSet == null)
			{
				logger.error("VariableSet is null");
				return;
			}

			variableSetData = varSet;
		}

		public void setPattern(PatternData ptrn)
		{
			pattern = ptrn;
		}

		public void setPatternID(String ptrn)
		{
			patternID = ptrn;
		}

		public void addProperty(PropertyData data)
		{
			properties = CollectionInitializer.newIfEmpty(properties);
			// A second property with the same id replaces the first and is logged; the newcomer's
			// holder still becomes this item.
			PropertyData old = properties.put(data.getID(), data);
			if (old != null)
				logger.error("Duplicate property defined '{}'", data.getID());
			data.setHolder(this);
		}

		public VariableSetData getVariableSet()
		{
			return variableSetData;
		}

		public PatternData getPattern()
		{
			return pattern;
		}

		public String getPatternID()
		{
			return patternID;
		}

		public Iterable<PropertyData> getProperties()
		{
			// Returns the map's values view, not a copy.
			return properties.values();
		}

		public void addPropertyToGroup(String groupId, PropertyData data)
		{
			propertyGroups = CollectionInitializer.newIfEmpty(propertyGroups);
			Map<String, PropertyData> group = propertyGroups.get(groupId);
			if (group == null)
			{
				// The group map is created the first time a group id is seen.
				group = new HashMap<>();
				propertyGroups.put(groupId, group);
			}
			PropertyData old = group.put(data.getID(), data);
			if (old != null)
				logger.error("Duplicate property '{}' defined on group '{}'", data.getID(), groupId);
			data.setHolder(this);
		}

		public Map<String, Map<String, PropertyData>> getPropertyGroups()
		{
			return propertyGroups;
		}
		
		public void setTemplate(String template)
		{
			this.template = template;
			// Only a non-null name sets refers; passing null later leaves refers as it was, and
			// only resolve clears it.
			if (template != null)
			{
				refers = true;
			}
		}

		public String getTemplate()
		{
			return template;
		}

		private void addTemplate(ItemData common)
		{
			// Use the pattern if this item does not have one.
			if (this.pattern == null && this.patternID == null)
			{
				// The pattern object and the pattern id are copied as a pair, so an item that has
				// either one keeps its own and takes neither from the template.
				this.setPattern(common.getPattern());
				this.setPatternID(common.getPatternID());
			}

			// Add missing properties.
			for (PropertyData comproperty : common.getProperties())
			{
				// Local properties win: a template property is added only when its id is missing.
				// The added object is the template's own instance, and addProperty re-points its
				// holder to this item. Example: template {a, b} and item {a} leave the item with
				// its own a plus the template's b.
				if (!this.properties.containsKey(comproperty.getID()))
					addProperty(comproperty);
			}

			// Add missing properties from propertygroups.
			for (Map.Entry<String, Map<String, PropertyData>> entry : common.getPropertyGroups().entrySet())
			{
				String groupId = entry.getKey();
				// propertyGroups may still be the empty map; get on it returns null, which sends
				// the group to the else branch.
				Map<String, PropertyData> locPropGroup = this.propertyGroups.get(groupId);
				Map<String, PropertyData> comPropGroup = entry.getValue();
				if (locPropGroup != null)
				{
					for (PropertyData comprop : comPropGroup.values())
					{
						if (!locPropGroup.containsKey(comprop.getID()))
							this.addPropertyToGroup(groupId, comprop);
					}
				}
				else
				{
					// A group the item lacks is copied whole, one property at a time, and the
					// group is created on the first add.
					for (PropertyData comprop : comPropGroup.values())
						this.addPropertyToGroup(groupId, comprop);
				}
			}

			VariableSetData comvars = common.getVariableSet();
			if (comvars != null)
			{
				VariableSetData myvars = this.getVariableSet();
				if (myvars == null)
				{
					// With no set of its own, the item takes the template's VariableSetData object
					// itself, so from here on both share one set.
					this.setVariableSet(comvars);
				}
				else
				{ // TODO: What if there are no common variables???
					for (VariableData var : comvars.getVariables().values())
					{
						// Otherwise only variables whose id the item's set lacks are added, and
						// addVariable points their holder at the item's set.
						if (!myvars.variables.containsKey(var.getID()))
							myvars.addVariable(var);
					}
				}
			}
		}

		public void resolve(DataTransformerData data)
		{
			// Items with no pending template, including ones already resolved, return at once, so
			// a repeated call does nothing more.
			if (!refers)
				return;
			// Get the template
			ItemData common = data.getItemTemplate(template);
			if (common == null)
			{ // No template found, return
				// A missing template is logged together with the known templates, and the
				// reference is dropped, so the item keeps only its own data.
				logger.error("Template '{}' not found in itemexporter. List={} ", template, data.itemtemplates);
				refers = false;
				return;
			}
			// Resolve common first then add them to us.
			common.resolve(data);
			this.addTemplate(common);
			// Clearing refers after the merge stops later calls from merging again.
			refers = false;
		}
	}

	public static class PropertyData implements DataTransformerDataHolder
	{
		/**
		 * Holds a property's settings as plain fields; only the dictionary setters check their
		 * input. The constructor is package-private, unlike those of most other nodes.
		 */
		private final String id;
		private DataTransformerDataHolder holder = null;
		private String value = null;
		private String var = null;
		private String patternid = null;
		private String valueFrom = null;
		private PatternData pattern = null;
		private String globalDictionary = null;
		private Table localDictionary = null;

		PropertyData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public void setValue(String str)
		{
			value = str;
		}

		public void setVar(String str)
		{
			var = str;
		}

		public void setPatternID(String str)
		{
			patternid = str;
		}

		public void setValueFrom(String valueFrom)
		{
			this.valueFrom = valueFrom;
		}

		public String getKey()
		{
			// Returns the same id as getID.
			return id;
		}

		public String getValue()
		{
			return value;
		}

		public String getVar()
		{
			return var;
		}

		public String getPatternID()
		{
			return patternid;
		}

		public String getValueFrom()
		{
			return valueFrom;
		}

		public void setGlobalDictionary(String str)
		{
			// Null is logged and ignored, in both dictionary setters, keeping the earlier value.
			if (str == null)
			{
				logger.error("dictionary is null");
				return;
			}
			globalDictionary = str;
		}

		public void setLocalDictionary(Table dic)
		{
			if (dic == null)
			{
				logger.error("dictionary is null");
				return;
			}
			localDictionary = dic;
		}

		public String getGlobalDictionary()
		{
			return globalDictionary;
		}

		public Table getLocalDictionary()
		{
			return localDictionary;
		}

		public void setPattern(PatternData patternData)
		{
			// patternData must be non-null, since its holder is set to this property without a
			// check.
			pattern = patternData;
			patternData.setHolder(this);
		}

		public PatternData getPattern()
		{
			return pattern;
		}

	}

	public static class VariableData implements DataTransformerDataHolder
	{
		/**
		 * A variable's settings; its two boolean flags are derived from strings by setSourceType
		 * and setValueFrom.
		 */
		private final String id;
		private DataTransformerDataHolder holder = null;
		private String varid = null;
		private String globalDictionary = null;
		private Table localDictionary = null;
		private boolean isListSource = false;
		private boolean valueFromId;

		private VariableData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public void setVarID(String str)
		{
			// Null is logged and ignored, as in the dictionary setters below.
			if (str == null)
			{
				logger.error("varid is null");
				return;
			}
			varid = str;
		}

		public void setGlobalDictionary(String str)
		{
			if (str == null)
			{
				logger.error("dictionary is null");
				return;
			}
			globalDictionary = str;
		}

		public void setLocalDictionary(Table dic)
		{
			if (dic == null)
			{
				logger.error("dictionary is null");
				return;
			}
			localDictionary = dic;
		}

		public String getVarID()
		{
			return varid;
		}

		public String getGlobalDictionary()
		{
			return globalDictionary;
		}

		public Table getLocalDictionary()
		{
			return localDictionary;
		}

		public void setSourceType(String type)
		{
			// type must not be null, since it is dereferenced. 'var', in any case, only logs a
			// deprecation warning; the flag is true only for 'legalvalues' compared ignoring case,
			// so 'control', 'var' and any other value set it false.
			if (type.equalsIgnoreCase("var"))
				logger.warn(DebugController.DEPRECATED, "Sourcetype='var' is not useful anymore, and will be removed. Use 'control' instead.");
			// Call this before the variable is added to a VariableSetData: addVariable reads the
			// flag only at that moment to set hasList.
			isListSource = type.equalsIgnoreCase("legalvalues");
		}

		public boolean isLegalValues()
		{
			return isListSource;
		}

		public void setValueFrom(String valueFrom)
		{
			// valueFrom must not be null; 'id' in any case sets the flag and any other value
			// clears it. Until this is called the flag is false.
			valueFromId = valueFrom.equalsIgnoreCase("id");
		}

		public boolean valueFromId()
		{
			return valueFromId;
		}
	}

	public static class DictionaryData
	{
		/**
		 * Keeps two separate lookups, Table dictionaries and SourceMapData maps, each keyed by its
		 * own id.
		 */
		private final String id;
		private DataTransformerDataHolder holder = null;
		private Map<String, Table> dictionaries = Collections.emptyMap();
		private Map<String, SourceMapData> maps = Collections.emptyMap();

		private DictionaryData(String id)
		{
			this.id = id;
		}

		public boolean existMapper(String mapid)
		{
			// True when either lookup has the id; the same id may exist in both.
			return dictionaries.containsKey(mapid) || maps.containsKey(mapid);
		}

		public void addDictionary(Table table)
		{
			dictionaries = CollectionInitializer.newIfEmpty(dictionaries);
			// A table whose id is already present replaces the old one without a log.
			dictionaries.put(table.getID(), table);
		}

		protected Table getTable(String tableId)
		{
			// An unknown id returns null without logging, unlike getMap.
			if (!dictionaries.containsKey(tableId))
			{
				return null;
			}
			return dictionaries.get(tableId);
		}

		public void addSourceMap(SourceMapData map)
		{
			maps = CollectionInitializer.newIfEmpty(maps);
			maps.put(map.getID(), map);
		}

		protected SourceMapData getMap(String id)
		{
			// An unknown id is logged as an error and yields null.
			if (!maps.containsKey(id))
			{
				logger.error("No map named {} found", id);
				return null;
			}
			return maps.get(id);
		}
	}

	public static class PatternsData implements DataTransformerDataHolder
	{
		private String id = null;
		private DataTransformerDataHolder holder = null;
		/**
		 * Keyed by pattern id; addPattern makes this registry each pattern's holder and silently
		 * replaces an earlier pattern with the same id.
		 */
		private Map<String, PatternData> patterns = Collections.emptyMap();

		private PatternsData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public void addPattern(PatternData pattern)
		{
			patterns = CollectionInitializer.newIfEmpty(patterns);
			patterns.put(pattern.getID(), pattern);
			pattern.setHolder(this);
		}

		protected PatternData getPattern(String patternId)
		{
			if (!patterns.containsKey(patternId))
			{
				// A missing id is logged and returns null.
				logger.error("No pattern named {} found", patternId);
				return null;
			}
			return patterns.get(patternId);
		}

	}

	public static class VariableSetData implements DataTransformerDataHolder
	{
		private String id = null;
		private DataTransformerDataHolder holder = null;
		private Map<String, VariableData> variables = Collections.emptyMap();
		/**
		 * Latches true once a variable flagged by setSourceType('legalvalues') is added; nothing
		 * resets it, even if that variable is later replaced under a duplicate id.
		 */
		private boolean hasList = false;

		public VariableSetData(String id)
		{
			this.id = id;
		}

		public String getID()
		{
			return id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		/***
		 * Adds a variable to the set and makes this set its holder.
		 * 
		 * @param data
		 *            The variable to add. Logs an error if its id is empty
		 *            or already defined.
		 */
		public void addVariable(VariableData data)
		{
			variables = CollectionInitializer.newIfEmpty(variables);

			// Null or empty ids are logged and rejected before the holder is set, so such a
			// variable stays unattached.
			if (data.getID() != null && !data.getID().isEmpty())
			{
				// A duplicate id replaces the earlier variable and is logged, but the new one is
				// still attached below.
				VariableData old = variables.put(data.getID(), data);
				if (old != null)
					logger.error("Duplicate variable defined '{}'", data.getID());
			}
			else
			{
				logger.error("Added a variable with empty id");
				return;
			}
			data.setHolder(this);
			if (data.isListSource)
				this.hasList = true;
		}

		public Map<String, VariableData> getVariables()
		{
			// Returns the live map, which ItemData.addTemplate reads and extends through
			// addVariable.
			return variables;
		}

		public int getVariableCount()
		{
			return variables.size();
		}

		public boolean hasList()
		{
			return hasList;
		}
	}

	public static class PatternData implements DataTransformerDataHolder
	{
		private final String id;
		private DataTransformerDataHolder holder = null;
		private String pattern = null;
		/**
		 * Each pattern starts with its own empty set named defaultVarSet; setVariableSet can
		 * replace it, even with null, which hasLists guards against.
		 */
		private VariableSetData variableSetData = new VariableSetData("defaultVarSet");

		private PatternData(String id)
		{
			this.id = id;
		}

		public DataTransformerDataHolder getHolder()
		{
			return holder;
		}

		public void setHolder(DataTransformerDataHolder holder)
		{
			this.holder = holder;
		}

		public void setVariableSet(VariableSetData varSet)
		{
			variableSetData = varSet;
		}

		public void addVariable(VariableData data)
		{
			variableSetData.addVariable(data);
			// Runs after the set's addVariable has pointed the holder at the set, so the pattern
			// ends up as the holder; this happens even when the set rejected the variable.
			data.setHolder(this);
		}

		public Map<String, VariableData> getVariables()
		{
			return variableSetData.getVariables();
		}

		public int getVariableCount()
		{
			return variableSetData.getVariableCount();
		}

		public String getID()
		{
			return id;
		}

		public String getPattern()
		{
			return pattern;
		}

		public void setPattern(String pattern)
		{
			this.pattern = pattern;
		}

		protected PatternData copy()
		{
			// The copy gets the same id and pattern string but shares this pattern's
			// VariableSetData object, so variables added through either one show up in both; the
			// copy starts with no holder.
			PatternData pd = new PatternData(id);
			pd.setPattern(pattern);
			pd.setVariableSet(variableSetData);
			return pd;
		}

		public boolean hasLists()
		{
			if (variableSetData == null)
			{
				return false;
			}
			return variableSetData.hasList();
		}

	}

}
