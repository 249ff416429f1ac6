/*
 * Chooses a drawing scale for a set of components from the "scale", "papersize" and "projection"
 * properties of an ItemRecord. A parseable fixed scale wins outright. Otherwise the paper size is
 * divided by translationMultiplier, the bounding box of the components' world translations is
 * projected onto the two axes of the named view, and the larger size-to-paper ratio is rounded up
 * to the smallest listed scale at or above it. A result of -1 means no scale could be chosen.
 * Components are cast to ComponentMove, so every entry must be one.
 */
package com.milaren.exporter.cad;

import com.milaren.core.ComponentMove;
import com.milaren.core.api.Component;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.ParserUtil;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.Vector3f;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScaleCalculator {
    
    private final static Logger logger = LoggerFactory.getLogger(ScaleCalculator.class);
    
    private static final String PROP_VIEWS_PROJECTION = "projection";
    
    private static final String PROP_VIEWS_PAPERSIZE = "papersize";
    
    private static final String PROP_VIEWS_FIXEDSCALE = "scale";
    
    private static final String PROJECTION_TOP = "TOP";
    
    private static final String PROJECTION_BOTTOM = "BOTTOM";
    
    private static final String PROJECTION_LEFT = "LEFT";
    
    private static final String PROJECTION_RIGHT = "RIGHT";
    
    private static final String PROJECTION_FRONT = "FRONT";
    
    private static final String PROJECTION_BACK = "BACK";
    
    private final List<Component> components;
    
    private final ItemRecord record;
    
    private final double translationMultiplier;
    
    /**
     * Candidate scales; getScale sorts this array in place, so the caller's array is reordered,
     * and null makes the raw ratio, rounded up, the result.
     */
    private final int[] scaleList;
    
    public ScaleCalculator(List<Component> components, ItemRecord record, double translationMultiplier, int[] scaleList) {
        this.components = components;
        this.record = record;
        this.translationMultiplier = translationMultiplier;
        this.scaleList = scaleList;
    }
    
    public int calc() {
        String fixedscale = record.getPropertyValue(PROP_VIEWS_FIXEDSCALE);
        String papersize = record.getPropertyValue(PROP_VIEWS_PAPERSIZE);
        String projection = record.getPropertyValue(PROP_VIEWS_PROJECTION);
        return determineScale(fixedscale, papersize, projection);
    }
    
    private int determineScale(String fixedscalestr, String papersizestr, String projection) {
        // Stays -1 when there is no usable fixed scale and either the paper size or the projection
        // is missing.
        int scale = -1;
        // check if a fixed scale is defined
        if (fixedscalestr != null) {
            try {
                scale = Integer.parseInt(fixedscalestr);
                logger.trace(DebugController.TEST, "Fixed scale found : {}", scale);
                return scale;
            } catch (NumberFormatException e) {
                // A non-integer scale is only logged; control falls through to the calculation
                // instead of returning.
                logger.error("The value of scale must be an integer : " + fixedscalestr, e);
            }
        }
        
        // not fixed scale => attempt to calculate one
        float[] papersize = null;
        if (papersizestr != null) {
            // Both format checks below only log, and parsing still goes ahead; a list whose length
            // is not two is rejected later in calculateScale with -1.
            if (!ParserUtil.isList(papersizestr)) {
                logger
                        .error("Wrong format given for papersize. Must be given as a list in the form '(height,width)'. Was : "
                                + papersizestr);
            }
            papersize = ParserUtil.parseFloats(papersizestr);
            if (papersize.length != 2) {
                logger.error("paper size must be specified with exactly two numbers. The list was {}", papersizestr);
            }
        }
        if (papersize != null && projection != null) {
            scale = calculateScale(papersize, projection);
        }
        return scale;
    }
    
    private final int calculateScale(float[] papersize, String projection) {
        Vector3f directionA = new Vector3f();
        Vector3f directionB = new Vector3f();
        // This returns false only for a null projection; an unrecognised name is logged and both
        // vectors stay as constructed.
        boolean ok = getProjectionPlane(projection, directionA, directionB);
        if (!ok) {
            return -1;
        }
        if (papersize.length != 2) {
            logger.error("paper size must be specified with exactly two numbers. The list was {}", Arrays
                    .toString(papersize));
            return -1;
        }
        // Divides the parsed array in place so paper size is on the scale of the translations; for
        // example (297, 420) with a multiplier of 1000 becomes (0.297, 0.42).
        papersize[0] /= translationMultiplier;
        papersize[1] /= translationMultiplier;
        Vector3f[] size = calculateSize();
        float[] projectedSizes = projectSize(size, directionA, directionB);
        return getScale(projectedSizes[0], projectedSizes[1], papersize[0], papersize[1], scaleList);
    }
    
    private float[] projectSize(Vector3f[] size, Vector3f axis1, Vector3f axis2) {
        // tmp is size[1] itself, so subThis turns the max corner into the extent max - min. Each
        // unit axis then picks one component of it: an extent of (4, 2, 6) on TOP gives (4, 6).
        Vector3f tmp = size[1];
        tmp.subThis(size[0]);
        float[] res = new float[2];
        res[0] = axis1.dot(tmp);
        res[1] = axis2.dot(tmp);
        logger.trace(DebugController.TEST, "projected size {} and {}", res[0], res[1]);
        return res;
    }
    
    private Vector3f[] calculateSize() {
        Vector3f min = new Vector3f();
        Vector3f max = new Vector3f();
        
        // set first components translation as temporary reference.
        if (!components.isEmpty()) {
            ComponentMove comp = (ComponentMove) components.get(0);
            Vector3f t = comp.getWorldTranslation();
            min.set(t);
            max.set(t);
        }
        
        for (Component each : components) {
            ComponentMove comp = (ComponentMove) each;
            Vector3f t = comp.getWorldTranslation();
            // With false the min corner takes the smaller value on each axis, and with true the
            // max corner takes the larger.
            cap(min, t, false);
            cap(max, t, true);
        }
        logger.trace(DebugController.TEST, "found size points {} and {}", min, max);
        return new Vector3f[] { min, max };
    }
    
    private void cap(Vector3f target, Vector3f limit, boolean lower) {
        // without 'lower', lower each axis of the target above the limit; otherwise raise each axis below it:
        if (!lower) {
            // Example with lower false: target (5, 1, 3) and limit (2, 4, 3) give (2, 1, 3).
            if (target.x > limit.x) {
                target.x = limit.x;
            }
            if (target.y > limit.y) {
                target.y = limit.y;
            }
            if (target.z > limit.z) {
                target.z = limit.z;
            }
        } else {
            if (target.x < limit.x) {
                target.x = limit.x;
            }
            if (target.y < limit.y) {
                target.y = limit.y;
            }
            if (target.z < limit.z) {
                target.z = limit.z;
            }
        }
    }
    
    private int getScale(float sizeX, float sizeY, float extendX, float extendY, int[] scales) {
        float x = sizeX / extendX;
        float y = sizeY / extendY;
        float res = 0;
        // The larger ratio is kept so both directions fit on the paper: sizes 4 and 6 over 0.297
        // and 0.42 give about 13.47 and 14.29, so res is 14.29.
        if (x > y) {
            res = x;
        } else {
            res = y;
        }
        if (scales == null) {
            int intRes = (int) Math.ceil(res);
            logger.warn("no list of scales specified. Using the calculated scale directly : {}", intRes);
            return intRes;
        }
        // Sorting ascending makes the first scale at or above res the smallest that fits; for {50,
        // 10, 20} and res 14.29 the result is 20.
        Arrays.sort(scales);
        for (int scale : scales) {
            // return first scale found that is larger:
            if (scale >= res) {
                return scale;
            }
        }
        
        logger.error("Unable to find a suitable scale");
        // Reached when every listed scale is below the ratio, or the list is empty.
        return -1;
    }
    
    private boolean getProjectionPlane(String projectioncode, Vector3f dirA, Vector3f dirB) {
        if (projectioncode == null) {
            logger.error("unable to calculate a scale, the projection is null");
            return false;
        }
        getStaticProjectionPlane(projectioncode, dirA, dirB);
        return true;
    }
    
    private static void getStaticProjectionPlane(String plane, Vector3f dirA, Vector3f dirB) {
        
        // Opposite views share axes, so the sign and view direction do not affect the scale: TOP
        // and BOTTOM use x and z, FRONT and BACK use x and y, LEFT and RIGHT use z and y.
        if (plane.equalsIgnoreCase(PROJECTION_TOP)) {
            dirA.set(1, 0, 0);
            dirB.set(0, 0, 1);
        } else if (plane.equalsIgnoreCase(PROJECTION_BOTTOM)) {
            dirA.set(1, 0, 0);
            dirB.set(0, 0, 1);
        } else if (plane.equalsIgnoreCase(PROJECTION_FRONT)) {
            dirA.set(1, 0, 0);
            dirB.set(0, 1, 0);
        } else if (plane.equalsIgnoreCase(PROJECTION_BACK)) {
            dirA.set(1, 0, 0);
            dirB.set(0, 1, 0);
        } else if (plane.equalsIgnoreCase(PROJECTION_LEFT)) {
            dirA.set(0, 0, 1);
            dirB.set(0, 1, 0);
        } else if (plane.equalsIgnoreCase(PROJECTION_RIGHT)) {
            dirA.set(0, 0, 1);
            dirB.set(0, 1, 0);
        } else {
            logger.error("unknown static projection: {}", plane);
            return;
        }
    }
    
}
