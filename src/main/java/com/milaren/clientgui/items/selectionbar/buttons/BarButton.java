/*
 * Builds a Swing button whose visible content is an inner GridBag panel holding an optional HTML
 * text label and an optional embedded component, placed in a 3x3 grid with the component in the
 * centre cell and the label in a neighbouring or the same cell chosen by TextPosition. The
 * text-position, alignment and limit setters rebuild that panel through initLayout. On each
 * preferred-size query the component's size is derived (fixed, scaled to a length limit minus
 * insets and text, or original), handed to the subclass, and then used to size the HTML text view.
 * A private mouse listener shifts the background shade on hover, press and disable unless
 * look-and-feel mode is on.
 */
package com.milaren.clientgui.items.selectionbar.buttons;

import com.milaren.core.api.StateValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the component's natural size and apply a computed size; the constructors have
 * no access modifier, so only classes in this package can extend it.
 */
public abstract class BarButton extends JButton {

    protected final static Logger logger = LoggerFactory.getLogger(BarButton.class);


    /**
     * Set this to true to see some border and label area
     * around the button
     */
    final protected static boolean TESTING = false;

    /*
     * The white rectangle behind the text within the gray rectangle
     * will expand in case the text label is greater than the image size.
     * Set this to compensate for a few pixels
     */
    private int testBorderSubtraction = 0;

    private static final int[][] GRIDBAG_ALIGNMENT = {
            {GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH, GridBagConstraints.SOUTHEAST},
            {GridBagConstraints.WEST, GridBagConstraints.CENTER, GridBagConstraints.EAST},
            {GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH, GridBagConstraints.NORTHEAST}
    };

    /**
     * Embedded content, may be null, in which case the label takes all vertical weight.
     */
    private final Component component;
    private final StateValue stateValue;
    /**
     * Maximum length in pixels along limitDimension; zero or less means the component's original
     * length is used as the base.
     */
    protected int limit;
    private JPanel panel;
    private final JLabel textLabel;
    /**
     * Raw text as passed in; the label holds an HTML-wrapped copy, so rebuilding wraps this field
     * rather than the label's text and never nests the tags.
     */
    private final String text;
    private final StylingListener stylingListener;
    /**
     * When true the styling listener leaves the background alone.
     */
    private boolean useLaf;
    /**
     * The component always sits in the centre cell (1,1) of the 3x3 grid, and text positions are
     * arranged around it.
     */
    protected static final Point componentPos = new Point(1,1);
    protected TextPosition textPos = TextPosition.getDefault();
    /**
     * Null until limitDimension() is called; the scaling and text-sizing code treat null like
     * HORIZONTAL.
     */
    protected Orientation limitDimension;
    private HAlign halign = HAlign.CENTER;
    private VAlign valign = VAlign.MIDDLE;
    /**
     * Empty border around the inner panel on all four sides; read only when initLayout builds the
     * panel.
     */
    private int padding = 2;
    /**
     * Fixed size for the component; when non-null it overrides scaling and the component is not
     * stretched to fill its cell.
     */
    protected Dimension imageBounds;
    /**
     * When true and no fixed bounds are given, the component is scaled to the limit instead of
     * keeping its original size.
     */
    final protected boolean fit;

    /**
     * General padding of inside components
     */
    private static final int GENERAL_INSET = 1;

    BarButton(String text, Component component, StateValue stateValue) {
        this(text, component, stateValue, null, true);
    }

    /**
     * Order matters: textLabel and stylingListener must exist before setBackground and initLayout
     * run, since the overridden setBackground feeds the listener and initLayout places the label.
     */
    BarButton(String text, Component component, StateValue stateValue, Dimension imageBounds, boolean fit) {
        this.component = component;
        this.text = text;
        this.textLabel = new JLabel(text);
        this.fit = fit;
        this.imageBounds = imageBounds;
        this.stateValue = stateValue;
        stylingListener = new StylingListener(this);
        this.addMouseListener(stylingListener);
        this.addMouseMotionListener(stylingListener);
        this.setMargin(new Insets(0,0,0,0));
        this.setOpaque(false);
        // Fully transparent start colour; through the overridden setBackground it also becomes the
        // listener's standard colour, and the hover and pressed shades derived from it are opaque
        // because getDeltaColor does not carry alpha.
        this.setBackground(new Color(0,true));
        initLayout();
    }

    StateValue getStateValue() {
        return this.stateValue;
    }
    
    private void initLayout() {

        // Drops the previous panel so repeated calls replace rather than stack content.
        if (panel != null)
            this.remove(panel);
        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        this.panel.setBackground(new Color(0, true));
        panel.setBorder(new EmptyBorder(padding, padding, padding, padding));
        // Null or empty text leaves the label out of the panel entirely.
        boolean textExist = textLabel.getText() != null && !textLabel.getText().isEmpty();
        boolean componentExist = component != null;

        if (textExist) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = textPos.xPos;
            gbc.gridy = textPos.yPos;
            gbc.weightx = textPos.xWeightText;
            // Without a component the label takes all vertical weight so it fills the panel
            // height.
            if (componentExist)
                gbc.weighty = textPos.yWeightText;
            else
                gbc.weighty = 1;
            gbc.insets = getTextInsets();
            // Use html to align text
            textLabel.setVerticalAlignment(valign.swingConstant);
            textLabel.setHorizontalAlignment(halign.swingConstant);
            // HTML lets the label wrap to the width set later in setTextBound, and the CSS
            // text-align aligns each wrapped line; this sets the label's text, not the button's.
            textLabel.setText("<html><div style=\"text-align: " + halign.cssConstant +
                    ";\">" + text + "</div></html>");
            gbc.fill = GridBagConstraints.BOTH;
            panel.add(textLabel, gbc);
        }

        if (componentExist) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = componentPos.x;
            gbc.gridy = componentPos.y;
            gbc.insets = new Insets(0,0,0,0);
            // Anchor comes from the text position, e.g. NORTH for BELOW and SOUTH for ABOVE.
            gbc.anchor = textPos.componentAnchor;
            // With fixed bounds the component keeps its preferred size inside the cell; otherwise
            // it stretches both ways.
            if (imageBounds == null) {
                gbc.fill = GridBagConstraints.BOTH;
            }
            gbc.weightx = textPos.xWeightComponent;
            gbc.weighty = textPos.yWeightComponent;
            panel.add(component, gbc);
        }

        this.add(panel);
    }

    /**
     * Subclasses may override to change the gap around the text; the same value also feeds the
     * inset sums used for scaling.
     */
    protected Insets getTextInsets() {
        return textPos.textInsets;
    }

    /**
     * Font and foreground go only to the label, since the button's own text stays empty; the null
     * checks are needed because JButton's construction installs look-and-feel defaults through
     * these setters before textLabel is assigned.
     */
    @Override
    public void setFont(Font font) {
        if (textLabel != null) {
            textLabel.setFont(font);
        }
    }

    @Override
    public void setForeground(Color fg) {
        if (textLabel != null) {
            textLabel.setForeground(fg);
        }
    }

    /**
     * Every external background change resets the listener's standard colour so hover and pressed
     * shades are derived again from it; stylingListener is still null while the superclass
     * constructor runs.
     */
    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        if (stylingListener != null) {
            stylingListener.updateStandardColor(bg);
        }
    }

    /**
     * Used by the listener to show hover, pressed and disabled shades without making them the new
     * standard colour.
     */
    private void setBackgroundNoUpdate(Color bg) {
        super.setBackground(bg);
    }

    /**
     * Determines the bounds of the embedded component.
     */
    Dimension getComponentBound() {

        // Priority: fixed bounds first, then scaling when fit is on and a component exists, else
        // the subclass's original size.
        if (isComponentBoundsSpecified()) {
            return imageBounds;
        }

        if (fit && component != null) {
            return getScaledComponentSize();
        } else {
            return getOriginalComponentSize();
        }
    }

    boolean isComponentBoundsSpecified() {
        return imageBounds != null;
    }

    private int getVerticalInsets() {
        return sumInsets(Orientation.VERTICAL,
                this.getInsets(), panel.getInsets(), getTextInsets());
    }

    private int getHorizontalInsets() {
        return sumInsets(Orientation.HORIZONTAL,
                this.getInsets(), panel.getInsets(), getTextInsets());
    }

    /**
     * Adds up the chosen sides of each inset set; callers pass the button's border insets, the
     * inner panel's padding border and the text insets. Example: HORIZONTAL, button insets 0,
     * padding 2, ON_TOP text insets 1 and 1 gives 0 + 4 + 2 = 6.
     */
    private int sumInsets(Orientation o, Insets... insets) {
        int sum = 0;
        for (Insets in : insets) {
            if (o == Orientation.HORIZONTAL) {
                sum += in.left + in.right;
            } else {
                sum += in.top + in.bottom;
            }
        }
        return sum;
    }

    protected abstract Dimension getOriginalComponentSize();

    protected abstract void setComponentSize(Dimension size);

    /**
     * Keeps the original aspect ratio: the limited length, minus insets and, when text shares that
     * axis, the text's laid-out extent, is divided by the original length to get a factor applied
     * to the other axis. Example: VERTICAL, limit 40, ABOVE, vertical insets 9, text height 16
     * gives height 15; an original 30x20 yields factor 0.75 and width 22 after the int cast drops
     * the .5.
     */
    private Dimension getScaledComponentSize() {

        int verticalInsets = getVerticalInsets();
        int horizontalInsets = getHorizontalInsets();

        Dimension orig = getOriginalComponentSize();
        Dimension scaled = null;

        if (limitDimension == Orientation.VERTICAL) {
            // A zero or negative limit falls back to the original height, so the result is still
            // reduced by the insets.
            int height = limit > 0 ? limit : (int)orig.getHeight();
            // ON_TOP, LEFT and RIGHT do not stack the text above or below the component, so only
            // insets are subtracted; ABOVE and BELOW also subtract the label's height.
            switch (textPos) {
                case ON_TOP:
                case LEFT:
                case RIGHT:
                    int newHeight = height - verticalInsets;
                    double sizeFactor = (double)newHeight / orig.getHeight();
                    int newWidth = (int)(orig.getWidth() * sizeFactor);
                    scaled = new Dimension(newWidth, newHeight);
                    break;
                case ABOVE:
                case BELOW:
                    // getTextHeight reads the label's current laid-out height, which is 0 before
                    // the first layout.
                    newHeight = height - (getTextHeight() + verticalInsets);
                    sizeFactor = (double)newHeight / orig.getHeight();
                    newWidth = (int)(orig.getWidth() * sizeFactor);
                    scaled = new Dimension(newWidth, newHeight);
                    break;
            }
        }
        else { // HORIZONTAL
            int width = limit > 0 ? limit : (int)orig.getWidth();
            // Text above, below or on top takes no width from the component; text beside it does,
            // so its width is subtracted as well.
            switch (textPos) {
                case ON_TOP:
                case ABOVE:
                case BELOW:
                    int newWidth = width - horizontalInsets;
                    double sizeFactor = newWidth / orig.getWidth();
                    int newHeight = (int)(orig.getHeight() * sizeFactor);
                    scaled = new Dimension(newWidth, newHeight);
                    break;
                case LEFT:
                case RIGHT:
                    // Text beside the component also takes width. The label width is its current
                    // laid-out width, which is 0 before the first layout.
                    newWidth = width - (getTextWidth() + horizontalInsets);
                    sizeFactor = newWidth / orig.getWidth();
                    newHeight = (int)(orig.getHeight() * sizeFactor);
                    scaled = new Dimension(newWidth, newHeight);
                    break;
            }
        }
        return scaled;
    }

    /**
     * Sizes the label's HTML view so the text wraps within the width left by the limit, insets
     * and, for LEFT or RIGHT, the component width passed in; it acts only when the limit is not
     * VERTICAL. Example: limit 100, RIGHT, horizontal insets 6, text insets 4 and 1, component
     * width 40 gives 100 - 5 - 6 - 40 = 49.
     */
    private void setTextBound(Dimension componentBounds) {

        getVerticalInsets();
        int horizontalInsets = getHorizontalInsets();

        Dimension orig = textLabel.getPreferredSize();
        Dimension scaled = null;
        // The HTML renderer view is present only when the label text is HTML, which is when
        // initLayout added text.
        View htmlView = (View) textLabel.getClientProperty(BasicHTML.propertyKey);
        if (limitDimension != Orientation.VERTICAL) { // HORIZONTAL
            // With no positive limit the label's own preferred width is the base.
            int width = limit > 0 ? limit : (int)orig.getWidth();
            switch (textPos) {
                case ON_TOP:
                case ABOVE:
                case BELOW:
                    int newWidth = width - (textPos.textInsets.left + textPos.textInsets.right) - horizontalInsets;
                    scaled = new Dimension(newWidth, (int)orig.getHeight());
                    break;
                case LEFT:
                case RIGHT:
                    newWidth = width - (textPos.textInsets.left + textPos.textInsets.right)
                            - horizontalInsets
                            - (int)componentBounds.getWidth();
                    scaled = new Dimension(newWidth, (int)orig.getHeight());
                    break;
            }
            if (htmlView != null) {
                // Setting the view's width, less testBorderSubtraction, makes the HTML text lay
                // out and wrap at that width; the height passed is the view's current preferred
                // height.
                float prefy = htmlView.getPreferredSpan(View.Y_AXIS);
                htmlView.setSize((int)scaled.getWidth() - testBorderSubtraction, (int)prefy);
            }
        }
    }

    /**
     * Label's laid-out height plus its top and bottom text insets; just the insets before the
     * first layout.
     */
    protected int getTextHeight() {
        return textLabel.getHeight() + textPos.textInsets.top + textPos.textInsets.bottom;
    }

    protected int getTextWidth() {
        return textLabel.getWidth() + textPos.textInsets.left + textPos.textInsets.right;
    }

    /**
     * Size of the inner panel, 0x0 until it has been laid out.
     */
    protected Dimension getContentAreaSize() {
        return panel.getSize();
    }

    public Component getComponent() {
        return component;
    }

    /**
     * Each of these setters rebuilds the panel at once, since the settings only take effect inside
     * initLayout.
     */
    public void setTextPos(BarButton.TextPosition textPos) {
        this.textPos = textPos;
        initLayout();
    }

    public void setTextHAlignment(HAlign ha) {
        halign = ha;
        initLayout();
    }

    public void setTextVAlignment(VAlign va) {
        valign = va;
        initLayout();
    }

    /**
     * Keeps JButton's own text empty, so the only visible text is the inner label.
     */
    @Override
    public void setText(String text) {
        // text is only set through the constructor
    }

    public String getBarText() {
        return text;
    }

    /**
     * Keeps the tool tip text from being overwritten by the Action
     *
     * @param a          the <code>Action</code> from which to get the properties
     */
    @Override
    protected void configurePropertiesFromAction(Action a) {
        // Saved first because the superclass copies the Action's properties, including its short
        // description as tool tip, and restored right after.
        String tt = this.getToolTipText();
        super.configurePropertiesFromAction(a);
        setToolTipText(tt);
    }

    public static enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Limits the size of the button along the given dimension.
     *
     * @param limit
     */
    public void limitDimension(int limit, Orientation dimension) {
        // A limit of zero or less keeps the original size along that axis as the base for scaling.
        this.limit = limit;
        this.limitDimension = dimension;
        initLayout();
    }

    /**
     * Each query recomputes the component size, hands it to the subclass, then sizes the text
     * view; this order is needed because the text width beside the component depends on the
     * component width, and only then does Swing compute the size of the content.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension compScaled = getComponentBound();
        setComponentSize(compScaled);
        setTextBound(compScaled);
        return super.getPreferredSize();
    }

    @Override
    public void setHorizontalTextPosition(int pos) {
        // Text placement is done by the inner panel, so these JButton setters throw and point
        // callers to the alignment setters.
        throw new RuntimeException("Please use setTextHAlignment() instead");
    }

    @Override
    public void setVerticalTextPosition(int pos) {
        throw new RuntimeException("Please use setTextVAlignment() instead");
    }

    /**
     * Forwards to the listener for the disabled shade; the label is re-enabled here but is only
     * disabled through setEnabledTextLabel.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        stylingListener.setEnabled(enabled);
        if (enabled) {
            textLabel.setEnabled(true);
        }
    }

    public void setEnabledTextLabel(boolean enabled) {
        textLabel.setEnabled(enabled);
    }

    /**
     * Listener for the background color of a hoverable button.
     *
     * Background color of the component must be set with
     * button.setBackground() necessarily.
     *
     */
    private class StylingListener implements MouseListener, MouseMotionListener {

        /**
         * Hover and pressed shades are derived from stdColor when it is first set after being
         * cleared and are reused until it is cleared again.
         */
        private BarButton button;
        private Color stdColor;
        private Color hoverColor;
        private Color pressedColor;
        /**
         * Per-channel RGB offsets for the hover, pressed and disabled shades.
         */
        private static final int HOVER_COLOR_DELTA = 10;
        private static final int PRESSED_COLOR_DELTA = 20;
        private static final int DISABLED_COLOR_DELTA = 85;

        /**
         * Brightness of color at which to switch from darker to
         * lighter hover/pressed color deltas.
         */
        private static final int DARK_TO_LIGHT_THRESHOLD = 65;

        public StylingListener(BarButton button) {
            this.button = button;
        }

        /**
         * Applied later on the event dispatch thread; does nothing until a standard colour is
         * known or while look-and-feel mode is on. Disabling shows stdColor shifted by 85,
         * enabling restores stdColor.
         */
        public void setEnabled(boolean enabled) {
            if (stdColor != null && !useLaf) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (enabled) {
                            button.setBackgroundNoUpdate(stdColor);
                        }
                        else {
                            Color disabledColor = getDeltaColor(stdColor, DISABLED_COLOR_DELTA);
                            button.setBackgroundNoUpdate(disabledColor);
                        }
                    }
                });
            }
        }

        /**
         * Release does not restore the hover shade; the next mouseMoved does, since it calls
         * mouseEntered.
         */
        @Override
        public void mouseReleased(MouseEvent e) {

        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (button.isEnabled() && !useLaf) {
                initColors(button.getBackground());
                button.setBackgroundNoUpdate(pressedColor);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (button.isEnabled() && !useLaf) {
                Color colorAtExit = button.getBackground();
                initColors(colorAtExit);
                // If the background still shows a shade this listener set, the standard colour is
                // restored; any other colour was set from outside without the update path and
                // becomes the new standard.
                if (colorAtExit.equals(hoverColor) || colorAtExit.equals(pressedColor))
                    button.setBackgroundNoUpdate(stdColor);
                else {
                    // recompute hover colors when background color has changed
                    stdColor = null;
                    initColors(colorAtExit);
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (button.isEnabled() && !useLaf) {
                initColors(button.getBackground());
                button.setBackgroundNoUpdate(hoverColor);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {

        }

        /**
         * Called from setBackground; clearing first forces initColors to adopt the new colour.
         */
        public void updateStandardColor(Color bg) {
            stdColor = null;
            initColors(bg);
        }

        /**
         * Only the first colour seen after stdColor is cleared is adopted; later calls keep the
         * cached shades.
         */
        private void initColors(Color c) {
            if (stdColor == null) {
                stdColor = c;
                hoverColor = getHoverColor(c);
                pressedColor = getPressedColor(c);
            }
        }

        private Color getHoverColor(Color c) {
            return getDeltaColor(c, HOVER_COLOR_DELTA);
        }

        private Color getPressedColor(Color c) {
            return getDeltaColor(c, PRESSED_COLOR_DELTA);
        }

        /**
         * Shifts all three channels darker by delta, but if any channel then falls below 65 shifts
         * all of them lighter by delta instead. Example: (100,100,100) with 10 gives (90,90,90);
         * (50,50,50) drops to 40, below 65, so it ends at 60; (200,50,50) gives (210,60,60). No
         * channel can go negative, since the lighter path ends at the channel plus delta, so only
         * the upper bound is clamped.
         */
        private Color getDeltaColor(Color c, int delta) {
            int r = c.getRed();
            int g = c.getGreen();
            int b = c.getBlue();
            // for dark colors, brighten the colors
            r-=delta; g-=delta; b-=delta;
            int t = DARK_TO_LIGHT_THRESHOLD;
            if (r < t || g < t || b < t) {
                r+=delta*2; g+=delta*2; b+=delta*2;
            }
            if (r > 255) r = 255;
            if (b > 255) b = 255;
            if (g > 255) g = 255;
            return new Color(r, g, b);
        }

        @Override
        public void mouseDragged(MouseEvent e) {

        }

        /**
         * Treating every move as an entry re-applies the hover shade, for example after a press
         * while the pointer stays inside.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            mouseEntered(e);
        }
    }

    /**
     * Each constant gives its config name, the label's grid cell around the component at (1,1),
     * the component's anchor, the text x/y weights, the component x/y weights, and text insets
     * with a fourfold gap on the side facing the component. ABOVE and BELOW give the text no
     * vertical weight; LEFT and RIGHT give the component no horizontal weight.
     */
    public static enum TextPosition {
        BELOW("below", new Point(1,2), GridBagConstraints.NORTH, 1, 0, 1, 1,
                new Insets(4 * GENERAL_INSET,
                GENERAL_INSET, GENERAL_INSET, GENERAL_INSET)),
        ABOVE("above", new Point(1,0), GridBagConstraints.SOUTH, 1, 0, 1, 1,
                new Insets(GENERAL_INSET, GENERAL_INSET,
                4 * GENERAL_INSET, GENERAL_INSET)),
        RIGHT("right", new Point(2,1), GridBagConstraints.WEST, 1, 1, 0, 1,
                 new Insets(GENERAL_INSET, 4 * GENERAL_INSET,
                 GENERAL_INSET, GENERAL_INSET)),
        LEFT("left", new Point(0,1), GridBagConstraints.EAST, 1, 1, 0, 1,
             new Insets(GENERAL_INSET, GENERAL_INSET,
             GENERAL_INSET, 4 * GENERAL_INSET)),
        ON_TOP("onTop", new Point(1,1), GridBagConstraints.CENTER, 1, 1, 1, 1,

                new Insets(GENERAL_INSET, GENERAL_INSET,
                GENERAL_INSET, GENERAL_INSET));

        private final String name;
        private final int xPos;
        private final int yPos;
        private final int componentAnchor;
        private final int xWeightText;
        private final int yWeightText;
        private final int xWeightComponent;
        private final int yWeightComponent;
        private final Insets textInsets;
        /**
         * Config names collected once when the enum loads, for callers that validate or list
         * options.
         */
        private static final Set<String> names;

        static {
            names = new HashSet<>();
            for (BarButton.TextPosition pos : values()) {
                names.add(pos.name);
            }
        }

        TextPosition(String name, Point pos, int componentAnchor,
                     int xWeightText, int yWeightText,
                     int xWeightComponent, int yWeightComponent,
                     Insets textInsets) {
            this.name = name;
            this.xPos = pos.x;
            this.yPos = pos.y;
            this.componentAnchor = componentAnchor;
            this.xWeightText = xWeightText;
            this.yWeightText = yWeightText;
            this.xWeightComponent = xWeightComponent;
            this.yWeightComponent = yWeightComponent;
            this.textInsets = textInsets;
        }

        /**
         * Matches the config name ignoring case, e.g. "ontop" gives ON_TOP; unknown or null input
         * returns null.
         */
        public static BarButton.TextPosition fromString(String name) {
            for (BarButton.TextPosition pos : BarButton.TextPosition.values()) {
                if (pos.name.equalsIgnoreCase(name))
                    return pos;
            }
            return null;
        }

        public static BarButton.TextPosition getDefault() {
            return BELOW;
        }

        public static Set<String> names() {
            return names;
        }
    }

    /**
     * Uses the same case-insensitive name lookup as TextPosition, for the fit or center image
     * setting.
     */
    public static enum ImagePosition {
        FIT("fit"), CENTER("center");

        private String name;
        private static final Set<String> names;

        static {
            names = new HashSet<>();
            for (ImagePosition pos : ImagePosition.values()) {
                names.add(pos.name);
            }
        }

        ImagePosition(String name) {
            this.name = name;
        }

        public static ImagePosition fromString(String name) {
            for (ImagePosition pos : ImagePosition.values()) {
                if (pos.name.equalsIgnoreCase(name))
                    return pos;
            }
            return null;
        }

        public static Set<String> names() {
            return names;
        }
    }

    /**
     * Pairs each config name with the JLabel alignment constant and the CSS text-align value used
     * in the label's HTML wrapper.
     */
    public static enum HAlign {
        LEFT("left", 0, SwingConstants.LEFT, "left"),
        CENTER("center", 1, SwingConstants.CENTER, "center"),
        RIGHT("right", 2, SwingConstants.RIGHT, "right");

        private final String name;
        private final int swingConstant;
        private final String cssConstant;
        private static final Set<String> names;

        static {
            names = new HashSet<>();
            for (HAlign align : values()) {
                names.add(align.name);
            }
        }

        HAlign(String name, int index, int swingConstant, String cssConstant) {
            this.name = name;
            this.swingConstant = swingConstant;
            this.cssConstant = cssConstant;
        }

        public static HAlign fromString(String name) {
            for (HAlign ha : values()) {
                if (ha.name.equalsIgnoreCase(name))
                    return ha;
            }
            return null;
        }

        public static Set<String> names() {
            return names;
        }
    }

    /**
     * Pairs each config name with the JLabel vertical alignment constant applied to the label.
     */
    public static enum VAlign {
        TOP("top", 2, SwingConstants.TOP),
        MIDDLE("middle", 1, SwingConstants.CENTER),
        BOTTOM("bottom", 0, SwingConstants.BOTTOM);

        private final String name;
        private final int swingConstant;
        private static final Set<String> names;

        static {
            names = new HashSet<>();
            for (VAlign align : values()) {
                names.add(align.name);
            }
        }

        VAlign(String name, int index, int swingConstant) {
            this.name = name;
            this.swingConstant = swingConstant;
        }

        public static BarButton.VAlign fromString(String name) {
            for (BarButton.VAlign ha : BarButton.VAlign.values()) {
                if (ha.name.equalsIgnoreCase(name))
                    return ha;
            }
            return null;
        }

        public static Set<String> names() {
            return names;
        }
    }

    /**
     * Only stored; the new padding takes effect the next time initLayout runs, for example through
     * setTextPos.
     */
    public void setBorderSize(int borderSize) {
        this.padding = borderSize;
    }

    /**
     * When true, all background shading by the styling listener is skipped.
     */
    public void setLAF(boolean useLaf) {
        this.useLaf = useLaf;
    }

}
