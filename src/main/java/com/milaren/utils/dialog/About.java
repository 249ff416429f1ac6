package com.milaren.utils.dialog;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Display an "About" Dialog.
 *
 * <p/>
 * There are prerequisites to use this class. You need to install a resource
 * bundle properties file in your application. Like this:
 * <ul>
 * <li> customization/about.properties
 * </ul>
 *
 * <p/>
 * The minimal resource bundle file will look like this:
 * 
 * <pre>
 *   # The templates for various labels
 *   About.title=About
 *   About.productname=MyApp
 *  
 *   # Path to the logo
 *   About.image=com/milaren/logo.png
 *  
 *   # Contents of various GUI widgets
 *   About.versionLabel.text=Version:
 *   About.licenceLabel.text=Licence:
 *   About.copyright.text=Copyright \u00A9 {0}
 *   About.legal.text=No warranty...
 *   About.additionalLabel.text=
 *   About.additionalLink.text=
 *   About.additionalLink.url=
 *   About.okButton.text=OK
 * </pre>
 *
 *
 */
@SuppressWarnings("serial")
public class About extends JDialog {
    /**
     * The application's own bundle name is looked up first; the com.milaren-prefixed name is tried
     * only when it is missing.
     */
    private static final String BUNDLENAME = "customization.about";
    private static final String BUNDLENAME_DEFAULT = "com.milaren." + BUNDLENAME;

    private static final String KEY_TITLE = "About.title";
    private static final String KEY_PRODUCTNAME = "About.productname";
    /**
     * Resolved through the class loader, so the value is a resource path from the class path root
     * with no leading slash.
     */
    private static final String KEY_IMAGE = "About.image";
    private static final String KEY_VERSION = "About.versionLabel.text";
    private static final String KEY_LICENCE = "About.licenceLabel.text";
    private static final String KEY_COPYRIGHT = "About.copyright.text";
    private static final String KEY_INCEPTIONYEAR = "About.copyright.inceptionYear";
    private static final String KEY_LEGAL = "About.legal.text";
    private static final String KEY_ADDITIONAL = "About.additionalLabel.text";
    private static final String KEY_ADDITIONAL_TEXT = "About.additionalLink.text";
    private static final String KEY_ADDITIONAL_URL = "About.additionalLink.url";
    private static final String KEY_OK_BUTTON = "About.okButton.text";

    /**
     * Set once in the constructor and read by nearly every builder. A key that the builders fetch
     * with getString and that is not in the bundle throws MissingResourceException while the
     * dialog is built.
     */
    private final ResourceBundle bundle;
    private final JPanel contentPanel = new JPanel();
    private final Font font = new Font("Tahoma", Font.PLAIN, 13);
    private final String product;
    private final String version;
    private final String licence;
    /**
     * Used both to find the bundle and to load the logo image, so both must be reachable from the
     * same loader.
     */
    private final ClassLoader classLoader;

    /**
     * Create the dialog.
     */
    public About(String product, String version, String licence) {
        // Without an owner the dialog is centred on the screen, and resources are resolved through
        // the calling thread's context class loader.
        this(null, Thread.currentThread().getContextClassLoader(), product, version, licence);
    }

    /**
     * Create the dialog.
     */
    public About(JFrame owner, ClassLoader classLoader, String product, String version, String licence) {
        super(owner);
        this.classLoader = classLoader;
        this.product = product;
        this.version = version;
        this.licence = licence;
        // The bundle must exist before initGui, because the title and label builders read it.
        this.bundle = initBundle();
        initGui();
        setLocationRelativeTo(owner);
        // The dialog is non-modal, so the constructor returns as soon as it is shown.
        setVisible(true);
    }

    private void initGui() {
        title();
        // Must run before the row builders: it installs the GridBagLayout those rows' constraints
        // rely on.
        contentPane();
        logo();
        separator();
        versionLabel();
        versionNumber();
        licenceLabel();
        licenceNumber();
        copyright();
        legal();
        buttons();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Runs last so the window size is computed from every component added above.
        pack();
    }

    /**
     * Looks for the application's customization.about bundle first and falls back to the copy
     * under com.milaren. If neither exists, MissingResourceException escapes the constructor.
     */
    private ResourceBundle initBundle() {
        ResourceBundle rb;
        Locale loc = Locale.getDefault();
        try {
            rb = ResourceBundle.getBundle(BUNDLENAME, loc, classLoader);
        } catch (MissingResourceException e) {
            rb = ResourceBundle.getBundle(BUNDLENAME_DEFAULT, loc, classLoader);
        }
        return rb;
    }

    private void title() {
        setFont(font);
        // A product name in the bundle overrides the constructor argument. With the example
        // bundle, the title is built as "About" + " " + "MyApp" = "About MyApp".
        String productName = bundle.containsKey(KEY_PRODUCTNAME) ? bundle.getString(KEY_PRODUCTNAME) : product;
        String title = bundle.getString(KEY_TITLE) + " " + productName;
        setTitle(title);
    }

    private void contentPane() {
        // The grid panel fills CENTER, and the button panel added later by buttons() takes SOUTH.
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        GridBagLayout layout = new GridBagLayout();
        contentPanel.setLayout(layout);
    }

    private void logo() {
        JLabel logo = new JLabel("");
        logo.setFont(font);
        String imagePath = bundle.getString(KEY_IMAGE);
        URL imageUrl = classLoader.getResource(imagePath);
        logo.setIcon(new ImageIcon(imageUrl));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.PAGE_START;
        // Spans both columns so the logo sits above the label and value columns.
        c.gridwidth = 2;
        c.insets = new Insets(0, 0, 5, 0);
        c.gridx = 0;
        c.gridy = 0;
        contentPanel.add(logo, c);
    }

    private void separator() {
        // A blank label in row 1 only adds vertical space between the logo and the version row.
        JLabel blank = new JLabel(" ");
        blank.setFont(font);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 5);
        c.gridx = 0;
        c.gridy = 1;
        contentPanel.add(blank, c);
    }

    private void versionLabel() {
        JLabel versionLabel = new JLabel(bundle.getString(KEY_VERSION));
        versionLabel.setFont(font);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 5);
        c.gridx = 0;
        c.gridy = 2;
        contentPanel.add(versionLabel, c);
    }

    private void versionNumber() {
        JLabel versionNumber = new JLabel(version);
        versionNumber.setFont(font);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 0);
        c.gridx = 1;
        c.gridy = 2;
        // REMAINDER lets the value take every column to the right of its label.
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(versionNumber, c);
    }

    private void licenceLabel() {
        JLabel licenceLabel = new JLabel(bundle.getString(KEY_LICENCE));
        licenceLabel.setFont(font);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 5);
        c.gridx = 0;
        c.gridy = 3;
        contentPanel.add(licenceLabel, c);
    }

    private void licenceNumber() {
        JLabel licenceNumber = new JLabel(licence);
        licenceNumber.setFont(font);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 5, 0);
        c.gridx = 1;
        c.gridy = 3;
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(licenceNumber, c);
    }

    private void copyright() {
        String copyrightTemplate = bundle.getString(KEY_COPYRIGHT);
        // Formats today's date as a four-digit year in the default locale.
        String currentYear = MessageFormat.format("{0,date,yyyy}", new Date());
        String inceptionYear = bundle.containsKey(KEY_INCEPTIONYEAR) ? bundle.getString(KEY_INCEPTIONYEAR) : null;
        // A bundle year different from the current one gives a range such as "inception-current".
        // An absent or equal year gives the current year alone.
        String year = inceptionYear != null && !inceptionYear.equals(currentYear) ? inceptionYear + "-" + currentYear
                : currentYear;
        MessageFormat formatter = new MessageFormat("");
        formatter.applyPattern(copyrightTemplate);
        // The year is passed as a String, so MessageFormat inserts it verbatim and applies no
        // number grouping. Single quotes in the template act as MessageFormat escapes.
        String copyright = formatter.format(new Object[] { year });

        JLabel copyrightText = new JLabel(copyright);
        copyrightText.setFont(font);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.insets = new Insets(0, 0, 5, 0);
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(copyrightText, c);
    }

    private void legal() {
        JTextArea legalText = new JTextArea();
        legalText.setRows(4);
        legalText.setFont(font);
        // Given the label background and made read-only below, the text area looks like a label
        // but wraps long legal text at word boundaries.
        legalText.setBackground(UIManager.getColor("Label.background"));
        legalText.setWrapStyleWord(true);
        legalText.setLineWrap(true);
        legalText.setText(bundle.getString(KEY_LEGAL));
        legalText.setEditable(false);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        // The only row with vertical weight, so any extra height goes to the legal text, which
        // fills its cell.
        c.weighty = 1;
        c.gridwidth = 2;
        c.insets = new Insets(0, 0, 5, 0);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(legalText, c);
    }

    @SuppressWarnings("unused")
    private void additionalLabel() {
        JLabel additionalLabel = new JLabel(bundle.getString(KEY_ADDITIONAL));
        additionalLabel.setFont(font);
        GridBagConstraints c = new GridBagConstraints();
        // Row 6 pairs this label in column 0 with the link built by additionalLink in column 1.
        c.insets = new Insets(0, 0, 0, 5);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 6;
        contentPanel.add(additionalLabel, c);
    }

    @SuppressWarnings("unused")
    private void additionalLink() {
        JEditorPane additionalLink = new JEditorPane("text/html", "");
        additionalLink.setFont(font);
        additionalLink.setOpaque(false);
        additionalLink.setEditable(false);
        additionalLink.setBorder(null);
        String linkText = bundle.getString(KEY_ADDITIONAL_TEXT);
        String linkUrl = bundle.getString(KEY_ADDITIONAL_URL);
        // The URL and text are inserted into the HTML unescaped, so quotes or markup in the bundle
        // values change the resulting markup.
        String link = "<html><body><a href=\"" + linkUrl + "\">" + linkText + "</a></body></html>";
        additionalLink.setText(link);
        StyleSheet css = ((HTMLEditorKit) additionalLink.getEditorKit()).getStyleSheet();
        // Setting the body style to the dialog's font family and size makes the HTML link render
        // like the surrounding labels.
        Style style = css.getStyle("body");
        StyleConstants.setFontFamily(style, font.getFamily());
        StyleConstants.setFontSize(style, font.getSize());
        additionalLink.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only a click (ACTIVATED) opens the link; hover enter and exit events are
                // ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    browse(e.getURL());
                }
            }
        });
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        c.gridy = 6;
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(additionalLink, c);
    }

    /**
     * Protected so a subclass can change how activated links are opened.
     */
    protected void browse(URL url) {
        try {
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(url.toURI());
        } catch (Exception ex) {
            // Any failure, such as a platform without Desktop support or a URL that cannot become
            // a URI, falls back to printing the address to standard output.
            System.out.println("Open browser: " + url);
        }
    }

    private void buttons() {
        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        buttonPane.setLayout(new BorderLayout(0, 0));
        JButton okButton = new JButton(bundle.getString(KEY_OK_BUTTON));
        buttonPane.add(okButton, BorderLayout.EAST);
        // As the default button, OK is triggered by pressing Enter anywhere in the dialog.
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                // Ends the same way as the close box, which DISPOSE_ON_CLOSE also maps to dispose.
                dispose();
            }
        });
    }
}
