package com.milaren.util.gui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ProgressIndicatorData;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collection;

import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This GlassPane is a looping Glasspane, that is, it shows the given images as a cycle.
 * Each image is shown for the cycle time divided by the number of images.
 */
public class LoopingImagesGlassPane extends WaitingCursorGlasspane {
	private static final Logger logger = LoggerFactory.getLogger(LoopingImagesGlassPane.class.getName());
	
	/** Holds the images for this cyclic loop. */
    protected BufferedImage[] images;
    
    /** The number of images that could be loaded. */
    private int numberOfImages;
    
    /** For determining the next image to display. */
    private int currentImage = -1;
    
    /** The rate in milliseconds the timer is repeated, that is the cycle time divided by the number of images. */
    private int tickTime;
    
    /** Half width of image. */
    private int imWidthHalf;
    /** Half height of image. */
    private int imHeightHalf;
    
    /** Maximum width of all images. */
    private int maxW = 0;
    /** Maximum height of all images. */
    private int maxH = 0;
    /** Half of the maximum width of all images. */
    private int maxWHalf;
    /** Half of the maximum height of all images. */
    private int maxHHalf;
    
    /**
     * Creates a new Looping Images Glass Pane with an looping effect that draws the 
     * given images after each other.
     */
	public LoopingImagesGlassPane(ProgressIndicatorData data) {
		super(data);

		// Of course use just the ones that are found
		numberOfImages = data.getAnimation().getSteps();
		// The array is sized for the configured step count; unloaded images leave null slots at
		// the end.
		images = new BufferedImage[numberOfImages];
		
		// Load all images and store then. If there's a problem,
		// simply set the number of images to only the ones found
		int i = 0;
		Collection<String> imageNames = data.getAnimation().getImages();
		for (String imageName: imageNames) {
			if (i == images.length) {
				break;
			}
			BufferedImage image = GUIController.getInstance().getImage(imageName);
			// An image that is not found is skipped, and the rest are still tried.
			if (image != null) {
				images[i++] = image;
				int w = image.getWidth();
				int h = image.getHeight();
				maxW = w > maxW ? w : maxW;
				maxH = h > maxH ? h : maxH;
			}
		}
		
		// Loaded images stay packed at the front, so indexes below numberOfImages are never null.
		numberOfImages = i;
		
		// Did something bad happen to our image loading?
		if (numberOfImages <= 0) {
			// Here no timer is created, so tick and paintEffect must not be reached; they would
			// divide by zero or read a null image.
			logger.error("No images could be loaded. Effect disabled");
		}
		// Everything worked
		else {
			maxWHalf = maxW/2;
			maxHHalf = maxH/2;
			// Example: a 1000 ms cycle with 4 loaded images ticks every 250 ms; integer division
			// drops the remainder.
			tickTime = data.getAnimation().getCycleTime() / numberOfImages;
		    tickTimer = new Timer(tickTime, tickAction);
		    tickTimer.setInitialDelay(0);
		    tickTimer.setRepeats(true);
		}
	}

	@Override
	protected void tick() {
        // Starts from -1, so the first tick shows image 0.
        currentImage = (currentImage + 1) % numberOfImages;
        textOffsetY = images[currentImage].getHeight()/2;
        imHeightHalf = textOffsetY;
        imWidthHalf  = images[currentImage].getWidth()/2;
        // Repaint only the area the images cover
        repaint( 0 , centerX-maxWHalf , centerY-maxHHalf , maxW , maxH );
	}	
	
    @Override
    protected void paintEffect(Graphics2D g2) {
    	// Each image is centered on centerX/centerY; the repaint area uses the largest image so
    	// smaller frames leave no trail.
    	g2.drawImage(images[currentImage],centerX-imWidthHalf, centerY-imHeightHalf,null);
    }
}
