package com.syrofen.cortonaj3d.core.behaviours;

/**
 * Implemented by sensor nodes that react to picking; getSensorType returns one of the constants
 * below.
 */
public interface MouseSensitive {

	// Sensor type constants
	public static final int Anchor = 0x01;
	/**
	 * Sensor type codes begin at 1, so 0 never denotes a sensor.
	 */
	public static final int TouchSensor = 0x02;
	public static final int PlaneSensor = 0x03;
	public static final int CylinderSensor = 0x04;
	public static final int SphereSensor = 0x05;
	public static final int DropSensor = 0x06;
    public static final int Panel = 0x07;
	

	/**
	 * Indicate whether sensor is enabled now
	 */
	public boolean isEnabled();

	/**
	 * Intersection calculated for candidates
	 */
	public void mouseMove(PickInfo pi, boolean overThis);

	/**
	 * @param pi     
	 * @return true  if this sensosensor should be in summary mouse event list so     
	 *   mouseUp() broadcasted to this sensor     
	 */
	public boolean mouseDown(PickInfo pi);

	/**
	 * Intersection calculaetd for sensors in 'mouse capturing' array (where
	 * mouse was down before or at last update)
	 */
	public void mouseUp(PickInfo pi);

	/**
	 * When a viewer 'mouse is over' routine was working n another node, if even
	 * current node has grab focus, it may change its state when the cursor move
	 * outside its virtual piramid.
	 */
	public void mouseLeave();

	/**
	 * Returns one of the sensor type constants above.
	 */
	public int getSensorType();


}
