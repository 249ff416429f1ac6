/*
 * Pairs the serialized scene string with the SaveState decoded from the world's state flags; both
 * fields are final and are set only in the constructors.
 */
package com.milaren.vbis.client.handlers;

/**
 * A simple struct that stores save data
 */
public final class SaveData {
    private final String scene;
    private final SaveState saveState;

    public SaveData(String scene, SaveState saveState) {
        this.scene = scene;
        this.saveState = saveState;
    }

    /**
     * The int is decoded by SaveState's bit rules, e.g. 4 gives a state that is invalid but not
     * illegal.
     */
    public SaveData(String scene, int magicStateValue) {
        this.scene = scene;
        this.saveState = new SaveState(magicStateValue);
    }

    public String getScene() {
        return scene;
    }

    public SaveState getState() {
        return saveState;
    }
}
