package com.milaren.util.gui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ProgressIndicatorData;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a rotating image glass pane.
 */
public class RotatingImageGlassPane extends WaitingCursorGlasspane {

    private static final Logger logger = LoggerFactory.getLogger(RotatingImageGlassPane.class.getName());
    protected int degrees = 10;

    protected BufferedImage rotatedImage;
    protected List images;
    private int numberOfImages, currentImageNumber;

    private int maxW = 0;
    private int maxH = 0;
    private int maxWHalf;
    private int maxHHalf;


    public RotatingImageGlassPane(ProgressIndicatorData data) {
        super(data);

        String imageName = data.getAnimation().getImage();
        if (imageName == null) {
            logger.error("No image was specified. Effect disabled.");
            return;
        }
        BufferedImage image = GUIController.getInstance().getImage(imageName);
        if (image == null) {
            logger.error("No image could be loaded. Effect disabled.");
            return;
        }
        int steps = data.getAnimation().getSteps();
        if (steps <= 0) {
            logger.error("Steps must be positive. Effect disabled.");
            return;
        }


        // Integer division: 7 steps gives 51 degrees, so 7 images cover 357 degrees, and more than
        // 360 steps is held at 1 degree.
        this.degrees = Math.max(1, 360 / steps);
        // Per-frame delay in milliseconds, e.g. a 1200 ms cycle over 12 steps ticks every 100 ms.
        int tickTime = data.getAnimation().getCycleTime() / steps;
        tickTimer = new Timer(tickTime, tickAction);
        tickTimer.setInitialDelay(0);
        tickTimer.setRepeats(true);

        // Pre-rendering every angle here keeps tick() down to a list lookup; on any early return
        // images stays null and no tick timer exists.
        createRotatedImages(image);

    }




    /**
     * create a list of rotated images
     */
    private void createRotatedImages(BufferedImage image) {
        // getting the graphics configuration
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Images made for the screen's default configuration are drawn to the screen without
        // format conversion.
        GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();

        // calculating the number of images must created
        this.numberOfImages = 360 / degrees;

        // creating the list with the calculated capacity
        images = new ArrayList(numberOfImages);

        // adding the first original image
        images.add(image);

        BufferedImage rot = null;

        int w = image.getWidth();
        int h = image.getHeight();

        // maxW and maxH start at 0, so they take the source size. Rotated copies keep that size,
        // so one box covers every frame.
        maxW = w > maxW ? w : maxW;
        maxH = h > maxH ? h : maxH;

        // calculating the middle points for the component
        maxWHalf = maxW/2;
        maxHHalf = maxH/2;

        // creating the images and storing them into the list
        for (int i = 1; i < numberOfImages; i++) {
            // Frame i is turned by i * degrees, e.g. with 30 degrees frame 3 is at 90; corners
            // that turn past the source bounds are cut off.
            rot = createRotatedImage(gc, image, i * degrees);
            images.add(rot);
        }

    }

    /**
     * create a rotated image
     *
     * @param gc  GraphicsConfiguration
     * @param src BufferedImage
     * @param deg int
     * @return BufferedImage
     */
    private BufferedImage createRotatedImage(GraphicsConfiguration gc, BufferedImage src, int deg) {
        // checking the image
        if (src == null) return null;

        // getting the image transparency
        int transparency = src.getColorModel().getTransparency();

        // creating a new buffer image
        BufferedImage dst = gc.createCompatibleImage(src.getWidth(), src.getHeight(), transparency);

        // creating graphics object
        Graphics2D g2d = dst.createGraphics();

        // getting the the original transformation
        AffineTransform origin = g2d.getTransform();

        // Setting the rotational transformation
        // the point of rotational is the center of the image
        AffineTransform rot = new AffineTransform();
        // Rotation is about the image centre, so every frame shares one centre and the drawing
        // does not wobble.
        double rad = Math.toRadians(deg);
        rot.rotate(rad, src.getWidth() / 2.0, src.getHeight() / 2.0);

        // setting the transformation to graphics object
        g2d.transform(rot);

        // painting the image
        g2d.drawImage(src, 0, 0, null);

        // reset the original transformation
        g2d.setTransform(origin);
        g2d.dispose();

        return dst;
    }

    public void start() {
        // -1 makes the first tick show frame 0, the unrotated original.
        currentImageNumber = -1;
        showWait();
    }

    protected void tick() {
        // advance to the next rotated image and redraw its area
        currentImageNumber = (currentImageNumber + 1) % numberOfImages;

        // numberOfImages is 360 / degrees, which can be larger than steps, so a cycle can run
        // longer than the cycle time.
        rotatedImage = (BufferedImage) images.get(currentImageNumber);
        textOffsetY = rotatedImage.getHeight()/2;
        // Repainting only the maxW by maxH box around the centre avoids redrawing the whole
        // overlay on each frame.
        repaint(0, centerX - maxWHalf, centerY - maxHHalf, maxW, maxH);

    }


    /**
     * Called only while ticking, so rotatedImage has been set by at least one tick.
     */
    protected void paintEffect(Graphics2D g2) {
        int imWidthHalf = rotatedImage.getWidth()/2;
        int imHeightHalf = rotatedImage.getHeight()/2;
        g2.drawImage(rotatedImage, centerX - imWidthHalf, centerY - imHeightHalf, null);
    }
}
