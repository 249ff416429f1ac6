package com.milaren.clientgui.conf.awt;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.BorderData;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for build an frame with border with different images.
 */
public class DFBorder {


    /** The system logger. */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.DFBorder");

    /** The left border. */
    private BufferedImage blp = null;


    /** The right border. */
    private BufferedImage brp = null;


    /** The top border. */
    private BufferedImage btp = null;


    /** The bottom border. */
    private BufferedImage bbp = null;

    /** the left corner bottom */
    private BufferedImage clb = null;

    /** the right corner bottom */
    private BufferedImage crb = null;


    /** the left corner top */
    private BufferedImage clt = null;


    /** the right corner top */
    private BufferedImage crt = null;


    /** the tiled left border */
    private BufferedImage left = null;

    /** the tiled right border */
    private BufferedImage right = null;

    /** the tiled top border */
    private BufferedImage top = null;


    /** the tiled bottom border */
    private BufferedImage bottom = null;


    /** left border width */
    private int blpW;


    /** left border height */
    private int blpH;


    /** right border width */
    private int brpW;


    /** right border height */
    private int brpH;


    /** bottom border width */
    private int bbpW;


    /** bottom border height */
    private int bbpH;


    /** top border width */
    private int btpW;


    /** top border height */
    private int btpH;


    /** bottom left corner height */
    private int clbH;


    /** bottom left corner width */
    private int clbW;


    /** top left corner width */
    private int cltW;


    /** top left corner height */
    private int cltH;


    /** top right corner width */
    private int crtW;


    /** bottom right corner width */
    private int crbW;


    /** bottom right corner height */
    private int crbH;


    /** top right corner height */
    private int crtH;


    /** own width */
    private final int width;


    /** own height */
    private final int height;


    /** frame reference */
  private final JPanel panel;

    /**
     * Instantiates a new dF border.
     *
     * @param w
     *            width
     * @param h
     *            height
     * @param aPanel
     *            with border
     */
  public DFBorder(int w, int h, JPanel aPanel) {
        width = w;
        height = h;
        panel = aPanel;
    }


    /**
     * Instantiates a new dF border.
     *
     * @param w the w
     * @param h the h
     * @param bData the border data
     * @param aPanel the a panel
     */
    public DFBorder(int w, int h, BorderData bData, JPanel aPanel) {
        this(w, h, aPanel);
        // Images are loaded and tiled at construction, so width and height must already be final
        // here.
        setPanelBorder(bData);
    }


    /**
     * Free all refs for images.
     */
    public void cleanUp() {
        // Only the source tiles are released; the tiled left, right, top and bottom images are
        // kept, so drawBorder still works afterwards.
        blp = null;
        brp = null;
        bbp = null;
        clb = null;
        crb = null;
        crt = null;
        clt = null;
        btp = null;
    }


    /**
     * Sets the border images.
     *
     * @param left the left
     * @param right the right
     * @param buttom the buttom
     * @param leftCorner the left corner
     * @param rightCorner the right corner
     * @param top the top
     * @param topLeft the top left
     * @param topRight the top right
     */
  private void setBorderImage(BufferedImage left, BufferedImage right, BufferedImage buttom, BufferedImage leftCorner, BufferedImage rightCorner, BufferedImage top,
                                BufferedImage topLeft, BufferedImage topRight) {
        blp = left;
        brp = right;
        btp = top;
        bbp = buttom;
        clb = leftCorner;
        crb = rightCorner;
        clt = topLeft;
        crt = topRight;
    }


    /**
     * Set the borders for this frame.
     *
     * @param bData
     *            the border data
     */
    public void setPanelBorder(BorderData bData) {

        if (bData == null) {
            return;
        }

        Map<String, String> borders = bData.getBorders();
        String borderRef = bData.getStyleId();
        // A style id with no borders is logged as an error; an empty map is otherwise only a
        // warning, and both leave the panel without a border.
        if (borders.isEmpty() && borderRef != null) {
            logger.error("DEV ERROR - please contact the Acme Dev Team.");
        }
        if (borders.isEmpty()) {
            logger.warn("No defined borders for borderRef={}", borderRef);
            return;
        }

        String butPath = borders.get("buttom");
        String leftPath = borders.get("left");
        String rightPath = borders.get("right");
        String cornerLeftPath = borders.get("leftcorner");
        String cornerRightPath = borders.get("rightcorner");
        String rightTopBorder = borders.get("rightTopCorner");
        String leftTopBorder = borders.get("leftTopCorner");
        String topBorder = borders.get("topBorder");

        // All eight pieces, top ones included, must be defined before any image is loaded.
        if (butPath != null && leftPath != null && rightPath != null && cornerLeftPath != null && cornerRightPath != null
                && topBorder != null && leftTopBorder != null && rightTopBorder != null) {
            try {
                GUIController guiController = GUIController.getInstance();
                setBorderImage(guiController.getImage(leftPath), guiController.getImage(rightPath), guiController.getImage(butPath), guiController.getImage(cornerLeftPath),
                        guiController.getImage(cornerRightPath), guiController.getImage(topBorder), guiController.getImage(leftTopBorder), guiController.getImage(rightTopBorder));
            } catch (Exception e) {
                logger.error("Failed to set the border on the panel");
            }
            // Runs even if image loading failed above, so unset images reach calcBorderSize.
            calcBorderSize();
            createBorderImages();
        } else {
            logger.error("one/ or more of the border images can not be resolved "+
                    butPath+", "+leftPath+", "+rightPath+", "+cornerLeftPath+", "+cornerRightPath);
        }
    }


    /**
     * Gets the left border width.
     * @return the left border width
     */
    public int getLeftBorderWidth() {
        // The left edge is as wide as its widest piece, so content must be inset by this amount.
        return Math.max(blpW, Math.max(cltW, clbW));
    }


  /**
     * Gets the top border height.
     * @return the top border height
     */
    public int getTopBorderHeight() {
        return Math.max(btpH, Math.max(cltH, crtH));
    }


    /**
     * Gets the bottom border height.
     * @return the bottom border height
     */
    public int getButtomBorderHeight() {
        return Math.max(bbpH, Math.max(clbH, crbH));
    }


    /**
     * Draw border to the panel.
     * @param g the g
     */
    public void drawBorder(Graphics2D g) {


        // A zero-sized bottom left corner means no sizes were computed, so nothing is drawn.
        if (clbH == 0 || clbW == 0) {
            return;
        }

        int clbY = height - clbH;
        int crbX = width - crbW;
        int crbY = height - crbH;
        int crtX = width - crtW;
        int rightX = width - brpW;
        int bottomY = height - bbpH;

        Rectangle clip = g.getClipBounds();

        // Each edge is drawn only if the clip touches it, which keeps repaints of inner areas
        // cheap.
        if (clip.x <= getLeftBorderWidth()) {
            g.drawImage(clt, 0, 0, panel);
            g.drawImage(left, 0, cltH, panel);
            g.drawImage(clb, 0, clbY, panel);
        }

        if (clip.x + clip.width >= Math.max(rightX, Math.max(crtX, crbX))) {
            g.drawImage(crt, crtX, 0, panel);
            g.drawImage(crb, crbX, crbY, panel);
            g.drawImage(right, rightX, crtH, panel);
        }

        if (clip.y <= btpH) {
            g.drawImage(top, cltW, 0, panel);
        }

        if (clip.y + clip.height >= bottomY) {
            g.drawImage(bottom, clbW, bottomY, panel);
        }
    }


    /**
     * Creates the border images.
     */
    private void createBorderImages() {

        // Edge length is the panel size minus both corners; for example height 200 with 10 pixel
        // corners gives a 180 pixel left edge.
        int leftH = height - cltH - clbH;
        int rightH = height - crtH - crbH;
        int topW = width - cltW - crtW;
        int bottomW = width - clbW - crbW;

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();

        // Sizes of zero or less, from a panel smaller than its corners, make image creation throw.
        left = gc.createCompatibleImage(blpW, leftH, Transparency.OPAQUE);
        right = gc.createCompatibleImage(brpW, rightH, Transparency.OPAQUE);
        top = gc.createCompatibleImage(topW, btpH, Transparency.OPAQUE);
        bottom = gc.createCompatibleImage(bottomW, bbpH, Transparency.OPAQUE);

        Graphics2D g2d = left.createGraphics();

        // Only whole tiles fit; with leftH 180 and blpH 50 three tiles cover 150 pixels and the
        // rest stays unpainted. A tile size of zero throws ArithmeticException.
        for (int i = 0; i < leftH / blpH; i++) {

            g2d.drawImage(blp, 0, i * blpH, panel);
        }

        g2d.dispose();

        g2d = right.createGraphics();

        for (int i = 0; i < rightH / brpH; i++) {

            g2d.drawImage(brp, 0, i * brpH, panel);
        }

        g2d.dispose();
        g2d = top.createGraphics();


        for (int i = 0; i < topW / btpW; i++) {

            g2d.drawImage(btp, i * btpW, 0, panel);
        }

        g2d.dispose();
        g2d = bottom.createGraphics();

        for (int i = 0; i < bottomW / bbpW; i++) {

            g2d.drawImage(bbp, i * bbpW, 0, panel);
        }

        g2d.dispose();
    }


    /**
     * Calc border size.
     */
    private void calcBorderSize() {

        // The panel is passed as observer; loaded BufferedImages report their size at once.
        blpW = blp.getWidth(panel);
        blpH = blp.getHeight(panel);
        brpW = brp.getWidth(panel);
        brpH = brp.getHeight(panel);
        bbpW = bbp.getWidth(panel);
        bbpH = bbp.getHeight(panel);
        btpW = btp.getWidth(panel);
        btpH = btp.getHeight(panel);

        clbW = clb.getWidth(panel);
        clbH = clb.getHeight(panel);
        crbW = crb.getWidth(panel);
        crbH = crb.getHeight(panel);
        cltW = clt.getWidth(panel);
        cltH = clt.getHeight(panel);
        crtW = crt.getWidth(panel);
        crtH = crt.getHeight(panel);
    }
}
