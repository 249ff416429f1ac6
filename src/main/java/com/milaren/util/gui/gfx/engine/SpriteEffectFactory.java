/*
 * Applies named image effects to a Sprite by dispatching on an effect name to the matching filter
 * on its MasterImage, which changes the sprite's pixels in place rather than a copy. The
 * single-effect createEffect parses the parameter string as that effect needs and returns the same
 * sprite, or null for an unknown name. The array overload runs each EffectData through it in
 * order, so the effects stack on one image.
 */
package com.milaren.util.gui.gfx.engine;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpriteEffectFactory implements ISpriteEffect{

      /* Logger */
    private static final Logger logger = LoggerFactory.getLogger(SpriteEffectFactory.class.getName());

    /**
     * Names are compared ignoring case, and param is parsed only by the effects that use it, so
     * GREY_OUT ignores param entirely.
     */
    public Sprite createEffect( Sprite spr, String eff, String param ) {
        if ( spr == null ) return null;

        if ( eff.equalsIgnoreCase( "BRIGHTNESS1" )) {
            return doBrightnessEffect_1( spr, getIntParam( param ));
        }
        else if ( eff.equalsIgnoreCase( "BRIGHTNESS2" )) {
            return doBrightnessEffect_2( spr, getIntParam( param ));
        }
        else if ( eff.equalsIgnoreCase( "GREY_OUT" )) {
            return doGreyOutEffect( spr );
        }
        else if ( eff.equalsIgnoreCase( "CONTRAST" )) {
            return doContrastEffect( spr, getIntParam( param ));
        }
        else if ( eff.equalsIgnoreCase( "TONE_RGB" )) {
            return doRGBToneEffect( spr, getRGBParam( param ));
        }
        else {
            logger.error("Effect requested not implemented - returning null");
            return null;
        }
    }

    public Sprite createEffect( Sprite spr, EffectData[] effects ) {

        if ( spr == null ) {
            logger.error("Block is null");
            return null;
        }

        if ( effects == null ) {
            logger.error("EffectSprite is null");
            return spr;
        }

        // Each effect sees the pixels left by the previous one; the per-effect return value is
        // dropped, so an unknown name is logged and the loop goes on.
        for ( EffectData effect : effects ) {
            createEffect( spr,  effect.effect, effect.param );
        }

        return spr;
    }

    protected Sprite doBrightnessEffect_1( Sprite spr, int light ) {
        spr.imgSprite.brightness1( light );
        return spr;
    }

    protected Sprite doBrightnessEffect_2( Sprite spr, int light ) {
        spr.imgSprite.brightness2( light );
        return spr;
    }

    protected Sprite doContrastEffect( Sprite spr, int con ) {
        spr.imgSprite.contrast( con );
        return spr;
    }

    /**
     * rgb needs at least three entries; only the first three are used, as red, green and blue.
     */
    protected Sprite doRGBToneEffect( Sprite spr, Integer[] rgb ) {
        spr.imgSprite.rgbFilter( rgb[0], rgb[1], rgb[2] );
        return spr;
    }

    protected Sprite doGreyOutEffect( Sprite spr ) {
        spr.imgSprite.gray();
        return spr;
    }

    protected int getIntParam( String param ) {
        return Integer.parseInt( param );
    }

    /**
     * Splits on commas and trims each token, so "10, 20 ,30" yields {10, 20, 30}; a token that is
     * not an integer throws NumberFormatException.
     */
    protected Integer[] getRGBParam( String param ) {

        StringTokenizer tok = new StringTokenizer( param, "," );

        String[] parts = new String[tok.countTokens()];
        Integer[] result = new Integer[parts.length];

        int count = 0;

        while( tok.hasMoreTokens() ) {
            parts[count] = tok.nextToken();
            parts[count] = parts[count].trim();
            result[count] = new Integer( parts[count] );
            count++;
        }

        return result;
    }
}
