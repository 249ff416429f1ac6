package com.milaren.core.saveload;

import com.milaren.reader.Tag;

/**
 * Facts about the saved scene: the next free component number of the world.
 */
public class SLSceneInfo {
	static final String TAG = "sceneinfo";

	private final String uniqueNumber;

	public SLSceneInfo(String uniqueNumber) {
		this.uniqueNumber = uniqueNumber;
	}

	public String getUniqueNumber() {
		return uniqueNumber;
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("uniquenumber", uniqueNumber);
		return t;
	}

	static SLSceneInfo fromTag(Tag t) {
		return new SLSceneInfo(t.getParameter("uniquenumber"));
	}
}
