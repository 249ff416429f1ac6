package com.milaren.core.proto;

import com.milaren.util.geometry.CoordSys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A handle on a visual: a node of the visual, found relative to another handle by its path of
 * child numbers or its name (visual id), or created by the viewer's node factory.
 */
public class HandleData extends Proto {

	/** Find-by types */
	public static final byte FINDBY_NAME = 0;
	public static final byte FINDBY_PATH = 1;
	public static final byte FINDBY_TYPE = 2;
	public static final byte FINDBY_FIELD = 3;
	public static final byte FINDBY_CREATE = 4;

	private static final String[] FINDBY_NAMES = { "name", "path", "type", "field", "create" };

	/** Handle types */
	private static final String[] HANDLE_TYPES = { "node", "field", "insert", "sensor", "create" };

	private byte findbyType = FINDBY_NAME;
	private int handleType = 0;
	private boolean autoCreate = false;
	private String visualId;
	private String nodeType;
	private String fieldName;
	private boolean field = false;
	private Map<String, String> staticFields = Collections.emptyMap();
	private String relativeHandle;
	private CoordSys coordSys;
	private String file;
	private int order = 0;
	private int[] path;
	private List<HandleData> subHandles = null;

	public HandleData(String id) {
		super(id, TYPE_HANDLE);
	}

	/**
	 * @return the number of the handle type name ("node", "field", "insert", "sensor", "create"),
	 *         0 for an unknown name
	 */
	public static int handleType(String name) {
		for (int i = 0; i < HANDLE_TYPES.length; i++) {
			if (HANDLE_TYPES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * @param name
	 *            "name", "path", "type", "field" or "create"; an unknown name gives find by name
	 */
	public void setFindbyType(String name) {
		findbyType = FINDBY_NAME;
		for (byte i = 0; i < FINDBY_NAMES.length; i++) {
			if (FINDBY_NAMES[i].equalsIgnoreCase(name)) {
				findbyType = i;
			}
		}
	}

	public void setFindbyType(byte type) {
		this.findbyType = type;
	}

	public byte getFindbyType() {
		return findbyType;
	}

	public void setHandleType(int handleType) {
		this.handleType = handleType;
	}

	public int getHandleType() {
		return handleType;
	}

	public void setAutoCreate(boolean autoCreate) {
		this.autoCreate = autoCreate;
	}

	public boolean isAutoCreate() {
		return autoCreate;
	}

	public void setVisualId(String visualId) {
		this.visualId = visualId;
	}

	public String getVisualId() {
		return visualId;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setField(boolean field) {
		this.field = field;
	}

	public boolean isField() {
		return field;
	}

	/**
	 * @param fields
	 *            the field values set on a created node
	 */
	public void setStaticFields(Map<String, String> fields) {
		this.staticFields = fields;
	}

	public Map<String, String> getFieldTable() {
		return staticFields;
	}

	public void setRelativeHandle(String relativeHandle) {
		this.relativeHandle = relativeHandle;
	}

	public String getRelativeHandle() {
		return relativeHandle;
	}

	public void setCoordSys(CoordSys coordSys) {
		this.coordSys = coordSys;
	}

	public CoordSys getCoordSys() {
		return coordSys;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public void setPath(int[] path) {
		this.path = path;
	}

	public int[] getPath() {
		return path;
	}

	public void addSubHandle(HandleData sub) {
		if (subHandles == null) {
			subHandles = new ArrayList<HandleData>();
		}
		subHandles.add(sub);
	}

	/**
	 * @return the sub handles, or null when there are none
	 */
	public List<HandleData> getSubHandles() {
		return subHandles;
	}
}
