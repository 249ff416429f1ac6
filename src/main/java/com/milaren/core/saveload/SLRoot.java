package com.milaren.core.saveload;

import com.milaren.reader.Tag;

/**
 * The root of a saved scene: the version of the file format and the product model it was made
 * with.
 */
public class SLRoot {
	static final String TAG = "scene";

	private final String version;
	private final String pmId;
	private final String pmVersion;

	public SLRoot(String version, String pmId, String pmVersion) {
		this.version = version;
		this.pmId = pmId;
		this.pmVersion = pmVersion;
	}

	public String getVersion() {
		return version;
	}

	public String getPMID() {
		return pmId;
	}

	public String getPMVersion() {
		return pmVersion;
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("version", version);
		t.setParameter("pmid", pmId == null ? "" : pmId);
		t.setParameter("pmversion", pmVersion == null ? "" : pmVersion);
		return t;
	}

	static SLRoot fromTag(Tag t) {
		return new SLRoot(t.getParameter("version"), t.getParameter("pmid"), t.getParameter("pmversion"));
	}
}
