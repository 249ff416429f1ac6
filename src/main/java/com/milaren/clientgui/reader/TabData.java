/*
 * Immutable description of one tab: its id, display name, integer position and the GUI function
 * name it reports through FunctionalGUI.getFunction.
 */
package com.milaren.clientgui.reader;

public class TabData implements FunctionalGUI {

    private final String id;
    private final String name;
    private final int position;
    private final String guiFunction;

    public TabData(String id, String name, int position, String guiFunction) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.guiFunction = guiFunction;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String getFunction() {
        return guiFunction;
    }
}
