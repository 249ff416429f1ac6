/*
 * A panel item that logs activity in a TextArea: each state change of a variable appends an
 * indented line, while the start of a user action (setting a value, inserting or deleting) clears
 * the area and writes one unindented line. The font and color of each line are picked from the
 * "linestyles" table by event type and value status, falling back to the item font or, if the item
 * has none, a plain 10-point dialog font in black.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.StyleFontData;
import com.milaren.clientgui.reader.StyleHolder;
import com.milaren.clientgui.reader.StyleProto;
import com.milaren.core.event.StateEvent;
import com.milaren.core.event.StateListener;
import com.milaren.core.state.ValueStatus;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.gfx.TextArea;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

public class StateTrackerItem extends DFPanelGUIItem implements StateListener, DFGUI {

    private static final String TABLE_LINESTYLES = "linestyles";
    /**
     * Maps a key of event type and lower-cased value status joined by a dot to a style name; when
     * this map is null, every line uses defaultFont.
     */
    private final Map<String, String> lineStyles;
    private final DFFont defaultFont;
    private TextArea textArea;

    public StateTrackerItem(GUIItemData data) {
        super(data);
        this.lineStyles = data.getExtraData().getTableAsMap(TABLE_LINESTYLES);
        this.defaultFont = getDefaultFont(data);
        initGUI(data);
    }

    private DFFont getDefaultFont(GUIItemData data) {
        DFFont fd = data.getFont();
        if (fd == null) { // sensible defaults
            fd = new DFFont(new Font("dialog", Font.PLAIN, 10));
            fd.setColor(Color.black);
        }
        return fd;
    }

    private void initGUI(GUIItemData data) {
        int length = data.getLength();
        int heigth = data.getHeight();
        setSize(length, heigth);
        textArea = new TextArea(length, heigth, 1, 10);
        DFXYLayout lay = new DFXYLayout();
        setLayout(lay);
        add(textArea, new DFXYConstraints(0, 0, length, heigth));
        textArea.gfxInit();
    }

    @Override
    protected void showIllegal(boolean illegal) {
    }

    @Override
    public void update() {
    }

    /*
     * Shows the latest user action, replacing the previous text.
     */
    @Override
    public void eventFired(int event, Object obj) {
        String msg = null;
        DFFont font = defaultFont;
        if (event == DFGUI.DFGUI_USERACTION) {
            UserAction ua = (UserAction) obj;
            // Only actions in their start state produce a message; any other type or state leaves
            // msg null, so the area keeps its current text.
            if (UserAction.TYPE_SET_VALUE == ua.type && UserAction.STATE_START == ua.state) {
                msg = "User value changed on " + ua.subject.toString();
                // A user value change is styled by the same table key as a value-change state
                // event with USER status.
                font = getFontStyle(StateEvent.StateEventType.VALUE_CHANGE, ValueStatus.USER);
            } else if (UserAction.TYPE_INSERTING == ua.type && UserAction.STATE_START == ua.state) {
                msg = "User inserting " + ua.subject.toString();
                font = getFontStyle("inserting", ValueStatus.USER);
            } else if (UserAction.TYPE_DELETING == ua.type && UserAction.STATE_START == ua.state) {
                msg = "User deleting " + ua.subject.toString();
                font = getFontStyle("deleting", ValueStatus.USER);
            }
        }
        if (msg != null) {
            // Clearing before writing leaves the latest user action as the first line, with the
            // state lines that follow it appended below.
            textArea.clearArea();
            appendMessage(msg, font, 0);
        }
    }

    private void appendMessage(String msg, DFFont lineFont, int indent) {
        Color c = lineFont.getColor();
        Font f = lineFont.getFont();
        textArea.addText(msg, f, c, indent);
    }

    /**
     * Appends a line about value and status changes of variables.
     */
    @Override
    public void stateChange(StateEvent se) {
        String msg = getMessage(se);
        // getMessage gives null for event types other than value and status changes, so those
        // events add nothing.
        if (msg == null) { // events that we don't pay attention to
            return;
        }
        DFFont lineFont = getFontStyle(se.getEventType(), se.getControl().getValueStatus());
        // State lines are indented by 10, which sets them apart from the user-action line written
        // at indent 0.
        appendMessage(msg, lineFont, 10);
    }

    private DFFont getFontStyle(StateEvent.StateEventType eventType, ValueStatus valueStatus) {
        return getFontStyle(eventType.toString().toLowerCase(), valueStatus);
    }

    // Using string instead of enum, in order to add non-state related types like "inserting"
    private DFFont getFontStyle(String eventType, ValueStatus valueStatus) {
        DFFont font = defaultFont;
        if (eventType == null) {
            return font;
        }
        if (lineStyles == null) {
            return font;
        }
        StyleFontData fontStyle = null;
        String valueSta = valueStatus.toString().toLowerCase();
        // For example, an "inserting" action with USER status is looked up under "inserting." plus
        // the lower-cased status; a missing key keeps the default font.
        if (lineStyles.containsKey(eventType + "." + valueSta)) {
            String fontRef = lineStyles.get(eventType + "." + valueSta);
            StyleProto sp = StyleHolder.getStyleData().getStyle(fontRef);
            // A style name not known to the style holder also falls back to the default font.
            if (sp != null) {
                fontStyle = (StyleFontData) sp;
            }
        }
        if (fontStyle != null) { // use found font
            font = fontStyle.getFont();
        }
        return font;
    }

    private String getMessage(StateEvent se) {
        StateEvent.StateEventType type = se.getEventType();
        ValueStatus valueStatus = se.getControl().getValueStatus();
        String starttext = "Variable " + se.getControl().getID()
                + " on " + se.getComponent().getID();
        String text = null;
        switch (type) {
            case VALUE_CHANGE:
                if (valueStatus == ValueStatus.USER) {
                    // A value change with USER status yields an empty string, not null, so
                    // stateChange still appends an empty indented line.
                    text = "";
                } else {
                    // This builds text such as "Variable v on c changed to x (status)" from the
                    // control's ID, the component's ID, the new value's ID and the status.
                    text = starttext + " changed to " +
                            se.getControl().getValue().getID() + " (" + valueStatus.toString() + ")";
                }
                break;
            case STATUS_CHANGE:
                text = starttext + " changed status to " + valueStatus.toString();
                break;
        }
        return text;
    }

    @Override
    public void reset() {
    }
}
