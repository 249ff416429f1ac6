package com.milaren.util;

/**
 * The owner of a visual sensor: told when its visual is clicked, entered or pressed.
 */
public interface Pickable
{
	void pick(double timestamp);

	void mouseOver(boolean isOver, double timestamp);

	void mousePressed(boolean down, double timestamp);
}
