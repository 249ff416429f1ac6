/*
 * Passes field-change notifications from the 3D scene on to a VisualChangeListener. Unless the
 * shared static flag is false, each notification submits a task to the supplied executor. The task
 * reads the current string value from the VrmlField given at construction, not from the Field
 * passed in, and hands it to the listener. Reading and delivery therefore happen on the executor's
 * thread, after the callback has returned.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.FieldEventListener;
import com.syrofen.cortonaj3d.core.api.Node;
import com.milaren.visual.VisualChangeListener;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*------------------------------------------------------------------------------
 * Forwards field value changes to a VisualChangeListener via an executor
 * ---------------------------------------------------------------------------*/

public final class FieldListenerCallback implements FieldEventListener {
    private static final Logger logger = LoggerFactory.getLogger(FieldListenerCallback.class);

    private final Node node;

    /**
     * Static, so one flag covers every instance; volatile, so every notifying thread sees its
     * current value.
     */
    private static volatile boolean handleEvents = true;
    private final ExecutorService exec;

    private final String fieldname;
    private final VrmlField ownerObject;
    private final VisualChangeListener listener;

    public FieldListenerCallback(VisualChangeListener zonelistener, VrmlField field, Node node,
        ExecutorService execute) {
        ownerObject = field;
        this.listener = zonelistener;
        this.node = node;
        exec = execute;

        fieldname = field.getName();
    }

    @Override
    public void onFieldValueChanged(Field field, double timestamp, final Object opaqueUserValue) {

        if (handleEvents == false) {
            return;
        }

        logger.debug("PROTOTYPING 17777 - Received fieldchange with UV = " + opaqueUserValue);

        try {

            /**
             * Run on the executor
             */
            class CoreCaller implements Runnable {
                @Override
                public void run() {
                    final String value = ownerObject.getValue();

                    logger.debug(
                        "PROTOTYPING 17777 -  field= '{}'. string value {}",
                        fieldname, value);
                    listener.valuechanged(value);

                }
            }
            // execute can throw, for example RejectedExecutionException once the executor is shut
            // down; the catch prints it and this notification is lost.
            exec.execute(new CoreCaller());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
