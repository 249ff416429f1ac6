/*
 * Binds Ctrl+X, Ctrl+C, Ctrl+V and Delete on Swing components to system and item GUI actions,
 * either through a component's input and action maps or through a key listener. Each shortcut
 * builds fresh actions and passes them to executeIfReady. That method runs them on a SwingWorker
 * background thread between a start and a stop user-action event, then tries to give focus back to
 * the component that had it. A static flag shared by all shortcuts drops any request that arrives
 * while another is running.
 */
package com.milaren.util;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.actions.item.ItemAction;
import com.milaren.clientgui.actions.system.SystemAction;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardShortcutHelper {

    private static final Logger logger = LoggerFactory.getLogger(KeyboardShortcutHelper.class);

    private static final KeyStroke KEY_STROKE_CUT = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
    private static final KeyStroke KEY_STROKE_COPY = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    private static final KeyStroke KEY_STROKE_PASTE = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
    private static final KeyStroke KEY_STROKE_DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    /**
     * Pairs a keystroke with its action and takes a unique action-map key from a counter shared by
     * all instances. The constants below are built in textual order, so cut gets "shortcut0" and
     * delete gets "shortcut3".
     */
    private static class Shortcut {
        private static int count = 0;

        private KeyStroke keyStroke;
        private Action action;
        private String actionName;

        public Shortcut(KeyStroke keyStroke, Action action) {
            this.keyStroke = keyStroke;
            this.action = action;
            this.actionName = "shortcut" + (count++);
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + "[actionName=" + actionName + ",keyStroke=" + keyStroke + ",action=" +
            		    action + "]";
        }
    }

    private static final Shortcut COMPONENT_CUT = new Shortcut(KEY_STROKE_CUT, new AbstractAction( ) {
        @Override
        public void actionPerformed(ActionEvent e) {
            logger.debug("Running cut action (Ctrl+X)");

            // Cut runs as copy followed by delete. Because executeIfReady stops at the first
            // action that is not ready, the delete is skipped whenever the copy cannot run, so
            // nothing is removed without being copied.
            GUIAction copy = createSystemAction(SystemAction.Type.COPY);
            GUIAction delete = createItemAction(ItemAction.Type.DELETE);
            executeIfReady(copy, delete);
        }
    });

    private static final Shortcut COMPONENT_COPY = new Shortcut(KEY_STROKE_COPY, new AbstractAction( ) {
        @Override
        public void actionPerformed(ActionEvent e) {
            logger.debug("Running copy action (Ctrl+C)");

            GUIAction copy = createSystemAction(SystemAction.Type.COPY);
            executeIfReady(copy);
        }
    });
    private static final Shortcut COMPONENT_PASTE = new Shortcut(KEY_STROKE_PASTE, new AbstractAction( ) {
        @Override
        public void actionPerformed(ActionEvent e) {
            logger.debug("Running paste action (Ctrl+V)");

            GUIAction paste = createSystemAction(SystemAction.Type.PASTE);
            executeIfReady(paste);
        }
    });

    private static final Shortcut COMPONENT_DELETE = new Shortcut(KEY_STROKE_DELETE, new AbstractAction( ) {
        @Override
        public void actionPerformed(ActionEvent e) {
            logger.debug("Running delete action (DEL)");
            GUIAction delete = createItemAction(ItemAction.Type.DELETE);
            executeIfReady(delete);
        }
    });

    /**
     * Shortcut does not override equals or hashCode, so the set holds the four instances by
     * identity, and its iteration order does not follow the order in which they were added.
     */
    private static final Collection<Shortcut> SHORTCUTS_COMPONENTS;

    /**
     * Shared by every shortcut and every component. It is true while a batch of actions is
     * running.
     */
    private static boolean isExecuting;

    static {
        SHORTCUTS_COMPONENTS = new HashSet<Shortcut>();
        SHORTCUTS_COMPONENTS.add(COMPONENT_CUT);
        SHORTCUTS_COMPONENTS.add(COMPONENT_COPY);
        SHORTCUTS_COMPONENTS.add(COMPONENT_PASTE);
        SHORTCUTS_COMPONENTS.add(COMPONENT_DELETE);


        isExecuting = false;
    }

    private KeyboardShortcutHelper( ) {
    }

    /**
     * Wraps the actions in a SwingWorker so they run off the event dispatch thread. The worker
     * returns null and produces no result.
     */
    private static void executeIfReady(final GUIAction... actions) {
        SimpleSwingWorker doit = new SimpleSwingWorker() {

            @Override
            protected Void doInBackground() {
                // A request made while another is still running is dropped, not queued.
                if (!isExecuting) {
                    isExecuting = true;
                    try {


                    // The focus owner is captured before the events and actions run, because
                    // either of them may move focus elsewhere.
                    final Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    logger.trace("Remember component focus before action: " + c);

                    // notify the GUI before running the actions
                    UserAction ua = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_START, null, null);
                    GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);

                    // Actions run in argument order. The first one that is not ready ends the
                    // loop, and the actions after it are skipped.
                    for (GUIAction a : actions) {
                        if (a.isReady()) {
                            a.execute();
                        } else {
                            break;
                        }
                    }

                    // and notify it again afterwards
                    ua = new UserAction(UserAction.TYPE_NOTDEFINED, UserAction.STATE_STOP, null, null);
                    GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);

                    //try to regain component focus
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            logger.trace("Component still has focus: " + c.isFocusOwner() + " (can be focused: " + c.isFocusable() +
                                    ")");
                            if (!c.isFocusOwner()) {
                                //somethings has already stolen the focus, try to reclaim it
                                boolean success = c.requestFocusInWindow();
                                logger.trace("Trying to request focus: " + success);
                            }
                        }
                    });

                    // The flag is cleared even when an action throws an exception.
                    } finally {
                        isExecuting = false;
                    }
                }

                return null;
            }

        };

        doit.execute();
    }

    /**
     * Builds ActionData of the SYSTEM class with the enum constant's name as the action type. For
     * example, COPY becomes "COPY" before SystemAction.create receives it.
     */
    private static GUIAction createSystemAction(SystemAction.Type type) {
        ActionData data = new ActionData(ActionClassType.SYSTEM);
        data.setActionType(type.name());
        return SystemAction.create(data);
    }

    private static GUIAction createItemAction(ItemAction.Type type) {
        ActionData data = new ActionData(ActionClassType.ITEM);
        data.setActionType(type.name());
        return ItemAction.create(data);
    }

    /**
     * Uses the component's WHEN_FOCUSED input map, so these keys fire only while the component
     * itself has focus. The same action objects are shared by every component registered here.
     */
    public static void addShortcutsForComponents(JComponent component) {
        for (Shortcut sc : SHORTCUTS_COMPONENTS) {
            component.getInputMap().put(sc.keyStroke, sc.actionName);
            component.getActionMap().put(sc.actionName, sc.action);
        }
    }

    /**
     * An alternative to addShortcutsForComponents that matches key presses directly instead of
     * going through the input and action maps.
     */
    public static void addShortcutsForComponentsAsListeners(JComponent component) {
        component.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                for (Shortcut sc : SHORTCUTS_COMPONENTS) {
                    // A shortcut with modifiers matches when it shares at least one modifier bit
                    // with the event, so Ctrl+Shift+C also runs copy. A shortcut without
                    // modifiers, such as Delete, matches only when no modifier is held, so
                    // Shift+Delete does nothing.
                    boolean modifierMatch = (sc.keyStroke.getModifiers() & e.getModifiers()) != 0;
                    boolean modifierNone = sc.keyStroke.getModifiers() == 0 && e.getModifiers() == 0;
                    boolean modifierOk = modifierMatch || modifierNone;
                    boolean keyOk = sc.keyStroke.getKeyCode() == e.getKeyCode();
                    if (keyOk && modifierOk) {
                        // Calls the shortcut action directly with a null event. None of the four
                        // actions reads the event, and each still goes through executeIfReady.
                        sc.action.actionPerformed(null);
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
    }
}
