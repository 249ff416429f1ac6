package com.milaren.util.gui;

import com.milaren.clientgui.reader.ProgressIndicatorData;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws a wait cursor with an optional image and explanation text.
 */
public class WaitingCursorGlasspane extends JPanel implements MouseListener {

    /**
     * Base overlay: it covers the window, swallows mouse input, and shows its effect only after a
     * delay, so short waits show just the wait cursor.
     */
    private static final Logger logger = LoggerFactory.getLogger(WaitingCursorGlasspane.class.getName());
    // Parameters.
    // -----------
    private float opacity;
    protected int delay;

    // Derived parameters.
    // -------------------
    private final Color rgba;

    private String text = "";
    private BufferedImage textImage = null;

    protected int centerX = -1;
    protected int centerY = -1;
    protected int textOffsetY = 0;

    protected RenderingHints hints = null;

    // Timers.
    // -------
    protected Timer triggerTimer;
    protected Timer tickTimer = null;


    // State.
    // ------
    protected volatile boolean started = false;
    protected volatile boolean ticking = false;


    /**
     * waiting cursor timer actions.
     */
    protected ActionListener triggerAction = new ActionListener() {
        /**
         * The actionPerformed() method in this class
         * is called each time the Timer "goes off".
         *
         * @param e  The event.
         */
        public void actionPerformed(ActionEvent e) {
            started = true;
            trigger();
        }
    };


    /**
     * glasspane timer actions.
     */
    protected ActionListener tickAction = new ActionListener() {
        /**
         * The actionPerformed() method in this class
         * is called each time the Timer "goes off".
         *
         * @param e  The event.
         */
        public void actionPerformed(ActionEvent e) {
            ticking = true;
            tick();
        }
    };

    /**
     * Constructor. Sets up a RenderingHints instance for subclasses.
     *
     * @param data The file loaded into a pojo
     */
    public WaitingCursorGlasspane(ProgressIndicatorData data) {
        // The opacity setting is a percentage, e.g. 40 becomes 0.4 and then alpha 102 below; a
        // disabled effect gives a fully transparent tint.
        this.opacity = data.getGlasseffect().getOpacity()/100.0f;
        if (!data.getGlasseffect().isEnabled()) this.opacity = 0;

        if (opacity < 0) opacity = 0;
        if (opacity > 1) opacity = 1;

        delay = data.getGlasseffect().getDelay();
        if (delay < 0) delay = 0;

        text = data.getAnimation().getText();

        Color rgb = data.getGlasseffect().getColor();
        // This colour tints both the background and the text image backing.
        rgba = new Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), (int) (255f * opacity));

        // -1 means "centre in the component"; it is resolved in trigger() when the size is known.
        // ALIGN_XY takes an explicit coordinate, clamped to 0 or more.
        switch (data.getAnimation().getPosition().getHalign()) {
            case ProgressIndicatorData.ALIGN_CENTER:
                centerX = -1;
                break;
            case ProgressIndicatorData.ALIGN_LEFT:
                logger.warn("ALIGN_LEFT not implemented. Using ALIGN_CENTER");
                centerX = -1;
                break;
            case ProgressIndicatorData.ALIGN_RIGHT:
                logger.warn("ALIGN_RIGHT not implemented. Using ALIGN_CENTER");
                centerX = -1;
                break;
            case ProgressIndicatorData.ALIGN_XY:
                // explicit x position
                centerX = data.getAnimation().getPosition().getXposition();
                if (centerX < 0) centerX = 0;
                break;
            default: // same as center
                centerX = -1;
        }
        switch (data.getAnimation().getPosition().getValign()) {
            case ProgressIndicatorData.ALIGN_CENTER:
                centerY = -1;
                break;
            case ProgressIndicatorData.ALIGN_TOP:
                logger.warn("ALIGN_TOP not implemented. Using ALIGN_CENTER");
                centerY = -1;
                break;
            case ProgressIndicatorData.ALIGN_BOTTOM:
                logger.warn("ALIGN_BOTTOM not implemented. Using ALIGN_CENTER");
                centerY = -1;
                break;
            case ProgressIndicatorData.ALIGN_XY:
                // explicit y position
                centerY = data.getAnimation().getPosition().getYposition();
                if (centerY < 0) centerY = 0;
                break;
            default: // same as center
                centerY = -1;
        }

        // Not opaque, so the window beneath shows through the translucent tint.
        setOpaque(false);
        hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // The trigger fires once after delay ms; a 0 delay starts the effect on the next timer
        // event.
        triggerTimer = new Timer(delay, triggerAction);
        triggerTimer.setRepeats(false); // fire only once
    }


    // MouseListener interface: eat all mouse events.
    // ----------------------------------------------

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }


    /**
     * Show wait cursor, and start the trigger timer.
     */
    protected void showWait() {
        // Having a mouse listener makes this component take mouse events, so the empty handlers
        // keep clicks from the covered components.
        addMouseListener(this);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        setVisible(true);
        triggerTimer.start();
    }


    /**
     * Hide mouse cursor, and stop all timers.
     */
    protected void hideWait() {
        // Stops both timers, so no trigger or tick fires after hiding. ticking is never reset, so
        // a later start paints the effect as soon as started is set.
        triggerTimer.stop();
        if (tickTimer != null) tickTimer.stop();

        started = false;
        setVisible(false);
        removeMouseListener(this);
    }


    /**
     * Start overlay effect.
     */
     public void start() {
        showWait();
    }


    /**
     * Stop all overlay effects and tick timer.
     */
    public void stop() {
        hideWait();
    }



    /**
     * Draw the glasspane.
     *
     * @param g A Graphics object
     */
    protected void paintComponent(Graphics g) {
        // Before the trigger fires, nothing is painted, so only the wait cursor shows during the
        // delay.
        if (started) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHints(hints);

            // Filling only the clip lets the partial repaints of subclasses redraw just their
            // region.
            Rectangle clip = g2.getClipBounds();

            g2.setColor(rgba);
            g2.fillRect(clip.x, clip.y, clip.width, clip.height);

            if (ticking) {
                paintEffect(g2);
                paintText(g2, clip);
            }
        }
    }


    /**
     * Effect to draw
     * @param g2 A Graphics2D object
     */
    protected void paintEffect(Graphics2D g2) {

    }


    /**
     * Default initialization after trigger timer expires.
     */
    protected void trigger() {
        // Centring waits until now because the size is only known once the pane is shown.
        if (centerX == -1) centerX = getWidth() / 2;
        if (centerY == -1) centerY = getHeight() / 2;
        repaint();
        startTicker();
    }


    /**
     * Actually start the ticking.
     */
    private void startTicker() {
        if (tickTimer != null) tickTimer.start();
    }


    /**
     * Tick action.
     */
    protected void tick() {

    }


    /**
     * Draw the text portion, if any.
     * @param g2 A Graphics2D object
     * @param clip A Rectangle object
     */
    private void paintText(Graphics2D g2, Rectangle clip) {
        if (text == null || text.length() <= 0) {
            return;
        }
        // The text image is built once and cached, so later changes to the font or foreground do
        // not show.
        if (textImage == null) {
            Font font = getFont();
            FontRenderContext context = g2.getFontRenderContext();
            Rectangle2D bounds = font.getStringBounds(text, context);
            LineMetrics metrics = font.getLineMetrics(text, context);

            float width = (float) bounds.getWidth();
            float lineheight = metrics.getHeight();
            float ascent = metrics.getAscent();

            // Rounds to the nearest pixel, e.g. a width of 57.6 becomes 58.
            int imWidth = (int) (0.5 + width);
            int imHeight = (int) (0.5 + lineheight);

            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();
            textImage = gc.createCompatibleImage(imWidth, imHeight, Transparency.BITMASK);

            Graphics2D gImage = textImage.createGraphics();
            gImage.setColor(rgba);
            // The image is backed with the tint colour, but BITMASK transparency cannot hold
            // partial alpha.
            gImage.fillRect(0, 0, imWidth, imHeight);
            gImage.setFont(font);
            gImage.setColor(getForeground());
            gImage.drawString(text, 0, ascent);
            gImage.dispose();
        }
        int w = textImage.getWidth();
        // The text is centred horizontally and starts textOffsetY below the centre, just under the
        // effect.
        int x = centerX - w / 2;
        int y = centerY + textOffsetY;

        Rectangle r = new Rectangle(x, y, w, textImage.getHeight());
        // Skips drawing when the text lies outside the region being repainted.
        if (clip.intersects(r)) {
            g2.drawImage(textImage, x, y, null);
        }
    }



    /**
     * Type 0 and unknown types give the plain cursor-only overlay.
     */
    public static WaitingCursorGlasspane createGlassPane(ProgressIndicatorData data) {
        ProgressIndicatorData.AnimationData anim = data.getAnimation();
        switch (anim.getAnimationType()) {
            case ProgressIndicatorData.AnimationData.ANIMATIONTYPE_NONE:
                return new WaitingCursorGlasspane(data);
            case ProgressIndicatorData.AnimationData.ANIMATIONTYPE_BAR:
                return new ProgressBarGlassPane(data);
            case ProgressIndicatorData.AnimationData.ANIMATIONTYPE_ROTATING:
                return new RotatingImageGlassPane(data);
            case ProgressIndicatorData.AnimationData.ANIMATIONTYPE_IMAGESLOOPER:
                return new LoopingImagesGlassPane(data);
            case ProgressIndicatorData.AnimationData.ANIMATIONTYPE_WHEEL:
                return new WheelGlassPane(data);
            default:
                return new WaitingCursorGlasspane(data);

        }

    }

}
