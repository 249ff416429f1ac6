/*
 * Wraps a runtime product model and passes queries, resets and language changes to bridge calls on
 * the wrapped object. The model type is read once at construction. Variables, functions and
 * languages are fetched on first use and cached in fields. The variable map is built from the same
 * cached list that getAllVariables returns. close releases the wrapped object and logs a bridge
 * failure instead of throwing it.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NBridgeException;
import com.velvetia.nbridge.NEnum;
import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;
import com.milaren.configit.runtime.utils.VTList;
import com.milaren.configit.runtime.utils.VTMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTModel extends VTGroup {
	private static final Logger logger = LoggerFactory.getLogger(VTModel.class);
    private final VTModelType modelType; 
	private Map<String, VTLanguage> languages;
    private VTList<VTVariable> allVariables;
    private VTMap<VTVariable> varMap; // for quick lookup
	private VTMap<VTCalculationFunction> allFunctions;

    VTModel(NObject nmodel) {
        super(nmodel);
        logger.info("New model : " +getName());
        // Parsed only here, so getModelType gives a fixed value for the life of this wrapper.
        modelType = VTModelType.parse(NBridgeHelper.getProperty(nobj, "ModelType"));
    }

    public void close() {
		try {
			// The null check lets close run on a wrapper with no object. The catch means a failed
			// close never reaches the caller.
			if (nobj != null) {
				nobj.close();
			}
		} catch (NBridgeException e) {
			logger.error(
					"Unable to close VT Runtime Product Model from source "
							+ getFullyQualifiedName(), e);
		}
    }

    @Override
    public VTVariable getVariable(String varId) {
        // The lookup goes through the lazily built map, so the first call here also fetches every
        // variable from the runtime.
        return getVarMap().get(varId);
    }

    public boolean hasConflict() {
        return getBooleanProperty("HasConflict");
    }

    public VTConflict getConflict() {
        return NBridgeHelper.<VTConflict> invokeReturn(nobj, "GetConflict",
                VTConflict.class);
    }

    public ValidityInfo getValidityInfo() {
        return NBridgeHelper.<ValidityInfo> invokeReturn(nobj, "GetValidityInfo",
                ValidityInfo.class);
    }

    /**
     * Shared by getAllVariables and getVarMap, so the AllVariables property is fetched at most
     * once per model.
     */
    private VTList<VTVariable> getAllVariablesInternal() {
        if (allVariables == null) {
        allVariables = NBridgeHelper.getPropertyAsList(nobj, "AllVariables",
                VTVariable.class);
        }
        return allVariables;
    }

    public List<VTVariable> getAllVariables() {
        return getAllVariablesInternal().getList();
    }

	@Override
	public VTMap<VTVariable> getVarMap() {
		if (varMap == null) {
            // Built from the cached list rather than a new fetch, so the map and getAllVariables
            // hold the same objects.
            varMap = new VTMap<VTVariable>(getAllVariablesInternal());
        }
        return varMap;
    }

    public List<VTAssignment> getAssignments() {
		return NBridgeHelper.invokeToList(nobj, "GetAssignments", VTAssignment.class).getList();
    }

	public List<VTAssignment> getAssignments(VTAssignmentAuthor author) {
		// A null author fails here with a NullPointerException, before anything is logged or sent
		// to the runtime.
		NEnum authorEnum = author.getNEnum();
		logger.info("Getting assignments with author = '{}'", authorEnum.getValue());
		return NBridgeHelper.invokeToList(nobj, "GetAssignments", VTAssignment.class,
				authorEnum).getList();
	}

	/**
	 * The status and the author are turned into enums, logged and both passed to the runtime
	 * call.
	 */
	public List<VTAssignment> getAssignments(VTValueState status,
			VTAssignmentAuthor author) {
		NEnum statusEnum = status.getNEnum();
		NEnum authorEnum = author.getNEnum();
		logger.info("Getting assignments with state = '{}', author = '{}'",
				statusEnum.getValue(), authorEnum.getValue());
		return NBridgeHelper.invokeToList(nobj, "GetAssignments", VTAssignment.class,
				statusEnum, authorEnum).getList();
    }


    public static VTModel createFromVT(InputStream input) throws JavaWrapperException {
		return null;
	}

    public VTModelType getModelType() {
		return modelType;
	}

    /**
     * Reset this model
     */
    public void reset() {
    	// Only the runtime is told to reset; the cached variables, functions and languages are
    	// kept as they were.
    	NBridgeHelper.invoke(nobj, "Reset");
    }

	public VTLanguage getLanguage(String language) {
		return getLanguageMap().get(language);
	}

	private Map<String, VTLanguage> getLanguageMap() {
		if (languages == null) {
			languages = new HashMap<String, VTLanguage>();
			List<VTLanguage> vtLanguages = NBridgeHelper
					.getPropertyAsList(nobj, "Languages", VTLanguage.class)
					.getList();
			// Keyed by language name; if two languages share a name, the later one in the list
			// replaces the earlier.
			for (VTLanguage vtLanguage : vtLanguages) {
				languages.put(vtLanguage.getName(), vtLanguage);
			}
		}
		return languages;
	}

	public List<String> getLanguageNames() {
		// Returns a copy, so callers can change the list without touching the cache; the order
		// follows the HashMap and is not fixed.
		return new ArrayList<String>(getLanguageMap().keySet());
	}

    public List<VTLanguage> getLanguages() {
		return new ArrayList<VTLanguage>(getLanguageMap().values());
    }

    /**
     * Return current language 
     */
    public VTLanguage getCurrentLanguage() {
    	// Read from the runtime on each call rather than cached, so it reflects what
    	// setCurrentLanguage last set.
    	return NBridgeHelper.getProperty(nobj, "CurrentLanguage",null, VTLanguage.class);
    }

    /**
     * Sets the current language
     */
    public void setCurrentLanguage(VTLanguage language) {
    	NBridgeHelper.setProperty(nobj, "CurrentLanguage", language);
    }


    public Map<String, VTCalculationFunction> getAllFunctions() {
        if (allFunctions == null) {
			VTList<VTCalculationFunction> list = NBridgeHelper
					.getPropertyAsList(nobj, "AllFunctions",
							VTCalculationFunction.class);
            // Built once, so later calls return the map of this same cached wrapper.
            allFunctions = new VTMap<VTCalculationFunction>(list);
        }
        return allFunctions.getMap();
	}

}
