package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.RoleVar;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class inserts the component type given in the action value into a free
 * role of the picked component.
 * 
 */
public class ButtonInsert extends ItemButton {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonInsert");

    private String componentType = null;
    private final HashMap curCompVars = new HashMap();
    private boolean useFree_Mode = false;

    public ButtonInsert(ButtonData args) {
        super(args);
        this.componentType = args.getAction().getActionValue();

        if (componentType == null) {
            logger.error("Missing actionValue for the action {} on the button {}", args, args.getID());
            return;
        }

        // If actionvalue is specificed as "useFree:xxx" then we will try to
        // choose the given choice, without looking at what rolevars are valid
        if (componentType.toLowerCase().startsWith("usefree:")) {
            useFree_Mode = true;
            componentType = componentType.substring(8, componentType.length());
        }

    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.milaren.clientgui.items.button.ItemButton#buttonActivated(java.
     * awt.event.ActionEvent)
     */
    public void buttonActivated(ActionEvent e) {
        executeOnWorker(UserAction.TYPE_INSERTING, "Inserting");
    }

    @Override
    protected boolean executeAction() {
        try {
            // here we actually search for the variabel to choose.
            boolean inserted = insertNonFree();
            // If in freeMode. We attempt to choose with no regards if a rolevar
            // has the given choice.
            if (useFree_Mode && !inserted)
                insertFree();

            return true;
        } catch (Exception ex) {
            logger.error("Not able to insert for the button " + getID(), ex);
            return false;
        }

    }

    // Try to set the named componentType on a roleVar that has this legalValue
    // returns true if anything was inserted
    private boolean insertNonFree() {

        if (getGenericComponent() == null)
            return false;

        Iterator iterator = curCompVars.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry each = (Map.Entry) iterator.next();
            StateControl stateControl = (StateControl) each.getKey();
            List legals = (List) each.getValue();
            if (legals.contains(componentType)) {
                stateControl.setValue(componentType);
                return true;
            }
        }
        return false;
    }

    private void insertFree() {
        // inserts the component without checking any role var
        getAPI().insertComponent(componentType);
    }

    @Override
    protected boolean disableOnOther() {
        updateComponentMap();
        // In free mode the component can be inserted regardless of what
        // component is picked.
        if (useFree_Mode)
            return false;

        if (curCompVars.isEmpty())
            return true;

        Iterator iterator = curCompVars.values().iterator();
        while (iterator.hasNext()) {
            List legalList = (List) iterator.next();
            if (legalList.contains(componentType))
                return false;
        }
        return true;
    }

    // Updating the map of legal values for this componentType and the present
    // configuration.
    private void updateComponentMap() {

        curCompVars.clear();
        Collection<StateControl> v = getGenericComponent().getStateVector().getPublicList();
        Object object;
        StateControl cv;
        RoleVar ved;
        for (Iterator iter = v.iterator(); iter.hasNext();) {
            object = iter.next();
            if (!(object instanceof RoleVar))
                continue;

            cv = (StateControl) object;
            if (!cv.isNone())
                continue;

            ved = (RoleVar) cv;
            curCompVars.put(ved, selToString(ved.getLegalValues()));
        }
    }

    private List<String> selToString(Collection<StateValue> v) {
        List<String> result = new ArrayList<String>(v.size());
        StateValue s;
        for (Iterator<StateValue> iter = v.iterator(); iter.hasNext();) {
            s = iter.next();
            result.add(s.getID());
        }
        return result;

    }

}
