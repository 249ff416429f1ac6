package com.milaren.clientgui.items.button;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.item.ItemAction;
import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Any Event button. A button that does something. Any event button can also be
 * an image.
 *
 */
public abstract class ItemButton extends DFPanelVarItem
                                        {

  /** The Constant logger. */
  private static final Logger logger = LoggerFactory
    .getLogger("com.milaren.clientgui.conf.awt.items.ItemButton");

  /** The Constant ACTIONCOMMAND_TOGGLE_DOWN. */
  public static final String ACTIONCOMMAND_TOGGLE_DOWN = "false";

  /** The Constant ACTIONCOMMAND_TOGGLE_UP. */
  public static final String ACTIONCOMMAND_TOGGLE_UP = "true";

  /** The Constant ACTIONCOMMAND_BUTTON_PRESSED. */
  public static final String ACTIONCOMMAND_BUTTON_PRESSED = "pressed";


  /** Button type - button are then simple standard button components. */
  public static final int TYPE_BUTTON = 0;

  /** Button type - button are then state toogle button components. */
  public static final int TYPE_TOGGLEBUTTON = 1;


  /** The Constant BORDER_EMPTY. */
  private static final Border BORDER_EMPTY = BorderFactory
    .createEmptyBorder();

  /** Toggle the button? */
  private boolean toggle = false;


  /** The button. */
  private AbstractButton button = null;  
  
  /**
   * Null when the no-argument constructor is used. In that case setupButton is never run and the
   * button stays null.
   */
  private final ButtonData data;

  /**
   * Instantiates a new event button without adding the ActionListener.
   */
  public ItemButton() {
    this.data = null;
  }

  



  /**
   * Instantiates a new event button and sets up the button and its listeners.
   *
   * @param data the button data
   */
  public ItemButton(ButtonData data) {
    super(data);
    // set layout
    super.setLayout(new DFXYLayout());
    this.data = data;
    // Without data, no Swing button is created. update or doSetEnabledOnItem would then reach a
    // null button.
    if (data == null) {
      logger.error("No dataobject for a button.");
      return;
    }
    // toggle must be set before setupButton, because it decides between JToggleButton and JButton
    // and which listeners are attached.
    this.toggle = data.isToogle();
    setupButton();
  }

  /**
   * Should the button toggle?
   *
   * @param toggle toggle the buttons?
   */
  protected final void setToggle(final boolean toggle) {
    this.toggle = toggle;
  }

  protected final ButtonData getButtonData() {
    return data;
  }



  /**
   * Button activated.
   * 
   * Implemented in subclass to deal with how a button action should be dealt
   * with
   */
  public abstract void buttonActivated(ActionEvent e);

  @Override
  public void reset() {
    // Reset disables the button rather than clearing any state.
    setEnabledWrapper(false);
  }

  /**
   * Setup button - image, text and border, are set up.<BR/>
   * If a pressedImage is supplied it is used as pressed and selected icon.<BR/>
   * The button also get an Actionlistener if needed<BR/>
   * The font color and size is set
   */
  private final void setupButton() {

    String image = getImageName("image");
    String imageDown = getImageName("imagedown");

    setupImageButtons(image, imageDown);

    /**
     * Is the the button a toogle, it will be pressed if "defaultPressed" is set
     * to true.
     */
    if (button != null) {
      button.setSelected(data.isToogle() ? data.isDefaultPressed() : false);
    }

    // Listeners are added after setupImageButtons. If that step threw, button may still be null,
    // and setupListeners checks for this.
    setupListeners();

  }

  private void setupImageButtons(String image, String imageDown) {
    boolean noText = false;
    boolean noImage = false;

    try {
      // Border size: a negative value keeps the default border, 0 removes it, and e.g. 3 gives a
      // 3-pixel empty inset on every side.
      int bordersize = data.getBorderSize();

      String text = data.getText();
      if (text == null || text.equals("")) {
        noText = true;
      }
      if (image == null || image.equals("")) {
        noImage = true;
      }

      // With neither text nor image, a "???" button is shown, so misconfigured buttons are still
      // visible.
      if (noText && noImage) {
        // default button
        button = new JButton("???");
      } else if (noText) {

        // only an image
        ImageIcon iconUp = GUIController.getInstance().getImageIcon(
          image);

        if (toggle) {
          button = new JToggleButton(iconUp);
        } else {
          button = new JButton(iconUp);
        }

      } else {

        // text button ?
        if (noImage) {
          if (toggle) {
            button = new JToggleButton(text);
          } else {
            button = new JButton(text);
          }

        } else {
          // text and image button
          ImageIcon iconUp = GUIController.getInstance()
            .getImageIcon(image);
          if (toggle) {
            button = new JToggleButton(text, iconUp);
          } else {
            button = new JButton(text, iconUp);
          }
        }

        // set font (lf color and size)
        DFFont dfFont = data.getFont();
        // The font is applied only to buttons that have text; image-only buttons skip it.
        if (dfFont != null) {
          Font font = data.getFont().getFont();
          Color color = data.getFont().getColor();
          button.setFont(font);
          button.setForeground(color);
        }

      }

      // if the button has a down image
      if (imageDown != null) {

        // load down-mouse image and set it as pressedImage
        ImageIcon iconDown = GUIController.getInstance()
          .getImageIcon(imageDown);
        button.setPressedIcon(iconDown);
        button.setSelectedIcon(iconDown);
      }


      if (bordersize >= 0) {
        if (bordersize == 0) {
          button.setBorderPainted(false);
          button.setBorder(BORDER_EMPTY);
        } else {
          button.setBorder(new EmptyBorder(bordersize, bordersize,
            bordersize, bordersize));
        }
      }

      /** Does the button use the look and feel? */
      if (!data.useLookAndFeel()) {

        // Without look and feel, only the icon or text is drawn, with no background fill or
        // rollover change.
        button.setContentAreaFilled(false);
        button.setRolloverEnabled(false);
      }

      // The button is placed at the panel origin at its preferred size; the size is read after the
      // font and border are applied.
      int h = button.getPreferredSize().height;
      int w = button.getPreferredSize().width;


      // make non-opaque panel
      setOpaque(false);

      // add button to panel
      add(button, new DFXYConstraints(0, 0, w, h));


      // set tooltiptext
      button.setToolTipText(data.getTooltip());

    } catch (Exception e) {
      // Any failure, including a missing image, is only logged. The button may then be partly set
      // up or null.
      logger.error("could not create the images of the upButton "
        + getID() + " with images (image, imageMousedown) " + image
        + ", " + imageDown + "  Check the path to the images on the upButton.", e);
    }

  }



  private void setupListeners() {

    if (button == null) {
      return;
    }

    if (toggle) {
      setupListenersForToggleButton();
    } else {
      setupListenersForStandardButton();
    }


  }

  private void setupListenersForStandardButton() {
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          buttonActivated(e);

        } catch (Exception ex) {
          logger.error("Exception in action performed ", ex);
        }
      }
    });

    button.setActionCommand(ACTIONCOMMAND_BUTTON_PRESSED);
  }

  private void setupListenersForToggleButton() {
    ItemListener toggler = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        ActionEvent ae = null;
        // SELECTED maps to ACTIONCOMMAND_TOGGLE_DOWN ("false") and deselected maps to TOGGLE_UP
        // ("true"). Subclasses receive these command strings.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          ae = new ActionEvent(e.getSource(), e.getID(),
            ACTIONCOMMAND_TOGGLE_DOWN);
        } else {
          ae = new ActionEvent(e.getSource(), e.getID(),
            ACTIONCOMMAND_TOGGLE_UP);
        }
        // Unlike the standard listener, exceptions from buttonActivated are not caught here.
        buttonActivated(ae);
      }
    };
    button.addItemListener(toggler);
  }

  /**
   * Checks if is pressed.
   *
   * @return true, if is pressed
   */
  protected final boolean isDown() {
    // A standard button returns false even while it is physically held down.
    if(toggle) {
          return button.isSelected();
    }
    // only toggle buttons are ever down.
    return false;
  }

  private String getImageName(String imageID) {
    GUIItemData itemData = getItemData();
    return itemData.getImage(imageID);
  }

  /**
   * Listen for drag events.
   *
   * @param motionlis
   *          the motionlis
   * @param mouselis
   *          the mouselis
   */
  protected final void listenForDragEvents(final MouseMotionListener motionlis,
                                     final MouseListener mouselis) {
    // No listeners are attached when button creation failed.
    if (button == null) {
      return;
    }
    button.addMouseMotionListener(motionlis);
    button.addMouseListener(mouselis);

  }

  /**
   * Enable the item by setting the corresponding awt-buttons-enabled value.
   *
   * @param flag
   *          the flag
   */
  @Override
  public final void doSetEnabledOnItem(final boolean flag) {
    button.setEnabled(flag);
  }

  @Override
  protected final void showIllegal(boolean illegal) {
  }

  /**
   * Update.
   */
  @Override
  public final void update() {      
    // Order matters: a subclass veto comes first, then hidden items are skipped, then the button
    // is enabled or disabled.
    if(!preUpdate()) {
      return;
    }
    // Hidden items keep their current enabled state.
    if (!isShowing()) {
      return;
    }

    if (shouldDisable()) {
      setEnabledWrapper(false);
      return;
    }

    setEnabledWrapper(true);
  }

  protected boolean preUpdate() {
    return true;
  }

  /**
   * Should disable.
   * 
   * @return true if the button should be disabled.
   */
  private final boolean shouldDisable() {

    // A locked item is always disabled, regardless of its component.
    if (isLocked()) {
      return true;
    }

    // for button, input can be enabled if compo is illegal, butt disabled if
    // no comp.
    if (disableOnNoComponent()) {
      // Only subclasses that opt in are disabled when there is no component. An illegal component
      // does not disable them.
      final BaseComponent component = getGenericComponent();
      if (component == null || !component.isComponent()) {
        return true;
      }
    }

    if (disableOnOther()) {
      return true;
    }

    return false;
  }


  
  protected boolean disableOnNoComponent() {
    return false;
  }

  protected boolean disableOnOther() {
    return false;
  }

  // Actions
  // ////////////////////////////////////////////////////////////////////////////

  protected boolean executeAction() {
    // Implemented in sub-classes.
    return true;
  }

  /**
   * Runs executeAction off the event thread and brackets it with user action events, phase 1
   * before and phase 2 after.
   */
  protected final void executeOnWorker(final int useractiontype,
                                 final Object useractionsource) {

    SimpleSwingWorker doit = new SimpleSwingWorker() {
      @Override
      protected Void doInBackground() {

        // announce the start of the action
        UserAction ua = new UserAction(useractiontype,
          UserAction.STATE_START, ItemButton.this, useractionsource);
        // If executeAction throws, the phase-2 event is never fired.
        fireUserActionEvent(ua);

        // run the action
        executeAction();

        // announce the end of the action
        ua = new UserAction(useractiontype, UserAction.STATE_STOP,
          ItemButton.this, useractionsource);
        fireUserActionEvent(ua);
        return null;
      }
    };
    doit.execute();

  }

  

  /* ======== ACTION RELATED ======= */

  public static abstract class ActionItemButton extends ItemButton {

    private final ItemButtonAction guiAction;

    /**
     * The action is created and initialised once, at construction; createGUIAction must not return
     * null.
     */
    ActionItemButton(final ButtonData data) {
      super(data);
      guiAction = createGUIAction(data.getAction());
      guiAction.init();
    }

    @Override
    public final void buttonActivated(final ActionEvent e) {
      // do the action
      guiAction.execute();
    }
    
    @Override
    protected boolean executeAction() {      
      guiAction.execute();
      return true;
    }

    /**
     * Creates the GUI action.
     * 
     * @return the item action
     */
    protected abstract ItemButtonAction createGUIAction(
      ActionData actionData);

  }

  public static abstract class ItemButtonAction extends ItemAction {

    ItemButtonAction(ActionData data) {      
      // The data is set before init, which runs in the ActionItemButton constructor.
      super.setData(data);
    }
    
    @Override
    public void init () {
      // Empty for sub classes.
    }

    @Override
    public abstract void execute();


  }

  
}
