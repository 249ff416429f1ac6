/*
 * Holds an x/y placement where each coordinate is either a non-negative pixel offset or one of the
 * negative anchor constants. translate maps words or numbers to these values, and resolvePlacement
 * turns one value into an offset once the sprite size and the containing size are known.
 */
package com.milaren.util.gui.gfx.engine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpritePlacement {

    /* Logger */
    private static final Logger logger = LoggerFactory.getLogger(SpritePlacement.class.getName());

    public static final int TOP = -1;
    public static final int BUTTOM = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int CENTER = -5;

    public int plcementX = 0;
    public int plcementY = 0;

    /**
     * A null or wrong-length array is only logged, which leaves both coordinates at 0.
     */
    public SpritePlacement( int[] place ) {

        if ( place == null || place.length != 2 ) {
            logger.error("DEV ERROR - placement must be a length 2 vector : {}", place);
            return;
        }

        this.plcementX = place[0];
        this.plcementY = place[1];
    }

    public SpritePlacement( int plcementX, int plcementY ) {
        this.plcementX = plcementX;
        this.plcementY = plcementY;
    }

    public SpritePlacement( SpritePlacement copy ) {
        if ( copy == null ) return;
        this.plcementX = copy.plcementX;
        this.plcementY = copy.plcementY;
    }

    /**
     * Negative values other than LEFT, TOP, RIGHT and BUTTOM all fall through to centering; with
     * ownSize 20 and size 100, RIGHT gives 80 and CENTER gives 50 - 10 = 40.
     */
    public static int resolvePlacement( final int placement, final int ownSize, final int size ) {

        if ( placement >= 0 )
            return placement;

        if ( placement == LEFT || placement == TOP ) return 0;
        if ( placement == RIGHT || placement == BUTTOM ) return size - ownSize;

        // center
        return( (size / 2) - (ownSize / 2) );
    }

    public static int translate( String str ) {

        if ( str.equalsIgnoreCase( "top" ))
            return TOP;

        if ( str.equalsIgnoreCase( "bottom" ))
            return BUTTOM;

        if ( str.equalsIgnoreCase( "left" ))
            return LEFT;

        if ( str.equalsIgnoreCase( "right" ))
            return RIGHT;

        if ( str.equalsIgnoreCase( "center" ))
            return CENTER;

        // it must be a number then...
        int number = 0;

        // Numeric text is parsed as is, so "-4" yields the same value as "right"; text that is
        // neither a keyword nor an integer is logged and becomes 0.
        try {
            number = Integer.parseInt( str );
        } catch(  NumberFormatException e ) {
            number = 0;
            logger.error("Placement must be top,buttom,left,right,center or a number.", e);
        }

        return number;
    }

    public static SpritePlacement translate( String[] strs ) {

        // Returns null rather than a default when the array is missing or not exactly two strings;
        // strs[0] gives x and strs[1] gives y.
        if ( (strs == null) || (strs.length != 2) ) {
            logger.error("Invalid parameter. Must be called with two strings : {}", strs);
            return null;
        }

        return new SpritePlacement( translate( strs[0] ), translate( strs[1] ));
    }
}
