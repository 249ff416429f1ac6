/*
 * Wraps a Cortona3D VRML viewpoint node so that the application can bind it and read or write its
 * position, orientation and field of view. Every accessor looks up a field by its VRML name and
 * casts it to the matching single-value field type. observeViewpoint accepts one ViewpointListener
 * and subscribes the shared callback to the isBound field. Each change of isBound is then passed
 * to that listener's setBound on a new thread.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.FieldEventListener;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.ViewpointListener;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VrmlViewpointNode implements ViewpointNode {

	public VrmlViewpointNode(Node node, VrmlController controller) {
		this.node = node;
	}

	/**
	 * Writing set_bind asks the browser to bind or unbind this viewpoint; under VRML rules the
	 * resulting change shows up as an isBound event.
	 */
	@Override
	public void setBind(boolean val) {
		((SFBool) node.getField(FIELD_BIND)).setValue(val);
	}

	@Override
	public Rotation getOrientation() {
		return new Rotation(((SFRotation) node.getField(FIELD_ORIENTATION)).getValue());
	}

	@Override
	public void setOrientation(Rotation rot) {
		((SFRotation) node.getField(FIELD_ORIENTATION)).setValue(rot.toArray());
	}

	@Override
	public Vector3f getPosition() {
		return new Vector3f(((SFVec3f) node.getField(FIELD_POSITION)).getValue());
	}

	@Override
	public void setPosition(Vector3f pos) {
		((SFVec3f) node.getField(FIELD_POSITION)).setValue(pos.toFloatArray());
	}

	@Override
	public float getFieldOfView() {
		return ((SFFloat) node.getField(FIELD_FIELDOFVIEW)).getValue();
	}

	@Override
	public void setFieldOfView(float fov) {
		((SFFloat) node.getField(FIELD_FIELDOFVIEW)).setValue(fov);
	}

	@Override
	public void observeViewpoint(ViewpointListener observer) {
		// Only one listener is kept, so a second call is logged and ignored, and the first
		// observer stays registered.
		if (listener != null) {
			logger.error("already observing this viewpoint");
			return;
		}

		listener = observer;
		observeIsBound();
	}

	private void observeIsBound() {
		// OBS_ISBOUND travels with the subscription and comes back as opaqueUserValue, which lets
		// the callback tell this event apart from others.
		node.getField(FIELD_ISBOUND).addFieldEventListener(callback, OBS_ISBOUND);
	}

	@Override
	public void removeListener(ViewpointListener observer) {
		// The observer argument is not compared, so any call clears whichever listener is current.
		if (listener != null) {
			node.getField(FIELD_ISBOUND).removeFieldEventListener(callback);
		}
		listener = null;
	}

	@Override
	public final void release() {
	}

	private final FieldEventListener callback = new FieldEventListener() {

		@Override
		public void onFieldValueChanged(final Field field, final double timestamp, final Object opaqueUserValue) {
			try {
				// Events that carry any other user value are only traced.
				if (opaqueUserValue.equals(OBS_ISBOUND)) {
					final boolean isbound = ((SFBool) field).getValue();
					Runnable coreCaller = new Runnable() {
						@Override
						public void run() {
							listener.setBound(isbound, timestamp, opaqueUserValue);
						}
					};
					// Each isBound event starts its own thread, so setBound runs off the browser's
					// event thread, and calls from quick successive events may overlap or arrive
					// out of order.
					Thread tmp = new Thread(coreCaller, "ViewpointNode.onEvent.isbound");
					tmp.start();
				} else {
					logger.trace(DebugController.TEST, "unobserved event found : {} : {}", this.toString(),
							opaqueUserValue);
				}
			} catch (Exception e) {
				logger.error("Caught exception", e);
			}
		}
	};

	@Override
	public void setField(VisualNode node) {
	}

	@Override
	public VisualField getField(String field, String observer) {
		return null;
	}

	@Override
	public Object getNode() {
		return node;
	}

	@Override
	public String nodeInfo() {
		return "type: Viewpoint";
	}

	@Override
	public void setFeature(VisualFeature feature) {
		// The feature must be a VrmlFeature; any other implementation throws ClassCastException
		// here.
		setField(((VrmlFeature) feature).getNode());
	}

	private final Node node;

	private ViewpointListener listener = null;

	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.visual.cortonaj3d.VrmlViewpointNode");

	/**
	 * User value that tags isBound subscriptions.
	 */
	private static final String OBS_ISBOUND = "ObserveisBound";

	/**
	 * These names are standard VRML Viewpoint fields, and each cast in the accessors matches the
	 * field's type.
	 */
	private static final String FIELD_BIND = "set_bind";

	private static final String FIELD_ISBOUND = "isBound";

	private static final String FIELD_ORIENTATION = "orientation";

	private static final String FIELD_FIELDOFVIEW = "fieldOfView";

	private static final String FIELD_POSITION = "position";

}
