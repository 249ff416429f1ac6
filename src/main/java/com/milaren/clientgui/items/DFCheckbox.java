/*
 * Shows one boolean state control as a Swing checkbox or radio button, optionally framed by a
 * border image, and keeps the two in step both ways. User clicks reach itemStateChanged, which
 * writes TRUE or FALSE to the control on a background worker, framed by start and stop user action
 * events. Programmatic changes go through setState, which detaches the item listener so they are
 * not written back. update re-reads the control and sets selection, enabled state and the red
 * illegal marking; key and focus listeners add Space, Enter and focus-loss handling.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GuiItemType;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.util.gui.ImageCanvas;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This handles all checkbox related tasks
 */
public class DFCheckbox extends DFPanelVarItem implements ItemListener, KeyListener {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.clientgui.conf.awt.items.DFCheckbox");

    /**
     * Used as both width and height of the imageless area for the TIO checkbox and TIO radio
     * button types, in place of the item data's length and height.
     */
    private static final int SUPER_SECRET_HARDCODED_HEIGHT_VALUE = 21;

    private ImageCanvas imageCanvas;

    private DFXYLayout layout;

    private JToggleButton checkbox; // can be either checkbox and radiobutton

    private String borderImg = null;

    /**
     * Panel size: taken from the border image when it loads, otherwise from the item data or the
     * constant above.
     */
    private int canvasHeigth;

    private int canvasWidth;

    private final boolean transparent;

    private final boolean hasDFBorder;

    /**
     * Background captured on the first showIllegal call, so the red illegal colour can be undone
     * later.
     */
    private Color currentBackground;

    /**
     * True while the red background is shown; clearing illegality restores opacity and background
     * only when this is set.
     */
    private boolean wasIllegal;

    private boolean radiobuttonstyle = false;

    public DFCheckbox(final GUIItemData data) {
        super(data);
        radiobuttonstyle = (data.getItemType() == GuiItemType.RADIOBUTTON)
                || (data.getItemType() == GuiItemType.TIO_RADIOBUTTON);

        final boolean isTio = (data.getItemType() == GuiItemType.TIO_CHECKBOX)
                || (data.getItemType() == GuiItemType.TIO_RADIOBUTTON);

        final String image = data.getImage("image");

        transparent = data.getBGTransparent();
        if (null != image) {
            borderImg = image;
            hasDFBorder = true;
        } else {
            hasDFBorder = false;
            // Without an image, TIO types get a fixed 21 by 21 area, so a TIO item with length 100
            // still gets width 21.
            canvasWidth = isTio ? SUPER_SECRET_HARDCODED_HEIGHT_VALUE : data.getLength();
            canvasHeigth = isTio ? SUPER_SECRET_HARDCODED_HEIGHT_VALUE : data.getHeight();
        }
        jbInit();
    }

    private void jbInit() {
        // The radio-button item types get a JRadioButton and every other type gets a JCheckBox;
        // both are handled through the JToggleButton field.
        if (radiobuttonstyle) {
            checkbox = new JRadioButton();
        } else {
            checkbox = new JCheckBox();
        }
        // Must be attached before setup, because setState temporarily removes and re-adds exactly
        // this listener.
        checkbox.addItemListener(this);
        layout = new DFXYLayout();
        setLayout(layout);

        if (hasDFBorder) {
            setupWithBorder();
        } else {
            setupNoBorder();
        }
        checkbox.addKeyListener(this);
        checkbox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                // On focus loss the checkbox is compared with the control; a mismatch leads to
                // update, which sets the checkbox from the control's value.
                final StateControl stateControl = getStateControl();
                if (stateControl == null) {
                    // Unlinked
                    reset();
                    return;
                }
                final StateValue value = stateControl.getValue();
                final String name = value.getName();
                // Boolean.valueOf gives true only for the name "true" in any letter case, so any
                // other value name counts as unselected.
                final Boolean valueOf = Boolean.valueOf(name);

                final boolean currentState = valueOf.booleanValue();

                if (checkbox.isSelected() == currentState) {
                    // No change
                    return;
                }

                setState(checkbox.isSelected());
                update();

            }
        });
    }

    private void setupWithBorder() {
        try {
            // If the image cannot be built, the item falls back to the data's length and height
            // and the imageless layout, even for TIO types.
            imageCanvas = new ImageCanvas(borderImg);
        } catch (final Exception e) {
            logger.error("Not able to create the image " + borderImg, e);
            canvasWidth = getItemData().getLength();
            canvasHeigth = getItemData().getHeight();
            setupNoBorder();
            return;
        }
        // The canvas was created above, so its preferred size gives the border dimensions.
        canvasHeigth = imageCanvas.getPreferredSize().height;
        canvasWidth = imageCanvas.getPreferredSize().width;
        setSize(canvasWidth, canvasHeigth);
        // the checkbox sits inside the border image
        add(checkbox, new DFXYConstraints(4, 3, canvasWidth - 5, canvasHeigth - 5));
        add(imageCanvas, new DFXYConstraints(0, 0, canvasWidth, canvasHeigth));
    }

    private void setupNoBorder() {
        // The checkbox does not fill its content area, so the panel's own background, or what lies
        // behind it when transparent, shows through.
        setOpaque(transparent ? false : true);
        checkbox.setContentAreaFilled(false);

        setSize(canvasWidth, canvasHeigth);

        // The checkbox is placed at the origin at its preferred size, independent of the panel
        // size set above.
        final Dimension dim = checkbox.getPreferredSize();

        add(checkbox, new DFXYConstraints(0, 0, dim.width, dim.height));
    }

    private void setState(final boolean state) {
        final Runnable doit = new Runnable() {
            @Override
            public void run() {
                // Detaching the listener keeps this programmatic change from firing
                // itemStateChanged and writing the same value back to the control.
                checkbox.removeItemListener(DFCheckbox.this);
                checkbox.setSelected(state);
                checkbox.addItemListener(DFCheckbox.this);
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    private void setControlValue(final boolean state) {
        final StateControl sc = getStateControl();
        // The control write is bracketed by START and STOP events so listeners can treat it as one
        // user action.
        UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, this, sc);
        fireUserActionEvent(ua);

        sc.setValue(state ? StateValue.TRUE : StateValue.FALSE);

        ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, this, sc);
        fireUserActionEvent(ua);
    }

    @Override
    protected DFPanelVarItem.ControlResolveBehavior getControlResolveBehavior() {
        return DFPanelVarItem.ControlResolveBehavior.NEVER_MULTI;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // Only a selection change that arrives while the checkbox is enabled is written to the
        // control; changes made while it is disabled are not pushed.
        final boolean state = (ItemEvent.SELECTED == e.getStateChange());
        if (checkbox.isEnabled()) {

            // The control write and its events run on a SimpleSwingWorker background thread rather
            // than inside the Swing listener.
            final SimpleSwingWorker doit = new SimpleSwingWorker() {
                @Override
                protected Void doInBackground() {
                    setControlValue(state);
                    return null;
                }
            };
            doit.execute();
        }
    }

    @Override
    public void update() {
        final StateControl sc = getStateControl();
        if (null == sc) {
            reset();
            return;
        }

        // An unlinked item is reset instead; a linked one has its illegal marking refreshed before
        // the selection is set.
        checkIllegal(sc);
        setState(StateValueUtils.getBoolean(sc.getValue()));

        final boolean selectIllegals = getItemData().selectIllegals();

        // With only one legal value the checkbox cannot change anything, so it is disabled unless
        // the item data selects illegals; with two it is enabled when not locked.
        final boolean legals = sc.getLegalValues().size() > 1;

        final boolean legal = selectIllegals ? true : legals;

        final boolean enabled = legal & !isLocked();
        setEnabledWrapper(enabled);

        updateStatus();
    }

    @Override
    public void doSetEnabledOnItem(final boolean flag) {
        checkbox.setEnabled(flag);
    }

    @Override
    protected void clearOut() {
        // Disables the checkbox and clears its state before the superclass clears the rest.
        setEnabledWrapper(false);
        setStateCleared();
        super.clearOut();
    }

    @Override
    protected void showIllegal(final boolean value) {
        if (null == currentBackground) {
            currentBackground = getBackground();
        }
        if (value) {
            setOpaque(true);
            setBackground(Color.RED);
            wasIllegal = true;
        } else {
            if (wasIllegal) {
                // Restores the opacity that setupNoBorder chose: opaque unless the item is
                // background-transparent.
                setOpaque(transparent ? false : true);
                setBackground(currentBackground);
                wasIllegal = false;
            }
        }
    }

    @Override
    public void keyPressed(final KeyEvent e) {

    }

    @Override
    public void keyReleased(final KeyEvent e) {
        switch (e.getKeyCode()) {
        // Space writes the checkbox's current selection directly to the control on the listener's
        // thread.
        case KeyEvent.VK_SPACE:
            final boolean state = checkbox.isSelected();
            setControlValue(state);
            break;
        // Enter flips the selection: the checkbox is set to the opposite of what it shows, and the
        // control gets that same value directly.
        case KeyEvent.VK_ENTER:
            final boolean state1 = checkbox.isSelected();
            // Set the label to the new state
            setState(!state1);
            setControlValue(!state1);
            break;
        }
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }
}
