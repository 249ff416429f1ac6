/*
 * Turns a configured assembly into CAD generator XML input by reading records from named data
 * transformation structures (dts) whose ids come from the dataset in init. The base exporter
 * drives the hooks (properties, drawings, outputs, text, parameters, property groups and
 * exclusion), and each hook looks up the current component's records in its own dts and turns them
 * into XML units. Drawings must be filled first, because views are attached to drawings looked up
 * by the record's item number. Part records are fetched afresh on every lookup, and attribute and
 * property lookups fall back to assemblyDTS when the parts dts has no record.
 */
package com.milaren.exporter.cad;

import com.milaren.core.ComponentMove;
import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.constants.ControlType;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementCalculator;
import com.milaren.core.state.measurement.StaticMeasurement;
import com.milaren.core.state.measurement.StaticMeasurementControl;
import com.milaren.exporter.cad.xml.CADBaseXMLUnit;
import com.milaren.exporter.cad.xml.CADDrawing;
import com.milaren.exporter.cad.xml.CADDynamicMeasurements;
import com.milaren.exporter.cad.xml.CADGeneratorProperties;
import com.milaren.exporter.cad.xml.CADInput;
import com.milaren.exporter.cad.xml.CADItem;
import com.milaren.exporter.cad.xml.CADParam;
import com.milaren.exporter.cad.xml.CADPropertyGroup;
import com.milaren.exporter.cad.xml.CADView;
import com.milaren.exporter.dte.ColumnAccumulator;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemTable;
import com.milaren.exporter.dte.ItemTableColumn;
import com.milaren.util.SelectableUtils;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DteXMLCADExporter extends Common3DCADExporter {
	private static final Logger	logger							= LoggerFactory.getLogger("com.milaren.exporter.cad.DteXMLCADExporter");

	private static final String	DTE_NAME_DATA					= "dts_parts";
	private static final String	DTE_INCLUDE_DATA				= "dts_include";
	private static final String	DTE_DRAWING_DATA				= "dts_drawings";
	private static final String	DTE_ASSEMBLY_VIEW_DATA			= "dts_assembly_views";
	private static final String	DTE_OUTPUT_DATA					= "dts_outputs";
	private static final String	DTE_TEXT_DATA					= "dts_text";
	private static final String	DTE_GENERATOR_PROPERTIES		= "dts_generator_properties";

	private static final String	DATA_PARTS_TRANSLATION_EXCLUDES	= "parts_translation_excludes";
    private static final String LIST_SCALE                      = "listScales";

	private static final String	PROP_OUTPUTS_NAME				= "drawingname";
	private static final String	PROP_OUTPUTS_TYPE				= "sourcetype";
	private static final String	PROP_OUTPUTS_FORMAT				= "format";
	private static final String	PROPGROUP_OUTPUTS_PARAMS		= "params";

	private static final String	PROP_DRAWINGS_NAME				= "name";
	private static final String	PROP_DRAWINGS_TEMPLATE			= "template";
	private static final String	PROPGROUP_DRAWINGS_PARAMS		= "params";

	private static final String	PROP_VIEWS_TYPE					= "viewtype";
	private static final String	PROP_VIEWS_COORD				= "coordsystem";
	private static final String	PROP_VIEWS_DTS_MEASUREMENT		= "dts_measurements";
	private static final String	PROPGROUP_VIEWS_PARAMS			= "params";
	private static final String	PROPGROUP_VIEWS_SUPPRESS		= "suppress";
	private static final String	PROPGROUP_VIEWS_SHOWTEXT		= "showtext";

	private static final String	PROPGROUP_DYNAMIC_MEASUREMENTS	= "measurements";
	private static final String	PROP_DYNAMIC_MEASUREMENTS_FILE	= "file";
	private static final String	PROP_DYNAMIC_MEASUREMENT		= "measurement";

	private static final String	PROP_TEXT_PLUG					= "textplug";

	private static final String	PROPGROUP_TEXT_STYLE			= "style";

	private static final String PROPGROUP_MEASURE_STYLE			= "style";
	private static final String PROPGROUP_MEASURE_FROM			= "from";
	private static final String	PROPGROUP_MEASURE_TO			= "to";

	private static final String	DTE_ITEM_PROPERTIES				= "properties";
	private static final String	DTE_ITEM_ATTRIBUTES				= "attributes";
	private static final String	DTE_ITEM_DIMENSIONS				= "dimensions";
	private static final String	PROP_DRAWINGS_ROWS				= "rows";
	private static final String	PROP_DRAWINGS_COLS				= "cols";
	private static final String	PROP_DRAWINGS_STARTX			= "startx";
	private static final String	PROP_DRAWINGS_STARTY			= "starty";
	private static final String	PROP_DRAWINGS_SPACEX			= "spacex";
	private static final String	PROP_DRAWINGS_SPACEY			= "spacey";

	private static final String	DATA_SUPPRESS_SPECIALS			= "suppress_special_properties";
	/**
	 * Defaults to true; when set, keys that ItemRecord reports as special are left out of attrib
	 * and dim tags.
	 */
	private boolean				suppressSpecialProperties		= true;

    /**
     * Allowed scale denominators passed to ScaleCalculator; stays null when the dataset has no
     * listScales list.
     */
    private int[]               scaleList                       = null;

	/**
	 * Controls whether components without part or include records are excluded; defaults to true
	 * and is only overridden by an explicit dataset value.
	 */
	private boolean				dataPartsTranslationExcludes	= true;

	private String				dtsParts						= null;

	// the dts that gives the list of parts that are included in the export
	private String				dtsInclude						= null;
	private String				dteAssemblyViews                = null;
	private String				dteDrawings						= null;
	private String				dteOutputs						= null;
	private String				dteText							= null;
	private String				dtsGeneratorProperties			= null;
	/**
	 * Built in init from the current configuration and used for measurement coordinates, offsets
	 * and component membership tests.
	 */
	private MeasurementCalculator calculator;
	/**
	 * Set by addProperties from the generator properties dts; remains null if that dts is not
	 * configured or has no world record.
	 */
	private CADGeneratorProperties generatorProperties;

	@Override
	protected void init() {
		// The base setup runs first so that getData and getConfiguration are usable below.
		super.init();
		Dataset data = getData();
		dtsParts = getStringFromProto(DTE_NAME_DATA, data);
		dtsInclude = getStringFromProto(DTE_INCLUDE_DATA, data);
		dteDrawings = getStringFromProto(DTE_DRAWING_DATA, data);
		dteAssemblyViews = getStringFromProto(DTE_ASSEMBLY_VIEW_DATA, data);
		dteOutputs = getStringFromProto(DTE_OUTPUT_DATA, data);
		dteText = getStringFromProto(DTE_TEXT_DATA, data);
		// Override only if the value is set in the configuration
		String value = getStringFromProto(DATA_PARTS_TRANSLATION_EXCLUDES, data);
		if (value != null) {
			// Boolean.parseBoolean is case-insensitive, so "TRUE" enables exclusion and any other
			// text, such as "yes", disables it.
			dataPartsTranslationExcludes = Boolean.parseBoolean(value);
		}
		calculator = new MeasurementCalculator(getConfiguration());
		initScaleList();

		if (data.existConstant(DATA_SUPPRESS_SPECIALS)) {
			// Any value other than "true" in any letter case turns suppression off.
			suppressSpecialProperties = data.getConstantValue(DATA_SUPPRESS_SPECIALS).equalsIgnoreCase("true");
		}
		if (data.existConstant(DTE_GENERATOR_PROPERTIES)) {
			dtsGeneratorProperties = data.getConstantValue(DTE_GENERATOR_PROPERTIES);
		}
	}

	private void initScaleList() {
		if (!getData().existList(LIST_SCALE)) {
			return;
		}
		List<String> tmpScaleList = getData().getListAsStrings(LIST_SCALE);
		// The array is sized to the list, so after the break below, the entries not yet parsed
		// keep the int default of 0; for ["10", "x", "50"] it ends as [10, 0, 0].
		scaleList = new int[tmpScaleList.size()];
		for (int i = 0; i < tmpScaleList.size(); i++) {
			try {
				scaleList[i] = Integer.parseInt(tmpScaleList.get(i));
			} catch (NumberFormatException e) {
				logger.error("The list listScales must be integers only", e);
				break;
			}
		}
	}

	private Map<String, ItemRecord> getPartRecords(String comp) {
		// Both the id and the transformer must exist; otherwise an empty map is returned, which
		// isExcluded treats as no records.
		if (dtsParts != null && getDTEController().existDataTransformer(dtsParts)) {
			Map<String, ItemRecord> result = new HashMap<String, ItemRecord>();
			List<ItemRecord> records = getDTEController().getRecords(dtsParts, comp);
			for (ItemRecord rec : records) {
				// Keyed by item number, so when two records share an item number the later one
				// replaces the earlier.
				result.put(rec.getItemNumber(), rec);
			}
			return result;
		} else {
			logger.warn("unable to find the data transformation structure {}", dtsParts);
			return Collections.emptyMap();
		}
	}

	private ItemRecord getPartRecord(String comp, String recordType) {
		// The whole record map is rebuilt on each call; callers pass record types such as
		// properties, attributes or dimensions as the key.
		Map<String, ItemRecord> table = getPartRecords(comp);
		return table.get(recordType);
	}

	@Override
	protected String getItemGroup(BaseComponent component) {
		ItemRecord itemRecord = getPartRecord(component.getID(), DTE_ITEM_PROPERTIES);
		if (itemRecord == null) {
			logger.error("no item found for component {}", component.getID());
			return null;
		}
		return itemRecord.getPropertyValue("itemgroup");
	}

	@Override
	protected final String getAssemblyName(BaseComponent component) {
		ItemRecord itemRecord = getPartRecord(component.getID(), DTE_ITEM_PROPERTIES);
		if (itemRecord == null) {
			// Without a properties record, or without a file property in it, the component's type
			// id is used as the assembly name.
			return component.getTypeID();
		}
		String file = itemRecord.getPropertyValue("file");
		if (file == null) {
			return component.getTypeID();
		}
		return file;
	}

	@Override
	protected void addProperties(CADInput input) {
		if (dtsGeneratorProperties != null) {
			// The result is also kept in a field, and nothing is added to the input when the dts
			// has no world record.
			generatorProperties = createGeneratorProperties(dtsGeneratorProperties);
			if (generatorProperties != null) {
				input.addProperties(generatorProperties);
			}
		}
	}

	@Override
	protected final void createDrawings(CADInput input) {
		// Views are only added when at least one drawing was created, since addViewToDrawing needs
		// the drawing for each view record.
		boolean drawingsReady = populateDrawingTable();
		if (!drawingsReady) {
			logger.debug(DebugController.NOTE, "no drawings available");
			return;
		}
		addViews();
	}

	private boolean populateDrawingTable() {
		if (dteDrawings != null && getDTEController().existDataTransformer(dteDrawings)) {
			// Drawing records are inferred from all assembly components at once, so one drawing
			// record yields one CADDrawing regardless of how many components share it.
			List<String> compIdList = SelectableUtils.toStringList(getAssemblyComponents());
			List<ItemRecord> records = getDTEController().getRecords(dteDrawings, compIdList);
			if (records.isEmpty()) {
				logger.debug(DebugController.INFOOLD, "no drawings inferred by components in the current configuration");
				return false;
			}
			for (ItemRecord rec : records) {
				String id = rec.getItemNumber();
				String name = rec.getPropertyValue(PROP_DRAWINGS_NAME);
				String template = rec.getPropertyValue(PROP_DRAWINGS_TEMPLATE);
				CADDrawing drawing = new CADDrawing(id, name, template);
				// The layout defaults to a single cell (1 row, 1 column) starting at the origin
				// with no spacing when a property is absent or not an integer.
				int rows = getIntegerProperty(rec, PROP_DRAWINGS_ROWS, 1);
				int cols = getIntegerProperty(rec, PROP_DRAWINGS_COLS, 1);
				int startX = getIntegerProperty(rec, PROP_DRAWINGS_STARTX, 0);
				int startY = getIntegerProperty(rec, PROP_DRAWINGS_STARTY, 0);
				int spaceX = getIntegerProperty(rec, PROP_DRAWINGS_SPACEX, 0);
				int spaceY = getIntegerProperty(rec, PROP_DRAWINGS_SPACEY, 0);
				drawing.setRows(rows);
				drawing.setCols(cols);
				drawing.setStartX(startX);
				drawing.setStartY(startY);
				drawing.setSpaceX(spaceX);
				drawing.setSpaceY(spaceY);
				// Parameters come only from the first params group of the record; later groups
				// with the same name are not used.
				Map<String, String> properties = rec.getFirstGroup(PROPGROUP_DRAWINGS_PARAMS);
				Map<String, String> itemproperties = getPropertiesFromItemTable();
				if (!itemproperties.isEmpty()) {
					properties.putAll(itemproperties);
				}
				addDrawing(drawing, properties);
			}
		} else {
			logger.debug(DebugController.INFOOLD, "no drawing dts found");
			return false;
		}
		return true;
	}

	private Map<String, String> getPropertiesFromItemTable() {
		Map<String, String> result = new HashMap<String, String>();
		String itemTableDrawings = null;
		if (itemTableDrawings == null) {
			// no item table is configured, so nothing is collected
			return result;
		}
		ItemTable recordTable = getDTEController().getRecordTable(itemTableDrawings, null);
		for (String columnid : recordTable.getHeaders()) {
			ItemTableColumn column = recordTable.getColumn(columnid);
			ColumnAccumulator accumulator = new ColumnAccumulator(recordTable, column.getID());
			String value = accumulator.getSum();
			result.put(columnid, value);
		}
		return result;
	}

	private int getIntegerProperty(ItemRecord rec, String property, int defaultVal) {
		// A missing property and a non-numeric one both yield the default, for example "3" gives 3
		// and "abc" logs a warning and gives the default.
		String s = rec.getPropertyValue(property);
		if (null == s) {
			return defaultVal;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			logger.warn("Could not convert property '{}' with value '{}' to an int. Returning '{}'", property, s, defaultVal);
			return defaultVal;
		}
	}

	private void addViews() {
		if (dteAssemblyViews != null && getDTEController().existDataTransformer(dteAssemblyViews)) {
			// Each assembly component contributes its own views, matched by its id in the assembly
			// views dts.
			for (GenericComponent comp : getAssemblyComponents()) {
				addViewsFor(comp);
			}
		} else {
			logger.debug(DebugController.INFOOLD, "no view dts found");
		}
	}

	private void addViewsFor(GenericComponent component) {
		List<ItemRecord> records = getDTEController().getRecords(dteAssemblyViews, component.getID());
		if (records.isEmpty()) {
			logger.debug(DebugController.INFOOLD, "no views inferred by {}", component);
			return;
		}
		for (ItemRecord rec : records) {
			addViewFor(component, rec);
		}
	}

	private void addViewFor(GenericComponent component, ItemRecord record) {
		// A null view means the drawing was missing or the assembly is empty, and then no scale,
		// params or measurements are added.
		CADView view = addViewToDrawing(component, record);
		if (view == null) {
			return;
		}
		// Find assembly with the same id as component
		CADItem item = getItemFromID(getUniqueAssemblyID(component.getID()));
		// The scale is computed from every descendant of the component's assembly item, so it
		// reflects the whole sub-assembly shown in the view.
		List<Component> components = getViewComponents(item);
		addScaleTo(view, components, record);
		addParamsTo(view, record.getFirstGroup(PROPGROUP_VIEWS_PARAMS));
		addSuppressTo(view, component.getID(), record.getFirstGroup(PROPGROUP_VIEWS_SUPPRESS));
		addShowtextTo(view, record.getFirstGroup(PROPGROUP_VIEWS_SHOWTEXT));
		addDynamicMeasurementsTo(view, component, record.getFirstGroup(PROPGROUP_DYNAMIC_MEASUREMENTS));
		addStaticMeasurementsTo(view, component, record.getPropertyValue(PROP_VIEWS_DTS_MEASUREMENT));
	}

	private CADView addViewToDrawing(GenericComponent comp, ItemRecord record) {
		String drawingID = record.getItemNumber();
		CADDrawing drawing = getDrawing(drawingID);
		if (drawing == null) {
			logger.error("Drawing not found {}", drawingID);
			return null;
		}

		String assemblyid = getUniqueAssemblyID(comp.getID());
		// Empty assemblies get no view at all, and the drawing is left without it.
		if (assemblyIsEmpty(assemblyid)) {
			return null;
		}

		String type = record.getPropertyValue(PROP_VIEWS_TYPE);
		if (type == null) {
			logger.error("View defined without a 'viewtype'. Please set the property '{}'", PROP_VIEWS_TYPE);
			// A missing viewtype is logged and the view falls back to a projection view.
			type = "projection";
		}
		String viewPlugID = record.getPropertyValue(PROP_VIEWS_COORD, "parent");
		// The coordsystem property defaults to "parent", so a component with id number 7 and no
		// coordsystem gives the view name "c7_parent".
		String name = "c" + comp.getIDNumber() + "_" + viewPlugID;
		CADView view = new CADView(type, null, name, assemblyid);
		drawing.addView(view);
		formatView(comp, viewPlugID, view);
		return view;
	}

    private final void addScaleTo(CADView view, List<Component> components, ItemRecord record) {
        // This drawing is non-null here, because addViewFor only reaches this method after
        // addViewToDrawing found the same drawing id.
        CADDrawing drawing = getDrawing(record.getItemNumber());
        ScaleCalculator scaleCalculator = new ScaleCalculator(components, record, translationMultiplier, scaleList);
        int scale = scaleCalculator.calc();
        // Non-positive results from ScaleCalculator mean no usable scale, and the view keeps no
        // scale parameter.
        if ( scale <= 0 ) {
            logger.error("no scale found for the view : {}", drawing.getId());
            return;
        }
        // The view stores the reciprocal, so a scale of 20 becomes "0.05", while the drawing's
        // AUTO_SCALE reads "1:20".
        float invscale = 1.0f / (float)scale;
        view.setParameter("scale", Float.toString(invscale));
        // Only the first view that gets a scale sets AUTO_SCALE on a drawing; later views on the
        // same drawing leave it unchanged.
        if (!drawing.hasChildParam("AUTO_SCALE")) {
            drawing.addParam(new CADParam("AUTO_SCALE", "1:" + scale));
        }
    }

	private List<Component> getViewComponents(CADItem item) {
		return collectDescendants(item);
	}


	private void addDynamicMeasurementsTo(CADView view, GenericComponent assemblyComponent, Map<String, String> propertyMap) {
		String assemblyId = assemblyComponent.getID();

		// An empty measurements group means the view record asked for no dynamic measurements.
		if (propertyMap.isEmpty()) {
			return;
		}

		// When the group has no measurement entry the plane id is null, and equalsIgnoreCase(null)
		// is false, so no measurement passes the filter.
		List<Measurement> measurements = filterMeasurements(getConfiguration().getMeasurements(), assemblyId, propertyMap.get(PROP_DYNAMIC_MEASUREMENT));
		if (measurements.isEmpty()) {
			return;
		}

		CADDynamicMeasurements cadMeasurements = new CADDynamicMeasurements(propertyMap.get(PROP_DYNAMIC_MEASUREMENTS_FILE), numberFormat, translationMultiplier);

		for (Measurement measurement : measurements) {
			CoordSys coordFrom = null;
			CoordSys coordTo = null;
			// coordinates relative to the assembly component
			if (coordRelativity == ComponentMove.RELATIVITY_PARENT && !assemblyComponent.isWorld()) {
				ComponentMove move = (ComponentMove) assemblyComponent;
				coordFrom = calculator.getCoordRelativeTo(measurement.getFromSelection(), move);
				coordTo = calculator.getCoordRelativeTo(measurement.getToSelection(), move);
				
			} else {
				coordFrom = calculator.getCoord(measurement.getFromSelection());
				coordTo = calculator.getCoord(measurement.getToSelection());
			}
			Vector3f posFrom = coordFrom.getPosition();
			Vector3f posTo = coordTo.getPosition();
			Double offset;
			// A null offset marks an automatic offset; otherwise the calculator derives a local
			// offset from the measurement.
			if (measurement.isOffsetAutomatic()) {
				offset = null;
			} else {
				offset = calculator.calculateLocalOffset(measurement);
			}
			cadMeasurements.addDynamicMeasurement(posFrom, posTo, measurement.isHorizontal(), offset);
		}

		// The measurements unit is only attached when at least one dynamic measurement was added
		// to it.
		if (cadMeasurements.hasChildren()) {
			view.addChild(cadMeasurements);
		}
	}

	private List<Measurement> filterMeasurements(List<Measurement> measurements, String assemblyComponent, String planeId) {
		// Filtering by plane first keeps the component membership check to the measurements on the
		// requested plane.
		List<Measurement> planeFiltered = filterMeasurementsOnPlaneId(measurements, planeId);
		return filterMeasurementsOnComponents(planeFiltered, assemblyComponent);
	}

	private List<Measurement> filterMeasurementsOnPlaneId(List<Measurement> measurements, String planeId) {
		List<Measurement> result = new ArrayList<Measurement>();
		for (Measurement each : measurements) {
			// Plane ids are compared ignoring case, so "Front" matches "front".
			if (each.getPlane().getId().equalsIgnoreCase(planeId)) {
				result.add(each);
			}
		}
		return result;
	}
	
	private List<Measurement> filterMeasurementsOnComponents(List<Measurement> measurements, String assemblyComponent) {
		List<String> components = getComponentsInAssembly(assemblyComponent);
		List<Measurement> result = new ArrayList<Measurement>();
		for (Measurement each : measurements) {
			// Keeps a measurement when the calculator reports it as contained in the components
			// listed for the assembly.
			if (calculator.contains(each, components)) {
				result.add(each);
			}
		}
		return result;
	}

	/**
	 * Adds data value transform based output children to input children and
	 * points input to these children
	 */
	@Override
	protected void createOutputs(CADInput input) {
		if (dteOutputs != null && getDTEController().existDataTransformer(dteOutputs)) {
			for (GenericComponent component : getAssemblyComponents()) {

				List<ItemRecord> records = getDTEController().getRecords(dteOutputs, component.getID());
				if (records.isEmpty()) {
					logger.debug(DebugController.INFOOLD, "no outputs inferred by {}", component);
					continue;
				}
				for (ItemRecord record : records) {
					String sourceid = record.getPropertyValue(PROP_OUTPUTS_NAME);
					String sourcetype = record.getPropertyValue(PROP_OUTPUTS_TYPE);
					String format = record.getPropertyValue(PROP_OUTPUTS_FORMAT);
					// Without a drawing name the output points at the component's own assembly; a
					// sourcetype other than "assembly" is logged but the assembly id is still
					// used.
					if (sourceid == null) {
						if (!"assembly".equalsIgnoreCase(sourcetype))
							logger.error("Drawing name not specified, encountered unexpected sourcetype: " + sourcetype);
						sourceid = getUniqueAssemblyID(component.getID());
					}
					CADBaseXMLUnit output = new CADBaseXMLUnit("output");
					output.setParameter("sourceid", sourceid);
					output.setParameter("sourcetype", sourcetype);
					output.setParameter("format", format);
					// Any extra params from the record's first params group are copied onto the
					// output unit before it is added to the input.
					addParamsTo(output, record.getFirstGroup(PROPGROUP_OUTPUTS_PARAMS));
					input.addOutput(output);
				}
			}
		} else
			logger.debug(DebugController.INFOOLD, "no output dts found");
	}

	private void addStaticMeasurementsTo(final CADView view, final GenericComponent component, final String measurementDTS) {
		logger.trace(DebugController.MARK, "adding static measurements from {} based on {}", measurementDTS, component);
		if (component.isWorld()) {
			logger.debug("only testily implemented for world");
		}
		if (measurementDTS == null || !getDTEController().existDataTransformer(measurementDTS)) {
			logger.debug(DebugController.INFOOLD, "no static measurement dts found");
			return;
		}
		// For the world component every record of the measurement dts is used; for other
		// components only the records matched to that component.
		List<ItemRecord> records = component.isWorld() ? getDTEController().getRecords(measurementDTS) : getDTEController().getRecords(measurementDTS, component.getID());
		for (ItemRecord rec : records) {
			String id = rec.getItemNumber();
			GenericComponent sourceComp = (GenericComponent) rec.getSource();
			// The record's item number names a state control on the component that produced the
			// record.
			StateControl mesCtrl = sourceComp.getStateVector().getControl(id);
			if (mesCtrl == null) {
				logger.error("unable to find the static measurement control {} on {}", id, sourceComp);
				return;
			}
			// Controls of another type are logged and skipped, and the loop goes on to the next
			// record.
			if (mesCtrl.getControlType() != ControlType.MEASUREMENT) {
				logger.error("The dts {} contains a reference to a control that is not a measurement control: {}", measurementDTS, mesCtrl);
				continue;
			}
			StaticMeasurement mes = ((StaticMeasurementControl) mesCtrl).getMeasurement();
			// Style, from and to each come from the first group with that name in the record.
			Map<String, String> style = rec.getFirstGroup(PROPGROUP_MEASURE_STYLE);
			Map<String, String> from = rec.getFirstGroup(PROPGROUP_MEASURE_FROM);
			Map<String, String> to = rec.getFirstGroup(PROPGROUP_MEASURE_TO);
			addStaticMeasurement(mes, style, from, to, view);
		}
	}

	/**
	 * Create text
	 */
	@Override
	protected void addTextItemsTo(CADItem parent, ComponentState comp) {
		if (dteText != null && getDTEController().existDataTransformer(dteText)) {
			List<ItemRecord> records = getDTEController().getRecords(dteText, comp.getID());
			for (ItemRecord rec : records) {
				// The record's item number is the text itself, and a missing file property falls
				// back to "dummy".
				String file = rec.getPropertyValue("file", "dummy");
				String size = rec.getPropertyValue("size");
				String itemGroup = rec.getPropertyValue("itemgroup");
				String text = rec.getItemNumber();
				String textplug = rec.getPropertyValue(PROP_TEXT_PLUG);
				Map<String, String> style = rec.getFirstGroup(PROPGROUP_TEXT_STYLE);
				addTextItemTo(parent, comp, text, size, file, itemGroup, style, textplug);
			}
		} else {
			logger.debug(DebugController.INFOOLD, "no text dts found, was looking for dts_text");
		}
	}

	@Override
	protected void addParametersTo(CADItem item, ComponentState component) {
		String componentId = component.getID();
		// Ordinary components get both attrib and dim children, while the world overload below
		// adds only attribs.
		addAttribsTo(item, componentId);
		addDimsTo(item, componentId);
	}

	@Override
	protected void addParametersTo(CADItem item, WorldComponent worldComponent) {
		String componentId = worldComponent.getID();
		addAttribsTo(item, componentId);
	}

	private void addAttribsTo(CADItem item, String componentId) {
		// The parts dts is tried first and assemblyDTS only when it has no attributes record, so
		// parts records take precedence.
		ItemRecord itemRecord = getPartRecord(componentId, DTE_ITEM_ATTRIBUTES);
		if (itemRecord != null) {
			addNamedparametersTo(item, "attrib", itemRecord);
			return;
		}

		itemRecord = assemblyDTS.getRecord(componentId, DTE_ITEM_ATTRIBUTES);
		if (itemRecord != null) {
			addNamedparametersTo(item, "attrib", itemRecord);
			return;
		}
	}

	private void addDimsTo(CADItem item, String componentId) {
		ItemRecord itemRecord = getPartRecord(componentId, DTE_ITEM_DIMENSIONS);
		// Dimensions are looked up only in the parts dts, with no assemblyDTS fallback.
		if (itemRecord == null) {
			return;
		}
		addNamedparametersTo(item, "dim", itemRecord);
	}

	private void addNamedparametersTo(CADItem item, String tagname, ItemRecord itemRecord) {
		Iterator iter = itemRecord.getPropertyKeys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = itemRecord.getPropertyValue(key);
			// Special keys are skipped only while suppressSpecialProperties is set; every other
			// key becomes one child tag with name and value.
			if (suppressSpecialProperties && ItemRecord.isSpecialProperty(key)) {
				continue;
			}
			CADBaseXMLUnit attrib = new CADBaseXMLUnit(tagname);
			item.addChild(attrib);
			attrib.setParameter("name", key);
			attrib.setParameter("value", value);
		}
	}

	@Override
	protected boolean isExcluded(BaseComponent comp) {
		// Exclusions from the base exporter always win, before any dts is consulted.
		if (super.isExcluded(comp))
			return true;

		if (!dataPartsTranslationExcludes) {
			// No excluding
			return false;
		}
		// A separate include dts decides membership; when it is unset or is the same dts as the
		// parts one, having no part records means exclusion.
		if (dtsInclude != null && !dtsInclude.equals(dtsParts)) {
			return notInDTE(dtsInclude, comp.getID());
		} else {
			return getPartRecords(comp.getID()).isEmpty();
		}
	}

	private boolean notInDTE(String dteid, String componentid) {
		// A missing or unknown include dts counts as no records, so every component is excluded in
		// that case.
		if (dteid != null && getDTEController().existDataTransformer(dteid)) {
			List<ItemRecord> records = getDTEController().getRecords(dteid, componentid);
			return records.isEmpty();
		}
		return true;
	}

	@Override
	protected void addPropertyGroupTo(CADItem item, String componentId) {
		// The empty map stands when neither the parts dts nor assemblyDTS has a properties record,
		// so no groups are added.
		Map<String, List<Map<String, String>>> groups = Collections.emptyMap();
		ItemRecord itemRecord = getPartRecord(componentId, DTE_ITEM_PROPERTIES);
		if (itemRecord != null) {
			groups = itemRecord.getGroups();
		} else {
			itemRecord = assemblyDTS.getRecord(componentId, DTE_ITEM_PROPERTIES);
			if (itemRecord != null) {
				groups = itemRecord.getGroups();
			}
		}
		for (Map.Entry<String, List<Map<String, String>>> entry : groups.entrySet()) {
			String key = entry.getKey();
			// The suffix from the first "_#" on is dropped from the group name, so "frame_#2"
			// becomes "frame" and numbered groups share one tag name.
			if (key.contains("_#")) {
				key = key.substring(0, key.indexOf("_#"));
			}
			List<Map<String, String>> groupList = entry.getValue();
			// Each map in a group's list becomes its own CADPropertyGroup child.
			for (Map<String, String> map : groupList) {
				item.addChild(new CADPropertyGroup(key, map));
			}
		}
	}

	private CADGeneratorProperties createGeneratorProperties(String dtsId) {
		AssemblyDTS dts = new AssemblyDTS(getDTEController(), dtsId);
		// Only the first world record of the dts is used; its item number becomes the properties
		// id and every property key is copied over.
		ItemRecord item = dts.getFirstRecord("world");
		if (item == null) {
			return null;
		}
		String id = item.getItemNumber();
		CADGeneratorProperties result = new CADGeneratorProperties(id);
		Iterator<String> propertyIterator = item.getPropertyKeys();
		while (propertyIterator.hasNext()) {
			String key = propertyIterator.next();
			String value = item.getPropertyValue(key);
			result.AddProperty(key, value);
		}
		return result;
	}
}
