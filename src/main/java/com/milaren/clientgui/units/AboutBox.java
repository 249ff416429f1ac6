package com.milaren.clientgui.units;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.clientgui.GUIController;
import com.milaren.core.proto.LocationData;
import com.milaren.core.proto.ModelDescriptionData;
import com.milaren.core.proto.VersionData;
import com.milaren.core.system.io.ResourceLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Used for showing a typical AboutBox.
 */

public class AboutBox extends JDialog {
    /**
     * Bundled fallback path, used only when the runtime resource locator cannot find
     * RESOURCE_SPLASH.
     */
    private static final String DEFAULT_SPLASH = "com/milaren/images/splash.png";
    private static final String RESOURCE_SPLASH = "images/splash.png";
    private static final String ABOUT_TITLE_TEXT = "About ";
    private static final String BUTTON_OK_TEXT = "Ok";
    private static final String TOGGLE_MORE_TEXT = "More";
    private static final String TOGGLE_LESS_TEXT = "Less";
    /**
     * The component fields stay null until their getter first runs, and then hold that single
     * instance.
     */
    private JPanel aboutPane = null;
    private JLabel logo = null;
    private JPanel textPanel = null;
    private JTextArea versionTextArea = null;
    private JTextArea copyrightTextArea = null;
    private JTextArea extraTextArea = null;
    private JPanel buttonPanel = null;
    private JButton toggleButton = null;
    private JButton okButton = null;
    /**
     * Set in getAboutPane before any text area is built; initTextArea uses it as the text area
     * background.
     */
    private Color bgColor = null;

    private String titleString = null;
    private String versionString = null;
    private String copyrightString = null;
    /**
     * The extra area's initial content; pmExtras is appended after it.
     */
    private String[] extraString = { "" };
    /**
     * Starts false, so the extra details are hidden and the toggle button reads More.
     */
    private boolean toggle = false;
    private String pmNameAndVersionString = null;
    /**
     * Replaced by initModelData: a one-entry array without model data, a seven-entry array with
     * it.
     */
    private String[] pmExtras;

    public AboutBox(JFrame owner, ModelDescriptionData modelData) {
        super(owner);

        initData();
        initModelData(modelData);
        initGUI();

        setLocationRelativeTo(owner);
        // Showing happens inside the constructor, so creating an AboutBox is enough to display it.
        setVisible(true);
    }

    private void initModelData(ModelDescriptionData modelData) {
        // Placeholder values that stay in effect for any model field that is missing or null.
        String pmId      = "missing?";
        String pmVersion = "";
        String pmLocation = "";
        String pmLanguage = "";
        String pmCountry = "";

        pmNameAndVersionString = "";

        // A single empty entry, so the extra area gains no model text when modelData is null.
        pmExtras = new String[1];
        pmExtras[0] = "";

        if (null == modelData) {
            // Without model data just leave the defaults above.
            return;
        }

        String id = modelData.getPmId();
        if (null != id) {
            pmId = id;
        }

        VersionData pmVersionData = modelData.getVersionData();
        if (null != pmVersionData) {
            String version = pmVersionData.getVersionAsString();
            if (null != version) {
                pmVersion = version;
            }
        }

        LocationData pmLocationData = modelData.getLocationData();
        if (null != pmLocationData) {
            String location = pmLocationData.getLocation();
            if (null != location) {
                pmLocation = location;
            }
            String language = pmLocationData.getLanguage();
            if (null != language) {
                pmLanguage = language;
            }
            String country = pmLocationData.getCountry();
            if (null != country) {
                pmCountry = country;
            }
        }

        pmNameAndVersionString = "\nModel: " + pmId + ", " + pmVersion;

        // Entries are appended to the extra area in index order, so index 0 is the heading and the
        // tab-separated field lines follow it.
        pmExtras = new String[7];
        pmExtras[0] = "Model version data:\n";
        pmExtras[2] = "\tpmid:\t" + pmId         + "\n";
        pmExtras[3] = "\tlocation:\t" + pmLocation + "\n";
        pmExtras[4] = "\tlanguage:\t" + pmLanguage + "\n";
        pmExtras[5] = "\tcountry:\t" + pmCountry + "\n";
        pmExtras[6] = "\tversion:\t" + pmVersion  + "\n";
    }

    private void initGUI () {
        // titleString has already been set by initData, which the constructor calls first.
        setTitle(titleString);
        setContentPane(getAboutPane());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        // Sizes the dialog to its components; the toggle handler calls pack again when the extra
        // area shows or hides.
        pack();
    }

    private void initData() {
        BuildInfoProvider bi = BuildInfoProvider.instance("configuratorAssembly-version");

        titleString     = ABOUT_TITLE_TEXT + bi.getModuleName();
        versionString   = bi.getModuleInfo();
        copyrightString = bi.getCopyright();
    }

    private JPanel getAboutPane () {
        if (aboutPane == null) {
            aboutPane = new JPanel();
            aboutPane.setLayout(new BorderLayout());

            // Captured before the text areas are created, because initTextArea copies it into each
            // area.
            bgColor = aboutPane.getBackground();
            aboutPane.add(getLogo(), BorderLayout.NORTH);
            aboutPane.add(getTextPanel(), BorderLayout.CENTER);
            aboutPane.add(getButtonPanel(), BorderLayout.SOUTH);
        }
        return aboutPane;
    }

    private JLabel getLogo() {
        if (logo == null) {
            ResourceLocator locator = GUIController.getInstance().getRuntimeEnvironment().getResourceLocator();
            // Prefers the splash image found through the runtime resource locator and falls back
            // to the bundled path when that lookup returns null.
            String logoPath =
                (locator.getResource(RESOURCE_SPLASH) == null) ? DEFAULT_SPLASH : RESOURCE_SPLASH;
            ImageIcon icon = GUIController.getInstance().getImageIcon(logoPath);
            logo = new JLabel(icon);
        }
        return logo;
    }

    private JPanel getTextPanel() {
        if (textPanel == null) {
            textPanel = new JPanel();
            textPanel.setLayout(new BorderLayout());

            textPanel.add(getVersionTextArea(), BorderLayout.NORTH);
            textPanel.add(getCopyrightTextArea(), BorderLayout.CENTER);
            textPanel.add(getExtraTextArea(), BorderLayout.SOUTH);
            // Hides the extra area until the user toggles it; getExtraTextArea returns the
            // instance that was just added above.
            getExtraTextArea().setVisible(toggle);
        }
        return textPanel;
    }

    private JTextArea getVersionTextArea() {
        if (versionTextArea == null) {
            versionTextArea = new JTextArea();
            initTextArea(versionTextArea, new Font("SANS_SERIF", Font.BOLD, 14),
                         new String[] {versionString});
        }
        return versionTextArea;
    }

    private JTextArea getCopyrightTextArea() {
        if (copyrightTextArea == null) {
            copyrightTextArea = new JTextArea();
            initTextArea(copyrightTextArea, new Font("SANS_SERIF", Font.PLAIN, 12),
                         new String[] {copyrightString, pmNameAndVersionString});
        }
        return copyrightTextArea;
    }

    private JTextArea getExtraTextArea() {
        if (extraTextArea == null) {
            extraTextArea = new JTextArea();
            initTextArea(extraTextArea, new Font("SANS_SERIF", Font.PLAIN, 12), extraString);
            // The area first holds extraString, then the pmExtras lines are appended after it.
            addToTextArea(extraTextArea, pmExtras);
        }
        return extraTextArea;
    }

    /**
     * Each string is appended at the current end of the document, so the text appears in array
     * order; if an insert fails, the message is printed and the rest of the strings are skipped,
     * because the loop sits inside the try.
     */
    private void initTextArea(JTextArea area, Font f, String[] text) {
        area.setBackground(bgColor);
        area.setEditable(false);
        area.setFont(f);
        Document doc = area.getDocument();
        try {
            for (String element : text) {
                doc.insertString(doc.getLength(), element, null);
            }
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert text into text pane.");
        }
    }

    /**
     * Appends in the same way as initTextArea but leaves the font, colour and editability
     * unchanged.
     */
    private void addToTextArea(JTextArea area, String[] text) {
        Document doc = area.getDocument();
        try {
            for (String element : text) {
                doc.insertString(doc.getLength(), element, null);
            }
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert text into text pane.");
        }
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout (new BorderLayout());
            JPanel cornerPanel = new JPanel();
            cornerPanel.add(getToggleButton());
            cornerPanel.add(getOKButton());
            buttonPanel.add(cornerPanel, BorderLayout.EAST);
            // Sets the extra area's visibility to the current toggle state; it is the same cached
            // area that getTextPanel placed.
            getExtraTextArea().setVisible(toggle);
            // Making OK the root pane's default button lets Enter close the dialog.
            getRootPane().setDefaultButton(getOKButton());
        }
        return buttonPanel;
    }

    private JButton getToggleButton() {
        if (toggleButton == null) {
            toggleButton = new JButton();
            toggleButton.setText(TOGGLE_MORE_TEXT);
            toggleButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Flips the state, shows or hides the extra area, relabels the button, and
                    // re-packs so the dialog grows or shrinks to fit.
                    toggle = !toggle;
                    extraTextArea.setVisible(toggle);
                    toggleButton.setText(toggle ? TOGGLE_LESS_TEXT : TOGGLE_MORE_TEXT);
                    pack();
                }
            });
        }
        return toggleButton;
    }

    private JButton getOKButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(BUTTON_OK_TEXT);
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hides the dialog, then disposes it to release its native window resources.
                    setVisible(false);
                    dispose();
                }
            });
        }
        return okButton;
    }
}
