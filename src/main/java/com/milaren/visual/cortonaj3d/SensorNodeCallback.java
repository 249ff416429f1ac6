/*
 * Turns browser field-change events into calls on the sensor node's owner and mover. The tag
 * passed with each event picks which field changed, the new value is read on the event thread, and
 * the call itself is queued on the given executor. Touch-time, over and active events go to
 * node.owner as pick, mouseOver and mousePressed, each with the event timestamp. Translation and
 * rotation events go to node.mover. cleanup releases the node.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.FieldEventListener;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SensorNodeCallback implements FieldEventListener {

	private final static Logger logger = LoggerFactory
			.getLogger(SensorNodeCallback.class);

	private VrmlSensorNode node;

	/**
	 * Static, so every instance shares it: while any queued mover call runs, all callbacks drop
	 * incoming events, including events raised during that mover call.
	 */
	private static volatile boolean handleEvents = true;

	private final ExecutorService exec;

	public SensorNodeCallback(VrmlSensorNode node, ExecutorService exec) {
		this.node = node;
		this.exec = exec;
	}

	@Override
	public void onFieldValueChanged(final Field field, final double timestamp,
			final Object opaqueUserValue) {
		if (!handleEvents)
			return;
		try {
			// Tags are compared with equals on the user value, so a null tag throws and is caught
			// below, and an unknown tag does nothing.
			if (opaqueUserValue.equals("ObserveTouchTime")) {
				Runnable coreCaller = new Runnable() {
					public void run() {
						node.owner.pick(timestamp);
					}
				};
				exec.execute(coreCaller);
			} else if (opaqueUserValue.equals("ObserveIsOver")) {
				// Read here, before queuing, so the task uses the value from the time of the event
				// rather than from when it runs.
				final boolean isover = ((SFBool) field).getValue();
				logger.debug("node.owner:{},  isover:{}", node.owner, isover);
				Runnable coreCaller = new Runnable() {
					public void run() {
						node.owner.mouseOver(isover,
								timestamp);
					}
				};
				exec.execute(coreCaller);
			} else if (opaqueUserValue.equals("ObserveIsActive")) {
				final boolean isDown = ((SFBool) field).getValue();
				Runnable coreCaller = new Runnable() {
					public void run() {
						node.owner.mousePressed(isDown, timestamp);
					}
				};
				exec.execute(coreCaller);

			} else if (opaqueUserValue.equals("ObserveTranslation")) {
				final float[] ret = ((SFVec3f) field).getValue();
				Runnable coreCaller = new Runnable() {
					public void run() {
						// Cleared before the mover call and set again after it, even if the
						// mover throws.
						handleEvents = false;
						try {
							node.mover.translation(ret);
						} finally {
							handleEvents = true;
						}
					}
				};
				exec.execute(coreCaller);

			} else if (opaqueUserValue.equals("ObserveRotation")) {
				final float[] ret = ((SFRotation) field).getValue();

				Runnable coreCaller = new Runnable() {
					public void run() {
						handleEvents = false;
						try {
							node.mover.rotation(ret);
						} finally {
							handleEvents = true;
						}
					}
				};

				exec.execute(coreCaller);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cleanup() {
		node.release();
	}

}
