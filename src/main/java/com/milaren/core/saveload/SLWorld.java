/*
 * Saved rule systems and variables of the world component, kept in a "world" tag; the scene loader
 * restores only its variables onto the world component.
 */
package com.milaren.core.saveload;

import com.milaren.reader.Tag;

import java.util.Collection;

/**
 * The saved state of the world component.
 */
public class SLWorld extends SLStateHolder {
	static final String TAG = "world";

	public SLWorld(Collection<SLRuleSystem> ruleSystems, Collection<SLVar> vars) {
		super(ruleSystems, vars);
	}

	@Override
	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		addContent(t);
		return t;
	}

	static SLWorld fromTag(Tag t) {
		// Any sub-tag that is neither a rule system nor a variable is ignored.
		return new SLWorld(parseRuleSystems(t), parseVars(t));
	}
}
