/*
 * Saves a component group as a "group" tag holding only its id plus the rule systems and variables
 * that SLStateHolder writes and reads.
 */
package com.milaren.core.saveload;

import com.milaren.reader.Tag;

import java.util.Collection;

/**
 * The saved state of a component group.
 */
public class SLGroup extends SLStateHolder {
	static final String TAG = "group";

	private final String id;

	public SLGroup(String id, Collection<SLRuleSystem> ruleSystems, Collection<SLVar> vars) {
		super(ruleSystems, vars);
		this.id = id;
	}

	public String getID() {
		return id;
	}

	@Override
	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("id", id);
		addContent(t);
		return t;
	}

	static SLGroup fromTag(Tag t) {
		// Rule systems and variables are parsed by the shared SLStateHolder helpers.
		return new SLGroup(t.getParameter("id"), parseRuleSystems(t), parseVars(t));
	}
}
