/*
 * Describes one lock: its type string, optional extra data, and whether it has global scope.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;

public class LockData extends GUIProto {
    /**
     * Key of the type parameter; the LOCKTYPE constants are the type values declared here.
     */
    public static final String  PARAMETER_TYPE      = "type";
    public static final String  LOCKTYPE_EMPTYWORLD = "emptyworld";
    public static final String  LOCKTYPE_VARVALUE   = "varvalue";
    public static final String  LOCKTYPE_TOA        = "toa";
    public static final String  LOCKTYPE_COMBI      = "combi";

    private String              type;
    private Dataset ExtraData  = null;
    /**
     * True until a LockHolder adds this lock and copies its own scope onto it.
     */
    private boolean             isGlobalScope   = true;

    public LockData() {
        super(GuiProtoType.GUI_LOCK);
    }

    void setGlobalScope(boolean flag) {
        isGlobalScope = flag;
    }

    public boolean isGlobalScope() {
        return isGlobalScope;
    }

    public String getLockType() {
        return type;
    }

    public void setLockType(String type) {
        this.type = type;
    }

    public void setExtraData(Dataset extradata) {
        ExtraData = extradata;
    }

    public Dataset getExtraData() {
        return ExtraData;
    }

}
