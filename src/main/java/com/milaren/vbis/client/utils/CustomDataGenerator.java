/*
 * Builds outgoing request data and GUI field objects for an action by merging the values an
 * ActionData carries with values looked up by field ID in the shared CustomDataHandler. Property
 * values come from the action unless they are blank. Custom field values always come from the
 * handler. The wantsAllCoreCustomFields flag replaces the action's custom field list with every ID
 * the handler lists. On the GUI path, property fields also get a value enumeration parsed from the
 * handler's value with the "|" delimiter. The handler is the only state, so the public methods can
 * be called in any order.
 */
package com.milaren.vbis.client.utils;

import com.milaren.core.system.CustomDataHandler;
import com.milaren.vbis.client.gateway.Requests;
import com.milaren.vbis.client.gui.ActionFieldObject;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.proto.data.CustomFieldData;
import com.milaren.vbis.client.proto.data.PropertyData;

import defacto.vbis.common.net.CustomDatum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CustomDataGenerator {

    /**
     * Every value is read from here at call time, so each result reflects the handler's values at
     * that moment.
     */
    private final CustomDataHandler customDataHandler;

    public CustomDataGenerator(CustomDataHandler customDataHandler) {
        this.customDataHandler = customDataHandler;
    }

    public Map<String, String> getPropertyFieldsFrom(ActionData actionData) {
        Map<String, String> result = new HashMap<String, String>();
        for (PropertyData each : actionData.getProperties().values()) {
            String id = each.getID();
            String value = each.getFieldValue();
            // A value that is null, empty or only whitespace counts as missing. For example, "  "
            // falls back to the handler's value for the same ID, which may itself be null and is
            // stored as is.
            if (value == null || value.trim().equals("")) {
                value = customDataHandler.getCustomField(id);
            }
            // The map is a HashMap keyed by ID, so if two properties share an ID, the later one in
            // iteration order wins.
            result.put(id, value);
        }
        return result;
    }

    public Set<CustomDatum> getCustomDatumsFrom(ActionData actionData) {
        if (actionData.wantsAllCoreCustomFields) {
            return getCustomDatumsFromCore();
        }
        Set<CustomDatum> result = new LinkedHashSet<CustomDatum>();
        for (CustomFieldData each : actionData.getCustomFields()) {
            String id = each.getID();
            String value = customDataHandler.getCustomField(id);
            // IDs the handler has no value for are left out of the set rather than sent with a
            // null value.
            if (value == null) {
                continue;
            }
            result.add(new CustomDatum(id, value));
        }
        return result;
    }

    private Set<CustomDatum> getCustomDatumsFromCore() {
        // Unlike the per-field path, every ID the handler lists yields a datum, with no check on
        // its value.
        Set<CustomDatum> result = new LinkedHashSet<CustomDatum>();
        Iterator<String> iterator = customDataHandler.getCustomFieldIDs();
        while (iterator.hasNext()) {
            String id = iterator.next();
            String value = customDataHandler.getCustomField(id);
            result.add(new CustomDatum(id, value));
        }
        return result;
    }

    public Collection<ActionFieldObject> getActionFieldsFrom(ActionData actionData) {
        // Custom fields come first. When that collection is a LinkedHashSet, adding the properties
        // drops any that equal a custom field already present.
        Collection<ActionFieldObject> fields = convertCustomFieldsToActionFields(actionData);
        Collection<ActionFieldObject> props = convertPropsToActionFields(actionData);
        // Only property fields get an enumeration; custom fields keep the single value they were
        // created with.
        populateActionFields(props);
        fields.addAll(props);
        return fields;
    }

    private Collection<ActionFieldObject> convertPropsToActionFields(ActionData actionData) {
        Collection<ActionFieldObject> result = new ArrayList<ActionFieldObject>();
        for (PropertyData each : actionData.getProperties().values()) {
            ActionFieldObject field = ActionFieldObject.createActionField(each);
            result.add(field);
        }
        return result;
    }

    private Collection<ActionFieldObject> convertCustomFieldsToActionFields(ActionData actionData) {
        if (actionData.wantsAllCoreCustomFields) {
            return getAllCoreCustomData();
        }
        Collection<ActionFieldObject> result = new LinkedHashSet<ActionFieldObject>();
        for (CustomFieldData each : actionData.getCustomFields()) {
            String value = customDataHandler.getCustomField(each.getID());
            result.add(ActionFieldObject.createActionField(each, value));
        }
        return result;
    }

    private Collection<ActionFieldObject> getAllCoreCustomData() {
        Collection<ActionFieldObject> result = new LinkedHashSet<ActionFieldObject>();
        Iterator<String> iterator = customDataHandler.getCustomFieldIDs();
        while (iterator.hasNext()) {
            String id = iterator.next();
            String value = customDataHandler.getCustomField(id);
            result.add(ActionFieldObject.createActionField(id, value));
        }
        return result;
    }

    private void populateActionFields(Collection<ActionFieldObject> fields) {
        for (ActionFieldObject each : fields) {
            String id = each.getFieldId();
            String value = customDataHandler.getCustomField(id);
            // A blank handler value leaves the field's enumeration untouched. Otherwise the value
            // is passed to Requests.parseString with "|", and the result becomes the field's
            // enumeration.
            if (value == null || value.trim().equals("")) {
                continue;
            }
            each.setValueEnumeration(Requests.parseString(value, "|"));
        }
    }
}
