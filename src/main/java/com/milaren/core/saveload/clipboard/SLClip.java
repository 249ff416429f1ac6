package com.milaren.core.saveload.clipboard;

import com.milaren.core.saveload.SLComponent;
import com.milaren.core.saveload.SLComponentVar;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved components cut out of a scene: a component with its children, to be pasted or sent
 * elsewhere.
 */
public class SLClip {
	public static final String TAG = "clip";

	private final List<SLComponent> components;

	private SLClip(Collection<SLComponent> components) {
		this.components = new ArrayList<>(components);
	}

	/** A clip of the components as they are. */
	public static SLClip createClipNoNormalize(Collection<SLComponent> components) {
		return new SLClip(components);
	}

	/**
	 * A clip of the components numbered 0, 1, 2... in their order; roles that refer to a
	 * component outside the clip are given as empty.
	 */
	public static SLClip createClip(Collection<SLComponent> components) {
		Map<Integer, Integer> numbers = new HashMap<>();
		int next = 0;
		for (SLComponent c : components) {
			numbers.put(c.getNumber(), next++);
		}
		List<SLComponent> result = new ArrayList<>();
		for (SLComponent c : components) {
			List<SLComponentVar> vars = new ArrayList<>();
			for (SLComponentVar v : c.getSLComponentVars()) {
				Integer n = numbers.get(v.getNumber());
				if (n == null) {
					vars.add(new SLComponentVar(v.getID(), v.getVarType(), -1, "NONE", v.getStatus(), false, null, null,
							null));
				} else {
					vars.add(new SLComponentVar(v.getID(), v.getVarType(), n, v.getObjectID(), v.getStatus(),
							v.isMasterVar(), v.getMobility(), v.getMasterPlug(), v.getSlavePlug()));
				}
			}
			result.add(c.renumber(numbers.get(c.getNumber()), vars));
		}
		return new SLClip(result);
	}

	public Collection<SLComponent> getSLComponents() {
		return Collections.unmodifiableList(components);
	}

	/** The first component of the clip: the one that was copied. */
	public SLComponent getRoot() {
		return components.isEmpty() ? null : components.get(0);
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		for (SLComponent c : components) {
			t.addSubTag(c.toTag());
		}
		return t;
	}
}
