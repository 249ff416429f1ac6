/*
 * Declares what a viewer's light node must accept: switching, colour, direction and intensity.
 */
package com.milaren.visual;

import com.milaren.util.geometry.Vector3f;

/**
 * A light of the scene.
 */
public interface LightNode extends VisualNode {

	void setOn(boolean flag);

	void setColor(Vector3f color);

	void setDirection(Vector3f direction);

	void setIntensity(float intensity);
}
