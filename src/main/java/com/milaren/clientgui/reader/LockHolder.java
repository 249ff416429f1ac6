/*
 * Collects locks in insertion order and stamps each one with the holder's scope as it is added.
 */
package com.milaren.clientgui.reader;

import java.util.ArrayList;
import java.util.List;

public class LockHolder extends GUIProto {

    private final List<LockData>    groupLocks;
    private final boolean           isGlobalScope;

    public LockHolder(boolean isGlobal) {
        super(GuiProtoType.GUI_LOCKS, "lockholder", "lockholder");
        groupLocks = new ArrayList<LockData>();
        isGlobalScope = isGlobal;
    }

    public void addGroupLock(LockData data) {
        // Overwrites any earlier scope, so a lock added to two holders ends with the scope of the
        // last one.
        data.setGlobalScope(isGlobalScope);
        groupLocks.add(data);
    }

    public List<LockData> getGroupLocks() {
        return groupLocks;
    }

}
