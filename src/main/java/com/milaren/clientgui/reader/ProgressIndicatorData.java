/*
 * Holds the settings for a progress indicator: a glass effect overlay and an animation, each a
 * nested data object with its own defaults, plus a position for the animation. `getGlasseffect`
 * and `getAnimation` create a default object on first read if none was set, so callers always get
 * a non-null value. Alignment and animation type are stored as int codes and converted to and from
 * names through index lookups in string tables. A single shared default instance is cached by
 * `getDefault`.
 */
package com.milaren.clientgui.reader;

import java.awt.Color;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressIndicatorData extends GUIProto {
    private static final Logger logger = LoggerFactory.getLogger(ProgressIndicatorData.class.getName());

    ///////////////////////////////////////////////////
    /// ALIGN
    ///////////////////////////////////////////////////

    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_TOP = 2;
    public static final int ALIGN_BOTTOM = 3;
    public static final int ALIGN_LEFT = 4;
    public static final int ALIGN_RIGHT = 5;
    public static final int ALIGN_XY = 6;
        
    /**
     * The array index is the int code: "center" sits at 1 to match `ALIGN_CENTER` and "xy" at 6 to
     * match `ALIGN_XY`. Index 0, "unknown", has no constant.
     */
    private final static String[] ALIGNMENTNAMES = new String[]{"unknown","center","top","bottom","left","right","xy"};

    /**
     * Matches case-insensitively by scanning the names, so "Left" returns 4. A string that matches
     * nothing, including null, logs a warning and returns -1. Passing "unknown" returns 0.
     */
    public static final int alignment(String str) {
        for(int i=0; i < ALIGNMENTNAMES.length; i++) {
            if(ALIGNMENTNAMES[i].equalsIgnoreCase(str))return i;
        }
        logger.warn("unrecognized alignment : {}",str);
        return -1;
    }
    /**
     * Reverse lookup: codes 0 to 6 return their name, so 3 gives "bottom". Any other value, such
     * as -1 from a failed parse, logs an error and returns null.
     */
    public static final String alignment(int status) {
        if(status >= 0 && status < ALIGNMENTNAMES.length) {
            return ALIGNMENTNAMES[status];
        } else {
            logger.error("alignment out of bounds : {}",status);
            return null;
        }
    }

    
    /**
     * The nested classes read these defaults in their field initialisers, so every new
     * `GlassEffectData`, `AnimationData` and `PositionData` starts with them.
     */
    private final static Color DEFAULT_COLOR = Color.WHITE;
    private final static int DEFAULT_ANIMATION_CYCLETIME = 2000;
    private final static int DEFAULT_DELAY = 500;
    private final static int DEFAULT_ANIMATION_DELAY = 500;
    private final static int DEFAULT_ANIMATION_STEPS = 24;
    private final static boolean DEFAULT_GLASSEFFECT_ENABLED = true;
    private final static int DEFAULT_GLASSEFFECT_OPACITY = 30;
    private final static int DEFAULT_HALIGN = ALIGN_CENTER;
    private final static int DEFAULT_VALIGN = ALIGN_CENTER;
    private final static int DEFAULT_ANIMATIONTYPE = AnimationData.ANIMATIONTYPE_BAR;
    private final static String DEFAULT_ANIMATION_TEXT = "Working!";
    
    /**
     * Passes the fixed string "myid" for both of `GUIProto`'s string arguments, so every instance
     * carries the same values, including the shared default.
     */
    public ProgressIndicatorData() {
        super(GuiProtoType.GUI_PROGRESSINDICATOR,"myid","myid");
    }
    
    private static ProgressIndicatorData DEFAULT_DATA = null;
    /**
     * The first call builds the instance and caches it in `DEFAULT_DATA`; later calls return that
     * same object. Any change a caller makes to it is therefore seen by every other caller of
     * `getDefault`.
     */
    public static ProgressIndicatorData getDefault() {
        if(DEFAULT_DATA == null) {
            DEFAULT_DATA = createDefaultData();
        }
        return DEFAULT_DATA;
    }
    
    private static ProgressIndicatorData createDefaultData() {
        return new ProgressIndicatorData();
    }
    
    
    ///////////////////////////////////////////////////
    /// EFFECTS
    ///////////////////////////////////////////////////
    
    public static class ProgressEffectData {
        
    }

    ///////////////////////////////////////////////////
    /// GLASSEFFECT
    ///////////////////////////////////////////////////
    
    private GlassEffectData glasseffect = null;
    public void setGlassEffect(GlassEffectData glassdata) {
        this.glasseffect = glassdata;
    }
    
    public  GlassEffectData getGlasseffect() {
        // Lazily fills in a default when nothing was set. It does the same after
        // `setGlassEffect(null)`, so this getter never returns null.
        if(this.glasseffect == null) {
            this.glasseffect = GlassEffectData.createDefault();
        }
        return this.glasseffect;
    }
    
    ///////////////////////////////////////////////////
    /// ANIMATION
    ///////////////////////////////////////////////////
    //animationtype
    public int getAnimationType() {
        // Delegates to `getAnimation`, which creates a default animation if needed. With no
        // animation configured this returns `ANIMATIONTYPE_BAR` (1).
        return getAnimation().getAnimationType();
    }
    
    
    private AnimationData animation = null;
    public void setAnimation(AnimationData anidata) {
        this.animation = anidata;
    }
    
    public  AnimationData getAnimation() {
        // Same lazy default as the glass effect: the first read with no animation set stores a new
        // default `AnimationData`, and later reads return it.
        if(this.animation == null) {
            this.animation = AnimationData.createDefault();
        }
        return this.animation;
    }

    ///////////////////////////////////////////////////
    /// SUBSTRUCTS
    ///////////////////////////////////////////////////
    public static class GlassEffectData extends ProgressEffectData {        
        public boolean isEnabled() {
            return enabled;
        }
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
        public int getOpacity() {
            return opacity;
        }
        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }
        /**
         * A fresh glass effect is enabled with opacity 30, using the shared default delay and
         * colour.
         */
        private boolean enabled = DEFAULT_GLASSEFFECT_ENABLED;
        private int opacity = DEFAULT_GLASSEFFECT_OPACITY;
        private int delay = DEFAULT_DELAY;
        public int getDelay() {
            return delay;
        }
        public void setDelay(int delay) {
            this.delay = delay;
        }
        private Color color = DEFAULT_COLOR;
        public void setColor(Color color) {
            this.color = color;
        }
        public Color getColor() {
            return color;
        }
        
        public static GlassEffectData createDefault() {
            return new GlassEffectData();
        }

    }
    
    public static class AnimationData extends ProgressEffectData {
        public static final int ANIMATIONTYPE_NONE = 0;
        public static final int ANIMATIONTYPE_BAR = 1;
        public static final int ANIMATIONTYPE_ROTATING = 2;
        public static final int ANIMATIONTYPE_IMAGESLOOPER = 3;
        public static final int ANIMATIONTYPE_WHEEL = 4;
        
        /**
         * As with the alignment names, the index is the type code. The accepted strings are
         * "rotation" and "imageloop", which differ from the constant names, so "rotating" would
         * not parse.
         */
        private final static String[] ANIMATIONTYPENAMES = new String[]{"none","bar","rotation","imageloop","wheel"};

        /**
         * Case-insensitive scan: "Wheel" returns 4. No match logs an error and returns -1.
         */
        public static final int animationtype(String str) {
            for(int i=0; i < ANIMATIONTYPENAMES.length; i++) {
                if(ANIMATIONTYPENAMES[i].equalsIgnoreCase(str))return i;
            }
            logger.error("unrecognized animationtype : {}",str);
            return -1;
        }
        public static final String animationtype(int status) {
            if(status >= 0 && status < ANIMATIONTYPENAMES.length) {
                return ANIMATIONTYPENAMES[status];
            } else {
                logger.error("status out of bounds : {}",status);
                return null;
            }
        }


        
        
        private int animationtype = DEFAULT_ANIMATIONTYPE;
        
        /**
         * An unknown name falls back to the bar type rather than keeping -1. For example, "rotate"
         * gives -1 from the lookup, logs a second error here, and stores 1. "rotation" stores 2.
         */
        public void setAnimationType(String type) {
            animationtype = animationtype(type);
            if(animationtype == -1) {
                logger.error("unrecognized animationtype : {}",type);
                animationtype = DEFAULT_ANIMATIONTYPE;
            }
        }
        public int getAnimationType() {
            return animationtype;
        }
        
        private int cycletime = DEFAULT_ANIMATION_CYCLETIME;
        public int getCycleTime() {
            return cycletime;
        }
        public void setCycleTime(int cycletime) {
            this.cycletime = cycletime;
        }
        
        
        private int steps = DEFAULT_ANIMATION_STEPS;
        public int getSteps() {
            return steps;
        }
        public void setSteps(int steps) {
            this.steps = steps;
        }
        
        
        private String text = DEFAULT_ANIMATION_TEXT;
        
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
        

        private String image = null;
        public String getImage() {
            return image;
        }
        public void setImage(String image) {
            this.image = image;
        }
        
        private Collection<String> imagenames = null;
        public Collection<String> getImages() {
            return imagenames;
        }
        public void setImages(Collection<String> list) {
            // An empty list is logged but still stored.
            if(list.isEmpty()) {
                logger.error("MODEL ERROR - animation set with an empty list");
            }
            this.imagenames = list;
            // `steps` is overwritten with the image count, so a list of three names makes `steps`
            // 3. A `setSteps` call made before this one is lost, while one made after it replaces
            // the count.
            this.steps = list.size();
        }
        
        /**
         * Every animation starts out with its own default PositionData object, so a setHalign
         * or setValign call on it changes the position of this animation only.
         */
        private PositionData position = new PositionData();
        public PositionData getPosition() {
            return position;
        }
        
        public void setPosition(PositionData position) {
            this.position = position;
        }
        
        private int delay = DEFAULT_ANIMATION_DELAY;
        public int getDelay() {
            return delay;
        }
        public void setDelay(int delay) {
            this.delay = delay;
        }
        public static AnimationData createDefault() {
            return new AnimationData();
        }
    }
    
    public static class PositionData {
        private int halign = DEFAULT_HALIGN;
        private int valign = DEFAULT_VALIGN;
        public int getHalign() {
            return halign;
        }
        /**
         * The parsed code is stored as is, so an unrecognised name such as "middle" leaves
         * `halign` at -1 instead of the center default. `setValign` behaves the same way.
         */
        public void setHalign(String str) {
            this.halign = ProgressIndicatorData.alignment(str);
        }
        public int getValign() {
            return valign;
        }
        public void setValign(String str) {
            this.valign = ProgressIndicatorData.alignment(str);
        }
        public int getXposition() {
            return xposition;
        }
        public void setXposition(int xposition) {
            this.xposition = xposition;
        }
        public int getYposition() {
            return yposition;
        }
        public void setYposition(int yposition) {
            this.yposition = yposition;
        }
        /**
         * Both coordinates stay at -1 until set explicitly.
         */
        private int xposition = -1;
        private int yposition = -1;
    }
}
