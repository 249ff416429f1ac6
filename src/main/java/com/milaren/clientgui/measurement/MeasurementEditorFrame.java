/*
 * Wraps a MeasurementEditor in a top-level window, with a unit selector and an always-on-top
 * checkbox in a row beneath it. A unit change is written into the editor's
 * DefaultMeasurementUnitConverter and followed by editor.update, so the table is redrawn in the
 * new unit. A GUI listener likewise refreshes the editor when a user action reaches its stop
 * state. Closing the window disposes the editor and removes that listener.
 */
package com.milaren.clientgui.measurement;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.MeasurementEditorData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class MeasurementEditorFrame extends JFrame {
    private static final String ICON_PATH = "com/milaren/customization/configurator.ico";

    private final MeasurementEditor editor;
    private final DFGUI guiListener = new DFGUI() {
        public void eventFired(int action, Object data) {
            // user action event
            if (action == DFGUI.DFGUI_USERACTION) {
                UserAction ua = (UserAction) data;
                // user action confirmed
                if (ua.state == UserAction.STATE_STOP) {
                    editor.update();
                }
            }
        }
    };
    
    private final GUIController guiController;

    public MeasurementEditorFrame(GUIController guiController) {

        setTitle("Measurement Editor");
        setLayout(new GridBagLayout());
        setIconImages(guiController.getImages(ICON_PATH));

        this.guiController = guiController;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // The editor spans all three columns of the first row and takes all spare space; the
        // second row holds the filler, the unit box and the checkbox.
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;

        editor = new MeasurementEditor(guiController, new DefaultMeasurementEditorData());
        // The cast relies on getUnitConverter returning a DefaultMeasurementUnitConverter; another
        // converter type would throw ClassCastException here.
        final MeasurementEditor.DefaultMeasurementUnitConverter unitConverter = (MeasurementEditor.DefaultMeasurementUnitConverter) editor.getUnitConverter();
        add(editor, gbc);

        // Fill empty cell
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.gridy = 1;
        // The empty label has weight 1 and absorbs the spare width, pushing the unit box and the
        // checkbox to the right edge.
        gbc1.weightx = 1;
        gbc1.weighty = 0;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        JLabel filler = new JLabel();
        add(filler, gbc1);

        // UnitSettings
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 1;
        gbc2.gridy = 1;
        gbc2.weightx = 0;
        gbc2.weighty = 0;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.EAST;
        final JComboBox<Unit> unitSetting = new JComboBox<Unit>();
        for (Unit u : Unit.values()) {
            unitSetting.addItem(u);
        }
        unitSetting.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                unitConverter.setUnit((Unit) unitSetting.getSelectedItem());
            	editor.update();
            }
        });
        // Sets the box to the converter's starting unit so that the unit shown matches the one in
        // use.
        unitSetting.setSelectedItem(unitConverter.getUnit());
        add(unitSetting, gbc2);

        // Show on top
        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.gridx = 2;
        gbc3.gridy = 1;
        gbc3.weightx = 0;
        gbc3.weighty = 0;
        gbc3.fill = GridBagConstraints.NONE;
        gbc3.anchor = GridBagConstraints.EAST;
        final JCheckBox alwaysOnTop = new JCheckBox("Always on top");
        alwaysOnTop.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                setAlwaysOnTop(alwaysOnTop.isSelected());
            }
        });
        alwaysOnTop.setSelected(true);
        add(alwaysOnTop, gbc3);

        // Show window
        setSize(1000, 300);

        // The window starts on top, matching the checkbox that was selected above.
        setAlwaysOnTop(true);

        addWindowListener(new MeasurementEditorWindowListener());
        guiController.addGUIListener(guiListener);
    }

    private class DefaultMeasurementEditorData extends MeasurementEditorData {

        DFFont font = new DFFont(UIManager.getDefaults().getFont("Label.font"));

        public DFFont getFont() {
            return font;
        }

        @Override
        public int getHeight() {
            // Returning -1 for both dimensions tells MeasurementEditor.initGui to set no preferred
            // size, so the editor is sized by the frame's 1000 by 300 window.
            return -1;
        }

        @Override
        public int getLength() {
            return -1;
        }
    }

    public class MeasurementEditorWindowListener implements WindowListener {
        @Override
        public void windowOpened(WindowEvent e) {
        }

        @Override
        public void windowIconified(WindowEvent e) {
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
        }

        @Override
        public void windowClosing(WindowEvent e) {
            // No close operation is set here, so JFrame's default only hides the window and
            // windowClosed would not fire; cleanup therefore runs on windowClosing.
            editor.dispose();
            guiController.removeGUIListener(guiListener);
        }

        @Override
        public void windowClosed(WindowEvent e) {

        }

        @Override
        public void windowActivated(WindowEvent e) {
        }
    }
}
