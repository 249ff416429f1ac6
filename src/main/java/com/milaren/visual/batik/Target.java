/*
 * Turns tag strings into enum constants, case-insensitively: the outer enum names which part of a
 * VisualHandle a change targets, and the nested enums name the fields inside a target. Each enum
 * fills a static lowercase-name map once when the class loads, and each parse method lowercases
 * its input and looks it up there. Unknown names fall back to ABSTRACTION for Target but return
 * null for the nested enums.
 */
package com.milaren.visual.batik;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An enum that specifies the the places that can be changed in VisualHandles 
 */
public enum Target {
    XML("xml"),
    TRANSFORM("transform"),
    CONTENT("content"),
    CSS("css"),
    ABSTRACTION("");

    private static final Logger LOGGER = LoggerFactory.getLogger(Target.class);

    /**
     * Static fields are set up in textual order after the constants, so this map must be declared
     * before the static block below, or the put calls would hit null.
     */
    private static Map<String, Target> nameToTarget = new HashMap<>();
    private String name;

    static {
        for (Target t : Target.values()){
            // Keys are stored lowercased so they match the lowercased lookup in parse. ABSTRACTION
            // is registered under the empty string, so an empty value also resolves to it
            // directly.
            nameToTarget.put(t.name.toLowerCase(), t);
        } 
    };

    Target(String name){
        this.name = name;
    }

    public static enum ContentFieldName {
        CONTENT("content");
        
        private static Map<String, ContentFieldName> nameToField = new HashMap<>();
        String name;

        static {
            for (ContentFieldName t : ContentFieldName.values()){
                nameToField.put(t.name.toLowerCase(), t);
            } 
        };

        private ContentFieldName(){
        }

        private ContentFieldName(String name){
            this.name = name;
        }
        
        public static ContentFieldName parse(String name) {
            // Unlike Target.parse, an unknown name gives null rather than a default. A null
            // argument throws NullPointerException from toLowerCase.
            return nameToField.get(name.toLowerCase());
        }
    }

    public static enum TransformFieldName {
        XY("xy"),X("x"),Y("y"),ROTATE("rotate"),SCALE("scale");
        
        private static Map<String, TransformFieldName> nameToField = new HashMap<>();
        String name;

        static {
            for (TransformFieldName t : TransformFieldName.values()){
                nameToField.put(t.name.toLowerCase(), t);
            } 
        };
        
        private TransformFieldName(String name){
            this.name = name;
        }
        
        public static TransformFieldName parse(String name) {
            return nameToField.get(name.toLowerCase());
        }
    }
    
    /** Contains the fieldnames that are handled by AbstractionModels */
    public static enum AbstractionFieldName {
        /**
         * Deprecated constants are still put in the map, so parse still returns them.
         */
        @Deprecated BOUNDSHEIGHT("boundsheight"),
        @Deprecated BOUNDSWIDTH("boundswidth"),
        TEXT("text"),
        FONTSIZE("fontsize"),
        FILE("file"),
        COLOR("color"),
        BGCOLOR("bgcolor"),
        STROKEWIDTH("strokewidth"),
        SCALE("scale"),
        TRANSLATION("translation"),
        ROTATION("rotation"),
        SWITCH("switch"),
        POINTS("points"),
        WIDTH("width"),
        HEIGHT("height"),
        SIZE("size"), 
        LENGTH("length"), 
        OFFSET("offset");

        private static Map<String, AbstractionFieldName> nameToField = new HashMap<>();
        String name;

        static {
            for (AbstractionFieldName t : AbstractionFieldName.values()){
                nameToField.put(t.name.toLowerCase(), t);
            } 
        };
        
        private AbstractionFieldName(String name){
            this.name = name;
        }
        
        public static AbstractionFieldName parse(String name) {
            return nameToField.get(name.toLowerCase());
        }
    }



    /**
     * @param value
     * @return the Target that is represented by the argument or ABSTRACTION if the Target could not be determined
     *         from the argument
     */
    static Target parse(String value) {
        // For example, "Transform" becomes "transform" and maps to TRANSFORM, while "color" has no
        // key here and falls through to ABSTRACTION.
        Target t = nameToTarget.get(value.toLowerCase());
        if(t == null){
            t= Target.ABSTRACTION;
            LOGGER.trace("Interpreting '{}' as {}",value,t);
        }
        
        return t;
    }



    /** Returns the Target that should be used if no Target is explcitly set in the tag. */
    static Target defaultTarget() {
        // Matches the fallback that parse uses for unrecognised values.
        return Target.ABSTRACTION;
    }
}
