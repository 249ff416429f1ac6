package com.milaren.util.gui;

import com.milaren.clientgui.reader.ProgressIndicatorData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a wheel glass pane.
 */
public class WheelGlassPane extends WaitingCursorGlasspane {
    private static final Logger logger = LoggerFactory.getLogger(WheelGlassPane.class.getName());

    // Parameters: Colors.
    // -------------------
    protected int alphaLevel = 0;


    // Parameters: Fade-in and -out transitions. ** Not a parameter yet.
    // ----------------------------------------
    protected int rampDelay     = 300;


    // Parameter: Bar count ** Not a parameter yet.
    // ------------
    protected int barsCount     = 14;

    /**
     * The bar shapes are built on the first tick, since they need the resolved centre; paintEffect
     * relies on them existing.
     */
    private Area[] ticks;
    private long start;


    private boolean firstTime = true;


    // Timers.
    // -------
    private Timer fadeInTimer;
    private Timer fadeOutTimer;


    // State.
    // ------
    private volatile boolean fadedIn;


    // Derived parameters.
    // -------------------
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = 0;
    private int maxY = 0;


    /**
     * fade-in timer action.
     */
    protected ActionListener fadeInAction = new ActionListener() {
        /**
         * The actionPerformed() method in this class
         * is called each time the Timer "goes off".
         *
         * @param e  The event.
         */
        public void actionPerformed(ActionEvent e) {
            fade(true);
        }
    };

    /**
     * fade-out timer action.
     */
    protected ActionListener fadeOutAction = new ActionListener() {
        /**
         * The actionPerformed() method in this class
         * is called each time the Timer "goes off".
         *
         * @param e  The event.
         */
        public void actionPerformed(ActionEvent e) {
            fade(false);
        }
    };


    /**
     * Constructor.
     *
     */
    public WheelGlassPane(ProgressIndicatorData data) {
        super(data);
        // Fade length in ms and bar count are fixed; each fade goes 0 to 255 alpha over 300 ms.
        rampDelay = 300;
        barsCount = 14;

        int steps = data.getAnimation().getSteps();
        if (steps <= 0) {
            logger.error("steps must be positive. Effect disabled");
            return;
        }
        int tickTime = data.getAnimation().getCycleTime() / steps;
        tickTimer = new Timer(tickTime, tickAction);
        tickTimer.setInitialDelay(0);
        tickTimer.setRepeats(true);

    }


    // -------
    // Methods
    // -------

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
        // Once the effect is visible, it fades out and then hides from fade(); otherwise it hides
        // at once. tickTimer can be null if steps was not positive.
        if (started) {
            tickTimer.stop();
            if (fadeInTimer != null) fadeInTimer.stop();

            // The fade-out clock starts here; fade() measures elapsed time from start.
            start = System.currentTimeMillis();

            fadeOutTimer = new Timer(10, fadeOutAction);
            fadeOutTimer.start();
        } else {
            hideWait();
        }

        // The next run rebuilds the bars at the current centre and fades in again.
        firstTime = true;
    }


    /**
     * Actually do stuff on each tick. On the first tick, do some initialization.
     */
    protected void tick() {
        if (firstTime) {
            firstTime = false;

            start = System.currentTimeMillis();
            ticks = buildTicks();

            fadedIn = false;
            fadeInTimer = new Timer(10, fadeInAction);
            fadeInTimer.start();
        }

        // The fade-in timer keeps running until a tick sees it finished.
        if (fadedIn) fadeInTimer.stop();
        doTick();
    }


    /**
     * Draw the gray bars.
     *
     * @param g2 Graphics2D
     */
    protected void paintEffect(Graphics2D g2) {
        for (int i = 0; i < ticks.length; i++) {
            // Bar 0 is darkest (96) and later bars get lighter toward 224, e.g. bar 1 is 160 and
            // bar 3 is 192.
            int channel = 224 - 128 / (i + 1);
            g2.setColor(new Color(channel, channel, channel, alphaLevel));
            g2.fill(ticks[i]);
        }
    }


    /**
     * Build barsCount bars in "ticks" array.
     */
    private Area[] buildTicks() {
        Area[] ticks = new Area[barsCount];
        final double fixedAngle = 2.0 * Math.PI / ((double) barsCount);

        for (double i = 0.0; i < barsCount; i += 1.0) {
            Area primitive = buildPrimitive();

            AffineTransform toCenter = AffineTransform.getTranslateInstance(centerX, centerY);
            // Each bar starts 45 px right of the centre, shifted up half its 12 px height so it
            // sits on the horizontal axis.
            AffineTransform toBorder = AffineTransform.getTranslateInstance(45.0, -6.0);
            AffineTransform toCircle = AffineTransform.getRotateInstance(-i * fixedAngle, centerX, centerY);

            AffineTransform toWheel = new AffineTransform();
            toWheel.concatenate(toCenter);
            toWheel.concatenate(toBorder);

            primitive.transform(toWheel);
            // Bar i is then turned by -i steps around the centre, e.g. with 14 bars that is about
            // 25.7 degrees apart.
            primitive.transform(toCircle);

            ticks[(int) i] = primitive;
        }

        return ticks;
    }


    /**
     * Build an Area as a union of three things: Two ellipses and a centered
     * rectangle.
     */
    private Area buildPrimitive() {
        // The bar is a 42 x 12 capsule: a 30-wide body between two 12 px round ends.
        Rectangle2D.Double body = new Rectangle2D.Double(6, 0, 30, 12);
        Ellipse2D.Double head = new Ellipse2D.Double(0, 0, 12, 12);
        Ellipse2D.Double tail = new Ellipse2D.Double(30, 0, 12, 12);

        Area tick = new Area(body);
        tick.add(new Area(head));
        tick.add(new Area(tail));

        return tick;
    }

    /**
     * Fade in or out, until alphalevel goes from 0 to 255 or reverse.
     *
     * @param in boolean indicating whether fading in or fading out
     */
    private void fade(boolean in) {
        if (rampDelay == 0) alphaLevel = (in) ? 255 : 0;

        if (in) {
            if (alphaLevel < 255) {
                // Alpha is linear in elapsed time, e.g. 150 ms into a 300 ms ramp gives 127.
                alphaLevel = (int) (255 * (System.currentTimeMillis() - start) / rampDelay);
                if (alphaLevel >= 255) {
                    alphaLevel = 255;
                    fadedIn = true;
                }
                repaint();
            }
        } else {
            if (alphaLevel > 0) {
                // Can go negative after the ramp; the check below clamps it to 0 and ends the
                // fade.
                alphaLevel = (int) (255 - 255 * (System.currentTimeMillis() - start) / rampDelay);
                repaint();
            }
            if (alphaLevel <= 0) {
                alphaLevel = 0;
                fadeOutTimer.stop();
                repaint();
                hideWait();
            }
        }
    }

    private void doTick() {
        final double fixedIncrement = 2.0 * Math.PI / ((double) barsCount);
        // Each tick turns every bar forward by one bar spacing, so the shading appears to rotate
        // around the wheel.
        AffineTransform toCircle = AffineTransform.getRotateInstance(fixedIncrement, centerX, centerY);
        for (Area tick : ticks) {
            tick.transform(toCircle);

            Rectangle2D r = tick.getBounds2D();
            int x0 = (int) Math.floor(r.getMinX());
            int y0 = (int) Math.floor(r.getMinY());
            int x1 = (int) Math.floor(r.getMaxX());
            int y1 = (int) Math.floor(r.getMaxY());

            // The bounds only grow across ticks, so the repaint box covers every position any bar
            // has held.
            minX = (x0 < minX) ? x0 : minX;
            minY = (y0 < minY) ? y0 : minY;
            maxX = (x1 > maxX) ? x1 : maxX;
            maxY = (y1 > maxY) ? y1 : maxY;
        }

        // The text sits below the lowest pixel any bar has reached.
        textOffsetY = maxY - centerY;
        repaint(0, minX, minY, maxX - minX, maxY - minY);
    }

}
