package com.milaren.core.saveload;

import com.milaren.core.messagesystem.StdMessageCollection;
import com.milaren.core.saveload.clipboard.SLClip;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads saved scenes and clips (as written by {@link SceneSaver} and {@link SLClip}) back into
 * their SL objects. What cannot be read is added to the message collection.
 */
public class SceneParser {
	private static final Logger logger = LoggerFactory.getLogger(SceneParser.class);

	private final StdMessageCollection messages;

	public SceneParser(StdMessageCollection messages) {
		this.messages = messages;
	}

	/** @return the clip, or null (with a message) if the text is not a clip */
	public SLClip parseClip(String xml) {
		Tag root = read(xml, SLClip.TAG);
		if (root == null) {
			return null;
		}
		Collection<SLComponent> components = new ArrayList<>();
		for (Tag t : root) {
			if (t.nameIs(SLComponent.TAG))
				components.add(SLComponent.fromTag(t));
		}
		return SLClip.createClipNoNormalize(components);
	}

	/** @return the scene, or null (with a message) if the text is not a saved scene */
	public SLScene parseScene(String xml) {
		Tag root = read(xml, SLRoot.TAG);
		if (root == null) {
			return null;
		}
		SLScene scene = new SLScene();
		scene.root = SLRoot.fromTag(root);
		for (Tag t : root) {
			if (t.nameIs(SLCustomFields.TAG)) {
				scene.customFields = SLCustomFields.fromTag(t);
			} else if (t.nameIs(SLSceneInfo.TAG)) {
				scene.sceneInfo = SLSceneInfo.fromTag(t);
			} else if (t.nameIs(SLWorld.TAG)) {
				scene.world = SLWorld.fromTag(t);
			} else if (t.nameIs(SLSystem.TAG)) {
				scene.system = SLSystem.fromTag(t);
			} else if (t.nameIs(SLComponent.TAG)) {
				scene.components.add(SLComponent.fromTag(t));
			} else if (t.nameIs(SLGroup.TAG)) {
				scene.groups.add(SLGroup.fromTag(t));
			} else if (t.nameIs("measurements")) {
				for (Tag m : t) {
					scene.measurements.add(SLMeasurement.fromTag(m));
				}
			} else if (!t.nameIs("datasources")) {
				logger.warn("Unknown tag in saved scene: {}", t);
			}
		}
		return scene;
	}

	private Tag read(String xml, String rootName) {
		Tag root;
		try {
			root = new DFParser(new StringReader(xml)).parse().getFirstChild();
		} catch (IOException | RuntimeException e) {
			messages.addMessage("Could not read the saved data: " + e.getMessage());
			return null;
		}
		if (root == null || !root.nameIs(rootName)) {
			messages.addMessage("The saved data is not a " + rootName + ": " + root);
			return null;
		}
		return root;
	}
}
