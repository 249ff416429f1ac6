package com.milaren.core.saveload.clipboard;

import com.milaren.core.ComponentState;
import com.milaren.core.World;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.messagesystem.StdMessageCollection;
import com.milaren.core.saveload.SLComponent;
import com.milaren.core.saveload.SceneRestorer;
import com.milaren.core.saveload.SceneSaver;
import com.milaren.core.state.legal.LegalFinderProvider;
import com.milaren.core.state.legal.LegalMap;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a copy of a component (with its children and their states) and pastes it as a new
 * component: into a role, into a component, or free in the world.
 */
public class ComponentClipboard {
	private static final Logger logger = LoggerFactory.getLogger(ComponentClipboard.class);

	private final World world;
	private SLClip clip;

	public ComponentClipboard(World world) {
		this.world = world;
	}

	/** Copies the component and its children, replacing what the clipboard held. */
	public void copy(BaseComponent component) {
		if (!(component instanceof ComponentState)) {
			logger.error("Only components can be copied, not {}", component);
			return;
		}
		ComponentState state = (ComponentState) component;
		SceneSaver saver = new SceneSaver(world);
		List<SLComponent> components = new ArrayList<>();
		components.add(saver.createSLComponent(state, true));
		for (Component child : state.getDescendants()) {
			components.add(saver.createSLComponent(child, true));
		}
		clip = SLClip.createClip(components);
	}

	public boolean hasCopy() {
		return clip != null && clip.getRoot() != null;
	}

	/** True if the copied type is among the values that can be inserted. */
	public boolean clipMatches(LegalMap legals) {
		if (!hasCopy() || legals == null)
			return false;
		for (StateValue v : legals.getLegalValueSet()) {
			if (v != null && clip.getRoot().getType().equals(v.getID()))
				return true;
		}
		return false;
	}

	/** Pastes the copy into the first role of the component that takes its type. */
	public void paste(BaseComponent target) {
		if (!hasCopy())
			return;
		StateControl ctr = new LegalFinderProvider().getInsertMap(target).findFirstControl(clip.getRoot().getType());
		if (!(ctr instanceof Role)) {
			logger.error("No role of {} takes a '{}'", target, clip.getRoot().getType());
			return;
		}
		paste((Role) ctr);
	}

	/** Pastes the copy into the role. */
	public void paste(Role role) {
		if (!hasCopy())
			return;
		StdMessageCollection messages = new StdMessageCollection();
		SceneRestorer restorer = new SceneRestorer(world, clip.getSLComponents(), false, messages);
		Component c = restorer.create(clip.getRoot());
		if (c == null || !role.setComponent(c)) {
			logger.error("Could not insert '{}' into {}", clip.getRoot().getType(), role);
			return;
		}
		restore(restorer, c, false, messages);
	}

	/** Pastes the copy as a free component in the world. */
	public void pasteFree() {
		if (!hasCopy())
			return;
		StdMessageCollection messages = new StdMessageCollection();
		SceneRestorer restorer = new SceneRestorer(world, clip.getSLComponents(), false, messages);
		Component c = restorer.create(clip.getRoot());
		if (c == null) {
			logger.error("Could not create a '{}'", clip.getRoot().getType());
			return;
		}
		restore(restorer, c, true, messages);
	}

	private void restore(SceneRestorer restorer, Component pasted, boolean free, StdMessageCollection messages) {
		restorer.restore(clip.getRoot(), pasted);
		if (free)
			restorer.place(clip.getRoot(), pasted);
		restorer.restoreReferences();
		if (messages.hasMessages()) {
			logger.warn("Paste of '{}': {}", clip.getRoot().getType(), messages.getReport());
		}
	}
}
