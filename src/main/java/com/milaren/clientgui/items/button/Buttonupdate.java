/*
 * Fires an instant user action of type TYPE_NOTDEFINED with source "updating" on each activation.
 * executeAction reports success without doing any work, and reset is overridden as empty, so the
 * inherited reset that disables the button does not run.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update button that fires an "updating" user action.
 *
 */
public class Buttonupdate extends ItemButton {

  /** Logger. */
  private static final Logger logger = LoggerFactory
    .getLogger("com.milaren.clientgui.conf.awt.items.Buttonupdate");

  public Buttonupdate(ButtonData data) {
    super(data);
  }

  @Override
  public void buttonActivated(ActionEvent e) {

    UserAction ua = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_INSTANT, this, "updating");

    fireUserActionEvent(ua);

  }

  @Override
  protected boolean executeAction() {
    return true;
  }


  /**
   * do nothing
   */
  @Override
  public void reset() {
  }

}
