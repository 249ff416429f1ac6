/*
 * Wraps a bridged conflict. The conflicting assignments are fetched once, in the constructor, and
 * cached. The AllowForce, AllowPrevious and AllowUndo flags keep no local copy: each getter and
 * setter reads or writes the bridged property directly.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.BaseObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;
import com.milaren.configit.runtime.utils.VTList;

import java.util.List;

public class VTConflict extends BaseObject {
    private VTList<VTVariable> conflicts;

    public VTConflict(NObject nobj) {
        super(nobj);
        // Loading here lets getConflictingAssignments use the cache without a null check.
        calculateConflictingAssignments();
    }

    private void calculateConflictingAssignments() {
        // The null guard only skips the fetch when the list is already loaded; when called from
        // the constructor the field is still null.
        if (conflicts == null) {
            conflicts = NBridgeHelper.getPropertyAsList(nobj, "ConflictingAssignments",
                    VTVariable.class);

        }
    }

    public List<VTVariable> getConflictingAssignments() {
        return conflicts.getList();
    }

    public boolean getAllowForce() {
        return getBooleanProperty("AllowForce");
    }

    /**
     * The value is written straight to the bridged object and no Java-side state is kept.
     */
    public void setAllowForce(boolean value) {
        setBooleanProperty("AllowForce", value);
    }

    public boolean getAllowPrevious() {
        return getBooleanProperty("AllowPrevious");

    }

    public void setAllowPrevious(boolean value) {
        setBooleanProperty("AllowPrevious", value);

    }

    public boolean getAllowUndo() {
        return getBooleanProperty("AllowUndo");
    }

    public void setAllowUndo(boolean value) {
        setBooleanProperty("AllowUndo", value);
    }


}
