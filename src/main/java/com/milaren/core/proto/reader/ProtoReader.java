/*
 * Turns a parsed model file into a ModelData. parseModel walks the sections under the model tag
 * and sends each one to a parser here or to another part's reader, loaded by class name; the
 * resulting protos are added to the model. Component types record the visuals they name in
 * visualRefs. After all sections are read, resolve looks those visuals and the cursor colours up
 * by id, applyTemplates links datasets to their templates, and model.init runs last. Problems are
 * logged and counted in errorCount, which parseModel resets at its start, so the count covers one
 * model.
 */
package com.milaren.core.proto.reader;

import com.milaren.core.connection.chain.ChainData;
import com.milaren.core.connection.chain.ChainType;
import com.milaren.core.constants.ControlType;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.LineControllerData;
import com.milaren.core.frame.TubeControllerData;
import com.milaren.core.geometry.GeometryData;
import com.milaren.core.proto.ComponentClassType;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.proto.CursorData;
import com.milaren.core.proto.DomainData;
import com.milaren.core.proto.Feature;
import com.milaren.core.proto.GlobalSystemData;
import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.LocationData;
import com.milaren.core.proto.LogicData;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.ModelDescriptionData;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.StateSetData;
import com.milaren.core.proto.SystemData;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.TouchSensorData;
import com.milaren.core.proto.VersionData;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.core.proto.ZoneData;
import com.milaren.core.state.Direction;
import com.milaren.core.state.StateConstants;
import com.milaren.reader.DFParser;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Reads a model file (a "3df" file) into the data model. The file is XML; its root tag "model"
 * holds the sections:
 * 
 * <pre>
 * modeldescription   the model's id, version and location
 * system             global settings and the server (read by the server part's reader; the
 *                    model holds the server data as "system.server")
 * feature            a colour of the model
 * visual             scene code (or an assembly) and its handles
 * viewpoint, cursor  how the model is looked at and picked
 * componenttype      a component type with its visuals, states and rules
 * gui, guigroups     the GUI (read by the GUI part's reader)
 * exporters          the exporters (read by the exporter part's reader)
 * constant, list, table, multitable, dataset   data (see ProtoReaderGeneral)
 * </pre>
 * 
 * The readers of the other parts are found by name, so each part is read as soon as its reader
 * is in the program. A section that cannot be read is logged and counted (getErrorCount).
 */
public class ProtoReader extends ProtoReaderGeneral {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.proto.reader.ProtoReader");

	/** The readers of the sections the other parts hold, by tag name. */
	private static final Map<String, String> SECTION_READERS = new LinkedHashMap<String, String>();
	static {
		// Keys are lower-case tag names, matched against the lower-cased section name. gui and
		// guigroups share one reader class, and a new reader instance is made for every section
		// found.
		SECTION_READERS.put("gui", "com.milaren.clientgui.reader.ProtoReaderGUI");
		SECTION_READERS.put("guigroups", "com.milaren.clientgui.reader.ProtoReaderGUI");
		SECTION_READERS.put("exporters", "com.milaren.exporter.ProtoReaderExporter");
		SECTION_READERS.put("server", "com.milaren.vbis.client.proto.ProtoReaderSystemServer");
		SECTION_READERS.put("completer", "com.milaren.core.complete.ProtoReaderCompleter");
	}

	/** The builders of frame controllers, by tag name: a static build(Tag) method. */
	private static final Map<String, String> FRAME_BUILDERS = new LinkedHashMap<String, String>();
	static {
		// Each class named here needs a public static build(Tag) that returns a
		// FrameControllerData. These keys are only looked for inside a stateset.
		FRAME_BUILDERS.put("rack", "com.milaren.core.frame.rack.RackControllerDataBuilder");
	}

	/**
	 * Counts unreadable sections, unknown tags, bad parameters and unresolved references. Section
	 * parsing, resolve and applyTemplates all add to it.
	 */
	private int errorCount = 0;

	/**
	 * A dataset read by this reader holds data tags: it is the reader of data.
	 */
	public ProtoDataset parseDataset(Tag tag) {
		// Section readers loaded by sectionReader are called through this method for every
		// delegated section except server.
		return parseDataset(this, tag);
	}

	/**
	 * @return the number of sections, tags and references that could not be read by the last
	 *         readModel
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Reads the model file at the URL.
	 * 
	 * @throws IOException
	 *             when the file cannot be read or is not well-formed
	 */
	public ModelData readModel(URL url) throws IOException {
		logger.info("Reading model {}", url);
		// The finally block closes the stream whether parsing succeeds or throws.
		InputStream in = url.openStream();
		try {
			InputSource source = new InputSource(in);
			// The system id lets the XML parser resolve relative references in the file against
			// the model's URL.
			source.setSystemId(url.toString());
			Tag root = new DFParser(source).parse();
			return parseModel(root);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the model held by the root tag of a parsed model file.
	 * 
	 * @throws IOException
	 *             when the root tag does not hold a "model" tag
	 */
	public ModelData parseModel(Tag root) throws IOException {
		// Accepts either the model tag itself or a root that holds it, so a wrapped file reads the
		// same way.
		Tag modelTag = root.nameIs("model") ? root : root.getSubtag("model");
		if (modelTag == null) {
			throw new IOException("not a model file: no <model> tag");
		}
		errorCount = 0;
		ModelData model = new ModelData(this);
		parseProto(model, modelTag, "model");
		for (Tag section : modelTag) {
			Proto p = parseSection(section);
			// A null result, such as from a section whose reader class cannot be loaded, counts as
			// one error, and the loop goes on with the next section.
			if (p == null) {
				errorCount++;
			} else if (p instanceof ProtoDataset
					&& ((ProtoDataset) p).getDatasetType() == ProtoDataset.DataSetType.WRAPPER) {
				// A wrapper dataset is only a container: its protos go into the model one by one,
				// and the wrapper itself is not added.
				for (Proto each : ((ProtoDataset) p).getProtos()) {
					model.addProto(each);
				}
			} else {
				model.addProto(p);
				if (p instanceof SystemData && ((SystemData) p).getServerData() != null) {
					// The server data, already renamed to system.<id> by parseSystem, is also
					// added as a proto of its own so it can be looked up by that id.
					model.addProto(((SystemData) p).getServerData());
				}
			}
		}
		// Order matters here. resolve needs every visual and feature already in the model, and
		// applyTemplates needs every dataset, so both run only after the loop; init comes last, on
		// the fully linked model.
		resolve(model);
		applyTemplates(model, model);
		model.init();
		logger.info("Model {} read: {} protos, {} errors", model.getID(), model.getProtos().size(), errorCount);
		return model;
	}

	private Proto parseSection(Tag t) {
		// Sections owned by other parts are checked first, so a tag name listed in SECTION_READERS
		// never reaches the branches below.
		if (SECTION_READERS.containsKey(t.getName().toLowerCase())) {
			ProtoReader reader = sectionReader(t.getName().toLowerCase());
			if (reader == null) {
				return null;
			}
			// A server tag yields one proto through parseTag; every other delegated section is
			// read as a dataset by the loaded reader.
			return t.nameIs("server") ? reader.parseTag(t) : reader.parseDataset(t);
		}
		if (t.nameIs("modeldescription")) {
			return parseModelDescription(t);
		}
		if (t.nameIs("system")) {
			return parseSystem(t);
		}
		if (t.nameIs("feature")) {
			return parseFeature(t);
		}
		if (t.nameIs("visual")) {
			return parseVisual(t);
		}
		if (t.nameIs("viewpoint")) {
			return parseViewpoint(t);
		}
		if (t.nameIs("cursor")) {
			return parseCursor(t);
		}
		if (t.nameIs("componenttype")) {
			return parseComponentType(t);
		}
		// Any other tag, such as the data sections, falls through to the general reader.
		return parseTag(t);
	}

	private ProtoReader sectionReader(String section) {
		String className = SECTION_READERS.get(section);
		try {
			// The class must have a public no-argument constructor and extend ProtoReader. When it
			// cannot be found, linked or built, the error is logged and null is returned, and the
			// callers count it.
			return (ProtoReader) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			logger.error("No reader for section <{}>: {} not available ({})", section, className, e.toString());
			return null;
		}
	}

	/**
	 * Looks up what the protos refer to by id: the visuals of component types and the colours of
	 * cursors.
	 */
	private void resolve(ModelData model) {
		for (Proto p : model.getProtos()) {
			if (p instanceof ComponentType) {
				ComponentType type = (ComponentType) p;
				// Each entry maps a visual name to the id of a visual proto. For example, name
				// visual with ref doorVis is added only if the model holds a VisualData with id
				// doorVis; otherwise one error is counted.
				for (Map.Entry<String, String> e : pendingVisuals(type).entrySet()) {
					Proto v = model.getProto(e.getValue());
					if (v instanceof VisualData) {
						type.addVisualData(e.getKey(), (VisualData) v);
					} else {
						logger.error("component type '{}': visual '{}' not found", type.getID(), e.getValue());
						errorCount++;
					}
				}
				// A cursor inside a component type is reached through the type, so its colours are
				// resolved here alongside top-level cursors.
				if (type.getCursorData() != null) {
					resolveCursor(type.getCursorData(), model);
				}
			} else if (p instanceof CursorData) {
				resolveCursor((CursorData) p, model);
			}
		}
		// The pending references are dropped once used, so a later parseModel on this reader
		// starts with none.
		visualRefs.clear();
	}

	/**
	 * Gives each dataset (of the model, and nested in its datasets) the protos of its template.
	 */
	private void applyTemplates(ProtoDataset dataset, ModelData model) {
		for (Proto p : dataset.getProtos()) {
			if (!(p instanceof ProtoDataset)) {
				continue;
			}
			ProtoDataset ds = (ProtoDataset) p;
			// Only datasets that name a template id get one, and the id is looked up among all
			// model protos, not just among siblings.
			if (ds.getTemplateid() != null) {
				Proto template = model.getProto(ds.getTemplateid());
				if (template instanceof ProtoDataset) {
					ds.addTemplate((ProtoDataset) template);
				} else {
					logger.error("dataset '{}': template '{}' not found", ds.getID(), ds.getTemplateid());
					errorCount++;
				}
			}
			// The recursion runs after linking, so nested datasets at every depth are handled,
			// each looked up against the whole model.
			applyTemplates(ds, model);
		}
	}

	private void resolveCursor(CursorData cursor, ModelData model) {
		for (CursorData.SelectItemData item : cursor.getSelectColors()) {
			// Only select-colour items carry a colour reference; other select items are left as
			// they are.
			if (item instanceof CursorData.SelectColorData) {
				CursorData.SelectColorData c = (CursorData.SelectColorData) item;
				c.resolve(model);
				// A null on colour after resolve is reported with the feature id that was asked
				// for and counted as one error.
				if (c.getOnColor() == null) {
					logger.error("cursor '{}': colour '{}' not found", cursor.getID(), c.oncolorid);
					errorCount++;
				}
			}
		}
	}

	/** The visuals a component type names, by visual name, until they are resolved. */
	private final Map<ComponentType, Map<String, String>> visualRefs = new LinkedHashMap<ComponentType, Map<String, String>>();

	private Map<String, String> pendingVisuals(ComponentType type) {
		// A component type that did not pass through parseComponentType has no entry and gets an
		// empty map, so resolve adds no visuals for it.
		Map<String, String> refs = visualRefs.get(type);
		return refs == null ? new LinkedHashMap<String, String>() : refs;
	}

	/**
	 * &lt;modeldescription pmid="" version="" location="" language="" country=""/&gt;
	 */
	private ModelDescriptionData parseModelDescription(Tag t) {
		// The version is null, not an empty VersionData, when the tag has no version parameter.
		VersionData version = t.getParameter("version") == null ? null : new VersionData(t.getParameter("version"));
		LocationData location = new LocationData(t.getParameter("location"), t.getParameter("language"),
				t.getParameter("country"));
		// The ProtoId is built from the fixed string modeldescription, and pmid is passed on as a
		// separate value.
		ModelDescriptionData data = new ModelDescriptionData(new ProtoId("modeldescription"), t.getParameter("pmid"),
				version, location);
		parseProto(data, t, "modeldescription");
		return data;
	}

	/**
	 * &lt;system&gt;&lt;global language="" configextension=""/&gt;&lt;server .../&gt;&lt;/system&gt;
	 */
	private SystemData parseSystem(Tag t) {
		SystemData data = new SystemData(new ProtoId("system"));
		parseProto(data, t, "system");
		// Only global and server sub-tags are accepted; every other one is logged and counted.
		for (Tag sub : t) {
			if (sub.nameIs("global")) {
				data.setGlobalSystemData(
						new GlobalSystemData(sub.getParameter("language"), sub.getParameter("configextension")));
			} else if (sub.nameIs("server")) {
				// The server tag goes through parseSection, which hands it to the server part's
				// reader. If that reader is absent or returns something else, the system keeps no
				// server data.
				Proto server = parseSection(sub);
				if (server instanceof SystemData.SystemSubData) {
					// The system. prefix keeps the server proto's id apart from the others: a
					// server read with id main becomes system.main and keeps its name and
					// description.
					server.setProtoId(new ProtoId("system." + server.getID(), server.getName(), server.getDescription()));
					data.setServerData((SystemData.SystemSubData) server);
				} else {
					logger.error("system: server data could not be read");
					errorCount++;
				}
			} else {
				logger.error("system: tag not recognized <{}>", sub.getName());
				errorCount++;
			}
		}
		return data;
	}

	/**
	 * &lt;feature id="red" color="255,0,0"/&gt;
	 */
	private Feature parseFeature(Tag t) {
		Feature f = new Feature(new ProtoId(t.getName()), ParserUtil.parseColor(t.getParameter("color")));
		parseProto(f, t);
		return f;
	}

	/**
	 * &lt;visual id="" type="direct|assembly" sensor="auto|none|handle"&gt;&lt;vrml&gt;scene
	 * code&lt;/vrml&gt;&lt;handle .../&gt;&lt;/visual&gt;
	 */
	private VisualData parseVisual(Tag t) {
		VisualData v = new VisualData(new ProtoId(t.getName()));
		parseProto(v, t);
		// A missing or unrecognised type reads as DIRECT. An absent sensor parameter stays null,
		// which VisualData documents as auto.
		v.setVisualType(VisualDataType.parse(t.getParameter("type")));
		v.setSensorID(t.getParameter("sensor"));
		// The scene code is taken from the vrml subtag's content; without that subtag the code
		// stays null.
		Tag code = t.getSubtag("vrml");
		if (code != null) {
			v.setVrmlCode(code.getContent());
		}
		// Only handle sub-tags are read in this loop; other tags are skipped without counting an
		// error.
		for (Tag sub : t) {
			if (sub.nameIs("handle")) {
				v.addHandle(parseHandle(sub));
			}
		}
		return v;
	}

	/**
	 * &lt;handle id="" findby="name|path|create" visualid="" path="(0,1)" nodetype="" field="" file=""
	 * relative="" order="" autocreate="true" position="x y z"&gt;&lt;fields&gt;...&lt;/fields&gt;&lt;handle
	 * .../&gt;&lt;/handle&gt;
	 */
	private HandleData parseHandle(Tag t) {
		HandleData h = new HandleData(t.getParameter("id", true));
		// Defaults are findby name, type node, visualid equal to the handle's own id, and order 0.
		// autocreate is whatever ParserUtil.parseBoolean makes of the parameter, which may be
		// absent.
		String findby = t.getParameter("findby", "name");
		h.setFindbyType(findby);
		h.setHandleType(HandleData.handleType(t.getParameter("type", "node")));
		h.setVisualId(t.getParameter("visualid", h.getID()));
		h.setNodeType(t.getParameter("nodetype"));
		// Naming a field marks the handle as a field handle and stores the field's name.
		if (t.getParameter("field") != null) {
			h.setField(true);
			h.setFieldName(t.getParameter("field"));
		}
		h.setFile(t.getParameter("file"));
		h.setRelativeHandle(t.getParameter("relative"));
		h.setOrder(ParserUtil.parseInt(t.getParameter("order"), 0));
		h.setAutoCreate(ParserUtil.parseBoolean(t.getParameter("autocreate")));
		if (t.getParameter("path") != null) {
			h.setPath(ParserUtil.parseIntegers(t.getParameter("path")));
		}
		float[] pos = ParserUtil.parseFloats(t.getParameter("position"));
		// A position is used only when it has exactly three numbers, paired with a newly made
		// Rotation. A value such as 1 2, or a missing parameter, leaves the coordinate system
		// unset.
		if (pos != null && pos.length == 3) {
			h.setCoordSys(new CoordSys(new Vector3f(pos), new Rotation()));
		}
		for (Tag sub : t) {
			if (sub.nameIs("handle")) {
				// Sub-handles are read recursively, so handle trees can nest to any depth. A table
				// sub-tag supplies static fields as key-value pairs.
				h.addSubHandle(parseHandle(sub));
			} else if (sub.nameIs("table")) {
				h.setStaticFields(parseTable(sub).getTable());
			}
		}
		return h;
	}

	/**
	 * &lt;viewpoint id="" position="x y z" rotation="degrees" fov=""/&gt;
	 */
	private Viewpoint parseViewpoint(Tag t) {
		// The position defaults to 0 0 0, and a value that does not give three numbers falls back
		// to a new Vector3f.
		float[] pos = ParserUtil.parseFloats(t.getParameter("position", "0 0 0"));
		// Rotation is read as an integer with default 0; fov is read as a number with default
		// 0.785 through parseDouble.
		Viewpoint v = new Viewpoint(new ProtoId(t.getName()), pos == null || pos.length != 3 ? new Vector3f()
				: new Vector3f(pos), ParserUtil.parseInt(t.getParameter("rotation"), 0),
				(float) parseDouble(t.getParameter("fov"), 0.785));
		parseProto(v, t);
		return v;
	}

	private static double parseDouble(String s, double defaultValue) {
		try {
			// A null string gives the default quietly. A malformed one is logged but, unlike most
			// problems in this reader, is not added to errorCount.
			return s == null ? defaultValue : ParserUtil.parseDouble(s);
		} catch (NumberFormatException e) {
			logger.error("not a number: {}", s);
			return defaultValue;
		}
	}

	/**
	 * &lt;cursor id="" type="select|insert" visual="" handle="" plug="" message=""&gt; &lt;selectcolor
	 * id="" handle="" on="feature" off="feature"/&gt; &lt;selectviewpoint id="" handle=""/&gt;
	 * &lt;/cursor&gt;
	 */
	private CursorData parseCursor(Tag t) {
		// Any type other than insert, including a missing one, makes a select cursor.
		int type = "insert".equalsIgnoreCase(t.getParameter("type")) ? CursorData.TYPE_INSERT : CursorData.TYPE_SELECT;
		CursorData c = new CursorData(new ProtoId(t.getName()), type, t.getParameter("visual"), t.getParameter("handle"),
				t.getParameter("plug"), t.getParameter("message"));
		parseProto(c, t);
		for (Tag sub : t) {
			if (sub.nameIs("selectcolor")) {
				// Each item's id defaults to the sub-tag name. The on colour is kept as a feature
				// id and is only turned into a feature later, by resolveCursor.
				c.addSelectItem(new CursorData.SelectColorData(sub.getParameter("id", sub.getName()),
						sub.getParameter("handle", true), sub.getParameter("on", true), sub.getParameter("off")));
			} else if (sub.nameIs("selectviewpoint")) {
				// Viewpoint items are built as plain select items with kind 2, carrying only an id
				// and a handle.
				c.addSelectItem(new CursorData.SelectItemData(sub.getParameter("id", sub.getName()), 2,
						sub.getParameter("handle", true)));
			}
		}
		return c;
	}

	/**
	 * &lt;componenttype id="" name="" class="standard|partof|linkowner" cluster="" typical=""
	 * toa="(a,b)"&gt; &lt;visual name="visual" ref="visualid"/&gt; &lt;cursor/&gt; &lt;zone id=""/&gt;
	 * &lt;geometry offset="x y z"/&gt; &lt;extradata/&gt; &lt;staticmeasurement id=""&gt;&lt;supdata&gt;from,
	 * fromplug, to, toplug&lt;/supdata&gt;&lt;/staticmeasurement&gt; &lt;stateset/&gt; &lt;/componenttype&gt;
	 */
	private ComponentType parseComponentType(Tag t) {
		ComponentType type = new ComponentType(new ProtoId(t.getName()));
		parseProto(type, t);
		type.setClassType(ComponentClassType.parse(t.getParameter("class")));
		type.setCluster(ParserUtil.parseBoolean(t.getParameter("cluster")));
		type.setTypical(ParserUtil.parseBoolean(t.getParameter("typical")));
		// toa is a list such as (a,b), and each entry is added as one type of actor.
		if (t.getParameter("toa") != null) {
			for (String toa : ParserUtil.parseStrings(t.getParameter("toa"))) {
				type.addTypeOfActor(toa);
			}
		}
		Map<String, String> visuals = new LinkedHashMap<String, String>();
		for (Tag sub : t) {
			if (sub.nameIs("visual")) {
				// Visual refs are only recorded here and resolved after all sections are read, so
				// a visual may appear anywhere in the file. A repeated name keeps the last ref.
				visuals.put(sub.getParameter("name", "visual"), sub.getParameter("ref", true));
			} else if (sub.nameIs("cursor")) {
				type.setCursorData(parseCursor(sub));
			} else if (sub.nameIs("zone")) {
				ZoneData zone = new ZoneData(new ProtoId(sub.getName()));
				parseProto(zone, sub);
				type.addZone(zone);
			} else if (sub.nameIs("extradata")) {
				type.setExtraData(parseExtraData(sub));
			} else if (sub.nameIs("geometry")) {
				float[] offset = ParserUtil.parseFloats(sub.getParameter("offset"));
				// A missing offset stays null without an error. A wrong count such as 1 2 is
				// logged, counted and also set to null, so the geometry is still set.
				if (offset != null && offset.length != 3) {
					logger.error("componenttype '{}': offset needs three numbers", type.getID());
					errorCount++;
					offset = null;
				}
				type.setGeometry(new GeometryData(offset));
			} else if (sub.nameIs("staticmeasurement")) {
				StateData m = parseStateElement(sub, StateConstants.ElementType.ET_CONTROL);
				// The control type is set after parsing, so MEASUREMENT wins over any controltype
				// parameter on the tag.
				m.setControlType(ControlType.MEASUREMENT);
				type.addStaticMeasurement(m);
			} else if (sub.nameIs("stateset")) {
				// The stateset's id defaults from the type id: type door gives door.state.
				type.setStateData(parseStateSet(sub, type.getID()));
			} else {
				logger.error("componenttype '{}': tag not recognized <{}>", type.getID(), sub.getName());
				errorCount++;
			}
		}
		// The map is stored even when empty, so resolve finds an entry for every type parsed here.
		visualRefs.put(type, visuals);
		return type;
	}

	/**
	 * &lt;stateset&gt; &lt;var/&gt; &lt;control/&gt; &lt;logic/&gt; &lt;calculation/&gt; &lt;rules/&gt;
	 * &lt;sensor/&gt; &lt;rack/&gt; &lt;line/&gt; &lt;tube/&gt; &lt;subsystem/&gt; &lt;/stateset&gt;
	 */
	private StateSetData parseStateSet(Tag t, String typeId) {
		StateSetData set = new StateSetData(t.getParameter("id", typeId + ".state"));
		for (Tag sub : t) {
			if (sub.nameIs("var")) {
				set.addState(parseStateElement(sub, StateConstants.ElementType.ET_VAR));
			} else if (sub.nameIs("control")) {
				set.addState(parseStateElement(sub, StateConstants.ElementType.ET_CONTROL));
			} else if (sub.nameIs("logic")) {
				set.addConstraintSet(parseLogic(sub));
			} else if (sub.nameIs("calculation")) {
				set.addConstraintSet(parseConstraintSet(sub, ConstraintSetData.RULE_CALCULATION));
			} else if (sub.nameIs("rules")) {
				// The type parameter picks the rule type; a type that maps to 0 is reported by
				// parseConstraintSet.
				set.addConstraintSet(parseConstraintSet(sub, ConstraintSetData.ruleType(sub.getParameter("type"))));
			} else if (sub.nameIs("sensor")) {
				TouchSensorData sensor = new TouchSensorData(new ProtoId(sub.getName()), sub.getParameter("handle", true),
						sub.getParameter("visual", true), sub.getParameter("role"), sub.getParameter("standardcolor"),
						sub.getParameter("selectedcolor"), sub.getParameter("errorcolor"));
				parseProto(sensor, sub);
				set.addSensor(sensor);
			} else if (sub.nameIs("line") || sub.nameIs("tube") || sub.nameIs("subsystem")) {
				set.addFrameController(parseFrame(sub));
			} else if (FRAME_BUILDERS.containsKey(sub.getName().toLowerCase())) {
				// A null frame means the builder failed. buildFrameController has already counted
				// that error, so it is not counted again here.
				FrameControllerData frame = buildFrameController(sub);
				if (frame != null) {
					set.addFrameController(frame);
				}
			} else {
				logger.error("stateset of '{}': tag not recognized <{}>", typeId, sub.getName());
				errorCount++;
			}
		}
		return set;
	}

	/**
	 * &lt;line id="line" sublinkrole="" prevrole="" nextrole="" reconnectatdelete=""/&gt;, &lt;tube
	 * id=""/&gt; or &lt;subsystem id=""&gt;&lt;supdata/&gt;&lt;/subsystem&gt;: the frames the component
	 * state makes its line, tube and subsystem controllers of
	 */
	private FrameControllerData parseFrame(Tag t) {
		// Without an id the frame takes the tag name, so a bare tube tag yields the id tube.
		ProtoId id = new ProtoId(t.getParameter("id", t.getName()));
		FrameControllerData frame;
		if (t.nameIs("line")) {
			LineControllerData line = new LineControllerData(id);
			line.setSubLinkRoleId(t.getParameter("sublinkrole"));
			line.setPrevRoleId(t.getParameter("prevrole"));
			line.setNextRoleId(t.getParameter("nextrole"));
			line.setReconnectAtDelete(ParserUtil.parseBoolean(t.getParameter("reconnectatdelete")));
			frame = line;
		} else if (t.nameIs("tube")) {
			frame = new TubeControllerData(id);
		} else {
			frame = new FrameControllerData(FrameControllerData.FrameControllerType.SUBSYSTEM, id);
		}
		// Only supdata and extradata sub-tags are read; others are skipped without counting an
		// error.
		for (Tag sub : t) {
			if (sub.nameIs("supdata") || sub.nameIs("extradata")) {
				frame.setSupData(parseExtraData(sub));
			}
		}
		return frame;
	}

	private FrameControllerData buildFrameController(Tag t) {
		String className = FRAME_BUILDERS.get(t.getName().toLowerCase());
		try {
			// build is a static method, so invoke is given a null target.
			Method build = Class.forName(className).getMethod("build", Tag.class);
			return (FrameControllerData) build.invoke(null, t);
		} catch (ReflectiveOperationException | LinkageError e) {
			logger.error("No builder for frame controller <{}>: {} ({})", t.getName(), className, e.toString());
			errorCount++;
			return null;
		}
	}

	/**
	 * &lt;var id="" name="" kind="state|system|role|..." valuetype="string|integer|..."
	 * default="" dummy=""&gt; &lt;domain dynamic="" compliant=""&gt;a;b;c&lt;/domain&gt;
	 * &lt;supdata/&gt; &lt;chain refvar="" chained="" type="follow|mirror" direction="in|out|inout"/&gt;
	 * &lt;/var&gt;, and the same for &lt;control controltype="..."&gt;
	 */
	private StateData parseStateElement(Tag t, StateConstants.ElementType elementType) {
		String id = t.getParameter("id", true);
		StateData data = new StateData(id, t.getParameter("name", id), elementType);
		// The value type is read first because the domain's content type below depends on it.
		StateConstants.ValueType valueType = valueType(t.getParameter("valuetype"));
		data.setValueType(valueType);
		if (t.getParameter("kind") != null) {
			try {
				// kind is upper-cased and matched to a VarType constant name. An unknown kind is
				// counted, and the element keeps its default kind, STATE.
				data.setVarType(StateConstants.VarType.valueOf(t.getParameter("kind").toUpperCase()));
			} catch (IllegalArgumentException e) {
				logger.error("state '{}': unknown kind '{}'", id, t.getParameter("kind"));
				errorCount++;
			}
		}
		if (t.getParameter("controltype") != null) {
			try {
				// controltype is handled the same way; when it is absent or unknown, the control
				// type stays null.
				data.setControlType(ControlType.valueOf(t.getParameter("controltype").toUpperCase()));
			} catch (IllegalArgumentException e) {
				logger.error("state '{}': unknown control type '{}'", id, t.getParameter("controltype"));
				errorCount++;
			}
		}
		data.setDefaultValue(t.getParameter("default"));
		data.setDummy(ParserUtil.parseBoolean(t.getParameter("dummy")));
		// legalfiltervar is only read together with legalfilter.
		if (t.getParameter("legalfilter") != null) {
			data.setLegalFilterData(t.getParameter("legalfilter"), t.getParameter("legalfiltervar"));
		}
		for (Tag sub : t) {
			if (sub.nameIs("domain")) {
				DomainData domain = new DomainData(id + ".domain", id,
						Table.ContentType.parse(valueType == StateConstants.ValueType.NOT_SET ? null : valueType.getID()));
				// The semicolon list is rewritten into the parenthesised comma form that
				// parseStrings reads: content a;b;c becomes (a,b,c), and empty content becomes ().
				domain.setValueList(ParserUtil.parseStrings("(" + (sub.getContent() == null ? "" : sub.getContent().replace(';', ',')) + ")"));
				domain.setDomainType(ParserUtil.parseInt(sub.getParameter("type"), 0));
				domain.setDynamic(ParserUtil.parseBoolean(sub.getParameter("dynamic")));
				domain.setCompliant(ParserUtil.parseBoolean(sub.getParameter("compliant")));
				data.setDomain(domain);
			} else if (sub.nameIs("supdata") || sub.nameIs("extradata")) {
				data.setSupData(parseExtraData(sub));
			} else if (sub.nameIs("chain")) {
				try {
					// Chain type defaults to follow and direction to out. A bad name for either
					// makes valueOf throw IllegalArgumentException, so that chain is skipped and
					// counted.
					data.addChain(new ChainData(sub.getParameter("refvar", true),
							ChainType.valueOf(sub.getParameter("type", "follow").toUpperCase()),
							sub.getParameter("chained", true),
							Direction.valueOf(sub.getParameter("direction", "out").toUpperCase())));
				} catch (IllegalArgumentException e) {
					logger.error("state '{}': bad chain {}", id, sub.getParameters());
					errorCount++;
				}
			} else {
				logger.error("state '{}': tag not recognized <{}>", id, sub.getName());
				errorCount++;
			}
		}
		return data;
	}

	private StateConstants.ValueType valueType(String name) {
		// An absent value type is NOT_SET and not an error. A name is compared, ignoring case,
		// with each constant's id; an unmatched name gives UNKNOWN and one error.
		if (name == null) {
			return StateConstants.ValueType.NOT_SET;
		}
		for (StateConstants.ValueType v : StateConstants.ValueType.values()) {
			if (v.getID().equalsIgnoreCase(name)) {
				return v;
			}
		}
		logger.error("unknown value type '{}'", name);
		errorCount++;
		return StateConstants.ValueType.UNKNOWN;
	}

	/**
	 * &lt;logic id="" file="" autoresolution=""&gt; &lt;constraint/&gt; &lt;/logic&gt;
	 */
	private LogicData parseLogic(Tag t) {
		LogicData logic = new LogicData(new ProtoId(t.getName()));
		parseConstraintSetBody(logic, t);
		// autoresolution is read after the body, which logic shares with the other rule sets.
		logic.setAutoResolution(ParserUtil.parseBoolean(t.getParameter("autoresolution")));
		return logic;
	}

	/**
	 * &lt;calculation id="" file=""&gt; &lt;script&gt;CalcScript&lt;/script&gt; &lt;extradata/&gt;
	 * &lt;constraint/&gt; &lt;/calculation&gt;
	 */
	private ConstraintSetData parseConstraintSet(Tag t, int ruleType) {
		// Rule type 0 is treated as unknown: it is logged and counted, yet the set is still built
		// with type 0.
		if (ruleType == 0) {
			logger.error("rules: unknown type '{}'", t.getParameter("type"));
			errorCount++;
		}
		ConstraintSetData set = new ConstraintSetData(new ProtoId(t.getName()), ruleType);
		parseConstraintSetBody(set, t);
		return set;
	}

	private void parseConstraintSetBody(ConstraintSetData set, Tag t) {
		parseProto(set, t);
		set.setFileName(t.getParameter("file"));
		for (Tag sub : t) {
			if (sub.nameIs("constraint")) {
				set.addConstraint(parseConstraint(sub));
			} else if (sub.nameIs("script")) {
				// An empty script tag stores an empty string, not null, so it counts as a script
				// in the check below.
				set.setScript(sub.getContent() == null ? "" : sub.getContent());
			} else if (sub.nameIs("extradata")) {
				set.setExtraData(parseExtraData(sub));
			} else {
				logger.error("rules '{}': tag not recognized <{}>", set.getID(), sub.getName());
				errorCount++;
			}
		}
		// A calculation must have a script or a file. Without either, it is still returned but
		// counted as an error.
		if (set.getRuleType() == ConstraintSetData.RULE_CALCULATION && set.getScript() == null
				&& set.getFileName() == null) {
			logger.error("calculation '{}' has neither a script nor a file", set.getID());
			errorCount++;
		}
	}

	/**
	 * &lt;constraint id="statevar" ruleref="rulevar" valuetype="" direction="in|out|inout"
	 * referencedomain="" intersectlegals=""&gt; &lt;table/&gt; &lt;/constraint&gt;
	 */
	private ConstraintData parseConstraint(Tag t) {
		ConstraintData c = new ConstraintData(new ProtoId(t.getName()));
		parseProto(c, t);
		// ruleref defaults to the constraint's own id, as read after parseProto has run.
		c.ruleRef = t.getParameter("ruleref", c.getID());
		c.referenceDomain = ParserUtil.parseBoolean(t.getParameter("referencedomain"));
		// Unlike state elements, an absent valuetype leaves null here rather than NOT_SET.
		c.valueType = t.getParameter("valuetype") == null ? null : valueType(t.getParameter("valuetype"));
		if (t.getParameter("direction") != null) {
			try {
				// An unknown direction is counted, and the direction stays as the constraint
				// already had it.
				c.setDirection(Direction.valueOf(t.getParameter("direction").toUpperCase()));
			} catch (IllegalArgumentException e) {
				logger.error("constraint '{}': unknown direction '{}'", c.getID(), t.getParameter("direction"));
				errorCount++;
			}
		}
		c.setIntersectLegals(ParserUtil.parseBoolean(t.getParameter("intersectlegals")));
		// A table sub-tag becomes the constraint's dictionary; without one, no dictionary is set.
		Tag table = t.getSubtag("table");
		if (table != null) {
			c.setDictionary(parseTable(table));
		}
		return c;
	}
}
