/*
 * A sensor button that turns mouse presses, drags and releases into pan commands on a
 * NavigationHandler. Each mouse event becomes a task on one single-thread executor, so set-start,
 * pan and stop commands run one at a time, in arrival order, off the event thread. Each task
 * checks that the handler is ready when it runs, and logs and drops the event if not. A plain
 * click only fires an INSTANT user action tagged "pan".
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.ext.NavigationHandler;
import com.milaren.clientgui.reader.ButtonData;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sensor button to move side-way in the forward+ left/right plane.
 * 
 */
public class ButtonPan extends SensorButton {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonPan");

    /**
     * Field initializers run after super(data) returns and before the constructor body, so the
     * handler exists before sensorSetup registers the listeners.
     */
    private final NavigationHandler navigationHandler = new NavigationHandler(GUIController.getInstance().getManager());
    
    /**
     * One worker thread keeps the press, drag and release tasks in order. A drag therefore cannot
     * overtake the press that set its start point.
     */
    final private ExecutorService exec = Executors.newSingleThreadExecutor();

    
    public ButtonPan(ButtonData data) {
        super(data);
        // The listeners are built here, after the fields above are initialized.
        sensorSetup();
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.SensorButton#sensorSetup()
     */
    protected void sensorSetup() {

        
        MouseMotionListener motionlis = new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Only the int coordinates are passed on, and they are copied into final
                // parameters for the queued task.
                panButton_mouseDragged(e.getX(), e.getY());
            }
        };
        MouseListener mouselis = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                panButton_mousePressed(e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                panButton_mouseReleased();
            }
        };
        // The motion listener supplies drags; the plain mouse listener supplies press and release.
        super.listenForDragEvents(motionlis, mouselis);

    }

    private void panButton_mousePressed(final int x, final int y) {
        Runnable doit = new Runnable() {
            public void run() {
                // Readiness is tested when the task runs on the executor, not when the mouse event
                // arrives.
                if (!navigationHandler.isReady()) {
                    logger.error("no navigationHandler found. Doing nothing");
                    return;
                }
                navigationHandler.setPanStartPoint(x, y);
            }
        };
        exec.execute(doit);
    }

    private void panButton_mouseReleased() {
        Runnable doit = new Runnable() {
            public void run() {
                if (!navigationHandler.isReady()) {
                    logger.error("no navigationHandler found. Doing nothing");
                    return;
                }
                
                // stopPan takes no position; the release coordinates are not used.
                navigationHandler.stopPan();
            }
        };
        exec.execute(doit);        

    }

    private void panButton_mouseDragged(final int x, final int y) {
        Runnable doit = new Runnable(){
            public void run() {
                if (!navigationHandler.isReady()) {
                    logger.error("no navigationHandler found. Doing nothing");
                    return;
                }
                
                navigationHandler.doPan(x,y);
            }
        };
        exec.execute(doit);

    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.SensorButton#buttonActivated
     * (java.awt.event.ActionEvent)
     */
    public void buttonActivated(ActionEvent e) {
        // The string "pan" is passed where other buttons pass a component. The action is INSTANT,
        // so no STOP follows.
        UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_INSTANT, this, "pan");
        fireUserActionEvent(ua);
    }

}
