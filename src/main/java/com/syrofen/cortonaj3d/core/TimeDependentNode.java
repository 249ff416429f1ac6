/*
 * Base for nodes with start and stop times: both fields ask willChangeField before changing, and
 * every instance registers itself with its context on construction.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.TimeDependent;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;

public abstract class TimeDependentNode extends Node implements TimeDependent {
    public final SFTime startTime = new SFTime(3, 0.0);
    public final SFTime stopTime = new SFTime(3, 0.0);
    public final SFBool isActive = new SFBool(2);

    public TimeDependentNode(Context world) {
        super(world);

        startTime.setNeedChangeValueApproval();
        stopTime.setNeedChangeValueApproval();
        
        world.registerTimeDependent(this);
    }
    
    /**
     * startTime is frozen while active; stopTime may change while active only to a value not
     * earlier than startTime.
     */
    protected boolean willChangeField(Field field, Object value) {
        if (field == startTime) return (! isActive.value());
        else if (field == stopTime) return (! isActive.value() || (Double) value >= startTime.value());
        return true;
    }

    public abstract Field field(String name);
}
