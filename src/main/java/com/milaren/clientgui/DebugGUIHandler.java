/*
 * Adds an optional debug panel (a DebugUnit) to a ConfiguratorGUI window, either docked at the
 * owner's right edge or in its own JFrame, plus a "Debug" menu that toggles it, switches between
 * docked and framed, and shows a glass pane that outlines component boundaries. setup() must run
 * after construction: it reads three runtime parameters, then builds the menu and, if the panel
 * starts on, the panel. The flags shown, framedmode and nextstate and the debuggui/debugframe
 * references are shared state that showDebugGUI and frameDebugGUI keep in step with the menu
 * checkbox.
 */
package com.milaren.clientgui;

import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.debuggui.DebugUnit;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Management of debug GUI
 *
 */
class DebugGUIHandler {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.DebugGUIHandler");

    /**
     * Each click asks for nextstate, which showDebugGUI keeps as the inverse of the last state, so
     * clicks alternate show and hide.
     */
    private final ActionListener toggleDebugGuiAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            showDebugGUI(nextstate);
        }
    };

    /**
     * The flag flips first because frameDebugGUI reads it as the target mode; while the panel is
     * hidden only the flag changes, and it takes effect at the next show.
     */
    private final ActionListener framedDebugGuiAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            framedmode = !framedmode;
            frameDebugGUI();
        }
    };

    private final ActionListener showComponentBoundariesAction = new ActionListener() {
        //Shows the glass pane that outlines component boundaries.
        public void actionPerformed(ActionEvent evt) {
            // The glass pane is installed on the owner on every click before it is made visible.
            owner.setGlassPane(glass);
            glass.setVisible(true);
        }
    };

    /**
     * Only the y value (24) of this point is used; the x is replaced by the owner's current width.
     */
    private static final Point DEBUGGUI_POSITION = new Point(1030, 24);
    private static final Dimension DEBUGGUI_SIZE = new Dimension(350, 650);


    private final ConfiguratorGUI owner;
    private final DebugController debugController;
    private final DebugComponentGlassPane glass;
    private DebugUnit debuggui = null;
    private JFrame debugframe = null;
    private JCheckBoxMenuItem itemDebug;
    /**
     * The state the next "Show debuggui" click requests.
     */
    boolean nextstate;
    private boolean shown;
    private boolean framedmode;
    private boolean menuon_enabled;
    private RuntimeEnvironment system;

    DebugGUIHandler(ConfiguratorGUI owner, RuntimeEnvironment runtimeEnvironment, DebugController debugController) {
        this.owner = owner;
        this.debugController = debugController;
        this.glass = new DebugComponentGlassPane(owner);
        this.system = runtimeEnvironment;
    }

    void setup() {
        initParams();

        if (menuon_enabled) {
            setupDebugMenu();
        }
        if (shown) {
            setupDebugGUI();
        }
    }

    private void initParams() {
        // Boolean.valueOf is true only for "true" in any case, so any other value counts as false;
        // the defaults are menu on, panel off and framed.
        String menuon = system.getParameter("debuggui_menu", "true");
        this.menuon_enabled = Boolean.valueOf(menuon).booleanValue();

        String initon = system.getParameter("debuggui_on", "false");
        this.shown = Boolean.valueOf(initon).booleanValue();

        String framed = system.getParameter("debuggui_framed", "true");
        this.framedmode = Boolean.valueOf(framed).booleanValue();
    }

    /**
     * Reuses an existing DebugUnit and only creates and inits one when none exists; in docked mode
     * pack() grows the owner to make room for the panel.
     */
    private void setupDebugGUI() {
        if (debuggui == null) {
            debuggui = new DebugUnit(debugController, showComponentBoundariesAction);
            debuggui.init();
        }
        if (framedmode) {
            setupDebugFrame();
            debugframe.setVisible(true);
        }
        else {
            DFXYConstraints con = getDebugConstraints();
            owner.addUnit(debuggui, con);
            owner.pack();
        }
    }

    /**
     * Does nothing if a frame already exists; closing the window goes through showDebugGUI(false),
     * so the panel is cleaned up and the checkbox is unticked.
     */
    private void setupDebugFrame() {
        if (debugframe != null) {
            return;
        }
        debugframe = new JFrame("DebugWindow");
        debugframe.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                showDebugGUI(false);
                super.windowClosing(e);
            }
        });
        debugframe.getContentPane().setLayout(new DFXYLayout(DEBUGGUI_SIZE));
        DFXYConstraints con = new DFXYConstraints(1, 1, DEBUGGUI_SIZE.width, DEBUGGUI_SIZE.height);
        debugframe.getContentPane().add(debuggui, con);
        debugframe.pack();
    }

    private void setupDebugMenu() {
        JMenuBar menuBar = owner.getJMenuBar();
        if (menuBar == null) {
            // Without a menu bar itemDebug stays null, which showDebugGUI checks before updating
            // it.
            logger.warn("No application menubar so unable to add debuggui-bar");
            return;
        }
        JMenu menuDebug = new JMenu("Debug");

        this.itemDebug = new JCheckBoxMenuItem("Show debuggui", shown);
        nextstate = !shown;
        itemDebug.addActionListener(toggleDebugGuiAction);

        // Swing ticks this checkbox itself on each click; the code never sets its state.
        JMenuItem itemDebugFrame = new JCheckBoxMenuItem("Framed debuggui", framedmode);
        itemDebugFrame.addActionListener(framedDebugGuiAction);
        JMenuItem itemDebugGlassPaint = new JMenuItem("Show component boundaries");
        itemDebugGlassPaint.addActionListener(this.showComponentBoundariesAction);

        menuDebug.add(itemDebug);
        menuDebug.add(itemDebugFrame);
        menuDebug.add(itemDebugGlassPaint);


        menuBar.add(menuDebug);
    }

    /**
     * Hiding calls cleanUp and drops the DebugUnit, and in framed mode the frame too, so the next
     * show builds fresh ones; the hide path expects a panel to be showing, since it dereferences
     * debuggui and, when framed, debugframe.
     */
    void showDebugGUI(boolean show) {
        this.shown = show;
        if (show) {
            setupDebugGUI();
        }
        if (!show) {
            debuggui.setVisible(false);
            debuggui.cleanUp();
            debuggui = null;
            if (framedmode) {
                debugframe.setVisible(false);
                debugframe = null;
            }
            else {
                // Packing after the docked panel is hidden shrinks the owner back.
                owner.pack();
            }
        }
        if (itemDebug != null) {
            itemDebug.setState(show);
        }
        nextstate = !show;
    }

    /**
     * @return constraints placing the debug GUI to the right of the owner's current width
     */
    private DFXYConstraints getDebugConstraints() {
        // Example: with an owner 1000 pixels wide the panel goes at (1000, 24) with size 350x650.
        int x, y;
        x = owner.getSize().width;
        y = (int) DEBUGGUI_POSITION.getY();
        Point debugPos = new Point(x, y);

        DFXYConstraints con = new DFXYConstraints(debugPos);
        con.setSize(DEBUGGUI_SIZE);
        return con;
    }

    /**
     * framedmode already holds the new mode, and the panel must be moved out of its current
     * container before it is added to the other.
     */
    private void frameDebugGUI() {
        if (debuggui == null) {
            return;
        }
        if (!this.shown) {
            return;
        }
        if (framedmode) {
            owner.getContentPane().remove(debuggui);
            // Packing after removal shrinks the owner back to its size without the panel.
            owner.pack();
            if (debugframe == null) {
                setupDebugFrame();
                debugframe.setVisible(true);
            }
            else {
                DFXYConstraints con = new DFXYConstraints(1, 1, DEBUGGUI_SIZE.width, DEBUGGUI_SIZE.height);
                debugframe.getContentPane().add(debuggui, con);
                debugframe.pack();
                debugframe.setVisible(true);
            }
        }
        else {
            // framedmode was true before the flip, so the shown panel sits in the frame that
            // setupDebugGUI created.
            debugframe.getContentPane().remove(debuggui);
            debugframe.setVisible(false);
            debugframe = null;
            owner.addUnit(debuggui, getDebugConstraints());
            owner.pack();
        }
    }
}
