package com.milaren.core.saveload;

import com.milaren.reader.Tag;

import java.util.Comparator;

/**
 * The saved state of one role of a component: the component in it (by number and id) and, for
 * the role that holds a child, how the child is connected.
 */
public class SLComponentVar {
	static final String TAG = "componentvar";

	/** Orders by the number of the referenced component, empty roles (-1) first, then by id. */
	public static final Comparator<SLComponentVar> REFERENCE_ORDER = Comparator
			.comparingInt((SLComponentVar v) -> v.number).thenComparing(v -> v.id);

	private final String id;
	private final String varType;
	private final int number;
	private final String objectId;
	private final String status;
	private final boolean masterVar;
	private final String mobility;
	private final String masterPlug;
	private final String slavePlug;

	public SLComponentVar(String id, String varType, int number, String objectId, String status, boolean masterVar,
			String mobility, String masterPlug, String slavePlug) {
		this.id = id;
		this.varType = varType;
		this.number = number;
		this.objectId = objectId;
		this.status = status;
		this.masterVar = masterVar;
		this.mobility = mobility;
		this.masterPlug = masterPlug;
		this.slavePlug = slavePlug;
	}

	public String getID() {
		return id;
	}

	public String getVarType() {
		return varType;
	}

	/** The number of the component in the role, -1 for an empty role. */
	public int getNumber() {
		return number;
	}

	public String getObjectID() {
		return objectId;
	}

	public String getStatus() {
		return status;
	}

	/** True if the role holds a child of the component (the component is its master). */
	public boolean isMasterVar() {
		return masterVar;
	}

	public String getMobility() {
		return mobility;
	}

	public String getMasterPlug() {
		return masterPlug;
	}

	public String getSlavePlug() {
		return slavePlug;
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("id", id);
		t.setParameter("vartype", varType);
		t.setParameter("number", Integer.toString(number));
		t.setParameter("object", objectId);
		t.setParameter("status", status);
		t.setParameter("master", Boolean.toString(masterVar));
		if (mobility != null)
			t.setParameter("mobility", mobility);
		if (masterPlug != null)
			t.setParameter("mplug", masterPlug);
		if (slavePlug != null)
			t.setParameter("splug", slavePlug);
		return t;
	}

	static SLComponentVar fromTag(Tag t) {
		return new SLComponentVar(t.getParameter("id"), t.getParameter("vartype"),
				Integer.parseInt(t.getParameter("number", "-1")), t.getParameter("object", "NONE"),
				t.getParameter("status"), Boolean.parseBoolean(t.getParameter("master")), t.getParameter("mobility"),
				t.getParameter("mplug"), t.getParameter("splug"));
	}

	@Override
	public String toString() {
		return id + "->" + objectId + "#" + number + (masterVar ? " (child)" : "");
	}
}
