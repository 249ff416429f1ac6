/*
 * Callback that receives the ID of a sensor that was picked.
 */
package com.milaren.clientgui.eventsystem;

/**
 * Sensor listener
 * 
 */
public interface SensorListener
{
	public void sensorPicked(String sensorid);
}
