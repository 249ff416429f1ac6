/*
 * Hosts a PanelHolder built by a subclass-supplied factory and switches which of its panels is
 * shown as the GUI controller's current component changes. init builds a ComponentTranslator and a
 * PickingModel from the unit data, then places the holder and registers this unit as a GUI
 * listener. eventFired routes the incoming events. User-action start and stop toggle a waiting
 * flag that holds back every event except show-panel requests. Current-component, drag-end and
 * reset events go through updateGui, which translates the component, looks up a panel id and
 * refreshes the holder.
 */
package com.milaren.clientgui.units;

import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.panels.PanelHolder;
import com.milaren.clientgui.panels.PanelHolderFactory;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.proto.Table;
import com.milaren.util.gui.ComponentTranslator;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.PickingModel;

import java.util.List;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CommonPanelUnit is an abstract class usable by all GUIUnits that has common functionality for
 * displaying / selecting in an PanelHolder.
 */
public abstract class CommonPanelUnit extends GUIUnit {
    private static final Logger logger = LoggerFactory.getLogger(CommonPanelUnit.class.getName());

    /**
     * Set by a STATE_START user action and cleared by STATE_STOP or STATE_INSTANT; while true,
     * eventFired drops every event except DFGUI_SHOWPANEL.
     */
    private boolean waiting;
    /**
     * Raw component last passed to updateGui, compared by reference to skip repeated translation.
     */
    private BaseComponent currentComponent;
    /**
     * Result of componentTranslator for currentComponent; this is what the picking model and the
     * holder receive.
     */
    private BaseComponent translatedComponent;
    private ComponentTranslator componentTranslator;
    private PickingModel panelSelectionModel;
    private PanelHolder panelHolder;

    /**
     * Constructor.
     *
     * @param data a GUIUnitData instance that contains parameters to create the GUI
     */
    public CommonPanelUnit(GUIUnitData data) {
        super(data);
    }

    public CommonPanelUnit() {
        super();
    }

    /**
     * Subclasses implements this abstract method to return the right factory instance.
     *
     * @param panelWidth  specifies the width of the panel holders' panels
     * @param panelHeight specifies the height of the panel holders' panels
     */
    protected abstract PanelHolderFactory getPanelHolderFactory(int panelWidth, int panelHeight);

    @Override
    public void init() {
        final GUIUnitData data = getUnitData();
        setName(data.getID());
        // initData must run first: addGUIListener at the end of initGUI lets events reach
        // updateGui, which needs componentTranslator and panelSelectionModel.
        initData(data);
        initGUI(data);
    }

    private void initData(final GUIUnitData data) {
        componentTranslator = new ComponentTranslator(data.getComponentTranslatorData());
        createPanelSelector(data.getPanelSelector(), data.getPanelSelectorMatch());
    }

    public PanelHolder getPanelHolder() {
        return panelHolder;
    }

    private void initGUI(final GUIUnitData data) {
        setLayout(new DFXYLayout());

        panelHolder = initHolder(data);

        // Every PanelHolder the factory returns must also be a JPanel, or this cast throws
        // ClassCastException.
        final JPanel asPanel = (JPanel) panelHolder;

        // Places the holder at the origin, sized by whatever size the panel has when it comes back
        // from the factory.
        add(asPanel, new DFXYConstraints(0, 0, asPanel.getSize().width, asPanel.getSize().height));
        panelHolder.showInitPanel();

        getGUIController().addGUIListener(this);
    }

    private PanelHolder initHolder(final GUIUnitData data) {
        final int w = data.getLayoutData().getRectangle().width;
        final int h = data.getLayoutData().getRectangle().height;

        final PanelHolderFactory factory = getPanelHolderFactory(w, h);
        return factory.setupPanels(data);
    }

    @Override
    public void cleanUp() {
        // Allows cleanUp when init never ran and no holder exists.
        if (panelHolder != null) {
            panelHolder.cleanUp();
        }
        panelHolder = null;
    }

    /**
     * Makes a pickerSelector.
     *
     * @param selectorData the selectordata as a table
     */
    private final void createPanelSelector(final Table selectorData, final boolean useToaMatcher) {
        //Creates and initializes the gsm
        panelSelectionModel = new PickingModel(useToaMatcher);

        //set the pickingtable
        panelSelectionModel.setTable(selectorData);
    }

    @Override
    public void eventFired(final int event, final Object obj) {

        // This check comes before user-action handling, so start and stop actions that arrive
        // while the unit is hidden leave waiting unchanged.
        if (!isShowing()) {
            return; //not active yet
        }

        //a common place to catch UserActions.
        if (event == DFGUI.DFGUI_USERACTION) {
            final UserAction ua = (UserAction) obj;
            if (ua.state == UserAction.STATE_START) {
                startWaiting();
            } else if (ua.state == UserAction.STATE_STOP
                || ua.state == UserAction.STATE_INSTANT) {
                stopWaiting();
            }
            return;
        }

        if (waiting && (event != DFGUI.DFGUI_SHOWPANEL)) {
            return;
        }

        if (event == DFGUI.DFGUI_NEW_CURRENT
            || event == DFGUI.DFGUI_NO_CURRENT
            || event == DFGUI.DFGUI_DRAG_END) {

            if (obj == null) {
                logger.error("GenericComponent is null");
                return;
            }
            updateGui((BaseComponent) obj);
        } else if (event == DFGUI.DFGUI_RESET_WORLD) {
            updateGui();
        } else if (event == DFGUI.DFGUI_SHOWPANEL) {
            // Expects a list holding the target unit name at index 0 and the panel id at index 1.
            // "all" targets every unit, but showPanel's second argument is true only when this
            // unit is named directly.
            @SuppressWarnings("unchecked") final List<String> who = (List<String>) obj;
            final String unitName = who.get(0);
            final String panelId = who.get(1);
            final String name = getName();
            if ((unitName.equals("all") || unitName.equals(name)) && panelId != null) {
                panelHolder.showPanel(panelId, unitName.equals(name));
                panelHolder.update();
            }
        }
    }

    private void startWaiting() {
        waiting = true;
    }

    private void stopWaiting() {
        waiting = false;
        if (!isShowing()) {
            return; //not active yet
        }
        updateGui();
    }

    private void updateGui() {
        updateGui(getGUIController().getCurrentComponent());
    }

    private boolean wasMsLastUpdate = false;

    private void updateGui(final BaseComponent component) {
        final boolean newComponent = updateComponent(component);
        final boolean isMs = getGUIController().isInMultiSelectionMode();
        // Example: the same component arrives after multi-selection was switched on, so
        // updateComponent returns false but the mode differs from wasMsLastUpdate, and the panel
        // is reselected. If nothing changed, only panelHolder.update runs.
        if (newComponent || (isMs != wasMsLastUpdate)) {
            // Reselect the panel when the component or the multi-selection mode has changed.
            updatePanel();
        }
        panelHolder.update();
    }

    private boolean updateComponent(final BaseComponent component) {
        // If the raw component differs but translates to the same object, currentComponent still
        // moves on and false is returned, so the panel is not reselected.
        if (currentComponent == component) {
            return false;
        }
        currentComponent = component;
        final BaseComponent tc = componentTranslator.getModifiedComponent(currentComponent);
        if (translatedComponent == tc) {
            return false;
        }
        translatedComponent = tc;
        return true;
    }

    private void updatePanel() {
        // Recorded here so the next updateGui can detect a change of multi-selection mode.
        wasMsLastUpdate = getGUIController().isInMultiSelectionMode();
        // A null id from the picking model means no selector row matched, and the holder falls
        // back to its default behaviour.
        String panelId = panelSelectionModel.lookupString(translatedComponent);
        if (getGUIController().isInMultiSelectionMode()) {
            // Always show default behaviour when the user is selecting more than one component.
            panelId = null;
        }
        // The component is handed over before a panel is chosen, so the panel that becomes visible
        // already works with the new translated component.
        panelHolder.setPanelComponent(translatedComponent);
        if (panelId == null) {
            panelHolder.showPanelWithDefaultBehavior();
        } else {
            panelHolder.showPanel(panelId, true);
        }
    }
}
