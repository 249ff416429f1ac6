/*
 * Builds the concrete ItemButton for a button description by looking at its action. getButton
 * rejects data with no action and sends any action whose class is not ITEM to a ButtonRunAction
 * wired to the GUI controller's action manager. Item actions go to getItemButton, which picks a
 * subclass by item action type. Item types with no case of their own take the same ButtonRunAction
 * path. When the action is missing, an error is logged and null returned.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.item.ItemAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.utils.browse.BrowserLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GUIButtonFactory {

  private static final Logger logger = LoggerFactory
    .getLogger("com.milaren.clientgui.items.GUIButtonFactory");

  public static ItemButton getButton(final ButtonData data) {

    ActionData action = data.getAction();
    if (action == null) {
      logger
        .error(
          "MODELERROR - encountered button without an 'action'. Button not created : {}",
          data);
      return null;
    }

    // Non-item action classes, like item types in the default branch, are run generically through
    // the GUI action manager rather than by a dedicated button class.
    if (action.getActionClass() != ActionClassType.ITEM) {
      return getActionButton(data);
    }

    return getItemButton(data);
  }

  private static ItemButton getActionButton(final ButtonData data) {

    ActionData actionData = data.getAction();
    if (actionData == null) {
      logger.error("Missing action - {}", data.getID());
      return null;
    }

    return new ButtonRunAction(data, GUIController
      .getInstance().getGUIActionManager());
  }


  private static ItemButton getItemButton(final ButtonData data) {
    ItemButton button = null;

    ActionData action = data.getAction();
    // The cast holds because getButton only calls this for ITEM actions; a null type would make
    // the switch throw a NullPointerException.
    ItemAction.Type type = (ItemAction.Type) action.getActionType();



    switch (type) {
    // Setting and shifting the viewpoint share one class, which receives the same data either way.
    case SETVIEWPOINT:
    case SHIFTVIEWPOINT:
      button = new ButtonSetViewpoint(data);

      break;
    case SETVIEWPOINTMODE:
      button = new ButtonViewpointMode(data);
      break;

    case ZOOM:// zoom button
      button = new ButtonZoom(data);
      break;

    case PAN:
      button = new ButtonPan(data);
      break;

    case MOVE:
      button = new ButtonMove(data);
      break;

    case ROTATE:
      button = new ButtonRotate(data);
      break;
    case UPDATE:
      final Buttonupdate updatebutton = new Buttonupdate(data);
      button = updatebutton;
      break;
    case FRAMECONTROLLERUPDATE:
      final ButtonFrameControllerUpdate updateControllerbutton = new ButtonFrameControllerUpdate(
        data);
      button = updateControllerbutton;
      break;

    case INSERT:
      button = new ButtonInsert(data);
      break;

    case DISCONNECT:
      button = new ButtonDisconnect(data);
      break;

    case EXECUTE:
      button = new ButtonExecute(data);
      break;

    case URL:
      // Each URL button gets its own BrowserLauncher passed into its constructor.
      BrowserLauncher browser = new BrowserLauncher();
      ButtonURL urlbutton = new ButtonURL(browser, data);
      button = urlbutton;
      break;

    // Export and import both build a ButtonCalculation from the same data.
    case CALCULATIONEXPORT:
    case CALCULATIONIMPORT:
      ButtonCalculation calbuttonI = new ButtonCalculation(data);
      button = calbuttonI;
      break;

    case SETVARIABLE:
      button = new ButtonSetVariable(data);
      break;
      
    case RUNEXPORTER:
      ButtonRunExporter exporterbutton = new ButtonRunExporter(data);
      button = exporterbutton;
      break;      

    default:
      button = getActionButton(data);
      break;
    }

    if (button == null) {
      logger.error("no button created for : {}/{}", type, data.getName());
      return null;
    }
    return button;
  }

  


}
