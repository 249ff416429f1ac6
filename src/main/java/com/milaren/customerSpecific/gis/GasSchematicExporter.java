package com.milaren.customerSpecific.gis;

import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.Exporter;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.StateControl;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports a bay-based schematic
 */
@Deprecated
public class GasSchematicExporter extends Exporter {
	private static final Logger logger = LoggerFactory.getLogger(GasSchematicExporter.class);

	// inputs
	private static final String TAG_INPUT = "input";
	private static final String TAG_ASSEMBLY = "assembly";

	private static final String TAG_DRAWINGS = "drawings";
	private static final String TAG_DRAWING = "drawing";

	private static final String TAG_MASTERDATA = "masterdata";

	private static final String TAG_OUTPUTS = "outputs";
	private static final String TAG_OUTPUT = "output";

	private static final String TAG_ROTATE = "rotate";

	private static final String TAG_ITEM = "item";
	private static final String TAG_TEXT = "text";
	private static final String TAG_STYLE = "style";
	private static final String TAG_POS = "pos";
	private static final String TAG_PARENT_COORDINATE_SYSTEM = "parentCoordinateSystem";
	private static final String TAG_TRANSLATE = "translate";

	// input-drawing paramters
	private static final String TAG_PARAM = "param";
	private static final String TAG_PARAMS = "params";
	private static final String PARAM_SOURCETYPE = "sourcetype";
	private static final String PARAM_SOURCEID = "sourceid";
	private static final String PARAM_FORMAT = "format";

	// input-drawing attributes
	private static final String PARAM_TEMPLATE = "template";
	private static final String PARAM_ID = "id";
	private static final String PARAM_FILE = "file";
	private static final String PARAM_CLASS = "class";
	private static final String PARAM_TEXT = "text";
	private static final String PARAM_VALIGN = "valign";
	private static final String PARAM_HALIGN = "halign";
	private static final String PARAM_ORIENTATION = "orientation";
	private static final String PARAM_ITEMID = "itemid";
	private static final String PARAM_COORDSYSID = "coordsysid";
	private static final String PARAM_PARENTTYPE = "parenttype";
	private static final String PARAM_X = "x";
	private static final String PARAM_Y = "y";
	private static final String PARAM_Z = "z";
	private static final String PARAM_ANGLE = "angle";

	// input-drawing attribute names
	private static final String PARAM_NAME = "name";
	private static final String PARAM_VALUE = "value";

	/** Identifier for output format dwg */
	private static final String FORMAT_DWG = "dwg";
	/** Identifier for output format pdf */
	private static final String FORMAT_PDF = "pdf";

	// Data table keys and prefixes
	private static final String PREFIX_VALUETABLE = "table";
	private static final String PREFIX_VARLIST = "variable";
	private static final String TABLE_BLOCKS = "blocks";
	private static final String TABLE_BLOCKOFFSETS = "tableOffsets";
	private static final String DATA_GLOBALOFFSET = "globalOffset";
	private static final String DATA_LINEOFFSETX = "lineOffsetX";
	private static final String DATA_ROWOFFSETY = "nextlineoffsety";
	private static final String DATA_BAYSPERROW = "baysinline";
	private static final String DATA_ROWSPERPAGE = "linesperpage";
	private static final String DATA_SINGLEBAY = "single_bay";
	private static final String DATA_ASSEMBLY_NAME = "assembly_name";
	private static final String DATA_TEMPLATE_FILE = "template_file";
	private static final String DTE_DRAWING_DATA = "dts_drawings";
	private static final String PROP_OUTPUTS_NAME = "drawingname";
	private String dteDrawings;

	private static final String DATA_GLOBALPARAMETERS_DTS = "dts_globalparameters";
	private static final String TABLE_GLOBALPARAMETERS_TABLE = "globalparameters";

	private String dts_globalparameters = null;
	private Map<String, String> table_globalparameters = null;

	// user defined offset:
	private int[] globalOffset = null;
	private int globalLineOffsetXIncrement = 0;
	private int globalRowOffsetYIncrement = 0;
	private int baysPerRow = -1;
	private int rowsPerPage = 2;
	private int rowCount = -1;

	// maps each user-defined block to its block type
	private Map<String, String> blocks = null;
	private boolean singleBayOnly = false;
	private String assembly_name = "RootAssembly";
	private String template_file = null;

	private int currentLineOffsetX = 0;
	private int currentLineOffsetY = 0;

	/**
	 * The busbar and bay roles share the same role names; which one applies depends on the kind of
	 * holder being navigated from.
	 */
	private static final String ROLE_BBLEFT = "connection_left";
	private static final String ROLE_BBRIGHT = "connection_right";

	private static final String ROLE_BAYLEFT = "connection_left";
	private static final String ROLE_BAYRIGHT = "connection_right";

	private static final String TOA_BAYHOLDER = "holder.bay";
	private static final String TOA_BUSBARHOLDER = "holder.bus";
	private static final String ROLE_BAY = "bay";

	@Override
	protected void init() {
		initData();
	}

	private void initData() {
		if (!getData().existConstant(DATA_GLOBALOFFSET)) {
			logger.error("Data object {} not found", DATA_GLOBALOFFSET);
			// A missing global offset falls back to 0,0 and the rest of the setup still runs.
			globalOffset = new int[] { 0, 0 };
		} else {
			globalOffset = ParserUtil.parseIntegers(getData().getConstantValue(DATA_GLOBALOFFSET));
		}
		if (!getData().existConstant(DATA_LINEOFFSETX)) {
			logger.error("you MUST specify the {}-parameter", DATA_LINEOFFSETX);
			// A missing line offset falls back to 300 units per bay line.
			globalLineOffsetXIncrement = 300;
		} else {
			globalLineOffsetXIncrement = ParserUtil.parseInt(getData().getConstantValue(DATA_LINEOFFSETX));
		}

		// Without the blocks table the block map stays null and the remaining settings are not
		// read.
		if (!getData().existTable(TABLE_BLOCKS)) {
			logger.error("Table object '{}' not found. Not possible to run exporter : {}", TABLE_BLOCKS, this);
			return;
		}

		this.blocks = getData().getTableAsMap(TABLE_BLOCKS);
		// Each block is expected to have a variable list constant and a value table named after
		// it; a missing one is only logged here and makes that block yield null when exported.
		for (String block : blocks.keySet()) {
			// check the existence of data in 'variable'-data fields:
			if (!getData().existConstant(PREFIX_VARLIST + block)) {
				logger.error("could not find the 'var' data object " + PREFIX_VARLIST + block + " for block {}", block);
			}

			// check the existence of data in 'value'-data fields:
			if (!getData().existTable(PREFIX_VALUETABLE + block)) {
				logger.error("could not find the 'value' table object " + PREFIX_VALUETABLE + block + " for block {}", block);
			}
		}

		if (getData().existConstant(DATA_ASSEMBLY_NAME)) {
			assembly_name = getData().getConstantValue(DATA_ASSEMBLY_NAME);
			logger.trace(DebugController.MARK, "'assembly name' set to : {}", assembly_name);
		}

		if (getData().existConstant(DATA_TEMPLATE_FILE)) {
			template_file = getData().getConstantValue(DATA_TEMPLATE_FILE);
			logger.trace(DebugController.MARK, "'template file' set to : {}", template_file);
		}

		if (getData().existConstant(DATA_BAYSPERROW)) {
			baysPerRow = ParserUtil.parseInt(getData().getConstantValue(DATA_BAYSPERROW));
			logger.trace(DebugController.MARK, "'baysPerRow' set to : {}", baysPerRow);
		}
		if (getData().existConstant(DATA_ROWSPERPAGE)) {
			rowsPerPage = ParserUtil.parseInt(getData().getConstantValue(DATA_ROWSPERPAGE));
			logger.trace(DebugController.MARK, "'rows' set to : {}", rowsPerPage);
		} else {
			// Two rows per page is the default used when the data gives none.
			rowsPerPage = 2;
			logger.warn("data field " + DATA_ROWSPERPAGE + " not found, using default value of " + rowsPerPage);
		}
		if (getData().existConstant(DATA_ROWOFFSETY)) {
			globalRowOffsetYIncrement = ParserUtil.parseInt(getData().getConstantValue(DATA_ROWOFFSETY));
			logger.trace(DebugController.MARK, "'globalRowOffsetYIncrement' set to : {}", globalRowOffsetYIncrement);
		}

		if (getData().existConstant(DATA_SINGLEBAY)) {
			String s = getData().getConstantValue(DATA_SINGLEBAY);
			singleBayOnly = ParserUtil.parseBoolean(s);
		}

		if (getData().existTable(TABLE_GLOBALPARAMETERS_TABLE)) {
			table_globalparameters = getData().getTableAsMap(TABLE_GLOBALPARAMETERS_TABLE);
		}

		if (getData().existConstant(DATA_GLOBALPARAMETERS_DTS)) {
			dts_globalparameters = getData().getConstantValue(DATA_GLOBALPARAMETERS_DTS);
		}

		if (getData().existConstant(DTE_DRAWING_DATA)) {
			dteDrawings = getData().getConstantValue(DTE_DRAWING_DATA);
		}

	}

	private String getFileName() {
		// Without a configured and existing drawing data transformer the assembly name becomes the
		// drawing name.
		if (dteDrawings == null || !this.getDTEController().existDataTransformer(dteDrawings)) {
			logger.debug(DebugController.INFOOLD, "no drawing dts found");
			return assembly_name;
		}

		// get the dte-records
		List<ItemRecord> records = this.getDTEController().getRecords(dteDrawings);

		Iterator<ItemRecord> iterator = records.iterator();
		// Only the first record supplies the drawing name; with no records the assembly name is
		// used.
		if (iterator.hasNext()) {
			ItemRecord rec = iterator.next();
			return rec.getPropertyValue(PROP_OUTPUTS_NAME);
		}
		logger.debug(DebugController.INFOOLD, "no drawings inferred by components in the current configuration");

		return assembly_name;
	}

	/**
	 * @param comp
	 *            the component whose variables are looked up
	 * @param entrySuffix
	 *            the block name, appended to the variable list and value table prefixes
	 * @return the item that should be used in the block
	 */
	private String getBlockItem(GenericComponent comp, String entrySuffix) {
		// Get the variables to make the lookup by
		String listid = PREFIX_VARLIST + entrySuffix;
		if (!getData().existConstant(listid)) {
			logger.error("could not find the data object " + listid);
			return null;
		}
		String variables = getData().getConstantValue(listid);

		// get the table-map
		if (!getData().existTable(PREFIX_VALUETABLE + entrySuffix)) {
			logger.error("could not find the table object " + PREFIX_VALUETABLE + entrySuffix);
			return null;
		}
		Map<String, String> table = getData().getTableAsMap(PREFIX_VALUETABLE + entrySuffix);

		String retval = getStringFromVarList(comp, variables, table);
		logger.trace(DebugController.MARK, "return value from varlist: {}", retval);
		return retval;
	}

	/**
	 * @param comp
	 * @param varids
	 *            a list of variable identifiers available on the GenericComponent
	 * @param table
	 *            contains a mapping between combination of variable-values and the correspondings result
	 * @return the table value matching the variable values, or null if none matches
	 */
	private static String getStringFromVarList(GenericComponent comp, String varids, Map<String, String> table) {
		logger.trace(DebugController.MARK, "*************************************************************************************************");
		logger.trace(DebugController.MARK, "component: {}", comp.getID());
		logger.trace(DebugController.MARK, "var list: {}", varids);
		logger.trace(DebugController.MARK, "table: {}", table);

		// Special case if we should use '?' as a default value:
		if ("".equals(varids)) {
			logger.trace(DebugController.MARK, "found empty string, looking up '?'");
			return table.get("?");
		}

		// first check for an exact match
		// convert the varids String with , to an array
		StringTokenizer tokens = new StringTokenizer(varids, ",");
		// The token count fixes the array size, so every array slot is filled by the loop below
		// before it is used.
		int varCount = tokens.countTokens();
		String varValuesArr[] = new String[varCount];
		String varValuesStr = "";

		int i = 0;
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// take one token (i.e. variable) at a time and get the corresponding control-value
			if (!comp.getStateVector().isAvailable(token)) {
				logger.warn("variable unavailable: {}", token);
				// An unavailable variable does not abort the lookup; "N/A" stands in its column so
				// that a table row can still match it by '?' or by the literal "N/A".
				varValuesArr[i] = "N/A";
			} else {
				StateControl ctrl = comp.getStateVector().getControl(token);
				if (ctrl == null) {
					logger.error("Could not find varids {} from varlist {}", token, varids);
					return null;
				}
				if (ctrl.getValue() == null) {
					logger.error("Value was null for {} in varlist {}", token, varids);
					return null;
				}
				varValuesArr[i] = ctrl.getValue().getID();
			}
			i++;
		}
		// Arrays.toString gives "[a, b]"; dropping the space after each comma makes the key "a,b",
		// the same form as the table keys, so values that contain ", " themselves would not match.
		varValuesStr = Arrays.toString(varValuesArr).replace(", ", ",");

		// chop the '[' & ']' off both ends, so what we get is the
		// comma-separated string with values
		varValuesStr = varValuesStr.substring(1, varValuesStr.length() - 1);
		logger.trace(DebugController.MARK, "variable values being compared to table entries: {}", varValuesStr);
		// now we are ready to start comparing it to the table:
		if (table.containsKey(varValuesStr)) {
			return table.get(varValuesStr);
		}
		// otherwise try to match column by column, '?' matching any value
		for (String tableinstr : table.keySet()) {
			logger.trace(DebugController.MARK, "checking table entry {}", tableinstr);
			StringTokenizer tableTokens = new StringTokenizer(tableinstr, ",");
			// Only rows with as many columns as the variable list can match, which also keeps
			// valueIndex within varValuesArr.
			if (tableTokens.countTokens() != varCount) {
				logger.trace(DebugController.MARK, "token count does not match var list, skipping");
				continue;
			}
			boolean matchFound = true;

			int valueIndex = 0;
			while (tableTokens.hasMoreTokens()) {
				String tableVal = tableTokens.nextToken();
				// A '?' column accepts any value, including the "N/A" placeholder used for
				// unavailable variables.
				if (!"?".equals(tableVal)) {
					// Column values are compared without regard to case, while the exact-key
					// lookup above is case sensitive.
					if (!tableVal.equalsIgnoreCase(varValuesArr[valueIndex])) {
						logger.trace(DebugController.MARK, "mismatch between table value {} and variable value {}", tableVal, varValuesArr[valueIndex]);
						matchFound = false;
						break;
					}
				}
				valueIndex++;
			}
			if (matchFound) {
				return table.get(tableinstr);
			}
		}

		// if no match could be found:
		logger.error("Could not match the pattern '{}' to the valuetable '{}'. The component is {}", new Object[] { varValuesStr,
				table, comp });
		return null;
	}

	private Component getNextBayLine(Component prevUnit) {
		if (!prevUnit.isTypeOfActor(TOA_BAYHOLDER)) {
			logger.error("Called with wrong toa : {}", TOA_BAYHOLDER);
			return null;
		}
		// go to the right busbar and the next bayholder
		Component rightBayHolder = navigateRight(prevUnit);

		if (rightBayHolder == null) {
			// reached the end
			return null;
		}

		// Holders whose "bay" variable is none are passed over recursively, so the next line
		// returned always has a bay or is null at the end.
		if (rightBayHolder.getStateVector().getVar("bay").isNone()) {
			return getNextBayLine(rightBayHolder);
		}

		return rightBayHolder;
	}

	private Component navigateRight(Component currentLine) {
		// get the right busbar holder
		Component rightBusBar = navigate(currentLine, ROLE_BAYRIGHT);
		if (rightBusBar == null) {
			return null;
		}

		return navigate(rightBusBar, ROLE_BBRIGHT);
	}

	private Component navigateLeft(Component currentLine) {
		// get the left busbar holder
		Component comp = navigate(currentLine, ROLE_BAYLEFT);
		if (comp == null) {
			return null;
		}

		return navigate(comp, ROLE_BBLEFT);
	}

	private Component navigate(Component comp, String roleid) {
		// Requires the component to be a ComponentState; the role path result is cast to
		// Component.
		return (Component) ((ComponentState) comp).navigateRolePath(roleid);
	}

	private Component getFirstBayLine(Collection components) {
		if (components.isEmpty()) {
			return null;
		}

		Component rootBayholder = null;
		// Takes the root of each listed component and stops at the first root that is a bay
		// holder; if none is, the last root examined is kept and rejected below.
		for (Object componentId : components) {
			Component listed = getConfiguration().getWorldGroup().getComponent((String) componentId);
			// the world and the groups of the configuration's list are no members of the world group
			if (listed == null) {
				continue;
			}
			rootBayholder = ((ComponentBase) listed).getRoot();
			if (rootBayholder.isTypeOfActor(TOA_BAYHOLDER)) {
				break;
			}
		}

		if (rootBayholder == null) {
			logger.debug(DebugController.NOTE, "no bayholders found");
			return null;
		}

		if (!rootBayholder.isTypeOfActor(TOA_BAYHOLDER)) {
			logger.error("Found unexpected type of actor as root: {}", rootBayholder);
			return null;
		}
		// navigate left-recursively
		Component comp = rootBayholder;
		// Keeps moving left from the current holder and stops once no further left holder exists,
		// leaving rootBayholder on the leftmost one.
		while (comp != null) {
			// get the "left"-component
			comp = navigateLeft(rootBayholder);
			if (comp == null) {
				// A null here ends the loop at the next condition check, so rootBayholder keeps
				// the last holder that was found.
				continue;
			}

			// else continue navigating to the left
			rootBayholder = comp;
		}

		// hack-alert, this should be done somewhere else
		if (rootBayholder.getStateVector().getVar("bay").isNone()) {
			return getNextBayLine(rootBayholder);
		}

		return rootBayholder;
	}

	private ComponentState getCurrentBayLine(Collection world) {
		if (world.isEmpty()) {
			return null;
		}

		ComponentState currentComponent = (ComponentState) getManager().getWorld().getCurrentComponent();

		if (currentComponent == null) {
			logger.warn("no current component found");
			return null;
		}

		// navigate up until we reach the bayholder
		while (!currentComponent.isTypeOfActor(TOA_BAYHOLDER)) {
			// if we reach the busbarholder before finding any bayholder, this is a problem
			if (currentComponent.isTypeOfActor(TOA_BUSBARHOLDER)) {
				return null;
			}
			// if parent-pointer is null we have reached the root and did not find any anything
			if (currentComponent.getParent() == null) {
				return null;
			}

			currentComponent = (ComponentState) currentComponent.getParent();
		}

		return currentComponent;
	}

	private void createBayLine(Tag superTag, Component component) {
		for (String block : blocks.keySet()) {
			logger.trace(DebugController.MARK, "creating bayline for block: {}", block);
			Tag blocktag = createBlock20(component, block);
			if (blocktag != null) {
				superTag.addSubTag(blocktag);
			}
		}
	}

	private Tag createBlock20(Component component, String block) {
		Tag unit = Tag.createTag(TAG_ITEM);
		// The id is taken before the block can still be rejected, so ids in the output need not be
		// consecutive.
		unit.setParameter(PARAM_ID, "" + getUniqueID());

		// blocks-name
		unit.setParameter(PARAM_NAME, block);

		// if blockitem null -->ignore block
		String blockvalue = getBlockItem((GenericComponent) component, block);

		// Returning null drops the block from the line; a table value of "ignore" in any letter
		// case has the same effect.
		if (blockvalue == null || blockvalue.equalsIgnoreCase("ignore")) {
			return null;
		}

		// check the type associated with the block (from the first table)
		String blockType = blocks.get(block);
		// if blocktype is img
		if (blockType.equalsIgnoreCase("image")) {
			unit.setParameter(PARAM_CLASS, "LibPart");
			unit.setParameter(PARAM_FILE, blockvalue);
		}// if else blocktype is text
		else if (blockType.startsWith("text")) {
			unit.setParameter(PARAM_CLASS, "text");
			Tag textTag = Tag.createTag(TAG_TEXT);
			textTag.setParameter("size", "10");
			String text = blockvalue;
			// For "textcontrol" the table value is the id of a control, and the text shown is that
			// control's current value id.
			if (blockType.equalsIgnoreCase("textcontrol")) {
				// the block value names a control whose value is the text
				StateControl ctrl = component.getStateVector().getControl(blockvalue);
				if (ctrl == null) {
					logger.error("control not found {}", blockvalue);
					return null;
				}
				if (ctrl.getValue() == null) {
					logger.error("Value was null for control {}", blockvalue);
					return null;
				}
				text = ctrl.getValue().getID();
			}
			textTag.setParameter(PARAM_TEXT, text);
			// -> add style-subtag
			Tag styleTag = Tag.createTag(TAG_STYLE);
			styleTag.setParameter(PARAM_VALIGN, "center");
			styleTag.setParameter(PARAM_HALIGN, "center");
			styleTag.setParameter(PARAM_ORIENTATION, "horizontal");
			textTag.addSubTag(styleTag);
			unit.addSubTag(textTag);

		} else {
			logger.error("unknown blocktype found: {}", blockType);
			return null;
		}
		// -> add pos-subtag
		Tag pos = Tag.createTag(TAG_POS);
		// -> add parentCoordinateSystem-node to pos-subtag
		Tag pcs = Tag.createTag(TAG_PARENT_COORDINATE_SYSTEM);
		pcs.setParameter(PARAM_ITEMID, "0");
		pcs.setParameter(PARAM_COORDSYSID, "LOCK");
		pcs.setParameter(PARAM_PARENTTYPE, "global");
		pos.addSubTag(pcs);

		int[] xy = getBlockCoordinates(block);
		// -> add translate-subtag
		Tag translate = Tag.createTag(TAG_TRANSLATE);
		translate.setParameter(PARAM_X, "" + xy[0]);
		translate.setParameter(PARAM_Y, "" + xy[1]);
		translate.setParameter(PARAM_Z, "0");
		pos.addSubTag(translate);
		// -> add rotate subtag
		Tag rotate = Tag.createTag(TAG_ROTATE);
		rotate.setParameter(PARAM_X, "0");
		rotate.setParameter(PARAM_Y, "0");
		rotate.setParameter(PARAM_Z, "0");
		rotate.setParameter(PARAM_ANGLE, "0");
		pos.addSubTag(rotate);

		unit.addSubTag(pos);

		return unit;
	}

	private int uniqueID = 0;

	/**
	 * Ids grow for the lifetime of this exporter and are not reset between exports.
	 */
	private int getUniqueID() {
		uniqueID++;
		return uniqueID;
	}

	// BEGIN: methods for handling the coordinates for the components

	private int[] getBlockCoordinates(String block) {
		if (!getData().existTable(TABLE_BLOCKOFFSETS)) {
			logger.error("Table object " + TABLE_BLOCKOFFSETS + " not found");
			return new int[] { 0, 0 };
		}
		// The offsets table is fetched again for every block placed.
		Map<String, String> tableOffsets = getData().getTableAsMap(TABLE_BLOCKOFFSETS);

		// get the coordinates from the table:
		String t = tableOffsets.get(block);
		// The per-block offset string must hold at least two integers, x then y.
		int[] tableOffset = ParserUtil.parseIntegers(t);

		// Block position is the sum of three offsets: current line, global and per-block; e.g.
		// line 300, global 10 and block 5 give x = 315.
		int x = currentLineOffsetX + globalOffset[0] + tableOffset[0];
		int y = currentLineOffsetY + globalOffset[1] + tableOffset[1];

		return new int[] { x, y };
	}

	private int getLineOffsetX() {
		return globalLineOffsetXIncrement;
	}

	// END: methods for handling coordinates for a component

	private Tag prepareSingle(ComponentState component, Tag assemblyTag) {
		// No current bay line means nothing is added and the export ends up empty.
		if (component == null) {
			return null;
		}

		createBayLine(assemblyTag, component);

		return assemblyTag;
	}

	private Tag prepareAll(Collection world, Tag assemblyTag) {
		Component component = getFirstBayLine(world);
		if (component == null) {
			return null;
		}

		int baycount = 1;
		// rowCount starts at 1 for the first row and grows once per wrap; it is read later to work
		// out the page count.
		rowCount = 1;
		while (component != null) {
			// A baysPerRow of zero or less keeps every bay in one row; otherwise after baysPerRow
			// bays x resets to 0 and y moves down one row.
			if ((baysPerRow > 0) && (baycount > baysPerRow)) {
				baycount = 1;
				// reset the lineoffset:
				currentLineOffsetX = 0;
				// increment the rowoffset
				currentLineOffsetY += globalRowOffsetYIncrement;
				rowCount++;
			}
			createBayLine(assemblyTag, component);
			// Each bay line is shifted right by the fixed increment, e.g. with an increment of 300
			// the third bay in a row starts at x = 600.
			currentLineOffsetX += getLineOffsetX();
			component = getNextBayLine(component);
			baycount++;
		}
		return assemblyTag;
	}

	/**
	 * Creates the data that should be exported by this object. This will result in one assembly with one or more bays within the
	 * assembly and one drawing of the assembly, with two outputs: one pdf and one dwg-file
	 * 
	 * @param world
	 *            The world
	 */
	@Override
	public void prepareData(Collection<String> world) {
		currentLineOffsetX = 0;
		currentLineOffsetY = 0;
		rowCount = 1;

		rootTag = createOuterTags20();
		// Global parameters are attached to the first drawing only, and only when a table or a
		// data transformer for them is configured.
		if (dts_globalparameters != null || table_globalparameters != null) {
			Tag tempTag = rootTag.getSubtag(TAG_DRAWINGS);
			Tag drawingTag = tempTag.getFirstChild();
			if (drawingTag == null) {
				logger.error("DEVERROR - drawing '0' not found as expected");
			} else {
				Tag paramstag = createGlobalParameters();
				if (paramstag == null) {
					logger.warn("no parameters created");
				} else {
					drawingTag.addSubTag(paramstag);
				}
			}
		}

		Tag assemblyTag = null;
		assemblyTag = rootTag.getSubtag(TAG_ASSEMBLY);
		assemblyTag = assemblyTag.getSubtag(TAG_ITEM);

		if (singleBayOnly) {
			ComponentState component = getCurrentBayLine(world);
			assemblyTag = prepareSingle(component, assemblyTag);
		} else {
			assemblyTag = prepareAll(world, assemblyTag);
		}

		Tag tempTag = rootTag.getSubtag(TAG_DRAWINGS);
		Tag drawingTag = tempTag.getFirstChild();

		// Reuses the params tag created for global parameters if there is one, so DF_PAGES joins
		// the same list instead of a second params tag.
		Tag params = drawingTag.getSubtag(TAG_PARAMS);
		if (params == null) {
			params = Tag.createTag(TAG_PARAMS);
			drawingTag.addSubTag(params);
		}

		// Rounds up so a partly filled page still counts, e.g. 5 rows at 2 rows per page give 3
		// pages.
		int pageCount = (int) Math.ceil((double) rowCount / rowsPerPage);
		Tag dfPages = Tag.createTag(TAG_PARAM);
		dfPages.setParameter(PARAM_NAME, "DF_PAGES");
		dfPages.setParameter(PARAM_VALUE, "" + pageCount);
		params.addSubTag(dfPages);

		// Set the rootTag to null if no assembly could be created - causes the getDataString to return an empty string
		if (assemblyTag == null) {
			rootTag = null;
		}
	}

	private Tag createGlobalParameters() {
		GenericComponent world = this.getConfiguration().getWorldComponent();

		Tag params = Tag.createTag("params");

		if (table_globalparameters != null) {
			for (String paramid : table_globalparameters.keySet()) {
				// get the reference to the value
				String paramref = table_globalparameters.get(paramid);

				// get the value (i.e. do a control-lookup)
				String paramvalue = lookupVarValue(world, paramref);

				// Parameters whose control value cannot be found are left out rather than written
				// with an empty value.
				if (paramvalue == null) {
					logger.error("problem finding one pair : {}/{}", paramid, paramref);
					continue;
				}

				Tag param = Tag.createTag(TAG_PARAM);
				param.setParameter(PARAM_NAME, paramid);
				param.setParameter(PARAM_VALUE, paramvalue);

				params.addSubTag(param);
			}
		}
		if (dts_globalparameters != null) {
			createGlobalParametersDts(params);
		}
		return params;
	}

	private boolean createGlobalParametersDts(Tag params) {
		if (dts_globalparameters == null || !this.getDTEController().existDataTransformer(dts_globalparameters)) {
			logger.debug(DebugController.INFOOLD, "globalparameters-dts not found : {}", dts_globalparameters);
			return false;
		}

		// get the dte-records
		List<ItemRecord> records = this.getDTEController().getRecords(dts_globalparameters);

		if (records.isEmpty()) {
			logger.debug(DebugController.INFOOLD, "no global parameters inferred by components in the current configuration");
			return false;
		}

		for (ItemRecord rec : records) {
			String value = rec.getItemNumber();
			String name = rec.getPropertyValue(PROPERTY_PARAMNAME);

			// Records without a name property are skipped; the item number becomes the parameter
			// value.
			if (name == null) {
				logger.error("no property 'name' associated to the itemrecord : {}", value);
				continue;
			}

			// we have a key-value pair, that is, we have found a minimum requirement for creating this output.

			Tag param = Tag.createTag(TAG_PARAM);
			param.setParameter(PARAM_NAME, name);
			param.setParameter(PARAM_VALUE, value);

			params.addSubTag(param);
		}

		return true;
	}

	/**
	 * Returns the control value's id, or null when the variable is unavailable, has no control or
	 * has no value.
	 */
	private String lookupVarValue(GenericComponent comp, String controlid) {
		if (!comp.getStateVector().isAvailable(controlid)) {
			logger.trace(DebugController.MARK, "variable unavailable: {}", controlid);
			return null;
		}

		StateControl ctrl = comp.getStateVector().getControl(controlid);
		if (ctrl == null) {
			logger.error("Could not find varid {}", controlid);
			return null;
		}
		if (ctrl.getValue() == null) {
			logger.error("Value was null for {}", controlid);
			return null;
		}
		return ctrl.getValue().getID();
	}

	// END: data preparation
	//
	// BEGIN: dataexport

	private Tag rootTag = null;

	private Tag createOuterTags20() {
		Tag outputTag = Tag.createTag(TAG_OUTPUT);
		outputTag.setParameter(PARAM_SOURCETYPE, "drawing");
		outputTag.setParameter(PARAM_SOURCEID, "0");
		outputTag.setParameter(PARAM_FORMAT, FORMAT_PDF);

		// add a second output structure
		Tag dwgOutputTag = Tag.createTag(TAG_OUTPUT);
		dwgOutputTag.setParameter(PARAM_FORMAT, FORMAT_DWG);

		Tag outputsTag = Tag.createTag(TAG_OUTPUTS);
		outputsTag.addSubTag(outputTag);
		outputsTag.addSubTag(dwgOutputTag);

		Tag masterDataTag = Tag.createTag(TAG_MASTERDATA);
		masterDataTag.addSubTag(outputsTag);

		Tag drawing = Tag.createTag(TAG_DRAWING);
		// A placeholder template name is written when no template file is configured.
		drawing.setParameter(PARAM_TEMPLATE, template_file != null ? template_file : "dummytemplate");
		drawing.setParameter(PARAM_NAME, getFileName());
		drawing.setParameter(PARAM_ID, "0");

		Tag drawings = Tag.createTag(TAG_DRAWINGS);
		drawings.addSubTag(drawing);

		Tag tag = Tag.createTag(TAG_ITEM);
		tag.setParameter(PARAM_CLASS, "NewAssembly");
		tag.setParameter(PARAM_ID, "0");
		tag.setParameter(PARAM_NAME, assembly_name);

		Tag assemblyTag = Tag.createTag(TAG_ASSEMBLY);
		assemblyTag.addSubTag(tag);

		// The document holds master data with a pdf and a dwg output, one drawing with id 0, and
		// one assembly item with id 0 that receives the bay lines.
		Tag result = Tag.createTag(TAG_INPUT);
		result.addSubTag(masterDataTag);
		result.addSubTag(drawings);
		result.addSubTag(assemblyTag);

		return result;
	}

	@Override
	public String getDataString() {
		// don't return anything if document is empty
		return rootTag == null ? "" : rootTag.toXML();
	}

	// END: dataexport

	private static final String PROPERTY_PARAMNAME = "name";
	private static final int DIGITS = 10;
	private static final NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);

	static {
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(DIGITS);
		nf.setMinimumFractionDigits(1);
	}

}
