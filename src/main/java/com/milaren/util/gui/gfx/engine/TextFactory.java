package com.milaren.util.gui.gfx.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFactory {

      /* Logger */
    private static final Logger logger = LoggerFactory.getLogger(TextFactory.class.getName());

      /* size adjust for multi line font  */
    public int width;

      /* size adjust for multi line font */
    public int height = 100;

      /* FontMetrics of the current text font */
    private FontMetrics fm;

    private final Component master;

      /* Graphics environment */
    private final GraphicsConfiguration gc;

    public TextFactory(Component c) {

          /* create a graphics configuration */
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        gc =  ge.getDefaultScreenDevice().getDefaultConfiguration();

        this.master = c;
    }

    public  Sprite createTextSprite(  int maxWidth,
                                      int maxHeight,
                                      String text,
                                      Font font,
                                      Color color ) {
        return new Sprite( createTextImage( maxWidth, maxHeight, text, font, color) );
    }

    public  BufferedImage createTextImage( int maxWidth,
                                           int maxHeight,
                                           String text,
                                           Font font,
                                           Color color ) {
        BufferedImage img =  null; // text image

        // parameters check
        if ( text == null ) {
            logger.error("Text is null");
            text = "";
        }

        if( text.equalsIgnoreCase("") )
            logger.warn("Text is blank");

        if ( font == null ) {
            logger.error("Font is null");
            font = new Font("dialog", Font.PLAIN, 10);
        }

        if ( color == null ) {
            logger.error("Color is null");
            color = Color.black;
        }

        // A negative limit means no limit; 100000 stands in as a very large bound.
        if ( maxWidth <= -1 ) maxWidth = 100000;
        if ( maxHeight <= -1 ) maxHeight = 100000;

        // Create a temporay object to hold the font metrics
        Label label = new Label( text );
        label.setFont( font );
        fm = label.getFontMetrics( font );  // font FontMetrics
        int strWidth = fm.stringWidth(text);  // string width for font
        int strHeight = fm.getHeight(); // string height for font

        //set values for height and width for correct size
        if( strWidth == 0 ) strWidth = 1;
        if( strHeight == 0 ) strHeight = 1;

        // A single line wider than maxWidth is wrapped by words; otherwise it is drawn as one line
        // clipped to maxHeight.
        if (strWidth <= maxWidth) {
            // one line
            this.width =  strWidth;

            if (strHeight <= maxHeight) {
                this.height = strHeight;
            } else {
                this.height = maxHeight;
            }

            img = createTextImage_oneline( text, font, color );

        } else {
            // Create multi line Font bitmap
            String[] wordsArr = parseString( text );  // break text up into words
            this.width = maxWidth;  // initial length
            // The width is first set to maxWidth for the wrap test, then narrowed to the widest
            // wrapped line.
            this.width = getMultiWidth( wordsArr );  // adjust to required length
            strHeight = getMultiHeight( wordsArr );  // get lenth height needed for multi line

            if (strHeight <= maxHeight) {
                // An extra ascent is added below the measured lines, so the last line's descenders
                // are not cut off.
                this.height = strHeight + fm.getMaxAscent();
            } else {
                this.height = maxHeight;  // user defined height
            }

            img = createTextImage_multiline( wordsArr, text, font, color );
        }

        return img;
    }

    private BufferedImage createTextImage_oneline( String text, Font font, Color textcolor ) {

        // create a compatible image
        BufferedImage image = gc.createCompatibleImage( this.width, this.height, Transparency.BITMASK );

        // get the graphics2D for the newly created image
        Graphics2D g2d = image.createGraphics();

        // set the color for the String
        g2d.setColor( textcolor );

        // set the Font to be used
        g2d.setFont( font );

        // draw the String
        g2d.drawString( text, 0, fm.getMaxAscent() );

        // release the resources we create please :)
        g2d.dispose();

        return image;
    }

    private BufferedImage createTextImage_multiline( String[] wordsArr,
                                                     String text,
                                                     Font font,
                                                     Color color ) {

        // create a compatible image
        BufferedImage image = gc.createCompatibleImage( this.width, this.height, Transparency.BITMASK );

        // get the graphics2D for the newly created image
        Graphics2D g2d = image.createGraphics();

        // set the color for the String
        g2d.setColor( color );

        // set the Font to be used
        g2d.setFont( font );

        int line = 1;
        int stringLength = 0;

        // Parse through each word and draw on next lines if it exceeds given text region
        for (String element : wordsArr) {

            // if text not parsed then draw
            if (wordsArr.length == 1) {
                g2d.drawString( text, 0, fm.getMaxAscent() );
            } else if ((fm.stringWidth(element) + stringLength) > this.width) {
                line++;
                stringLength = 0;
            } else if (stringLength > 0) {
                // if not first word then add a space
                stringLength += fm.stringWidth(" ");
            }

            // draw the text from the top of the Maximum ascent and check to draw on next lines
            if ( wordsArr.length > 1) {
                // Baselines sit at multiples of the max ascent, so lines are spaced by ascent
                // only, not full line height.
                g2d.drawString( element, stringLength, line * fm.getMaxAscent() );
            }

            // Acount for the fact if new line then calculate the new rendering X location
            stringLength += fm.stringWidth(element);

        }

        // release the resources we create please :)
        g2d.dispose();

        return image;
    }

    private int getMultiHeight( String[] wordsArr ) {

        int line = 1;  // line no
        int stringLength = 0;

        // Parse through each word and find which is longer then set new line
        for (int count = 0; count < wordsArr.length; count++) {
            // check word for line break
            if (wordsArr.length == 1) {
                line = 1;
            } else if ((fm.stringWidth(wordsArr[count]) + stringLength) > this.width) {
                stringLength = fm.stringWidth( wordsArr[count] );  // word starts a new line
                line++;
            } else {
                // Unlike the width and drawing passes, no space width is added here, so line
                // breaks can be counted at different words.
                stringLength += fm.stringWidth( wordsArr[count] );
            }

        }

        // get the maxeimum of either recomended java font size or the actual font height in case they are different (so no missed lines)
        line = line * findLarge(fm.getMaxAscent(), (fm.getAscent() + fm.getDescent() + fm.getLeading())) + 2;

        return line;
    }

    /**
     * This will return the larger of two numbers
     */
    private int findLarge( int n, int m ) {
        return n >= m ? n : m;
    }

    private int getMultiWidth( String[] wordsArr ) {
        int maxX = 0;
        int x = 0;

        for (int count = 0; count < wordsArr.length; count++) {
            // check word for line break
            if (wordsArr.length == 1) {
                x += fm.stringWidth(wordsArr[count]);
            } else if ((fm.stringWidth(wordsArr[count]) + x) > this.width) {
                x = 0;  // word starts a new line
                x += fm.stringWidth( wordsArr[count] );
            } else {
                if (x > 0) {
                    x += fm.stringWidth(" ");  // if not first word then add a space
                }

                x += fm.stringWidth( wordsArr[count]);
            }

            // Find the largest x value
            if (x > maxX) {
                maxX = x;
            }
        }

        return maxX;
    }

    // break string into words
    private String[] parseString( String str ) {

        StringTokenizer tok = new StringTokenizer( str, " \t\n\r\f" );

        // The array size comes from countTokens, so consecutive separators do not create empty
        // words.
        String[] words = new String[tok.countTokens()];

        int count = 0;

        while( tok.hasMoreTokens() ) {
            words[count] = tok.nextToken();
            count++;
        }

        return words;
    }

    public void waitForImage(Image picture) {

        MediaTracker tracker = new MediaTracker( this.master );
        tracker.addImage( picture, 0 );

        try {
            // An interruption ends the wait silently, and the image may then still be loading.
            tracker.waitForID( 0 );
        } catch ( InterruptedException exc ) {}
    }
}
