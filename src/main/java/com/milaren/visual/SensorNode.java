package com.milaren.visual;

import com.milaren.util.Pickable;

/**
 * A node reporting the user's pointer actions on the geometry beside it.
 */
public interface SensorNode extends VisualNode {

	/** Tells the observer when the geometry is clicked. */
	void observeTouchTime(Pickable obs);

	/** Tells the observer when the pointer enters or leaves the geometry. */
	void observeIsOver(Pickable obs);

	/** Tells the mover the translation while the geometry is dragged. */
	void observeTranslation(Dragable obs);

	/** Tells the mover the rotation while the geometry is dragged. */
	void observeRotation(Dragable obs);

	void removeListening();
}
