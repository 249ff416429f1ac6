/*
 * Turns a world or a set of data-transformer item records into one XML string of part (page) tags,
 * each with template settings, component ids, measurement groups and, in item mode, parameters and
 * state variables. init must run first: it reads the exporter constants, including the defaults
 * that later steps fall back on. prepareData then picks the mode and stores the XML for
 * getDataString. In item mode, each record's components may be split over several pages. A page
 * holds as many components along the record's line as fit the template drawing space when scaled
 * to its height or width.
 */
package com.milaren.exporter;

import com.milaren.core.ComponentGroup;
import com.milaren.core.ComponentState;
import com.milaren.core.Exporter;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;
import com.milaren.util.StringUtils;
import com.milaren.visual.VisualHandle;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoDVisualConfigurationExporter extends Exporter {
	
	private static final Logger logger = LoggerFactory.getLogger(TwoDVisualConfigurationExporter.class);
	
	private static final String TAG_OUTPUT = "output";
	private static final String TAG_PART = "part";
	private static final String TAG_COMPONENTS = "components";
	private static final String TAG_COMPONENT = "component";
	private static final String TAG_MEASUREMENTS = "measurements";
	private static final String TAG_MEASUREMENT_GROUP = "group";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_PARAMETER = "parameter";
	private static final String TAG_STATE = "state";
	private static final String TAG_VARIABLE = "variable";
	
	private static final String PARAM_ID = "id";
	private static final String PARAM_FORMAT = "format";
	private static final String PARAM_NUMBER = "number";
	private static final String PARAM_TEMPLATE = "template";
	private static final String PARAM_TEMPLATE_DRAWING_SPACE = "templatedrawingspace";
	private static final String PARAM_COMPONENT = "component";
	private static final String PARAM_VALUE = "value";
	
	private static final String CONST_DTS_DRAWING = "dts_drawings";
	private static final String CONST_OUTPUT_TYPE = "output_type";
	private static final String CONST_ORDER_PROPERTY = "property_order";
	private static final String CONST_TEMPLATE = "template";
	private static final String CONST_TEMPLATE_DRAWING_SPACE_NAME = "templateDrawingSpaceName";
	private static final String CONST_MEASUREMENTS = "measurements";
	
	private static final String PROPERTYGROUP_PARAMS = "params";
	private static final String PROPERTY_MEASUREMENTS = "measurements";
	private static final String PROPERTY_TEMPLATE = "template";
	private static final String PROPERTY_TEMPLATE_DRAWING_SPACE_NAME = "templateDrawingSpaceName";
	private static final String PROPERTY_FITTING = "fitting";
	private static final String PROPERTY_EXCLUDE = "exclude";
	private static final String PROPERTY_DTS_STATE = "dts_drawingstate";
	private static final String PROPERTY_VALUE = "value";
	
	/**
	 * Holds the XML built by prepareData. It stays null until then, and is also null when item
	 * mode finds no records.
	 */
	private String outputData;
	private String itemExporterId;
	private Format fileExtension;
	private String orderProperty;
	private String defaultTemplate;
	private String defaultDrawingSpace;
	private Collection<String> defaultMeasurements;
	
	@Override
	protected void init() {
		Dataset data = getData();
		// Optional; when present and non-empty, prepareData uses the item records of this data
		// transformer instead of the whole world.
		itemExporterId = getConstantIfExist(data, CONST_DTS_DRAWING, false);
		// Format.fromString returns null for any value that does not match "pdf"
		// case-insensitively, including a missing constant.
		fileExtension = Format.fromString(getConstantIfExist(data, CONST_OUTPUT_TYPE, true));
		orderProperty = getConstantIfExist(data, CONST_ORDER_PROPERTY, false);
		defaultTemplate = getConstantIfExist(data, CONST_TEMPLATE, true);
		defaultDrawingSpace = getConstantIfExist(data, CONST_TEMPLATE_DRAWING_SPACE_NAME, true);
		defaultMeasurements = StringUtils.toCollection(getConstantIfExist(data, CONST_MEASUREMENTS, false));
	}

	
	/**
	 * Returns the constant's value, or null when it is absent; a missing required constant is only
	 * logged, so every caller must cope with null.
	 */
	private String getConstantIfExist(Dataset data, String constant, boolean required) {
		if(data.existConstant(constant)) {
			return data.getConstantValue(constant);
		}else if(required) {
			logger.error("The required constant '" + constant +"' does not exist on exporter '" +getID() + "'.");
		}
		return null;
	}
	
	@Override
	public void prepareData(Collection<String> world) {
		if(itemExporterId != null && !itemExporterId.isEmpty()) {
			outputData = exportItems();
		}else {
			outputData = exportAll(world, defaultMeasurements);
		}
	}
	
	/**
	 * World mode writes a single part numbered 1, using the default template, drawing space and
	 * measurement groups.
	 */
	private String exportAll(Collection<String> allComponents, Collection<String> measurementGroups) {
		Tag document = createTagOutput();
		Tag part = createTagPart(1);
		document.addSubTag(part);
		
		Tag components = createTagComponents(allComponents);
		part.addSubTag(components);
		
		Tag measurements = createTagMeasurements(measurementGroups);
		part.addSubTag(measurements);
		return document.toUnifiedXML();
	}
	
	private String exportItems() {
		List<ItemRecord> records = getManager().getDTEController().getRecords(itemExporterId);
		// No records gives a null result rather than an empty output tag.
		if(!records.isEmpty()) {
			// order items if order property is set
			sortRecords(records);
			
			Tag document = createTagOutput();
			// The page counter is not reset per record, so part numbers run on across records: a
			// record split into 2 pages followed by a record on 1 page yields parts 1, 2 and 3.
			int pageCount = 0;
			for(ItemRecord part : records) {
				for(Collection<String> comps : divideToPages(part)) {
					pageCount++;
					Tag page = createTagPart(pageCount, part);
					document.addSubTag(page);
					
					
					// Every page of one record repeats that record's params group, and its state
					// and measurement settings.
					Tag parameters = createTagParameters(part.getFirstGroup(PROPERTYGROUP_PARAMS));
					page.addSubTag(parameters);
					
					Tag components = createTagComponents(comps);
					page.addSubTag(components);
					
					Tag state = createTagState(part.getPropertyValue(PROPERTY_DTS_STATE), comps);
					page.addSubTag(state);
					
					// Get measurement group
					Collection<String> meas = StringUtils.toCollection(part.getPropertyValue(PROPERTY_MEASUREMENTS));
					// A record without its own measurements property falls back to the
					// exporter-wide default groups.
					if(meas.isEmpty()) {
						meas = defaultMeasurements;
					}
					Tag measurements = createTagMeasurements(meas);
					page.addSubTag(measurements);
				}
			}
			return document.toUnifiedXML();
		}
		return null;
	}
	

	private void sortRecords(List<ItemRecord> records) {
		// Records are sorted in place, and only when the order constant is set; otherwise they
		// keep the order the controller returned.
		if(orderProperty != null && !orderProperty.isEmpty()) {
			Collections.sort(records, new PropertyComparator(orderProperty));
		}
	}
	
	private Tag createTagOutput() {
		Tag out = Tag.createTag(TAG_OUTPUT);
		out.setParameter(PARAM_FORMAT, fileExtension.format);
		return out;
	}
	
	private Tag createTagPart(int partNo) {
		return createTagPart(partNo, defaultTemplate, defaultDrawingSpace);
	}
	
	private Tag createTagPart(int partNo, ItemRecord item) {
		// get template name and drawing space from dte file if specified, otherwise get default name from exporter
		return createTagPart(partNo, item.getPropertyValue(PROPERTY_TEMPLATE, defaultTemplate),
				item.getPropertyValue(PROPERTY_TEMPLATE_DRAWING_SPACE_NAME, defaultDrawingSpace));
	}
	
	private Tag createTagPart(int partNo, String template, String drawingSpace) {
		Tag part = Tag.createTag(TAG_PART);
		part.setParameter(PARAM_NUMBER, String.valueOf(partNo));
		part.setParameter(PARAM_TEMPLATE, template);
		part.setParameter(PARAM_TEMPLATE_DRAWING_SPACE, drawingSpace);
		return part;
	}
	
	private Tag createTagParameters(Map<String, String> paramData) {
		Tag parameters = Tag.createTag(TAG_PARAMETERS);
		for(Map.Entry<String, String> e : paramData.entrySet()) {
			Tag param = Tag.createTag(TAG_PARAMETER);
			param.setParameter(PARAM_ID, e.getKey());
			param.setParameter(PARAM_VALUE, e.getValue());
			parameters.addSubTag(param);
		}
		return parameters;
	}
	
	private Tag createTagState(String dtsState, Collection<String> components) {
		Tag state = Tag.createTag(TAG_STATE);
		// The state tag stays empty unless a data transformer with the record's state name exists.
		if(getManager().getDTEController().existDataTransformer(dtsState)) {
			List<ItemRecord> records = getManager().getDTEController().getRecords(dtsState, components);
			// Records of the world source are appended after those of the page's components, so
			// world variables appear on every page.
			records.addAll(getManager().getDTEController().getRecords(dtsState, "world"));
			for(ItemRecord r : records) {
				Tag param = Tag.createTag(TAG_VARIABLE);
				// Each variable tag takes its id from the record's item number and its component
				// from the record's source id.
				String variableName = r.getItemNumber(); 
				String component = r.getSource().getID();
				String value = r.getPropertyValue(PROPERTY_VALUE);
				param.setParameter(PARAM_ID, variableName);
				param.setParameter(PARAM_COMPONENT, component);
				param.setParameter(PARAM_VALUE, value);
				state.addSubTag(param);
			}
		}
		return state;
	}
	
	private Tag createTagMeasurements(Collection<String> groups) {
		Tag measurements = Tag.createTag(TAG_MEASUREMENTS);
		// "all" overrides any listed groups: ["a", "all"] emits only an <all> tag and no group
		// tags.
		if(groups.contains("all")) {
			Tag all = Tag.createTag("all");
			measurements.addSubTag(all);
		}else {
			for(String g : groups) {
				Tag group = Tag.createTag(TAG_MEASUREMENT_GROUP);
				group.setParameter(PARAM_ID, g);
				measurements.addSubTag(group);
			}
		}
		return measurements;
	}
	
	private Tag createTagComponents(Collection<String> comps) {
		Tag components = Tag.createTag(TAG_COMPONENTS);
		for(String c : comps) {
			// The "groupall" entry is left out of the component list.
			if(c.equals("groupall")) {
				continue;
			}
			Tag comp = Tag.createTag(TAG_COMPONENT);
			comp.setParameter(PARAM_ID, c);
			components.addSubTag(comp);
		}
		return components;
	}

	private List<List<String>> divideToPages(ItemRecord item) {
		Fitting fit = getFitting(item);
		// Only HEIGHT and WIDTH split into pages; getFitting has already turned invalid or
		// unusable settings into ALL.
		switch (fit) {
		case HEIGHT:
		case WIDTH:
			return getAllComponentsOnMultiplePages(item, fit);
		case ALL:
		default:
			return getAllComponentsOnSinglePage(item);
		}
		
	}

	
	/**
	 * Walks the line components in order and grows a run starting at the current page's first
	 * component. Each pass adds one candidate and checks the scaled bounding box of the run
	 * against the template drawing space.
	 */
	private List<List<String>> getAllComponentsOnMultiplePages(ItemRecord item, Fitting fit) {
		// Collect all relevant data
		String template = item.getPropertyValue(PROPERTY_TEMPLATE, defaultTemplate);
		String templateDrawingSpace = item.getPropertyValue(PROPERTY_TEMPLATE_DRAWING_SPACE_NAME, defaultDrawingSpace);
		// The template drawing space's box is the page size the run is measured against.
		Rectangle2D templateBB = getManager().getVisualController().getVisualFormatter().getElementBB(template, templateDrawingSpace);
		List<List<String>> pages = new ArrayList<>();
		// Starts with one empty page, which the first candidates that fit are appended to.
		pages.add(new ArrayList<String>());
		
		// getFitting only chooses HEIGHT or WIDTH when the source is a line-owning ComponentState,
		// and this method is only reached with those fittings.
		List<Component> lineComponents = ((ComponentState) item.getSource()).getLineComponents();
	
		// Root handles of components that belong to pages already closed; later passes skip them
		// so runs restart at the newest page.
		List<VisualHandle> processedHandles = new ArrayList<>();
		
		// Pass i takes line component i (0-based) as the candidate. For A, B, C: pass 0 puts A on
		// page 1. In pass 1 the run {A, B} is too wide, so B starts page 2 and A is marked
		// processed. Pass 2 skips A and measures the run {B, C}.
		for(int i=0; i<lineComponents.size(); i++) {
			int index = 0;
			List<VisualHandle> includedHandles = new ArrayList<>();
			List<VisualHandle> excludedHandles = new ArrayList<>();
			for(Component comp : lineComponents) {
				index++;
				if(processedHandles.contains(comp.getVisual().getRootHandle())) {
					continue;
				}
				List<BaseComponent> subComponents = getSubComponents(comp);
				List<VisualHandle> candidateHandles = toHandles(subComponents);
				includedHandles.addAll(candidateHandles);
				// Components before the candidate only add their handles to the run, so the box
				// covers everything on the current page plus the candidate.
				if(index <= i) {
					continue;
				}
				// Both exclusion lists are rebuilt for each candidate. Line components outside the
				// run drop out, so their boxes do not widen the measured area.
				List<BaseComponent> implicit = getImplicitlyExcludedComponents(lineComponents, includedHandles);
				List<BaseComponent> explicit = getExplicitlyExcludedComponents(item);
				excludedHandles.addAll(toHandles(implicit));
				excludedHandles.addAll(toHandles(explicit));
				// Explicitly excluded components are removed from the ids written out, but their
				// handles are already in the run; they are passed to getBB as excluded instead.
				subComponents.removeAll(explicit);
				Rectangle2D partBB = (Rectangle) getManager().getVisualController().getVisualFormatter().getBB(
						includedHandles, excludedHandles);
				// If the run still fits, or nothing in it has a bounding box (getBB gives null), the
				// candidate joins the latest page. Otherwise it starts a new page, and the handles
				// gathered before it are marked processed so later passes skip them.
				if(partBB == null || isWithinBounds(templateBB, partBB, fit)) {
					List<String> latestPage = pages.get(pages.size() - 1);
					latestPage.addAll(toIds(subComponents));
				}else {
					pages.add(toIds(subComponents));
					includedHandles.removeAll(candidateHandles);
					processedHandles.addAll(includedHandles);
					includedHandles.clear();
				}
				// Exactly one candidate is handled per pass, so the outer loop runs once per line
				// component.
				break;
			}
		}
		
		return pages;
	}
	
	/**
	 * Returns the line components whose root handle is not part of the current run.
	 */
	private List<BaseComponent> getImplicitlyExcludedComponents(List<Component> lineComponents,  List<VisualHandle> includedHandles ) {
		List<BaseComponent> excludedComponents = new ArrayList<>();
		// Get all implicit excluded components (to get bounding box of set of components without dependent components)
		for(Component compp : lineComponents) {
			// components should only be excluded if entire component tree is excluded!
			if(!includedHandles.contains(compp.getVisual().getRootHandle())) {
				excludedComponents.add(compp);
			}
		}
		
		return excludedComponents;
	}
	
	private List<BaseComponent> getExplicitlyExcludedComponents(ItemRecord item){
		// The exclude property lists type-of-actor names; a component matching any one of them is
		// excluded once.
		Collection<String> exclude = StringUtils.toCollection(item.getPropertyValue(PROPERTY_EXCLUDE, ""));
		List<BaseComponent> exclusion = new ArrayList<>();
		// Only descendants of the source are tested, so the source component itself is never
		// excluded here.
		for(BaseComponent component : getDescendantsSubTree(item.getSource())) {
			if(!(component instanceof Component)) {
				logger.error("Tried to exclude unsupported component: " + component);
				continue;
			}
			Component c = (Component) component;
			for(String toa: exclude) {
				if(c.isTypeOfActor(toa)) {
					logger.debug("Excluding component " + c + " from export output on item " + item);
					exclusion.add(c);
					break;
				}
			}
		}
		return exclusion;
	}
	
	/**
	 * With HEIGHT the run is scaled to the template's height and must fit its width; with WIDTH it
	 * is scaled to the width and must fit the height.
	 */
	private boolean isWithinBounds(Rectangle2D target, Rectangle2D source, Fitting fit) {
		double sourceSize = getScaledSize(target, source, fit);
		switch (fit) {
		case HEIGHT:
			// Example: template 200x100 and run 300x50 give scale 100/50 = 2 and width 600, which
			// exceeds 200, so the candidate starts a new page.
			return sourceSize <= target.getWidth();
		case WIDTH:
			// Example: template 200x100 and run 100x80 give scale 200/100 = 2 and height 160,
			// which exceeds 100, so the candidate starts a new page.
			return sourceSize <= target.getHeight();
		case ALL:
			return true;
		default:
		}
		// This should never happen as ALL is the default case
		return true;
	}
	
	/**
	 * Returns the run's other side after scaling its fitted side to the template's matching side.
	 */
	private double getScaledSize(Rectangle2D target, Rectangle2D source, Fitting fit) {
		double width = source.getWidth();
		double height = source.getHeight();
		
		switch (fit) {
		case HEIGHT:
			double scale = target.getHeight() / height;
			return width * scale;
		case WIDTH:
			double scale1 = target.getWidth() / width;
			return height * scale1;
		case ALL:
		default:
			break;
		}
		// This should never happen (ALL is default fitting and does not need scaling)
		return -1.0;
	}
	
	/**
	 * Falls back to ALL when the fitting property is missing or unparseable. HEIGHT and WIDTH are
	 * also replaced by ALL unless the source is a line-owning ComponentState.
	 */
	private Fitting getFitting(ItemRecord item) {
		Fitting fit = Fitting.ALL;
		String fitProperty = item.getPropertyValue(PROPERTY_FITTING);
		if(fitProperty != null) {
			Fitting parsedFit = Fitting.fromString(fitProperty);
			if(parsedFit == null) {
				logger.error("Invalid value (" + fitProperty + ") for " + PROPERTY_FITTING + " property on item (" + item + ")");
			}else {
				switch(parsedFit) {
				case HEIGHT:
				case WIDTH:
					BaseComponent source = item.getSource();
					if(source instanceof ComponentState && ((ComponentState) source).isLineOwner()) {
						fit = parsedFit;
					}else {
						logger.error("Cannot fit " + parsedFit + " when item source component is not a link owner. Using fitting '" + fit + "' instead...");
					}
					break;
				case ALL:
				default:
					fit = parsedFit;
				}
			}
		}
		
		return fit;
	}
	
	/**
	 * The given component comes first; its descendants follow in the iteration order of a HashSet,
	 * which is unspecified.
	 */
	private List<BaseComponent> getSubComponents(BaseComponent component) {
		List<BaseComponent> components = new ArrayList<>();
		components.add(component);
		for(BaseComponent child : getDescendantsSubTree(component)) {
			components.add(child);
		}
		return components;
	}
	
	private List<VisualHandle> toHandles(List<BaseComponent> components){
		List<VisualHandle> c = new ArrayList<>();
		for(BaseComponent component : components) {
			c.add(component.getVisual().getRootHandle());
		}
		return c;
	}
	
	private List<String> toIds(List<BaseComponent> components){
		List<String> c = new ArrayList<>();
		for(BaseComponent component : components) {
			c.add(component.getID());
		}
		return c;
	}
	
	/**
	 * ALL fitting puts the source and all its descendants, minus the explicit exclusions, on one
	 * page.
	 */
	private List<List<String>> getAllComponentsOnSinglePage(ItemRecord block) {
		List<BaseComponent> components = getSubComponents(block.getSource());
		List<BaseComponent> exclusion = getExplicitlyExcludedComponents(block);
		components.removeAll(exclusion);
		
		List<List<String>> comps = new ArrayList<>();
		comps.add(toIds(components));
		return comps;
	}
	
	
	/**
	 * Collects every component below the given one; the Set drops a component reached by more than
	 * one path.
	 */
	private Set<BaseComponent> getDescendantsSubTree(BaseComponent component) {
		Set<BaseComponent> subTree = new HashSet<>();
		if(component.isWorld()) {
			WorldComponent compWorld = (WorldComponent) component;
			// A world yields all components of its world at once, without recursing into them.
			subTree.addAll(compWorld.getWorld().getAllComponents());
		} else{
			List<Component> children = null;
			if(component.isGroup()) {
				ComponentGroup compGroup = (ComponentGroup) component;
				children = compGroup.getComponents();
			}else if(component.isComponent()) {
				ComponentState compState = (ComponentState) component;
				children = compState.getDescendants();
			}else {
				// this should never happen as all components (= non World -> must be Component or Group) should be covered
				children = Collections.EMPTY_LIST;
			}
			// Groups and component states recurse, so grandchildren and deeper levels are
			// included.
			for(Component sc : children) {
				subTree.add(sc);
				subTree.addAll(getDescendantsSubTree(sc));
			}
		}
		return subTree;
	}
	
	@Override
	public String getDataString() {
		return outputData;
	}

	/**
	 * Orders records by an integer property; a record without it counts as 0, so "3" sorts before
	 * "10" numerically.
	 */
	private static class PropertyComparator implements Comparator<ItemRecord> {
		private String property;
		public PropertyComparator(String orderProperty) {
			property = orderProperty;
		}

		@Override
		public int compare(ItemRecord o1, ItemRecord o2) {
			String property1 = o1.getPropertyValue(property, "0");
			String property2 = o2.getPropertyValue(property, "0");
			// A value that is not an integer makes parseInt throw NumberFormatException, which
			// propagates out of the sort.
			int order1 = Integer.parseInt(property1);
			int order2 = Integer.parseInt(property2);
			return new Integer(order1).compareTo(new Integer(order2));
		}
	}
	
	private static enum Format{
		PDF("pdf");
		
		public final String format;
		
		private Format(String format) {
			this.format = format;
		}
		
		/**
		 * Matches case-insensitively and returns null when no constant matches.
		 */
		public static Format fromString(String s) {
			for(Format f : Format.values()) {
				if(f.format.equalsIgnoreCase(s)) {
					return f;
				}
			}
			return null;
		}
	}
	
	private static enum Fitting{
		ALL("all"),
		HEIGHT("height"),
		WIDTH("width");
		
		public final String fitting;
		
		private Fitting(String fitting) {
			this.fitting = fitting;
		}
		
		/**
		 * Matches case-insensitively and returns null for unknown values, which getFitting logs
		 * and replaces with ALL.
		 */
		public static Fitting fromString(String s) {
			for(Fitting f : Fitting.values()) {
				if(f.fitting.equalsIgnoreCase(s)) {
					return f;
				}
			}
			return null;
		}
	}
	

}
