package com.milaren.vbis.client.proto;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.proto.data.CustomFieldData;
import com.milaren.vbis.client.proto.data.GuiProperty;
import com.milaren.vbis.client.proto.data.PropertyData;
import com.milaren.vbis.client.proto.data.RunexporterData;
import com.milaren.vbis.client.proto.data.ServerDataSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ProtoReader for the System Server part.<br>
 * This reader does not return a {@linkplain ProtoDataset} object,
 * but returns the {@linkplain ServerDataSet} object.
 *
 */
public class ProtoReaderSystemServer extends ProtoReader {
	
	private static final Logger logger = LoggerFactory.getLogger(ProtoReaderSystemServer.class);
	
	// ///////////////////////////////////////////////////////////////////////
	// Server & Action tags and attributes:
	// ///////////////////////////////////////////////////////////////////////
	private static final String SERVER_TAG = "server";
	private static final String VBIS_ACTION_TAG = "vbis_action";
	private static final String CUSTOM_FIELDS_TAG = "custom_fields";
	private static final String VBIS_COMPOSITE_ACTION_TAG = "vbis_composite_action";
	private static final String VBIS_SUBACTION_TAG = "vbis_subaction";
	private static final String VBIS_SUBACTIONS_TAG = "vbis_subactions";
	private static final String EXPORTS_TAGS = "exports";
	private static final String PROPERTIES_TAG = "properties";
	private static final String RUNEXPORTER_TAG = "runexporter";
	private static final String RUNGENERATOR_TAG = "rungenerator";
	private static final String DESCRIPTION_SUBTAG = "description";
	private static final String GUI_DIALOG_TAG = "gui_dialog";
	
	private static final String FIELD_ID = "fieldid";
	private static final String SERVER_SCENARIO_ID_ATTR = "server_scenario_id";
	private static final String ID_ATTR = "id";
	private static final String FILENAME_ATTR = "filename";
	private static final String NAME_ATTR = "name";
	private static final String GUITYPE_ATTR = "guitype";
	private static final String TYPE_ATTR = "type";
	private static final String MANDATORY_ATTR = "mandatory";
	private static final String EDITABLE_ATTR = "editable";
	private static final String SESSION_ATTR = "session";
	private static final String VALUE_ATTR = "value";
	private static final String CLASS_ATTR = "class";
	private static final String TARGET_ATTR = "target";
	
	private static final String PORT_NO_ATTR = "port_no";
	private static final String HOST_ATTR = "host";
	private static final String TEXT_ATTR = "text";
	private static final String ENABLED_ATTR = "enabled";
	private static final String IMAGE_ATTR = "image";
	private static final String ORDER_ATTR = "order";
	private static final String COMPRESSED_SOCKET_ATTR = "compressed_socket";
	
	// ////////////////////////////////////////////////////////////////////////////////
	// parsing
	// ////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Parses the toplevel tags of the server config file.<br>
	 * Note, this method does not return a {@linkplain ProtoDataset} object
	 * but instead returns the {@linkplain ServerDataSet} object.
	 */
	@Override
	public Proto parseTag(Tag t) {
		// Only the server element is handled here; every other top-level tag goes to the base
		// reader, so the result is a ServerDataSet only for a server tag.
		if (t.nameIs(SERVER_TAG)) {
			return parseServerTag(t);
		} else {
			return super.parseTag(t);
		}
	}
	
	/**
	 * Do <strong>not</strong> call this method!
	 */
	@Override
	public ProtoDataset parseDataset(Tag tag) {
		// This reader produces no ProtoDataset; callers get null and an error log instead of a
		// dataset.
		logger.error("DEV ERROR - Do not call this method on the SystemServer");
		return null;
	}
	
	/**
	 * Parses the head of the server file.
	 */
	private final ServerDataSet parseServerTag(Tag tag) {
		logger.trace(DebugController.MARK, "ProtoReaderSystemServer: got a server element");
		
		// The dataset is created before any attribute is checked, so every early return below
		// still hands back a named but incomplete dataset with port -1 and no actions.
		ServerDataSet remoteData = new ServerDataSet(tag.getName());
		
		String portno = tag.getParameter(PORT_NO_ATTR);
		int portNumber = -1;
		if (portno != null) {
			try {
				// A non-numeric port stops the parse here, leaving the port at -1 and host and
				// actions unset.
				portNumber = Integer.parseInt(portno);
			} catch (NumberFormatException e) {
				logger.error("portnumber on server element is invalid  - aborting parse of server element");
				return remoteData;
			}
			remoteData.setPortNumber(portNumber);
			
			String ip = tag.getParameter(HOST_ATTR);
			// Without a host attribute no compression flag is set and no actions are parsed,
			// although the port has already been stored.
			if (ip != null) {
				remoteData.setHostIpString(ip);
				
				// standardmäßig ist der Socket komprimiert
				final String compressedSocket = tag.getParameter(COMPRESSED_SOCKET_ATTR);
				if (compressedSocket != null) {
					remoteData.setCompressedSocket(ParserUtil.parseBoolean(compressedSocket));
				} else {
					// A missing compressed_socket attribute means compression is on.
					remoteData.setCompressedSocket(true);
				}
				
				logger.trace(DebugController.MARK, "remoteData.getPortnumber() = {}",
						remoteData.getPortNumber());
				logger.trace(DebugController.MARK, "remoteData.getCompressedSocket() = {}",
						remoteData.getCompressedSocket());
				logger.trace(DebugController.MARK, "remoteData.getHostString() = {}",
						remoteData.getHostIpString());
				
				//
				// Okay, attributes of the server-tag were parsed.
				// So let`s parse and add the action tags:
				//
				parseAndAddActions(tag, remoteData);
			} else {
				logger.error("port_no on server element is invalid - aborting parse of server element");
			}
		} else {
			logger.error("port_no on server element is invalid - aborting parse of server element");
		}
		
		return remoteData;
	}
	
	private final void parseAndAddActions(Tag tag, ServerDataSet remoteData) {
		for (Tag subTag : tag) {
			ActionData action = null;
			// Tag names are matched ignoring case; any other child tag is skipped silently.
			if (subTag.getName().equalsIgnoreCase(VBIS_ACTION_TAG)) {
				action = parseAction(subTag);
			} else if (subTag.getName().equalsIgnoreCase(VBIS_COMPOSITE_ACTION_TAG)) {
				action = parseCompositeAction(subTag, remoteData);
			}
			
			// add to action data object:
			if (action != null) {
				// Actions are keyed by ID, so a later action with the same ID replaces the earlier
				// one.
				remoteData.addAction(action.getID(), action);
			}
		}
	}
	
	/**
	 * Parses the custom field list and adds it.<br>
	 */
	private final void parseAndAddCustomFields(Tag tag, ActionData actionData) {
		
		// Any value other than "true" (ignoring case) counts as false.
		boolean wantsAllCoreCustomFields = Boolean.valueOf(tag.getParameter("all", "false"));
		if (wantsAllCoreCustomFields) {
			actionData.wantsAllCoreCustomFields = true;
			// With all="true" the listed child fields are ignored entirely.
			return;
		} else {
			for (Tag key : tag) {
				CustomFieldData data = parseCustomField(key);
				if (data == null) {
					continue;
				}
				
				actionData.addCustomField(data);
			}
		}
	}
	
	/**
	 * Parses a CF element.<br>
	 * The CF element must have an ID.
	 */
	
	private final CustomFieldData parseCustomField(Tag tag) {
		
		// Elements without an ID are dropped without a log entry.
		String id = tag.getParameter(ID_ATTR, true);
		if (id == null) {
			return null;
		}
		
		// The name falls back to the ID, so an element with only id="x" gets name "x", guitype
		// "none" and all flags false.
		String name = tag.getParameter(NAME_ATTR, id);
		String guitype = tag.getParameter(GUITYPE_ATTR, "none");
		String mandatoryString = tag.getParameter(MANDATORY_ATTR, "false");
		String editableString = tag.getParameter(EDITABLE_ATTR, "false");
		String sessionString = tag.getParameter(SESSION_ATTR, "false");
		
		boolean mandatory = Boolean.valueOf(mandatoryString);
		boolean editable = Boolean.valueOf(editableString);
		boolean session = Boolean.valueOf(sessionString);
		
		return new CustomFieldData(id, name, guitype, mandatory, editable, session);
	}
	
	/**
	 * Parses the Property list and adds every PROPERTY to the given ActionData
	 * object
	 */
	private final void parseAndAddProperties(Tag t, ActionData actionData) {
		for (Tag subTag : t) {
			
			PropertyData prop = parseProperty(subTag);
			if (prop == null) {
				continue;
			}
			
			actionData.addProperty(prop);
		}
	}
	
	/**
	 * Parses a PROPERTY element.<br>
	 * The PROPERTY element must have an ID. Optional attributes are name, guitype,
	 * mandatory, editable, session, order, type and value.
	 */
	private final PropertyData parseProperty(Tag key) {
		
		// Properties without an ID are skipped; the caller moves on to the next element.
		String id = key.getParameter(ID_ATTR, true);
		if (id == null) {
			return null;
		}
		
		String name = key.getParameter(NAME_ATTR, id);
		String guitype = key.getParameter(GUITYPE_ATTR, "none");
		String mandatoryString = key.getParameter(MANDATORY_ATTR, "false");
		String editableString = key.getParameter(EDITABLE_ATTR, "false");
		String sessionString = key.getParameter(SESSION_ATTR, "false");
		// A missing or unparseable order gives 1.
		int order = ParserUtil.parseInt(key.getParameter(ORDER_ATTR, "1"), 1);
		
		boolean mandatory = Boolean.valueOf(mandatoryString);
		boolean editable = Boolean.valueOf(editableString);
		boolean session = Boolean.valueOf(sessionString);
		
		// A missing type defaults to "request"; PropertyData turns any other value into "data".
		String proptype = key.getParameter(TYPE_ATTR, PropertyData.PROPERTYTYPE_REQUEST);
		String value = key.getParameter(VALUE_ATTR, null);
		
		return new PropertyData(id, name, guitype, mandatory, editable, session, proptype, value, order);
	}
	
	
	/**
	 * Parses the exports tag and adds the exports. <br> 
	 */
	private final void parseAndAddExports(Tag t, ActionData actionData) {
		for (Tag subTag : t) {
			
			// now we have either an RUNEXPORTER or RUNGENERATOR
			// which _can_ have an DESCRIPTION tag
			if (subTag.getName().equalsIgnoreCase(RUNEXPORTER_TAG) || subTag.getName().equalsIgnoreCase(RUNGENERATOR_TAG)) {
				RunexporterData eData = parseRunexporter(subTag);
				if (eData == null) {
					continue;
				}
				
				actionData.addRunExport(eData);
			}
		}
	}
	
	/**
	 * Parses a RUNEXPORTER element. <br>
	 * The element must have an ID; a missing FILENAME or FIELDID attribute is reported. 
	 * 
	 * Elements must look like:
	 * &ltRUNEXPORTER id="ID" filename="FILENAME" target="file|customfield|multifield"&gt
	 * 	&ltDESCRIPTION&gtDESCRIPTION&lt/DESCRIPTION&gt
	 * &lt/RUNEXPORTER&gt
	 * 
	 * The attributes target and the enclosed description are optional.
	 * 
	 */
	private final RunexporterData parseRunexporter(Tag tag) {
		String id = tag.getParameter(ID_ATTR, true);
		
		// ID is mandatory	
		if (id == null) {
			logger.error("Missing 'id' parameter on the tag: {}", tag.toXML());
			return null;
		}

		// destinguish runexporter and rungenerator 
		boolean isGenerator = tag.getName().equalsIgnoreCase(RUNGENERATOR_TAG);
		// A missing target makes this a file exporter. An unknown target matches none of the three
		// flags, so it has no target ID and is warned about as a missing filename.
		String target = tag.getParameter(TARGET_ATTR, RunexporterData.Types.FILE);

		boolean isFileExporter = RunexporterData.Types.FILE.equals(target);
		boolean isCustomFieldExporter = RunexporterData.Types.FIELD.equals(target);
		boolean isMultiFieldExporter = RunexporterData.Types.MULTI.equals(target);

		String targetId = null;
		if (isFileExporter) {
			// file exporters need a filename!
			targetId = tag.getParameter(FILENAME_ATTR);
		} else if (isCustomFieldExporter) {
			// field exporters need a field id
			targetId = tag.getParameter(FIELD_ID);
		}
		
		// warn about missing file/fieldname attribute
		if (targetId == null && ! isMultiFieldExporter) {
			logger.warn("Missing {} attribute for the runexporter id {}", isCustomFieldExporter ? FIELD_ID : FILENAME_ATTR, id);	
		}
		
		Tag descriptionSubtag = tag.getSubtag(DESCRIPTION_SUBTAG);
		String description = descriptionSubtag == null ?
									null : descriptionSubtag.getContent();
		
		// The element is kept even when its filename or field ID is missing, so the target ID may
		// be null.
		RunexporterData data = new RunexporterData(id, targetId, description, target);
		data.setIsGenerator(isGenerator);
		
		return data;
	}

	/**
	 * Parses an actiontag.<br>
	 * The element must have an ID
	 *
	 * Elements must look like:
	 * &ltvbis_action id="ID" class="CLASS" server_scenario_id="SCENARIO"&gt
	 * 	... some tags
	 * &lt/vbis_action&gt
	 * 
	 * The attributes class, server_scenario_id and the enclosed tags are optional.
	 * 
	 */
	private final ActionData parseAction(Tag tag) {
		// class and server_scenario_id fall back to "default" when absent.
		String id = tag.getParameter(ID_ATTR, true);
		String clazz = tag.getParameter(CLASS_ATTR, "default");
		String serverScenarioId = tag.getParameter(SERVER_SCENARIO_ID_ATTR, "default");
		
		// Without an ID the whole element and its children are dropped.
		if (id != null) {
			ActionData action = new ActionData(id);
			action.setActionClass(clazz);
			action.setServerScenarioId(serverScenarioId);
			
			for (Tag subTag : tag) {
				// Repeated sections add up: each custom_fields, properties or exports child adds
				// to the same action.
				if (subTag.nameIs(CUSTOM_FIELDS_TAG)) {
					parseAndAddCustomFields(subTag, action);
				} else if (subTag.nameIs(PROPERTIES_TAG)) {
					parseAndAddProperties(subTag, action);
				} else if (subTag.nameIs(EXPORTS_TAGS)) {
					parseAndAddExports(subTag, action);
				}
			}
			
			return action;
		}
		
		return null;
	}
	
	/**
	 * A composite action is first parsed like a plain action, so it can carry its own custom
	 * fields, properties and exports as well as subactions.
	 */
	private final ActionData parseCompositeAction(Tag aTag, ServerDataSet remoteData) {
		ActionData action = parseAction(aTag);
		if (action == null) {
			return null;
		}
		
		action.setComposite(true);
		
		Tag subactionstag = aTag.getSubtag(VBIS_SUBACTIONS_TAG);
		if (subactionstag != null) {
			// Subactions are parsed as plain actions; nested composite markup inside them is not
			// handled. They go into the composite's own list, not into the server's action map.
			for (Tag satag : subactionstag) {
				if (satag.getName().equalsIgnoreCase(VBIS_SUBACTION_TAG)) {
					logger.trace(DebugController.MARK, "got a satag");
					
					ActionData subaction = parseAction(satag);
					if (subaction != null) {
						action.addAction(subaction);
					}
				}
			}
		}
		
		// <GUI_DIALOG>
		Tag dialogUiTag = aTag.getSubtag(GUI_DIALOG_TAG);
		if (dialogUiTag != null) {
			for (Tag uiTag : dialogUiTag) {
				
				// Unknown or missing type values return null and the entry is skipped.
				GuiProperty.Type k = GuiProperty.Type.getByString(uiTag.getParameter(TYPE_ATTR));
				
				if (k != null) {
					GuiProperty property = new GuiProperty(k,
					                                       uiTag.getParameter(ID_ATTR),
					                                       uiTag.getParameter(TEXT_ATTR),
					                                       uiTag.getParameter(IMAGE_ATTR),
					                                       Boolean.parseBoolean(uiTag.getParameter(ENABLED_ATTR)));
					
					action.addGuiProperty(property);
					
				} else {
					logger.trace(DebugController.MARK, "found INVALID dialog gui tag: " + uiTag);
				}
			}
		}// </GUI_DIALOG>
		
		return action;
	}
}
