/*
 * Runs a time-based clock. Each animate call takes a timestamp, decides from startTime, stopTime,
 * cycleInterval, loop and enabled whether the sensor is active, and emits time, fraction_changed,
 * cycleTime and isActive. m_prevCycleNum carries the last reported cycle index across frames, both
 * to spot a new cycle and to place the end of a non-looping run. A startTime change can set
 * m_forceCycle, which makes the next animate report a closing cycle even when the active test
 * fails.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.TimeDependentNode;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;

/**
 * TimeSensor represents TimeSensor node
 */
public final class TimeSensor extends TimeDependentNode {
    public final SFTime cycleInterval = new SFTime(3, 1.0);
    public final SFBool enabled = new SFBool(3, true);
    public final SFBool loop = new SFBool(3, false);

    public final SFTime cycleTime = new SFTime(2);
    public final SFFloat fraction_changed = new SFFloat(2);
    public final SFTime time = new SFTime(2);

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public TimeSensor(Context context) {
        super(context);
    }

    /**
     * Cycle index last sent through cycleTime; -1 means none since the last deactivation.
     */
    private double m_prevCycleNum = -1.0;
    private boolean m_forceCycle = false;

    @Override
    protected void whenFieldChanged(Field field) {
        if (startTime == field) {
            double thisTime = getContext().getTimestamp();
            double start = startTime.value();
            double stop = stopTime.value();
            double cycle = cycleInterval.value();
            // True when enabled and the timestamp already lies between start and stop, or, if stop
            // is not after start, before start plus one cycle.
            m_forceCycle = enabled.value() && thisTime >= start &&
                (stop > start && thisTime < stop ||
                stop <= start && thisTime < start + cycle);
        }
        enqueueCompleteChanges();
    }

    @Override
    public void animate(double thisTime) {
        double start = startTime.value();
        double stop = stopTime.value();
        double cycle = cycleInterval.value();
        double deltaT = thisTime - start;
        boolean fPropagate = false;
        boolean isActiveChanged = false;
        boolean isActiveValue = isActive.value();
        boolean loopVal = loop.value();
        // Example: start 10 and cycle 2 give 12 before any cycle, and 18 after cycle index 3.
        double endOfCycle = start + cycle * (Math.max(0.0, m_prevCycleNum) + 1);
        // A looping run lasts until stop when stop is after start, otherwise without end; a
        // non-looping run ends at endOfCycle, or earlier at stop when stop is after start.
        if(enabled.value() && thisTime >= start &&
           (stop > start && (loopVal && thisTime < stop || !loopVal && thisTime < Math.min(endOfCycle, stop)) ||
           stop <= start && (loopVal || thisTime < endOfCycle)))
        {
            if(!isActiveValue) {
                isActiveValue = true;
                isActiveChanged = true;
            }
            fPropagate = true;
            m_forceCycle = false;
        }
        else
        {
            // Forced activation is undone by the next block in this same call, so the node reports
            // a final fraction through the deactivation path.
            if(enabled.value() && m_forceCycle) {
                if(!isActiveValue) {
                    isActiveValue = true;
                    isActiveChanged = true;
                }
                m_forceCycle = false;
            }
            if(isActiveValue) {
                isActiveValue = false;
                isActiveChanged = true;
                if(enabled.value()) {
                    // Example: start 10, cycle 2 and stop 11 give deltaT 1 and a final fraction of
                    // 0.5; otherwise a full cycle gives 1. When disabled, deltaT stays thisTime -
                    // start.
                    if(stop > start && stop < endOfCycle)
                        deltaT = stop - start;
                    else
                        deltaT = cycle;
                }
                fPropagate = true;
                m_prevCycleNum = -1.0;
            }
        }

        if(fPropagate)
        {
            time.setValue(thisTime);
            // With a non-positive cycleInterval only time is sent, and the method returns before
            // dividing by cycle.
            if(cycle <= 0) {
                return;
            }
            double cycleNum = Math.floor(deltaT/cycle);
            // One exact cycle reports fraction 1 of cycle 0 rather than 0 of cycle 1: deltaT 2 and
            // cycle 2 give floor 1, which drops to 0.
            if(deltaT == cycle) {
                --cycleNum;
            }
            // cycleTime is sent only while active, once for each new cycle index.
            if(m_prevCycleNum != cycleNum && isActiveValue) {
                cycleTime.setValue(thisTime);
                m_prevCycleNum = cycleNum;
            }
            // Example: start 10, cycle 2 and now 15 give deltaT 5, cycleNum 2 and fract 1, so
            // fraction_changed is 0.5.
            double fract = deltaT - cycleNum*cycle;
            fraction_changed.setValue((float)(fract/cycle));
        }

        if(isActiveChanged) {
            isActive.setValue(isActiveValue);
        }
    }

    @Override
    public Field field(String name){
        Field res;
        // isActive, startTime and stopTime are inherited from the base class; unknown names give
        // null.
        switch(name.length()) {
            case 4:
                if (name.equals("loop"))
                {
                    res = loop;
                    return res;
                }
                if (name.equals("time"))
                {
                    res = time;
                    return res;
                }
                break;
            case 7:
                if (name.equals("enabled"))
                {
                    res = enabled;
                    return res;
                }
                break;
            case 8:
                if (name.equals("isActive"))
                {
                    res = isActive;
                    return res;
                }
                if (name.equals("stopTime"))
                {
                    res = stopTime;
                    return res;
                }
                break;
            case 9:
                if (name.equals("cycleTime"))
                {
                    res = cycleTime;
                    return res;
                }
                if (name.equals("startTime"))
                {
                    res = startTime;
                    return res;
                }
                break;
            case 13:
                if (name.equals("cycleInterval"))
                {
                    res = cycleInterval;
                    return res;
                }
                break;
            case 16:
                if (name.equals("fraction_changed"))
                {
                    res = fraction_changed;
                    return res;
                }
                break;
            default:
                break;
        }
        return null;
    }
}
