package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.reader.ActionInput;

import java.util.Map;

/**
 * Action input holding variable values (variable or column name to value) for a component, as
 * sent by a table button to a create and insert action.
 */
public class ComponentVarsInput implements ActionInput {

    private final Map<String, String> vars;

    public ComponentVarsInput(Map<String, String> vars) {
        this.vars = vars;
    }

    public Map<String, String> getVars() {
        return this.vars;
    }
}
