/*
 * Saved rule systems and variables of the system component, written as a "system" tag and read
 * back from one; at load only the variables are restored.
 */
package com.milaren.core.saveload;

import com.milaren.reader.Tag;

import java.util.Collection;

/**
 * The saved state of the system component.
 */
public class SLSystem extends SLStateHolder {
	static final String TAG = "system";

	public SLSystem(Collection<SLRuleSystem> ruleSystems, Collection<SLVar> vars) {
		super(ruleSystems, vars);
	}

	@Override
	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		addContent(t);
		return t;
	}

	static SLSystem fromTag(Tag t) {
		// Sub-tags of other names are skipped.
		return new SLSystem(parseRuleSystems(t), parseVars(t));
	}
}
