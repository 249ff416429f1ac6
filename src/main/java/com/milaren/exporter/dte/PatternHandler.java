package com.milaren.exporter.dte;

import com.google.common.collect.Maps;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.StateValue;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.core.proto.Table;
import com.milaren.exporter.dte.DataTransformerData.DictionaryData;
import com.milaren.exporter.dte.DataTransformerData.PatternData;
import com.milaren.exporter.dte.DataTransformerData.VariableData;
import com.milaren.exporter.dte.table.SourceMapData;
import com.milaren.exporter.dte.table.SourceMapData.SourceMapParameter;
import com.milaren.exporter.dte.table.SourceMapper;
import com.milaren.exporter.dte.table.exceptions.SourceMapperException;
import com.milaren.util.PatternResolver;
import com.milaren.util.StringUtils;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PatternHandler {

    private final static Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.PatternHandler");

    /**
     * The separator between the component type and each variable in the standard pattern.
     */
    private final static String CONST_STD_SEPERATOR = "-";

    private final static String KEYWORD_ID_NUMBER = "[#ID_NUMBER]";
    private final static String KEYWORD_ITEM_NUMBER = "[#ITEM_NUMBER]";
    private final static String KEYWORD_GROUPNAME = "[#PROPERTYGROUP]";
    private final static String KEYWORD_COMPONENT_TYPE = "[#COMPONENT_TYPE]";
    private final static String KEYWORD_STD_VAR_PATTERN = "[#STD_VAR_PATTERN]";
    private final static String KEYWORD_STD_PATTERN = "[#STD_PATTERN]";

    /**
     * Expands to "[#COMPONENT_TYPE]-[#STD_VAR_PATTERN]", so it holds two keywords that are
     * replaced later in replaceConstantKeywords.
     */
    private final static String CONST_STD_PATTERN = KEYWORD_COMPONENT_TYPE + CONST_STD_SEPERATOR + KEYWORD_STD_VAR_PATTERN;

    /**
     * "[?" opens a mapping of the form "[?tableId]value[?]". The closing marker "[?]" also starts
     * with "[?", which the scan in mapStringHelper relies on.
     */
    private static final String KEYWORDPART_DICTIONARY_START = "[?";
    private static final String KEYWORDPART_DICTIONARY_END = "[?]";

    private ConfigAPI api = null;
    private DTEMapper mapper;


    /**
     * If itemExporter is null, this returns early and leaves api and mapper null. Every later call
     * that needs them then fails. A null api with a non-null itemExporter fails when the mapper is
     * built.
     */
    public PatternHandler(ConfigAPI api, DataTransformer itemExporter) {
        if (api == null) {
            logger.error("Supplied api was null");
        }
        if (itemExporter == null) {
            logger.error("Supplied itemexporter was null");
            return;
        }
        this.api = api;
        mapper = new DTEMapper(itemExporter.getGlobalDictionaries(), api.getManager().getDataSourceManager());

    }

    /**
     * Returns null when pattern is null. Otherwise constants, then variables, then mappings are
     * resolved, as in resolvePattern.
     */
    public String parsePattern(BaseComponent comp, PatternData pattern) {
        if (pattern == null) {
            logger.error("pattern is null");
            return null;
        }

        return resolvePattern(pattern.getPattern(), comp, pattern);
    }

    public List<String> parseListPattern(BaseComponent comp, PatternData pattern) {
            if (pattern == null) {
                logger.error("pattern is null");
                return null;
            }

            return resolveListPattern(pattern.getPattern(), comp, pattern);
        }



    /**
     * [#ITEM_NUMBER] and [#PROPERTYGROUP] are replaced before the general resolution, so they can
     * feed into mapping table ids or keys.
     */
    public String parsePropertyPattern(BaseComponent comp, PatternData pattern, ItemRecord itemRecord, String groupname) {
        if (pattern == null) {
            logger.error("pattern is null");
            return null;
        }
        String mapped = replaceConstantKeywordsProperty(pattern.getPattern(), comp, pattern, itemRecord, groupname);
        return resolvePattern(mapped, comp, pattern);
    }


    /**
     * The order matters. [#STD_PATTERN] must be expanded first because its expansion introduces
     * [#COMPONENT_TYPE] and [#STD_VAR_PATTERN], and those are handled by the later steps.
     */
    private String replaceConstantKeywords(String source, BaseComponent comp, PatternData patternData) {
        String retval = source;
        String componentType = comp.getTypeID();

        retval = StringUtils.replaceInString(retval, KEYWORD_STD_PATTERN, CONST_STD_PATTERN);

        retval = StringUtils.replaceInString(retval, KEYWORD_COMPONENT_TYPE, componentType);

        if (retval.indexOf(KEYWORD_ID_NUMBER) >= 0) {
            retval = StringUtils.replaceInString(retval, KEYWORD_ID_NUMBER, "" + comp.getIDNumber());
        }

        // This builds "[$1]-[$2]-...[$n]" from the variable count. With 3 variables the result is
        // "[$1]-[$2]-[$3]". With 0 variables the keyword is replaced by an empty string.
        if (retval.indexOf(KEYWORD_STD_VAR_PATTERN) >= 0) {
            StringBuilder stdVarPat = new StringBuilder("");
            for (int i = 1; i <= patternData.getVariableCount(); i++) {
                if (i > 1) {
                    stdVarPat.append(CONST_STD_SEPERATOR);
                }
                stdVarPat.append("[$" + i + "]");
            }
            retval = StringUtils.replaceInString(retval, KEYWORD_STD_VAR_PATTERN, stdVarPat.toString());
        }

        return retval;
    }

    private String replaceConstantKeywordsProperty(String pattern, BaseComponent comp, PatternData patternData, ItemRecord itemRecord, String groupname) {
        String retval = replaceConstantKeywords(pattern, comp, patternData);

        retval = StringUtils.replaceInString(retval, KEYWORD_ITEM_NUMBER, itemRecord.getItemNumber());
        retval = StringUtils.replaceInString(retval, KEYWORD_GROUPNAME, groupname);
        return retval;
    }

    /**
     * Only variables that have a single value are put into the resolver. Legal-value variables are
     * added separately by createPatternResolverList.
     */
    private MappingPatternResolver createPatternResolver(BaseComponent comp, PatternData patternData){

        Map<String, VariableData> variables = patternData.getVariables();

        //resolve all [$n] first
        Map<String, String> patternValues = buildPatternValueMap(comp, variables);
        return new MappingPatternResolver(patternValues);
    }

    /**
     * The resolver holds both single values and, through the multi map, the legal value lists. It
     * is used for patterns that expand to several strings.
     */
    private MappingPatternResolver createPatternResolverList(BaseComponent comp, PatternData patternData){
        MappingPatternResolver resolver = createPatternResolver(comp, patternData);

        //collect the legal value lists
        Map<String, List<String>> patternValues = buildPatternListMap(comp, patternData.getVariables());
        resolver.setMultiMap(patternValues);

        return resolver;
    }

    /**
     * Will replace all variables in the pattern with the actual values.
     *
     * @param pattern
     * @param comp
     * @param patternData
     * @return A string where all variables are resolved
     */
    private String replaceVariables_obs(String pattern, BaseComponent comp, PatternData patternData) {

        Map<String, VariableData> variables = patternData.getVariables();

        //resolve all [$n] first
        Map<String, String> patternValues = buildPatternValueMap(comp, variables);

        PatternResolver resolver = new PatternResolver(patternValues);
        return resolver.resolve(pattern);
    }


    private List<String> replaceListVariables_obs(String pattern, BaseComponent comp, PatternData patternData) {

        Map<String, VariableData> variables = patternData.getVariables();

        //resolve all [$n] first
        Map<String, List<String>> patternValues = buildPatternListMap(comp, variables);

        PatternResolver resolver = new PatternResolver(null);
        resolver.setMultiMap(patternValues);

        return resolver.resolveListValues(pattern);
    }


    /**
     * Goes through all VariableDatas and builds a map linking each variableID to its values (only
     * variables that have a fixed value are included, i.e. variables from 'allLegalValues' are not included)
     *
     * @param comp
     * @param variables
     * @return
     */
    private Map<String, String> buildPatternValueMap(BaseComponent comp, Map<String, VariableData> variables) {
        // Variables whose value resolves to null are left out of the map, so their placeholders
        // are not given a value.
        Map<String, String> patternValues = Maps.newHashMap();

        for (Map.Entry<String, VariableData> entry : variables.entrySet()) {
            if (entry.getValue().isLegalValues()) {
                continue;
            }

            String value = getVariableValue(comp, entry.getValue());
            if (value != null) {
                patternValues.put(entry.getKey(), value);
            }
        }
        return patternValues;
    }

    /**
     * Goes through all VariableDatas of type LegalValues and builds a map linking each VariableID
     * to the collection of legal values of that variable
     *
     * @param comp      The component to read the legal values from
     * @param variables A map of the VariableData objects to include in the pattern
     * @return A map from Variable id to list of values
     */
    private Map<String, List<String>> buildPatternListMap(BaseComponent comp, Map<String, VariableData> variables) {
        Map<String, List<String>> patternValues = Maps.newHashMap();

        // Unlike buildPatternValueMap, a null list is still put in the map under the variable id.
        for (Map.Entry<String, VariableData> entry : variables.entrySet()) {
            if (!entry.getValue().isLegalValues()) {
                continue;
            }

            List<String> value = getVariableValueList(comp, entry.getValue());
            patternValues.put(entry.getKey(), value);
        }
        return patternValues;

    }


    /**
     * Class used to map a string to something else using a global dictionary
     * or a defined source map.
     */
    private static class DTEMapper {

        private final static Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.PatternHandler.DTEMapper");

        private DictionaryData dictionaries;
        private DataSourceManager dsm;

        public DTEMapper(DictionaryData globalDictionaries, DataSourceManager dsm) {
            super();
            dictionaries = globalDictionaries;
            this.dsm = dsm;
        }

        /**
         * Maps the supplied string using the supplied Table id from the globalDictionaries<br>
         * If the table does not contain the string, the map with that id is used instead
         *
         * @param toBeMappedString - The string to be mapped
         * @param mapperTableID    - The ID of the dictionary to use
         * @param expvarmap        - The values used as map parameters
         * @return The mapped string (i.e. the string that results from the
         * mapping) or the original string if mapping is not possible
         */
        protected String mapString(String toBeMappedString, String mapperTableID, Map<String, String> expvarmap) {
            // If no dictionaries are set, no mapping is possible and the input is returned
            // unchanged.
            if (dictionaries == null) {
                logger.error("Trying to access a global dictionary ({}) but none are specified", mapperTableID);
                return toBeMappedString;
            }

            // A table entry takes precedence. The source map with the same id is only consulted
            // when the table is missing or lacks the key.
            Table mapperTable = dictionaries.getTable(mapperTableID);
            if (mapperTable != null && mapperTable.containsKey(toBeMappedString))
                return mapperTable.lookup(toBeMappedString);
            // else: map may be defined too

            SourceMapData map = dictionaries.getMap(mapperTableID);
            if (map == null) {
                logger.error("Trying to access a global dictionary or map with id='{}', but it has not been defined", mapperTableID);
                return toBeMappedString;
            }

            DTESourceMapper sourceMapper = new DTESourceMapper(map, dsm, expvarmap);
            return sourceMapper.mapValue(toBeMappedString);
        }
    }

    /**
     * Called without export variables, so the source map parameters get no values from this path.
     */
    protected String mapString(String toBeMappedString, String mapperTableID) {
        return mapper.mapString(toBeMappedString, mapperTableID, Collections.EMPTY_MAP);
    }

    /**
     * Class used to map a string to something else using a defined source map
     * (based on {@link SourceMapper})
     */
    private static class DTESourceMapper extends SourceMapper {
        private final Map<String, String> parameters;

        public DTESourceMapper(SourceMapData sourceMap, DataSourceManager dsm, Map<String, String> expvarmap) {
            super(sourceMap, dsm);
            this.parameters = fillSourceMapParameters(expvarmap);
        }

        /**
         * Maps the supplied string using the source map of this mapper
         *
         * @param toBeMappedString - The string to be mapped
         *
         * @return The mapped string (i.e. the string that results from the
         * mapping) or the original string if mapping is not possible
         */
        public String mapValue(String toBeMappedString) {
            try {
                // Any SourceMapperException falls back to the unmapped input, so a failed lookup
                // never aborts pattern resolution.
                return mapValue(toBeMappedString, parameters, null);
            }
            catch (SourceMapperException e) {
                PatternHandler.logger.error("Value '{}' was not found in map with id='{}', but it has not been defined", toBeMappedString, sourceMap.id);
                return toBeMappedString;
            }
        }

        private Map<String, String> fillSourceMapParameters(Map<String, String> expvarmap) {
            Collection<SourceMapParameter> params = sourceMap.getParameters();
            // An empty map is returned when the source map has no parameters or no export
            // variables were given.
            if (params.isEmpty() || expvarmap == null) {
                return Collections.emptyMap();
            }

            Map<String, String> values = new HashMap<String, String>(params.size());
            for (SourceMapParameter param : params) {
                // only exp_var sources are supported
                if (param.sourceType != SourceMapData.SourceType.EXP_VAR) {
                    PatternHandler.logger.error(DebugController.MODEL, "Illegal sourcetype '{}' found for parameter {}. Assuming 'exp_var'.", param.sourceType,
                         param.key);
                }

                // A sourceId that is absent from expvarmap is stored as a null value under the
                // parameter key.
                String value = expvarmap.get(param.sourceId);
                values.put(param.key, value);
            }
            return values;
        }

    }


    /**
     * PatternResolver which handles [?...]...[?] mapping
     */
    private class MappingPatternResolver extends PatternResolver {

        private DTEMapper mapper = null;

        public MappingPatternResolver(Map<String, String> keyValues) {
            super(keyValues);
        }

        public void setMapper(DTEMapper mapper) {
            this.mapper = mapper;
        }

        /**
         * Each pass maps one innermost "[?id]value[?]". The result then gets constants and
         * variables resolved again, because a mapped value may itself contain keywords or further
         * mappings. The loop stops when a pass changes nothing. Malformed patterns are returned
         * unchanged by mapStringHelper, so they also end the loop.
         */
        public String resolveMappings(String mappedString, BaseComponent comp, PatternData patternData) {
            if (mapper == null) {
                PatternHandler.logger.error("resolveMappings - no mapper attached.");
                return mappedString;
            }

            while (true) {
                String newMappedString = mapStringHelper(mappedString, keyValues);

                if (mappedString == newMappedString || mappedString.equals(newMappedString))
                        break;

                mappedString = newMappedString;

                // run any constant replacements
                mappedString = replaceConstantKeywords(mappedString, comp, patternData);

                // allow any mapped strings to be variables returning allowing
                // mappings to follow
                mappedString = resolve(mappedString);
            }

            return mappedString;
        }

        private  String mapStringHelper(String pattern, Map<String, String> parameters) {

            // openIndex is the first "[?". closeIndex is the first "]", which normally closes that
            // opening's table id. endIndex is the first "[?]".
            int openIndex = pattern.indexOf(KEYWORDPART_DICTIONARY_START);

            if (openIndex < 0) {
                return pattern;
            }

            int closeIndex = pattern.indexOf("]");
            int endIndex = pattern.indexOf(KEYWORDPART_DICTIONARY_END);


            // This also catches a "[?]" that appears before any "]": the "]" inside "[?]" always
            // comes after its own start.
            if (closeIndex > endIndex) {
                PatternHandler.logger.error("error in pattern. Missing ']' before '[?]' in pattern {}", pattern);
                return pattern;
            }

            if (endIndex < 0) {
                PatternHandler.logger.error("error in pattern. Missing ending '[?]' after starting '[?' in pattern []", pattern);
                return pattern;
            }

            // find the innermost mapping start before the end marker
            int lastOpenIndex = openIndex;
            int searchFrom = closeIndex + 1;
            int nextOpenIndex = pattern.indexOf(KEYWORDPART_DICTIONARY_START, searchFrom);
            while (nextOpenIndex >= 0 && nextOpenIndex < endIndex) {
                lastOpenIndex = nextOpenIndex;
                searchFrom = pattern.indexOf("]", lastOpenIndex) + 1;
                if (searchFrom > endIndex) {
                    PatternHandler.logger.error("error in pattern. Missing ']' before '[?]' in pattern {}", pattern);
                    return pattern;
                }
                nextOpenIndex = pattern.indexOf(KEYWORDPART_DICTIONARY_START, searchFrom);
            }
            openIndex = lastOpenIndex;
            // closeIndex now points at the "]" that ends the chosen table id.
            closeIndex = searchFrom - 1;

            // Example: "a[?T]x[?]b" gives openIndex 1, closeIndex 4 and endIndex 6. The mapped
            // value is "x", the table id is "T", the prefix is "a" and the rest is "b".
            String toBeMappedString = pattern.substring(closeIndex + 1, endIndex);
            if (toBeMappedString.indexOf(KEYWORDPART_DICTIONARY_START) >= 0) {
                PatternHandler.logger.error("DEVERROR - Surprisingly there is another mapping within the map. Please contact Northwind Platform Team development with details");
            }
            String prefixString = "";
            String restOfString = "";

            if (openIndex > 0) {
                prefixString = pattern.substring(0, openIndex);
            }

            if (pattern.length() > endIndex + 2) {
                // endIndex + 3 skips the three characters of "[?]".
                restOfString = pattern.substring(endIndex + 3);
            }

            String mapperTableID = pattern.substring(openIndex + 2, closeIndex);
            String mappedString = mapper.mapString(toBeMappedString, mapperTableID, parameters);
            return prefixString + mappedString + restOfString;
        }
    }

    /**
     * Constants and variables are resolved before mappings here, so a mapping key or table id may
     * be built from variable values.
     */
    private String resolvePattern(String source, BaseComponent comp,PatternData patternData) {
        String mappedString = source;

        // run any constant replacements
        mappedString = replaceConstantKeywords(mappedString, comp, patternData);

        MappingPatternResolver resolver = createPatternResolver(comp, patternData);
        resolver.setMapper(mapper);

        // allow variable replacement
        mappedString = resolver.resolve(mappedString);

        //allow mappings to be resolved after the variables
        mappedString = resolver.resolveMappings(mappedString, comp, patternData);

        return mappedString;
    }



    /**
     * In lists, mappings are resolved first so that [$n] inside a mapping is not expanded.
     * Constants and single values follow, and the legal value lists are expanded last.
     */
    private List<String> resolveListPattern(String source, BaseComponent comp,PatternData patternData) {
        String mappedString = source;

        MappingPatternResolver resolver = createPatternResolverList(comp, patternData);
        resolver.setMapper(mapper);

        //allow mappings to be resolved first to avoid variables ([$]) getting resolved inside the maps
        mappedString = resolver.resolveMappings(mappedString, comp, patternData);

        //replace constant values([#]) before any list values
        mappedString = replaceConstantKeywords(mappedString, comp, patternData);

        //resolve single values
        mappedString = resolver.resolve(mappedString);

        //resolve list values
        return resolver.resolveListValues(mappedString);
    }


    /**
     * Fetches the value of the variable supplied, or null if the variable was not found
     *
     * @param comp
     * @param variable
     * @return
     */
    private String getVariableValue(BaseComponent comp, VariableData variable) {
        // A missing var id yields null, and the variable is then left out of the value map.
        String varID = variable.getVarID();
        if (varID == null) {
            logger.error("No variable id set for var={}", variable.getID());
            return null;
        }

        StateValue stateValue = findStateValue(comp.getID(), variable);
        if (stateValue == null) {
            logger.error("MODELERROR in dte pattern resolution - Variable {} not found on component {}", varID, comp);
            return null;
        }

        // valueFromId selects the state value's ID instead of its name as the text to map.
        String value = variable.valueFromId() ? stateValue.getID() : stateValue.getName();
        if (value == null)
            return null;
        else
            return mapValue(variable, value);
    }

    /**
     * Each legal value is mapped on its own through the variable's dictionary. A null result from
     * the lookup returns null for the whole list.
     */
    private List<String> getVariableValueList(BaseComponent comp, VariableData variable) {
        List<String> values = getValueListFromVariable(comp, variable);
        if (values == null) {
            return null;
        } else {
            List<String> result = new ArrayList<String>(values.size());
            for (String value : values)
                result.add(mapValue(variable, value));

            return result;
        }
    }

    private List<String> getValueListFromVariable(BaseComponent comp, VariableData variable) {
        String varID = variable.getVarID();
        if (varID == null) {
            logger.error("No variable id set for var={}", variable.getID());
            return null;
        }

        Collection values = api.getLegalValues(comp.getID(), varID);

        if (values == null) {
            logger.error("Could not find variable {} on component {}", varID, comp);
            return null;
        }

        // The legal values are copied into a new list so that the mapping below does not touch the
        // collection returned by the API.
        List<String> result = new ArrayList<String>();
        result.addAll(values);
        return result;
    }


    private StateValue findStateValue(String comp, VariableData variable) {
        String varID = variable.getVarID();
        return findStateValueForControl(comp, varID);
    }


    private StateValue findStateValueForControl(String comp, String varID) {
        return api.getValueNonPublic(comp,varID);
    }

    private String mapValue(VariableData variable, String value) {
        // A local dictionary takes precedence over a global one. Its lookup result is returned as
        // is, without falling back to the raw value.
        Table localDictionary = variable.getLocalDictionary();
        if (localDictionary != null) {
            //mapped value
            return localDictionary.lookup(value);
        }

        String globalDictionaryId = variable.getGlobalDictionary();
        // When neither a local nor a global dictionary is set, the raw state value is used
        // unchanged.
        if (globalDictionaryId == null) {
            //no mapping defined
            return value;
        }

        return mapString(value, globalDictionaryId);
    }

}
