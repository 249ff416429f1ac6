package com.milaren.core.frame.rack;

/**
 * Told by a {@link RackController} about every change of its rack.
 */
public interface RackControllerListener {

	void update(RackEvent e);
}
