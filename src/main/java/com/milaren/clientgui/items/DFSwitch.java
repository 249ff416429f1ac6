/*
 * Shows a state control's current value in a centered label between two image buttons, and lets
 * the user step that value backward or forward. The constructor lays out, in one row of the
 * configured value length, the backward button, the label, an optional background image and the
 * forward button. A button press runs on a worker that casts the control to a shift control, fires
 * a start user action, shifts by -1 or 1, then fires a stop action. update() refreshes the label
 * and enables the buttons only while the item is unlocked and the control has at least two legal
 * values.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.ShiftControl;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.util.gui.ImageCanvas;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GUI item that shows the value of a shift control and steps it
 * backward or forward with two buttons.
 */

public class DFSwitch extends DFPanelVarItem implements ActionListener{

    public DFSwitch(GUIItemData data, Color itemColor)
    {
        super(data);
        initGui(data, itemColor);
    }

    private static final String NAME_FORWARD = "forward";
    private static final String NAME_BACKWARD = "backward";
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.DFSwitch");

    private JLabel label;
    private JButton forward;
    private JButton backward;

    private void initGui(GUIItemData data, Color itemColor) {
        this.setLayout(new DFXYLayout());

        this.setBackground(itemColor);
        if (data.getBGTransparent()) {
            this.setOpaque(false);
        }

        forward = createButton(data.getImage("rightButtonImage"), NAME_FORWARD);
        backward = createButton(data.getImage("leftButtonImage"), NAME_BACKWARD);
        label = createLabel(data);

        // Both buttons are placed with the forward button's preferred size.
        int BtnDy = forward.getPreferredSize().height;
        int BtnDx = forward.getPreferredSize().width;

        int length = data.getValueLength();
        final int itemSpace = data.getItemSpace();
        final int lX = BtnDx + itemSpace, lY = 2;
        // lY (2) also serves as the count of buttons and gaps here: with length 200, buttons 30
        // wide and itemSpace 5, lX is 35, lW is 200-60-10=130, and the forward button lands at
        // x=170, ending exactly at 200.
        final int lW = length - lY * BtnDx - lY * itemSpace;
        final int lH = BtnDy - 6;

        this.add(backward, new DFXYConstraints(0, 0, BtnDx, BtnDy));
        this.add(label, new DFXYConstraints(lX, lY, lW, lH));

        final String bgImage = data.getImage("valueImage"); //NON-NLS
        // The canvas is added after the label, so in Swing's painting order the label draws over
        // the image.
        if (bgImage != null) {
            this.add(new ImageCanvas(bgImage),
                new DFXYConstraints(lX, 0, lW, BtnDy));
        }

        this.add(forward, new DFXYConstraints((BtnDx+lW+lY*itemSpace), 0, BtnDx, BtnDy));

        this.setSize(length, BtnDy);
    }

    private JLabel createLabel(GUIItemData data){
        JLabel l = new JLabel("", SwingConstants.CENTER ); //NON-NLS

        l.setHorizontalTextPosition( AbstractButton.CENTER );
        l.setVerticalTextPosition( AbstractButton.CENTER );
        l.setFont(data.getTIO_textFont().getFont());
        l.setForeground(data.getTIO_textFont().getColor());
        l.setFocusable(false);

        return l;
    }

    private JButton createButton(String imagePath, String name){
        JButton button = new JButton(GUIController.getInstance().getImageIcon(imagePath));
        button.setName(name);
        // The name set here is how actionPerformed tells the two buttons apart.
        button.addActionListener(this);
        // Border and content fill are removed so only the icon is visible.
        button.setBorderPainted(false);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        button.setRolloverEnabled(false);
        return button;
    }

    /**
     * Handle button events
     */
    public void actionPerformed(final ActionEvent e){
        final String name = ((JButton)e.getSource()).getName();

        SimpleSwingWorker doit = new SimpleSwingWorker() {
            @Override
			protected Void doInBackground()
            {
                StateControl ctr = getStateControl();
                ShiftControl sctr = null;
                // A null control passes this cast without an exception, so the null check below is
                // what catches a missing control.
                try {
                    sctr= (ShiftControl) ctr;
                } catch (ClassCastException ce) {
                    logger.error("The statecontrol {} is not a shiftControl" , ctr);
                    return null;
                }

                if(sctr == null) {
                    logger.error("Could not find shiftcontrol on {}", getID());
                    return null;
                }

                // Announce the start of the user action before shifting
                UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, DFSwitch.this, getGenericComponent());
                GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);

                // A source name matching neither constant shifts nothing, but the start and stop
                // actions are still fired.
                if (name.equals(NAME_BACKWARD)) {
                    sctr.shift(-1);
                }

                if (name.equals(NAME_FORWARD)) {
                    sctr.shift(1);
                }
                // Announce the end of the user action
                UserAction uas = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, DFSwitch.this, getGenericComponent());
                GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, uas);
                return null;
            }
        };
        doit.execute();
    }


    private void setTextOnLabel(final StateValue value){
        String txt = value != null ? value.getName() : ""; //NON-NLS
        // The text is converted on the calling thread; only the label change is handed to the GUI
        // executor.
        final String styledText = unitConversionController.applyUnitConversion(txt);

        Runnable doit = new Runnable() {
            public void run() {
                label.setText(styledText);
            }
        };
        GuiExecutor.getInstance().execute(doit);
    }

    public void update() {
        StateControl ctr = getStateControl();
        // Without a control, the item is reset and updateLock disables both buttons, because zero
        // legal values is below two.
        if( ctr == null ) {
            reset();
            updateLock();
            return;
        }

        //Check if the value is illegal or not
        checkIllegal(ctr);

        StateValue value = ctr.getValue();

        setTextOnLabel(value);

        updateStatus();
        updateLock();
    }

    private void updateLock(){
        if(isLocked()){
            setEnabledWrapper(false);
        } else {
            StateControl sc = getStateControl();
            int choices = 0;
            // With a single legal value, stepping cannot change anything, so one choice disables
            // the buttons just like none.
            if(null != sc) choices = sc.getLegalValues().size();

            if(choices < 2){
                setEnabledWrapper(false);
            } else {
                setEnabledWrapper(true);
            }
        }
    }

    /**
     * The label is always blanked, but the cleared state is set only while the item is unlocked.
     */
    protected void clearOut() {
        setTextOnLabel(null);
        if( !isLocked() ) setStateCleared();
    }

    /**
     * Legal values always revert to black, overriding any text color taken from the item data in
     * createLabel.
     */
    protected void showIllegal(boolean illegal) {
        if(illegal){
            label.setForeground(Color.red);
        } else {
            label.setForeground(Color.black);
        }
    }

    @Override
    public void doSetEnabledOnItem(boolean flag) {
        forward.setEnabled(flag);
        backward.setEnabled(flag);
    }

    @Override
    protected ControlResolveBehavior getControlResolveBehavior() {
        return ControlResolveBehavior.NEVER_MULTI;
    }

    /**
     * Locking and unlocking both just recompute enablement from isLocked() and the legal-value
     * count.
     */
    public void lock() {
        updateLock();
    }

    public void unLock() {
        updateLock();
    }
}
