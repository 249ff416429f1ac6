/*
 * Places the visualizer component from a VisualProvider in a horizontal box layout and reacts to
 * GUI events and status changes for it. The constructor registers the unit as a GUI listener on
 * the GUIController singleton, and cleanUp removes it again. A mouse listener keeps the latest
 * click so that eventFired can tell whether Ctrl was held during a pick; if so, it reports the
 * remembered component and toggles the new one in the multi selection. When a user action stops,
 * measurements are refreshed and the viewer is repainted. Status changes go to an inner helper
 * that hides the viewer when work lasts past the delay and shows it again once ready.
 */
package com.milaren.clientgui.units;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.MultiSelectionController;
import com.milaren.clientgui.VisualMeasurementController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.StatusListener;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.util.unit.UnitConversionController;
import com.milaren.clientgui.items.util.unit.WorldUnitConversionController;
import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.StatusIndicatorData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.KeyboardShortcutHelper;
import com.milaren.visual.VisualProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * ViewerUnit
 *
 * Special unit to show the Viewer (Visualization). Handles component picking, multi selection
 * and measurement updates.
 */
@SuppressWarnings("serial")
public class ViewerUnit extends GUIUnit implements StatusListener {

    /** Milliseconds delay for a working operation to start to react */
    private static final int DEFAULT_PROGRESS_DELAY = 500;

    /**
     * Cast from the provider's visualizer, so a provider returning a non-JComponent fails here
     * with a ClassCastException.
     */
    private final JComponent viewer;
    private final UnitHider hider;

    /**
     * Written by the viewer's mouse listener and cleared after each pick event handled while
     * showing, so a Ctrl click affects only the next pick.
     */
    private MouseEvent lastMouseClickedEvent;
    /**
     * Component of the last pick made without Ctrl, remembered even while the unit is not showing.
     */
    private BaseComponent lastComponent;

    /**
     * Hides the viewer with a bit of delay if a working task hasn't finished yet
     * and shows it again when the task is ready. Will not react if the task completes before the delay.
     */
    private class UnitHider {
        /**
         * True only while this helper itself has hidden the viewer, so unhide never re-shows a
         * viewer that was hidden elsewhere.
         */
        private volatile boolean isHiding = false;
        /**
         * Set on WORKING and cleared on READY; the timer callback checks it, so a task that
         * finishes within the delay leaves the viewer untouched.
         */
        private volatile boolean isActive = false;
        private final Timer timer;

        UnitHider() {
            timer = new Timer(DEFAULT_PROGRESS_DELAY, swapper);
            // One shot: the viewer is hidden at most once per WORKING status.
            timer.setRepeats(false);
        }

        private final ActionListener swapper = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs on the Swing event thread; isVisible here is the unit's own visibility, not
                // the viewer's.
                if (!isVisible() || !isActive) {
                    return;
                }
                doHide();
            }
        };

        private void doHide() {
            viewer.setVisible(false);
            isHiding = true;
            revalidate();
        }

        public void setStatus(StatusIndicatorData.StatusType status) {
            if (StatusIndicatorData.StatusType.WORKING == status) {
                activate();
            }
            if (StatusIndicatorData.StatusType.READY == status) {
                unhide();
                isActive = false;
            }
        }

        private void activate() {
            isActive = true;
            timer.start();
        }

        private void unhide() {
            isActive = false;
            // The viewer is shown again only if the unit itself is visible.
            if (isVisible() && isHiding) {
                viewer.setVisible(true);
                isHiding = false;
                revalidate();
            }
        }
    }

    /**
     * Main unit constructor.
     *
     * @param vprovider
     *            Visualizer class
     */
    public ViewerUnit(VisualProvider vprovider) {
        viewer = (JComponent) vprovider.getVisualizer();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(viewer);
        hider = new UnitHider();
        viewer.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                lastMouseClickedEvent = e;
            }
        });
        GUIController.getInstance().addGUIListener(this);
    }

    @Override
    public void statusChanged(StatusIndicatorData.StatusType status) {
        hider.setStatus(status);
        revalidate();
    }

    @Override
    public void cleanUp() {
        GUIController.getInstance().removeGUIListener(this);
    }

    @Override
    public void init() {
        if (GUIController.getInstance().getManager().isViewerUtilityShortcutsEnabled()) {
            KeyboardShortcutHelper.addShortcutsForComponentsAsListeners(viewer);
        }
    }

    @Override
    public void eventFired(int event, Object data) {

        // event 0: component picked
        if (!isCtrlDown() && event == DFGUI.DFGUI_NEW_CURRENT) {
            lastComponent = (BaseComponent) data;
        }
        // When hidden, picks still update lastComponent, but selection and measurement handling
        // are skipped.
        if (!isShowing()) {
            return;
        }
        if (event == DFGUI.DFGUI_NEW_CURRENT) {
            BaseComponent component = (BaseComponent) data;
            if (isCtrlDown()) {
                // Notify about the lastComponent; the selection state is then
                // set with the MultiSelectionController below
                GUIController.getInstance().getConfigurationAPI().componentPicked(lastComponent);
                MultiSelectionController msController = GUIController.getInstance().getMultiSelectionController();
                msController.toggleSelection(component);
            }
            lastMouseClickedEvent = null;
        }
        // event 21: user action
        if (event == DFGUI.DFGUI_USERACTION) {
            UserAction ua = (UserAction) data;
            // Only the stop state refreshes measurements, so they are not recomputed for every
            // step of an ongoing action.
            if (ua.state == UserAction.STATE_STOP) {
                getGUIController().getMeasurementController().updateVisualization();
                viewer.repaint();
            }
        }
    }

    private boolean isCtrlDown() {
        // Null-safe: with no click recorded, Ctrl counts as not held.
        return lastMouseClickedEvent != null && lastMouseClickedEvent.isControlDown();
    }

    public void setMeasurementSettings(GUIUnitData.MeasurementSettingsData measurementSettings) {
        // Null settings are ignored and the current measurement configuration stays as it is.
        if (measurementSettings != null) {
            Collection<String> groups = measurementSettings.getVisibleGroups();
            getGUIController().getMeasurementController().setInitGroupVisibility(groups);

            String unitVar = measurementSettings.getUnitconversionVarId();
            // Requires the measurement controller to be a VisualMeasurementController, or the cast
            // below throws.
            if (unitVar != null && !unitVar.isEmpty()) {
                UnitConversionController unitConversionController = new WorldUnitConversionController(unitVar);
                ((VisualMeasurementController) getGUIController().getMeasurementController()).setUnitConverter(unitConversionController);
            }
        }
    }

}
