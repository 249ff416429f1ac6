package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.RackController;

/**
 * A part of a rack behavior that needs the controller of the rack it works on.
 */
public interface RackDependant {

	void setRackController(RackController rackController);
}
