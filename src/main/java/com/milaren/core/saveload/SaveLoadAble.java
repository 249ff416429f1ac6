package com.milaren.core.saveload;

/**
 * A calculation whose inner state is saved with the scene and given back at load.
 */
public interface SaveLoadAble {

	/** @return the state to save, as text */
	String getSaveData();

	/** Restores the state saved by {@link #getSaveData()}. */
	void loadSaveData(String data);
}
