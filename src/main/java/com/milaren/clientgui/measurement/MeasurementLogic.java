/*
 * Keeps the measurement editor's state and drives its three modes. With no mode active, entries
 * can be selected. In create mode the user picks a component and a "from" point, then a component
 * and a "to" point; a temporary entry tracks the picks, and the second point turns it into a
 * permanent entry. In edit mode one endpoint of the selected lead entry is replaced. Point display
 * and selection go through the point helper, the entry list is kept in step with the measurement
 * helper's measurements, and every change is announced to listeners as a MeasurementEvent.
 * selectMeasurement must set the lead entry before applyEdit or the delete methods can act on it.
 */
package com.milaren.clientgui.measurement;

import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementElement;
import com.milaren.core.state.measurement.MeasurementPointHelper;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PlaneElement;
import com.milaren.core.state.measurement.plane.MeasurementPlane;
import com.milaren.core.state.measurement.plane.MeasurementPlaneHelper;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.geometry.CoordSys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasurementLogic {
    
    private static final Logger logger = LoggerFactory.getLogger(MeasurementLogic.class.getCanonicalName());
    
    /**
     * Collaborators are used as follows: the measurement helper supplies measurements and
     * orientations and deletes measurements, the point helper shows, hides, selects and locates
     * points, and the plane helper resolves plane elements.
     */
    private final MeasurementHelper measurementHelper;
    private final MeasurementPointHelper pointHelper;
    private final MeasurementPlaneHelper planeHelper;
    
    /**
     * Tells which endpoint the next pick sets. reset makes it true, and in create mode it turns
     * false once the "from" point is chosen.
     */
    private boolean isFrom;
    private boolean inCreateMode;
    private boolean inEditMode;
    /**
     * When true, a point picked in edit mode calls applyEdit at once instead of waiting for an
     * explicit apply.
     */
    private boolean autoCommitEdit;
    /**
     * Pending replacements in edit mode. applyEdit takes one over only if its point is set;
     * otherwise the committed endpoint stays.
     */
    private MeasurementPointSelection editingFrom;
    private MeasurementPointSelection editingTo;
    /**
     * Endpoints of the measurement being created, or copies of the lead entry's endpoints after
     * selectMeasurement.
     */
    private MeasurementPointSelection from;
    private MeasurementPointSelection to;
    /**
     * Pending plane selection, used for new entries and by applyEdit; resetPlane puts it back to
     * the first available plane.
     */
    private MeasurementPlaneSelection plane;
    
    private List<IMeasurementEntry> entries;
    
    /**
     * Remembered so that its points can be hidden when another component is chosen or everything
     * is hidden.
     */
    private ComponentElement currentComponent;
    
    /**
     * Entry that edits and single deletion act on; selectedEntries holds every entry of the
     * current selection, the lead included.
     */
    private IMeasurementEntry leadEntry;
    /**
     * Non-null only from enterCreateMode until the second point is picked or the work is aborted.
     */
    private IMeasurementEntry tempEntry;
    private List<IMeasurementEntry> selectedEntries;
    
    private List<MeasurementLogicListener> listeners;
    // UI listeners are notified after the regular listeners
    private Set<MeasurementLogicListener> listenersUi;
    /**
     * Removal is deferred: queued listeners are taken out at the start of the next notification,
     * so removing a listener from inside a callback never changes a collection that is being
     * iterated.
     */
    private Set<MeasurementLogicListener> listenersToRemove;
    
    public MeasurementLogic(
            MeasurementPlaneHelper planeHelper,
            MeasurementPointHelper pointHelper,
            MeasurementHelper mHelper) {
        editingFrom = new MeasurementPointSelection();
        editingTo = new MeasurementPointSelection();
        from = new MeasurementPointSelection();
        to = new MeasurementPointSelection();
        entries = new ArrayList<>();
        listeners = new ArrayList<>();
        listenersUi = new HashSet<>();
        listenersToRemove = new HashSet<>();
        
        // The helpers must be set before updateEntries and reset run, since both call into them.
        this.planeHelper = planeHelper;
        this.pointHelper = pointHelper;
        this.measurementHelper = mHelper;
        
        // No listener can be registered yet, so the closing STATE_CHANGE reaches nobody; the call
        // only keeps construction on the same path as later updates.
        updateEntries();
        reset();
        logicUpdate();
    }
    
    /**
     * Builds a selection from the first plane, so with planes [A, B] the pending plane becomes A;
     * with no planes it gets an empty selection.
     */
    private void resetPlane() {
        if (getPlanes().size() > 0) {
            MeasurementElement elm = getPlanes().get(0);
            MeasurementPlane pElm = planeHelper.getPlane(elm);
            plane = new MeasurementPlaneSelection(pElm);
        } else {
            plane = new MeasurementPlaneSelection();
        }
    }
    
    /**
     * Unselecting and hiding must come before the selections are replaced, because those calls act
     * on the current objects; once replaced, the old points could no longer be reached to clear
     * them. No listener is notified here.
     */
    private void reset() {
        inCreateMode = false;
        inEditMode = false;
        autoCommitEdit = false;
        isFrom = true;
        unselectAll();
        hideAll();
        from = new MeasurementPointSelection();
        to = new MeasurementPointSelection();
        editingFrom = new MeasurementPointSelection();
        editingTo = new MeasurementPointSelection();
        resetPlane();
    }
    
    private void logicUpdate() {
        logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.STATE_CHANGE, Collections.emptyList()));
    }
    
    /**
     * Synchronized with the add methods so that registration cannot interleave with a
     * notification. Regular listeners are called in the order they were added, and a listener
     * added twice is called twice; the UI set ignores duplicates and has no defined order, but is
     * always called after the regular list.
     */
    private synchronized void logicUpdate(MeasurementEvent event) {
        logger.warn("Notifying listeners of event " + event);
        for (MeasurementLogicListener l : listenersToRemove) {
            listeners.remove(l);
            listenersUi.remove(l);
        }
        listenersToRemove.clear();
        for (MeasurementLogicListener l : listeners) {
            l.logicWasUpdated(event);
        }
        for (MeasurementLogicListener l : listenersUi) {
            l.logicWasUpdated(event);
        }
    }
    
    public interface MeasurementLogicListener {
        public void logicWasUpdated(MeasurementEvent event);
    }
    
    /**
     * Pairs an event type with the affected entries. The list constructor keeps the given list as
     * it is, so STATE_CHANGE events carry the immutable empty list.
     */
    public static class MeasurementEvent {
        public final List<IMeasurementEntry> entries;
        public final EventType type;
        
        enum EventType {
            NEW_TEMPORARY, // 0
            DELETE_TEMPORARY, // 1
            UPDATE_TEMPORARY, // 2
            NEW, // 3
            DELETE,  // 4
            UPDATE,  // 5
            STATE_CHANGE, // 6
            SELECT, // 7
            ABORT // 8
        }
        public MeasurementEvent(EventType type, List<IMeasurementEntry> entries) {
            this.type = type;
            this.entries = entries;
        }
        
        /**
         * Wraps the single entry in a new mutable list.
         */
        public MeasurementEvent(EventType type, IMeasurementEntry entry) {
            this.type = type;
            this.entries = new ArrayList<>();
            this.entries.add(entry);
        }
        
        public MeasurementEvent(EventType type) {
            this.type = type;
            this.entries = new ArrayList<>();
        }
        
        @Override
        public String toString() {
            return "type=" + type + ", " + entries;
        }
    };
    
    /**
     * reset clears modes and display first. The temporary and lead entries are nulled only after
     * their events, so listeners still receive them: DELETE_TEMPORARY for a pending create, ABORT
     * for the selected lead.
     */
    public void abort() {
        reset();
        if (tempEntry != null) {
            logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.DELETE_TEMPORARY, tempEntry));
            tempEntry = null;
        }
        if (leadEntry != null) {
            logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.ABORT, leadEntry));
            leadEntry = null;
        }
    }
    
    public boolean inCreateMode() {
        return inCreateMode;
    }
    
    public boolean inNoMode() {
        return !inCreateMode() && !inEditMode();
    }
    
    /**
     * Ignored if already in create mode. The temporary entry is built from the fresh selections
     * reset just made, and NEW_TEMPORARY goes out while inCreateMode is still false; the flag is
     * set just before the closing STATE_CHANGE.
     */
    public void enterCreateMode() {
        if (inCreateMode) {
            logger.error("Cannot enter create mode - was already in create mode");
            return;
        }

        // Reset previous selections and edit mode
        reset();
        tempEntry = new TemporaryMeasurementEntry(from, to, plane);
        logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.NEW_TEMPORARY, tempEntry));

        inCreateMode = true;
        logicUpdate();
    }
    
    public boolean inEditMode() {
        return inEditMode;
    }
    
    /**
     * Refused in create mode. The row is only range-checked; the entry being edited is leadEntry,
     * which selectMeasurement must already have set. STATE_CHANGE is sent even when the row is
     * rejected.
     */
    public void enterEditMode(int rowSelected, boolean autoCommit, boolean startPointFrom) {
        if (inCreateMode) {
            logger.error("Cannot enter edit mode - was in create mode");
            return;
        }
        
        if (rowSelected < 0 || rowSelected >= entries.size()) {
            logger.error("Invalid row number provided");
        } else {
            // The flag must be set first, because setFrom and setTo do nothing outside edit mode.
            inEditMode = true;
            autoCommitEdit = autoCommit;
            if (startPointFrom) {
                setFrom();
            } else {
                setTo();
            }
            // Uses the committed endpoint's component, not a pending edit's, and shows that
            // component's points as editable.
            ComponentElement component;
            if (isFrom) {
                component = from.getComponent();
            } else {
                component = to.getComponent();
            }
            setSelectedComponent(component);
        }
        logicUpdate();
    }
    
    public void enterEditMode(int rowSelected) {
        // Keeps the current endpoint role and does not auto-commit.
        enterEditMode(rowSelected, false, isFrom);
    }
    
    /**
     * Requires edit mode and a selected lead entry, which is dereferenced below. Only endpoints
     * with a pending point are replaced: if just "to" was edited, editingFrom has no point and
     * "from" stays the copy taken at selection. The pending plane is written too, then everything
     * pending is cleared and UPDATE is sent.
     */
    public void applyEdit() {
        if (!inEditMode) {
            logger.error("Error applying edit - was not in edit mode");
            return;
        }

        inEditMode = false;
        // Cleared before from and to are replaced, for the same reason as in reset.
        hideAll();
        unselectAll();
        
        if (editingFrom.getPoint() != null) {
            from = editingFrom;
        }
        if (editingTo.getPoint() != null) {
            to = editingTo;
        }
        leadEntry.setPlaneSelection(plane);
        leadEntry.setFromSelection(from);
        leadEntry.setToSelection(to);
        editingFrom = new MeasurementPointSelection();
        editingTo = new MeasurementPointSelection();
        resetPlane();
        logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.UPDATE, leadEntry));
    }
    
    /**
     * Gives the pending edit when it has a point, else the committed endpoint; outside edit mode
     * it returns null, so callers only use it in edit mode.
     */
    private MeasurementPointSelection getCurrentUserSelectedPoint(boolean getFrom) {
        if (inEditMode()) {
            if (getFrom) {
                if (editingFrom.getPoint() != null) {
                    return editingFrom;
                } else {
                    return from;
                }
            } else {
                if (editingTo.getPoint() != null) {
                    return editingTo;
                } else {
                    return to;
                }
            }
        } else {
            logger.warn("Requested editing point, but was not in edit mode.");
            return null;
        }
    }
    
    /**
     * In create mode the previous component's points are hidden and the new one's shown, and the
     * temporary entry gets a selection holding only the component. In edit mode display is cleared
     * and rebuilt for editing. currentComponent is updated last so the next call hides the right
     * points.
     */
    public void setSelectedComponent(ComponentElement componentId) {
        if (inCreateMode()) {
            // Show points at the current component if in create mode
            hidePoints(currentComponent);
            showPoints(componentId);
            
            if (isFrom) {
                tempEntry.getMeasurement().setFromSelection(new MeasurementPointSelection(componentId));
            } else {
                tempEntry.getMeasurement().setToSelection(new MeasurementPointSelection(componentId));
            }
            logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.UPDATE_TEMPORARY, tempEntry));
            
            // If setting a "to" point, then selected the "from" point again 
            if (!isFrom) {
                showPoint(from);
                selectPointFrom(from);
            }
            logicUpdate();
        } else if (inEditMode()) {
            unselectAll();
            hideAll();
            showPointsEditable(componentId);
        } else {
            unselectAll();
            hideAll();
        }
        currentComponent = componentId;
    }

    /**
     * In create mode the first pick stores "from", flips to "to" and updates the temporary entry.
     * The second pick builds a permanent entry from from, to and plane, adds it, resets, then
     * sends DELETE_TEMPORARY followed by NEW. In edit mode the pick becomes a pending endpoint.
     */
    public void setSelectedPoint(MeasurementPointSelection point) {
        if (inCreateMode()) {
            // Create the measurement entry and update the dialog when in create mode
            MeasurementEntry entry = null;

            hidePoints(currentComponent);
            selectPoint(point, isFrom);
            showPoint(point);
            if (isFrom) {
                tempEntry.getMeasurement().setFromSelection(point);
                logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.UPDATE_TEMPORARY, tempEntry));
                from = point;
                if (inCreateMode()) {
                    isFrom = false;
                }
                logicUpdate();
            } else {
                to = point;
                entry = new MeasurementEntry(from, to, plane, measurementHelper);
                entries.add(entry);
                // reset assigns new selection objects rather than changing the ones just handed to
                // the entry, so the entry keeps the chosen points.
                reset();
                logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.DELETE_TEMPORARY, tempEntry));
                tempEntry = null;
                logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.NEW, entry));
            }
        } else if (inEditMode()) {
            unselectAll();
            hideAll();
            // The opposite endpoint is shown again in its own role, so both ends stay visible
            // while the new one is marked active.
            MeasurementPointSelection otherPoint = getCurrentUserSelectedPoint(!isFrom);
            showPoint(point);
            activePoint(point);
            showPoint(otherPoint);
            selectPoint(otherPoint, !isFrom);
            if (isFrom) {
                editingFrom = point;
            } else {
                editingTo = point;
            }
            if (autoCommitEdit) {
                applyEdit();
            }
        }
    }
    
    
    
    /**
     * Marks the point active in the current role; a selection without a point is ignored.
     */
    void activePoint(MeasurementPointSelection selection) {
        if (selection != null && selection.getPoint() != null) {
            if (isFrom) {
                pointHelper.setActiveAsFrom(selection);
            } else {
                pointHelper.setActiveAsTo(selection);
            }
        }
    }
    
    /**
     * Hides all entries, the current component's points and all four endpoint selections.
     */
    public void hideAll() {
        hideEntries();
        if (currentComponent != null) {
            hidePoints(currentComponent);
        }
        hidePoint(from);
        hidePoint(to);
        hidePoint(editingFrom);
        hidePoint(editingTo);
    }
    
    public void unselectAll() {
        unselectEntries();
        unselectPoint(from);
        unselectPoint(to);
        unselectPoint(editingFrom);
        unselectPoint(editingTo);
    }
    
    /**
     * Acts only when component, path and point are all set, so component-only selections made in
     * create mode are skipped; the selection itself must be non-null.
     */
    private void unselectPoint(MeasurementPointSelection selection) {
        if (selection.getComponent() != null
        && selection.getPath() != null
        && selection.getPoint() != null) {
            pointHelper.unSelect(selection);
        }
    }
    
    private void selectPointTo(MeasurementPointSelection selection) {
        selectPoint(selection, false);
    }
    
    private void selectPointFrom(MeasurementPointSelection selection) {
        selectPoint(selection, true);
    }
    
    /**
     * Same completeness check as unselectPoint; fromPoint picks the role the helper highlights.
     */
    private void selectPoint(MeasurementPointSelection selection, boolean fromPoint) {
        if (selection.getComponent() != null
        && selection.getPath() != null
        && selection.getPoint() != null) {
            if (fromPoint) {
                pointHelper.selectAsFrom(selection);
            } else {
                pointHelper.selectAsTo(selection);
            }
        }
    }
    
    /**
     * Null-tolerant; needs only a point to be set.
     */
    private void showPoint(MeasurementPointSelection selection) {
        if (selection != null && selection.getPoint() != null) {
            pointHelper.show(selection);
        }
    }
    
    private void showPoints(ComponentElement component) {
        if (component != null) {
            pointHelper.showAll(component);
        }
    }
    
    /**
     * Shows the whole component, then the opposite endpoint selected in its own role (when editing
     * "from", the other is shown as "to"), and finally the current endpoint as active.
     */
    private void showPointsEditable(ComponentElement componentId) {
        showPoints(componentId);
        MeasurementPointSelection current = getCurrentUserSelectedPoint(isFrom);
        MeasurementPointSelection other = getCurrentUserSelectedPoint(!isFrom);
        showPoint(other);
        if (isFrom) {
            selectPointTo(other);
        } else {
            selectPointFrom(other);
        }
        showPoint(current);
        activePoint(current);
    }
    
    private void hidePoint(MeasurementPointSelection selection) {
        if (selection != null && selection.getPoint() != null) {
            pointHelper.hide(selection);
        }
    }
    
    private void hidePoints(ComponentElement component) {
        if (component != null) {
            pointHelper.hideAll(component);
        }
    }
    
    private void unselectEntries() {
        for (IMeasurementEntry each : entries) {
            MeasurementPointSelection eFrom = each.getMeasurement().getFromSelection();
            MeasurementPointSelection eTo = each.getMeasurement().getToSelection();
            unselectPoint(eFrom);
            unselectPoint(eTo);
        }
    }
    
    private void hideEntries() {
        for (IMeasurementEntry each : entries) {
            each.hide();
        }
    }
    
    /**
     * Each null argument keeps the pending plane selection's current value (a copy of the lead
     * measurement's once one is selected), so callers can change one of plane, orientation or
     * offset at a time.
     */
    private MeasurementPlaneSelection createUpdatedPlaneSelection(PlaneElement plane, OrientationElement orientation, Double offset) {
        MeasurementPlane mp;
        if (plane == null) {
            mp = this.plane.getPlane();
        } else {
            mp = planeHelper.getPlane(plane);
        }
        OrientationElement oe;
        if (orientation == null) {
            oe = this.plane.getOrientation();
        } else {
            oe = orientation;
        }
        Double os;
        if (offset == null) {
            os = this.plane.getOffset();
        } else {
            os = offset;
        }
        return new MeasurementPlaneSelection(mp, oe, os);
    }
    
    /**
     * Only replaces the pending plane; no listener is notified and no entry changes until
     * applyEdit or a new entry uses it.
     */
    public void setPlaneData(PlaneElement plane,
            OrientationElement orientation,
            Double offset) {
        this.plane = createUpdatedPlaneSelection(plane, orientation, offset);
    }
    
    public synchronized void addListener(MeasurementLogicListener listener) {
        listeners.add(listener);
    }

    public synchronized void addListenerUi(MeasurementLogicListener listener) {
        listenersUi.add(listener);
    }
    
    /**
     * Not synchronized; it only queues the listener, which the next notification drops before
     * calling anyone.
     */
    public void removeListener(MeasurementLogicListener listener) {
        listenersToRemove.add(listener);
    }
    
    public List<PlaneElement> getPlanes() {
        return planeHelper.getPlanes();
    }
    
    public List<OrientationElement> getOrientations() {
        return measurementHelper.getOrientations();
    }
    
    public MeasurementPlaneSelection getPlaneSelection() {
        return plane;
    }
    
    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public List<IMeasurementEntry> getMeasurementEntries() {
        return entries;
    }
    
    /**
     * Selects the single entry and makes it the lead.
     */
    void selectMeasurement(IMeasurementEntry entry) {
        int index = entries.indexOf(entry);
        selectMeasurement(new int[] {index}, index);
    }
            
    /**
     * The previous lead is hidden first. The lead is cleared when nothing is selected, there are
     * no entries, or the lead index is not among the selected ones. For example, selected {2, 5}
     * with lead 5 makes entries[5] the lead, shows both entries and sends SELECT with [entries[2],
     * entries[5]].
     */
    void selectMeasurement(int[] selected, int lead) {
        if (leadEntry != null) {
            unselectAndHideEntry();
        }

        if (selected.length == 0 || entries.size() == 0
                || !contains(selected, lead)) {
            leadEntry = null;
            return;
        }

        leadEntry = entries.get(lead);
        this.selectedEntries = new ArrayList<>();
        for (int i : selected) {
            this.selectedEntries.add(entries.get(i));
        }

        logger.trace("Lead: " + lead + ", Selected: " + Arrays.toString(selected));

        Measurement measurement = leadEntry.getMeasurement();

        // Copies are taken, so edits change the pending selections and not the measurement until
        // applyEdit writes them back.
        from = new MeasurementPointSelection(measurement.getFromSelection());
        to = new MeasurementPointSelection(measurement.getToSelection());
        plane = new MeasurementPlaneSelection(measurement.getPlaneSelection());

        hideAll();
        
        List<IMeasurementEntry> selectedEntries;
        // Several entries are only shown; a single one also has its endpoints selected and shown.
        if (selected.length > 1) {
            selectedEntries = getElements(selected, entries);

            for (IMeasurementEntry entry : selectedEntries) {
                MeasurementPointSelection eFrom = entry.getMeasurement().getFromSelection();
                MeasurementPointSelection eTo = entry.getMeasurement().getToSelection();

                entry.show(getCoord(eFrom), getCoord(eTo));
            }
        } else {
            selectedEntries = new ArrayList<>();
            selectedEntries.add(leadEntry);
            selectAndShowEntry();
        }
        logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.SELECT, selectedEntries));
    }
    
    private <T> List<T> getElements(int[] indices, List<T> list) {
        List<T> elements = new ArrayList<>();
        for (int index : indices) {
            elements.add(list.get(index));
        }
        return elements;
    }
    
    /**
     * Calls the point helper directly, without the completeness check; leadEntry must be non-null.
     */
    private void unselectAndHideEntry() {
        MeasurementPointSelection eFrom = leadEntry.getMeasurement().getFromSelection();
        MeasurementPointSelection eTo = leadEntry.getMeasurement().getToSelection();
        leadEntry.hide();
        pointHelper.unSelect(eFrom);
        pointHelper.unSelect(eTo);
        pointHelper.hide(eFrom);
        pointHelper.hide(eTo);
    }
    
    /**
     * Shows the lead with the coordinates of its endpoints and marks them in their "from" and "to"
     * roles.
     */
    private void selectAndShowEntry() {
        MeasurementPointSelection eFrom = leadEntry.getMeasurement().getFromSelection();
        MeasurementPointSelection eTo = leadEntry.getMeasurement().getToSelection();
        leadEntry.show(getCoord(eFrom), getCoord(eTo));
        pointHelper.selectAsFrom(eFrom);
        pointHelper.selectAsTo(eTo);
        pointHelper.show(eFrom);
        pointHelper.show(eTo);
    }
    
    private boolean contains(int[] selected, int lead) {
        for (int i : selected) {
            if (i == lead) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Resolves the selection's component, path and point to a coordinate system through the point
     * helper.
     */
    private CoordSys getCoord(MeasurementPointSelection current) {
        MeasurementElement component = current.getComponent();
        MeasurementElement path = current.getPath();
        MeasurementElement point = current.getPoint();
        return pointHelper.getCoord(component, path, point);
    }
    
    public boolean isMeasurementSelected() {
        return getSelectedMeasurement() != null;
    }
    
    public IMeasurementEntry getSelectedMeasurement() {
        return leadEntry;
    }
    
    /**
     * Deletes only the lead; the other selected entries stay in the list. DELETE is sent before
     * the lead is cleared, so listeners receive it.
     */
    public void deleteSelectedLeadMeasurement() {
        if (leadEntry == null) {
            logger.warn("Could not delete entry - no entry was selected");
        } else {
            unselectAndHideEntry();
            measurementHelper.delete(leadEntry.getMeasurement());
            entries.remove(leadEntry);
            logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.DELETE, leadEntry));
            leadEntry = null;
            selectedEntries = null;
        }
    }
    
    /**
     * Needs a lead but deletes every selected entry. The event carries the same list object before
     * the field is cleared, so listeners still get the full list.
     */
    public void deleteSelectedMeasurements() {
        if (leadEntry == null) {
            logger.warn("Could not delete entry - no entry was selected");
        } else {
            hideAll();
            for (IMeasurementEntry entryToDelete : selectedEntries) {
                measurementHelper.delete(entryToDelete.getMeasurement());
                entries.remove(entryToDelete);
            }
            logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.DELETE, selectedEntries));
            leadEntry = null;
            selectedEntries = null;
        }
    }
    
    /**
     * In edit mode, switches to the "to" role and shows the component of the current "to" point,
     * pending or committed.
     */
    public void setTo() {
        if (inEditMode()) {
            isFrom = false;
            ComponentElement component = getCurrentUserSelectedPoint(isFrom).getComponent();
            setSelectedComponent(component);
        }
    }

    public void setFrom() {
        if (inEditMode()) {
            isFrom = true;
            ComponentElement component = getCurrentUserSelectedPoint(isFrom).getComponent();
            setSelectedComponent(component);
        }
    }

    public boolean isFrom() {
        return isFrom;
    }
    
    /**
     * Acts only when the counts differ; equal counts are treated as no change. Entries are matched
     * by Measurement as a map key; matched ones are recalculated and unmatched measurements are
     * wrapped as new entries. For example, 3 entries against 5 measurements with 2 unknown adds 2
     * entries, sends NEW with both and returns true. Fewer measurements still abort and
     * recalculate, but return false.
     */
    private boolean checkForNewEntries(List<Measurement> meas) {
        if (meas.size() != entries.size()) {
            // Any create, edit or selection in progress is aborted before the list changes.
            abort();
            List<IMeasurementEntry> newEntries = new ArrayList<>();
            Map<Measurement, IMeasurementEntry> oldEntries = new HashMap<>();
            for (IMeasurementEntry entry : entries) {
                oldEntries.put(entry.getMeasurement(), entry); 
            }
            
            int newCount = 0;
            for (Measurement measurement : meas) {
                if (!oldEntries.containsKey(measurement)) {
                    newCount++;
                    newEntries.add(new MeasurementEntry(measurement, measurementHelper));
                } else {
                    oldEntries.get(measurement).recalculate();
                }
            }
            
            for (IMeasurementEntry e : newEntries) {
                entries.add(e);
            }
            logger.debug("Found " + newCount + " new entries. Total: " + entries.size());
            if (newCount > 0) {
                logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.NEW, newEntries));
                return true;
            }
        }
        return false;
    }
    
    /**
     * Invalid entries are collected first and removed afterwards, so the list is never changed
     * while it is iterated; one DELETE event covers them all.
     */
    private void removeInvalidEntries() {
        List<IMeasurementEntry> invalidEntries = new ArrayList<>();
        for (IMeasurementEntry entry : entries) {
            if (!entry.getMeasurement().isValid()) {
                invalidEntries.add(entry);
                logger.info("Removing invalidated measurement entry from MeasurementEditor");
            }
        }
        if (!invalidEntries.isEmpty()) {
            entries.removeAll(invalidEntries);
            logicUpdate(new MeasurementEvent(MeasurementEvent.EventType.DELETE, invalidEntries));
        }
    }
   
    /**
     * Invalid entries go first so the count comparison runs against valid entries only. Locking
     * the helper's list keeps others that lock the same list out while it is read. Returns true
     * only when new entries were added.
     */
    public boolean updateEntries() {
        List<Measurement> meas = measurementHelper.getMeasurements();
        synchronized (meas) {
            removeInvalidEntries();
            return checkForNewEntries(meas);
        }
    }
    
    /**
     * Recalculates every entry without notifying listeners.
     */
    void update() {
        for (IMeasurementEntry measurement : entries) {
            measurement.recalculate();
        }
    }
}
