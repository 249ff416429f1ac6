/*
 * Holds a resource map: a name pattern with the placeholder "[#key]" and a set of expression
 * variables, built from a tag by the nested Builder. resolve(String) substitutes the key directly.
 * resolve(BaseComponent) hands off to a StatePatternHelper that is created lazily and fills the
 * expression variables from the component. resolveWithKey does the context resolve first and then
 * the key substitution. Builder.build parses the tag before the constructor copies the builder's
 * fields.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.Tag;
import com.milaren.util.StatePatternHelper;
import com.milaren.util.StatePatternHelper.ExpVar;
import com.milaren.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceMapData extends GUIProto {
    private static final Logger logger = LoggerFactory.getLogger(ResourceMapData.class);
    private static final String KEY = "[#key]";
    public static final String DEFAULT_PATTERN = "[#key].png";
    /**
     * The initial empty set is replaced in the constructor by the builder's set.
     */
    private Set<ExpVar> expVars = new HashSet<ExpVar>();
    private String pattern;
    /**
     * Created on the first context resolve and reused afterwards, since pattern and expVars have
     * no setters.
     */
    private StatePatternHelper patternHelper = null;


    public ResourceMapData(Builder builder) {
        super(GuiProtoType.GUI_RESOURCEMAP);
        this.pattern = builder.pattern;
        this.expVars = builder.expVars;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Replaces the key placeholder in the pattern with the given value.
     *
     * @param replace Value for the key which should be replaced.
     * @return Fully resolved name for the Image reference.
     */
    public String resolve(String replace) {
        // With the default pattern "[#key].png", resolving "ok" yields "ok.png".
        return StringUtils.replaceInString(pattern, KEY, replace);
    }

    public String resolve(BaseComponent context) {
        if (patternHelper == null) {
            patternHelper = new StatePatternHelper(pattern, this.expVars);
        }

        return patternHelper.resolvePattern(context);
    }

    public String resolveWithKey(BaseComponent context, String keyReplaceValue) {
        // Expression variables are resolved before the key, so the key value is never seen by the
        // pattern helper.
        String result = resolve(context);
        return StringUtils.replaceInString(result, KEY, keyReplaceValue);
    }

    public static class Builder implements com.milaren.util.Builder<ResourceMapData> {

        private static final String ATTR_ID = "id";
        private static final String ATTR_PATTERN = "pattern";
        private static final String ATTR_VAR_ID = "varid";
        private static final String ATTR_VALUE_FROM = "valuefrom";
        private static final String DEFAULT_PATTERN = "[#key].png";
        /**
         * Declared as Object, yet name.equals still matches, because String.equals compares
         * content when its argument is a String.
         */
        private static final Object TAG_EXP_VAR = "exp_var";
        private static final String TAG_TABLE = "table";

        private Tag tag;
        private ProtoId protoId;
        private String pattern;
        private Set<ExpVar> expVars;


        public Builder(Tag tag) {
            this.tag = tag;
        }

        private void parse() {
            // The proto id is parsed first because the later error messages include it.
            this.protoId = new ProtoId.Builder(tag).build();

            this.pattern = tag.getParameter(ATTR_PATTERN, DEFAULT_PATTERN);
            // An empty pattern is only logged; it is still stored and used.
            if ("".equals(this.pattern)) {
                logger.error("Pattern for resourcemap '" + this.protoId.getId() + "' was empty.");
            }

            this.expVars = parseExpVars(tag);
        }

        private Set<ExpVar> parseExpVars(Tag tag) {
            Set<ExpVar> data = new HashSet<ExpVar>();
            for (Tag subtag : tag) {
                String name = subtag.getName();
                if (name.equals(TAG_EXP_VAR)) {
                    String id = subtag.getParameter(ATTR_ID, true);
                    String varid = subtag.getParameter(ATTR_VAR_ID, true);
                    String valueFromId = subtag.getParameter(ATTR_VALUE_FROM, "id");
                    // Any valuefrom other than "id" gives false, and a missing attribute defaults
                    // to "id", which gives true.
                    boolean valueFromAsBool = valueFromId.equals("id");
                    ExpVar newExpVar = new ExpVar(id, varid, valueFromAsBool);
                    Table table = parseTablet(subtag);
                    newExpVar.setValueMappingTable(table);
                    // HashSet.add keeps the first equal ExpVar and drops the new one, so only the
                    // duplicate is logged.
                    if (!data.add(newExpVar)) {
                        logger.error("Duplicate expression var (exp_var) found '" + id + "' in resourcemap '" + this.protoId.getId() + "'.");
                    }
                }
            }
            return data;
        }

        /**
         * Extracts a table from the given XML Object. If null is returned then there is no table defined,
         * otherwise there should be one. Only one table can be defined in a XML Object.
         *
         * @return Table which was parsed from the XML object.
         */
        private Table parseTablet(Tag tag) {
            Table table = null;
            // With several table subtags, an error is logged for each extra one and the last table
            // parsed wins. Non-table children are logged and ignored.
            for (Tag st : tag) {
                if (st.nameIs(TAG_TABLE)) {
                    if (table != null) {
                        logger.error("Resource map '" + this.protoId.getId() + "' has multiple tables defined. You can only define one.");
                    }
                    table = ProtoReaderGeneral.parseTable(st);
                } else {
                    logger.error("unknown subtag: {}", st.toString());
                }
            }
            return table;
        }

        @Override
        public ResourceMapData build() {
            // The tag is parsed again on each build call, so every call yields a fresh instance.
            parse();
            return new ResourceMapData(this);
        }
    }

}
