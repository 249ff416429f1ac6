/*
 * Turns mouse gestures on a zoom button into zoom operations on a viewpoint handler, and fires an
 * instant user action when the button is activated. sensorSetup attaches a press listener and a
 * drag listener. A press passes the pointer's y coordinate to setZoomPoint, and each drag passes
 * the current y to doZoom. Both handlers only log an error and return when the handler is not
 * ready.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.ext.ViewPointHandler;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.util.debug.DebugController;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonZoom extends SensorButton {

  /** The Constant logger. */
  private static final Logger logger = LoggerFactory
    .getLogger("com.milaren.clientgui.conf.awt.items.ButtonZoom");
      

  /** The viewpointhandler used for the viewpoint-camera. */
  private final ViewPointHandler viewpointHandler = new ViewPointHandler();

  public ButtonZoom(ButtonData data) {
    super(data);
    // Runs after super(data) so the listeners can be attached to the button built during
    // superclass construction.
    sensorSetup();
  }

  public static final String ZOOM_WORLD = "world";
  public static final String ZOOM_COMPONENT = "component";

  @Override
  protected void sensorSetup() {

    MouseMotionListener motionlis = new MouseMotionAdapter() {
      @Override
      public void mouseDragged(java.awt.event.MouseEvent e) {
        logger.trace(DebugController.MARK, "mousedragged");                
        zoomButton_mouseDragged(e);
      }
    };

    MouseListener mouselis = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        zoomButton_mousePressed(e);
      }
    };
    super.listenForDragEvents(motionlis, mouselis);
  }

  /**
   * Only the vertical position matters: a press at y=120 stores 120 as the zoom point, and later
   * drags in the same gesture hand their own y values to doZoom.
   */
  private void zoomButton_mousePressed(MouseEvent e) {
    logger.trace(DebugController.MARK, "zoomButton trying to set zoompoint {}", e.getY());    
    if (!viewpointHandler.isReady()) {
      logger.error("No viewpointhandler attached. Not able to set zoompoint ");
      return;
    }

    viewpointHandler.setZoomPoint(e.getY());
  }

  private void zoomButton_mouseDragged(MouseEvent e) {
    logger.trace(DebugController.MARK, "zoomButton trying to doZoom : {}", e.getY());
    if (!viewpointHandler.isReady()) {
      logger.error("No viewpointhandler attached. Not able to set viewpoint ");
      return;
    }


    viewpointHandler.doZoom(e.getY());
  }

  @Override
  public void buttonActivated(ActionEvent e) {
    logger.trace(DebugController.MARK, "buttonActivated {}", e);

    // STATE_INSTANT sends a single event with source "zooming", not the start and stop pair that
    // executeOnWorker fires.
    UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_INSTANT, this, "zooming");

    fireUserActionEvent(ua);


  }

}
