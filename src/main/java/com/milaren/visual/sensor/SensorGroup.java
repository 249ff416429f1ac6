package com.milaren.visual.sensor;

import com.milaren.util.CollectionInitializer;

import java.util.Collections;
import java.util.List;

/**
 * A group of touch sensors. Only one of them can be selected at the same time.
 */
public class SensorGroup
{
    private List<TouchSensor> sensors = Collections.emptyList();
    private TouchSensor currentPickedSensor = null;

    public void add(TouchSensor sensor)
    {
        // The shared empty list cannot take additions, so a real list is created on the first add.
        sensors = CollectionInitializer.newIfEmpty(sensors);
        sensors.add(sensor);
        sensor.setGroup(this);
    }

    public void show(boolean flag)
    {
        for (TouchSensor ts : sensors) {
            ts.show(flag);
        }
    }

    public void cleanUp()
    {
        for (TouchSensor sensor : sensors) {
            sensor.cleanUp();
        }
        // Resetting to the shared empty list lets add create a fresh list if sensors are added
        // again.
        sensors = Collections.emptyList();
    }

    /**
     * Sets the selected sensor (disables the current selection).
     * 
     * @param sensor sensor to select
     */
    public void setCurrent(TouchSensor sensor)
    {
        // Only the previous sensor is cleared here; the new one marks itself picked after this
        // call.
        if (currentPickedSensor != null) {
            currentPickedSensor.showPicked(false);
        }
        currentPickedSensor = sensor;
    }

}
