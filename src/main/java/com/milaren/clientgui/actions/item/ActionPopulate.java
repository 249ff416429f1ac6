/*
 * Reads a CSV file named in the setup data and builds one component of a configured type per row,
 * with each column written to the variable of the same name. It then inserts each component into
 * the current component through a named insert control. `init` must run first: `initData` fills
 * the fields that `CSVDataSource`, `createComponent` and `insertComponentOn` read later. Column
 * names come either from the file's first row or from a configured list. Each row is kept as a
 * column-to-value map in a `ComponentDefinition`.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.InsertControl;
import com.milaren.core.system.io.CSVDatabase;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionPopulate extends ItemAction {

    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ActionPopulate");

    public static final String CUSTOMTYPE = "populate";

    private static final String CONSTANT_FILENAME = "filename";
    private static final String CONSTANT_HEADERFIRST = "headerfirst";
    private static final String CONSTANT_DELIMITER = "delimiter";
    private static final String CONSTANT_FILEENCODING = "fileEncoding";
    private static final String LIST_COLUMNNAMES = "columnnames";
    private static final String CONSTANT_INSERTVAR = "insertvar";
    private static final String CONSTANT_COMPONENTTYPE = "componenttype";

    private String filename = null;
    private boolean headerFirst = false;
    private List<String> columnNames = null;
    private String insertVar = null;
    private String componentType = null;

    public String delimiter;
    public String fileEncoding;


    @Override
    public void init() {
        // Without setup data, `init` returns here and never calls `setReady`.
        if (!this.hasSupData()) {
            logger.error("no setup data supplied. Unable to work : {}", this.toString());
            return;
        }
        boolean ok = initData();
        this.setReady(ok);
    }

    private boolean initData() {
        if (!this.getSupData().existConstant(CONSTANT_FILENAME)) {
            logger.error("Required constant not found: {}", CONSTANT_FILENAME);
            return false;
        }
        if (!this.getSupData().existConstant(CONSTANT_INSERTVAR)) {
            logger.error("Required constant not found: {}", CONSTANT_INSERTVAR);
            return false;
        }
        if (!this.getSupData().existConstant(CONSTANT_COMPONENTTYPE)) {
            logger.error("Required constant not found: {}", CONSTANT_COMPONENTTYPE);
            return false;
        }
        // Column names must come from somewhere, so at least one of the `headerfirst` constant or
        // the `columnnames` list has to be defined.
        if (!this.getSupData().existConstant(CONSTANT_HEADERFIRST) && !this.getSupData().existList(LIST_COLUMNNAMES)) {
            logger.error("One of constant/list needs to be defined: {}/{}", CONSTANT_HEADERFIRST, LIST_COLUMNNAMES);
            return false;
        }
        this.filename = this.getSupData().getConstantValue(CONSTANT_FILENAME);
        // `delimiter` and `fileEncoding` are not checked above. They are read as they stand and
        // passed straight to `CSVDatabase`.
        this.delimiter = this.getSupData().getConstantValue(CONSTANT_DELIMITER);
        this.fileEncoding = this.getSupData().getConstantValue(CONSTANT_FILEENCODING);
        this.insertVar = this.getSupData().getConstantValue(CONSTANT_INSERTVAR);
        this.componentType = this.getSupData().getConstantValue(CONSTANT_COMPONENTTYPE);
        if (this.getSupData().existConstant(CONSTANT_HEADERFIRST)) {
            String tmp = this.getSupData().getConstantValue(CONSTANT_HEADERFIRST);
            // `Boolean.parseBoolean` is true only for "true" in any case. For example, "yes"
            // leaves `headerFirst` false, so the configured column list is used instead.
            this.headerFirst = Boolean.parseBoolean(tmp);
        }
        if (this.getSupData().existList(LIST_COLUMNNAMES)) {
            this.columnNames = this.getSupData().getListAsStrings(LIST_COLUMNNAMES);
        }
        return true;
    }

    /**
     * Populates child(ren) on the current item
     */
    public void execute() {
        // All rows are read and converted first. Components are then created and inserted in row
        // order on the component that `GUIController` reports as current.
        List<ComponentDefinition> componentDefinitions = retrieveInput();
        // now create components
        ComponentState current = (ComponentState) GUIController.getInstance().getCurrentComponent();
        for (ComponentDefinition compdef : componentDefinitions) {
            createAndInsertComponentOn(current, compdef);
        }
    }

    private void createAndInsertComponentOn(ComponentState current, ComponentDefinition compdef) {
        Component component = createComponent(compdef);
        insertComponentOn(current, component);
    }

    private Component createComponent(ComponentDefinition compdef) {
        // Each row gets a fresh component of the configured type. Every CSV value is set as a
        // string through the config API, keyed by the new component's ID.
        Component component = GUIController.getInstance().getConfigurationAPI().createComponent(this.componentType);
        for (Map.Entry<String, String> entry : compdef.parameters.entrySet()) {
            String varId = entry.getKey();
            String varValue = entry.getValue();
            GUIController.getInstance().getManager().getConfigAPI().setValue(component.getID(), varId, varValue);
        }
        return component;
    }

    private void insertComponentOn(ComponentState current, Component component) {
        StateControl control = current.getStateVector().getControl(this.insertVar);
        // `instanceof` is also false for null, so a missing insert variable takes this branch too.
        // The component created for that row is then not inserted anywhere.
        if (!(control instanceof InsertControl)) {
            logger.error("'{}' is not an insert variable", this.insertVar);
            return;
        }
        InsertControl role = (InsertControl) control;
        role.insertAndFinish(component);
    }

    // **************************************************
    // internal

    private List<ComponentDefinition> retrieveInput() {
        // A new `CSVDataSource` is made on each call, so the file is read again on every
        // `execute`.
        DataSource datasource = new CSVDataSource();
        return datasource.retrieveInput();
    }

    /**
     * DataSource
     */
    private abstract class DataSource {

        abstract List<ComponentDefinition> retrieveInput();

    }

    /**
     * Reads through the outer action's fields, so it only gives meaningful input after `initData`
     * has filled them.
     */
    private class CSVDataSource extends DataSource {

        List<ComponentDefinition> retrieveInput() {
            // The configured file name is resolved to a URL by the system layer before
            // `CSVDatabase` opens it.
            final URL url = GUIController.getInstance().getManager().getSystem().getURL(filename);
            // When `headerFirst` is true, `CSVDatabase` takes the names from the file's header.
            // Otherwise the names from the `columnnames` list are used.
            CSVDatabase csv = headerFirst ?
                    new CSVDatabase(filename, url, delimiter, fileEncoding) :
                    new CSVDatabase(filename, url, columnNames, delimiter, fileEncoding);
            // now convert into component definitions
            List<ComponentDefinition> retvalue = new ArrayList<ComponentDefinition>();
            int rcount = csv.getRowCount();
            // Each row becomes one definition that maps every column name to that row's cell. For
            // example, columns `name,size` and row `a,3` give `{name=a, size=3}`.
            for (int rowno = 0; rowno < rcount; rowno++) {
                ComponentDefinition compdef = new ComponentDefinition(componentType);
                Iterator iter = csv.getColumnNames().iterator();
                while (iter.hasNext()) {
                    String paramid = (String) iter.next();
                    String value = csv.getValue(paramid, rowno);
                    compdef.addParameter(paramid, value);
                }
                retvalue.add(compdef);
            }
            return retvalue;
        }

    }


    /**
     * Used internally, not recommended for external use
     */
    private static class ComponentDefinition {

        final String comptype;
        Map<String, String> parameters = new HashMap<String, String>();

        ComponentDefinition(String comptype) {
            this.comptype = comptype;
        }

        /**
         * A repeated ID replaces the earlier value, so only the last one is kept.
         */
        void addParameter(String id, String value) {
            this.parameters.put(id, value);
        }

    }

}
