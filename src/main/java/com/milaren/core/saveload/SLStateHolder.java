package com.milaren.core.saveload;

import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The saved state of something that holds variables and rule systems (a component, a group, the
 * world, the system).
 */
abstract class SLStateHolder {

	private final Collection<SLRuleSystem> ruleSystems;
	private final Collection<SLVar> vars;

	SLStateHolder(Collection<SLRuleSystem> ruleSystems, Collection<SLVar> vars) {
		this.ruleSystems = ruleSystems;
		this.vars = vars;
	}

	public Collection<SLRuleSystem> getSLRuleSystems() {
		return ruleSystems;
	}

	public Collection<SLVar> getSLStateVars() {
		return vars;
	}

	/** Adds the rule systems and the variables to the tag. */
	void addContent(Tag t) {
		for (SLRuleSystem each : ruleSystems) {
			t.addSubTag(each.toTag());
		}
		for (SLVar each : vars) {
			t.addSubTag(each.toTag());
		}
	}

	static Collection<SLRuleSystem> parseRuleSystems(Tag t) {
		Collection<SLRuleSystem> result = new ArrayList<>();
		for (Tag sub : t) {
			if (sub.nameIs(SLRuleSystem.TAG))
				result.add(SLRuleSystem.fromTag(sub));
		}
		return result;
	}

	static Collection<SLVar> parseVars(Tag t) {
		Collection<SLVar> result = new ArrayList<>();
		for (Tag sub : t) {
			if (sub.nameIs(SLVar.TAG))
				result.add(SLVar.fromTag(sub));
		}
		return result;
	}

	public abstract Tag toTag();
}
