/*
 * Sorts the proto entries loaded by a GUI reader into typed slots and lookup maps, then serves
 * them by ID. init walks every proto from getProtos(); only type code 11 entries are cast to
 * GUIProto and dispatched on their GUI subtype. The control, frame, action set, dialog set and
 * resource map set each fill a single field, units go into a map keyed by ID, and any other
 * subtype goes into a general map. Until init has run, the single-field getters return null and
 * lookups find nothing.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GUIData contains all GUI protoentries.
 * 
 */
public class GUIData extends ProtoDataset {
	
	private static final Logger logger = LoggerFactory.getLogger(GUIData.class.getName());
	
	private final Map<String, GUIProto> guiprotos = new HashMap<String, GUIProto>();
	private final Map<String, GUIUnitData> guiunits = new HashMap<String, GUIUnitData>();

	private ProtoSetData<DialogData> dialogs = null;
	/**
	 * Returns null rather than an empty map when no dialog set was loaded.
	 */
	public Map<String, DialogData> getDialogs() {
		if (dialogs == null) 
			return null;
		
		return dialogs.getAll();
	}

	private ProtoSetData<ResourceMapData> resourceMaps = null;
	public ResourceMapData getResourceMap(String resourceMapID) {
		if (resourceMaps == null)
			return null;

		return resourceMaps.get(resourceMapID);
	}

	private GUIControlData guicontrol = null;
	public GUIControlData getGUIControlData() { return guicontrol; }

	private FrameData framedata = null;
	public FrameData getFrameData() { return framedata; }

	private ProtoSetData<ActionData> actiondefinitions = null;
	public ProtoSetData<ActionData> getActions() { return actiondefinitions; }

	public GUIData(ProtoReaderGUI parser) {
		super(parser, DataSetType.GUI);
	}

	/**
	 * @see com.milaren.core.proto.ProtoDataset#init()
	 */
	@Override
	public void init() {
		initProtos(getProtos());
	}

	/**
	 * Codes -1 and 0 are logged as unknown, the listed data types and codes 24 and 25 are ignored,
	 * and any other code except 11 is logged as disallowed; nothing stops the loop.
	 */
	private void initProtos(Collection<Proto> protos) {
		for (Proto next : protos) {
			switch (next.getType()) {
				case -1:
				case 0:
					logger.error("unknown type of Proto : " + next.getType() + ", " + next.getName());
					break;
				case Proto.TYPE_CONSTANT:
				case Proto.TYPE_LIST:
				case Proto.TYPE_TABLE:
				case Proto.TYPE_MULTITABLE:
				case Proto.TYPE_DATASET:
				case 24:
				case 25:
					// these proto types are skipped silently
					break;
				case 11:
					initGuiProto((GUIProto)next);
					break;
				default:
					logger.error("Encountered a type of Proto not allowed within the 'gui' : " + next.getType() + ", " + next.getName());
			}
		}
	}

	private void initGuiProto(GUIProto gp) {

		switch (gp.getGuiProtoType()) {
			case GUI_GUICONTROL:
				// A later proto of the same single-instance kind replaces the earlier one;
				// likewise a duplicate ID in either map overwrites.
				guicontrol = (GUIControlData)gp;
				break;
			case GUI_UNIT:
				guiunits.put(gp.getID(), (GUIUnitData)gp);
				break;
			case GUI_ACTIONSET:
				actiondefinitions = (ProtoSetData<ActionData>)gp;
				break;
			case GUI_FRAME:
				framedata = (FrameData)gp;
				break;
			case GUI_DIALOGSET :
				dialogs = (ProtoSetData<DialogData>)gp;
				break;
			case GUI_RESOURCEMAPSET :
				resourceMaps = (ProtoSetData<ResourceMapData>)gp;
				break;
			default:
				guiprotos.put(gp.getID(), gp);
				break;
		}
	}

	/**
	 * Skips subtype dispatch, so a unit added here is found by getGUIProto but not by getGUIUnit.
	 */
	protected void addSubGUI(GUIProto gp) {
		guiprotos.put(gp.getID(), gp);
	}

	public boolean existGUIProto(String id) {
		return (guiprotos.get(id) != null);
	}

	public GUIProto getGUIProto(String id) {
		GUIProto obj = guiprotos.get(id);
		if (obj == null)
			logger.error("GUI not found : {}. Available : {}", id, guiprotos);
		return obj;
	}

	public Iterator<String> getGUIUnits() { return guiunits.keySet().iterator(); }

	public boolean existGUIUnit(String id) {
		return guiunits.get(id) != null;
	}

	public GUIUnitData getGUIUnit(String id) {
		GUIUnitData unit = guiunits.get(id);
		if (unit == null)
			logger.error("guiunit not found : {}", id);
		return unit;
	}
}
