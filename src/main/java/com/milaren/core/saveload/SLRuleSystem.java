/*
 * Saves a rule system's inner state as a "rulesystem" tag, with the id as a parameter and the text
 * from getSaveData as content; fromTag reads both back.
 */
package com.milaren.core.saveload;

import com.milaren.reader.Tag;

/**
 * The saved inner state of a calculation rule system.
 */
public class SLRuleSystem {
	static final String TAG = "rulesystem";

	private final String id;
	private final String data;

	public SLRuleSystem(String id, SaveLoadAble calculation) {
		this(id, calculation.getSaveData());
	}

	/**
	 * fromTag uses this constructor, since it has the saved text but no calculation.
	 */
	private SLRuleSystem(String id, String data) {
		this.id = id;
		this.data = data;
	}

	public String getID() {
		return id;
	}

	public String getData() {
		return data;
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("id", id);
		t.setContent(data);
		return t;
	}

	static SLRuleSystem fromTag(Tag t) {
		return new SLRuleSystem(t.getParameter("id"), t.getContent());
	}
}
