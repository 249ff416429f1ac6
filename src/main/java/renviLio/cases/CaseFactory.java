/*
 * Picks the case that matches a rack's current variable values and builds a BaseCase for it. The
 * constructor reads, from two data sources, the variables that select a case, the case
 * descriptions and the per-case element lists, and prepares a finder for behavior XML files.
 * getCase reads each selecting variable on the rack and keeps the cases whose value for every
 * variable equals the rack's or is the "?" wildcard. Only when exactly one case remains does it
 * load that case's behaviors and pass them, with the deleteIllegal flag, to a new BaseCase.
 */
package renviLio.cases;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Configuration;
import com.milaren.core.datasource.DataSource;
import com.milaren.core.frame.rack.behaviors.RackBehavior;
import com.milaren.core.frame.rack.behaviors.RackBehaviorsParser;
import com.milaren.core.frame.rack.behaviors.ResourceBehaviorsFinder;
import com.milaren.core.system.io.FileReader;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.reader.Tag;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaseFactory {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.rackcompleter." + CaseFactory.class.getSimpleName());

    private final List<String> caseVars;
    private final Collection<DataSourceReader.CaseDesc> cases;
    private final Map<String, List<ElementDesc>> mandatories;
    private ResourceBehaviorsFinder resourceFinder;
    private Configuration configuration;
    /**
     * Copied into each BaseCase when getCase builds it.
     */
    private boolean deleteIllegal;

    public CaseFactory(DataSource varsToCase, DataSource mandatory,
                    ResourceLocator resourceLocator, String behaviorsFolderPath, Configuration configuration) {
        this.caseVars = DataSourceReader.readCaseVars(varsToCase);
        this.cases = DataSourceReader.readCases(varsToCase);
        this.mandatories = DataSourceReader.readMandatories(mandatory);
        this.resourceFinder = new ResourceBehaviorsFinder(resourceLocator, behaviorsFolderPath);
        this.configuration = configuration;
    }

    /**
     *
     * @param rack originating rack
     * @return Empty if case not found.
     */
    public Case getCase(ComponentState rack) {

        String caseName = findCaseName(rack);

        if (caseName == null) {
            // Reached when zero or several cases match the rack's variable state.
            return new EmptyCase();
        }

        Collection<ElementDesc> elms = findElements(caseName);

        // A BaseCase is still built with null elements, and its construct then only logs a
        // warning.
        if (elms == null) {
            logger.warn("No elements provied for case '{}'", caseName);
        }

        Collection<RackBehavior> behaviors = createCaseBehaviors(caseName, rack);
        BaseCase theCase = new BaseCase(caseName, rack, elms, behaviors, configuration);
        theCase.setDeleteIllegal(deleteIllegal);
        return theCase;
    }

    private Collection<ElementDesc> findElements(String caseName) {
        return mandatories.get(caseName);
    }

    private Collection<RackBehavior> createCaseBehaviors(String caseName, ComponentState rack) {

        // "?" is replaced by "-" to form the file name, e.g. case "A?B" becomes "A-B.xml"; with no
        // such file the case gets no behaviors.
        String fileName = caseName.replace('?', '-') + ".xml";

        URL behaviorsDefinition = resourceFinder.findBehaviorsDefinition(fileName);

        if (behaviorsDefinition == null) {
            return Collections.emptyList();
        }

        Tag rootTag = FileReader.readXMLFromURL(behaviorsDefinition);
        return RackBehaviorsParser.parse(fileName, rootTag, resourceFinder, rack);
    }

    private String findCaseName(ComponentState rack) {

        LinkedHashMap<String, String> varAndValues = getCaseVars(rack);
        List<DataSourceReader.CaseDesc> curCases = filter(cases, varAndValues);
        String varState = toString(varAndValues);

        if (curCases.size() != 1) {
            logger.error("There exist {} cases for variable state: {}", curCases.size(), varState);
            return null;
        }

        DataSourceReader.CaseDesc c = curCases.get(0);
        logger.info("Selecting case '{}' for variable state: {}", c.getName(), varState);
        return c.getName();
    }

    private LinkedHashMap<String, String> getCaseVars(ComponentState rack) {
        // LinkedHashMap keeps the caseVars order for both filtering and the logged state string.
        LinkedHashMap<String, String> varAndValues = new LinkedHashMap<>();
        for (String varId : caseVars) {
            String val = getValue(rack, varId);
            varAndValues.put(varId, val);
        }
        return varAndValues;
    }

    private static String getValue(ComponentState comp, String varId) {
        if (comp.getStateVector().existVar(varId)) {
            return comp.getStateVector().getVar(varId).getValue().getID();
        }
        else {
            // "?" for a missing variable matches only cases whose own value for it is the "?"
            // wildcard.
            return "?";
        }
    }

    private static List<DataSourceReader.CaseDesc> filter(Collection<DataSourceReader.CaseDesc> cases,
                    LinkedHashMap<String, String> varAndValues) {

        List<DataSourceReader.CaseDesc> tempCases = new ArrayList<>(cases);

        for(Map.Entry<String, String> e : varAndValues.entrySet()) {
            filter(tempCases, e.getKey(), e.getValue());
        }

        return tempCases;
    }

    /**
     * Narrows the list in place with retainAll. Example: for rack color=red, cases A(color=red),
     * B(color=?) and C(color=blue), A and B remain, and later variables must narrow them to one.
     */
    private static void filter(Collection<DataSourceReader.CaseDesc> curCases, String varId, String val) {
        Collection<DataSourceReader.CaseDesc> matchingCases = new ArrayList<>();
        for (DataSourceReader.CaseDesc cd : curCases) {
            if (cd.getVarValue(varId).equals(val) || "?".equals(cd.getVarValue(varId))) {
                matchingCases.add(cd);
            }
        }
        curCases.retainAll(matchingCases);
    }

    /**
     * Produces e.g. "width=2,color=red" for log messages.
     */
    private String toString(LinkedHashMap<String, String> varAndValues) {
        StringJoiner sj = new StringJoiner(",");
        for(Map.Entry<String, String> e : varAndValues.entrySet()) {
            sj.add(e.getKey() + "=" + e.getValue());
        }
        return sj.toString();
    }

    public void setDeleteIllegal(boolean deleteIllegal) {
        this.deleteIllegal = deleteIllegal;
    }
}
