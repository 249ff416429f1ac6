package com.milaren.core.state.calculation;

import com.milaren.core.api.Dataset;
import com.milaren.core.system.io.ResourceLocator;

import java.net.URL;

/**
 * What a calculation is built from: its id, the id of the component holding it, where its script
 * comes from (1 = the script text given here, 2 = a file under the rule path) and the extra data
 * it may read.
 */
public class CalcInitDatablock {

	public static final int SCRIPT_SOURCE_TEXT = 1;
	public static final int SCRIPT_SOURCE_FILE = 2;

	private final String calculationID;
	private final String holderID;
	private final int scriptSourceType;
	private final String script;
	private final String fileName;
	private final String rulePath;
	private final Dataset extraData;
	private final ResourceLocator locator;

	public CalcInitDatablock(String calculationID, String holderID, int scriptSourceType,
			String script, String fileName, String rulePath, Dataset extraData,
			ResourceLocator locator) {
		this.calculationID = calculationID;
		this.holderID = holderID;
		this.scriptSourceType = scriptSourceType;
		this.script = script;
		this.fileName = fileName;
		this.rulePath = rulePath;
		this.extraData = extraData;
		this.locator = locator;
	}

	public String getCalculationID() {
		return calculationID;
	}

	public String getHolderID() {
		return holderID;
	}

	public int getScriptSourceType() {
		return scriptSourceType;
	}

	public String getScript() {
		return script;
	}

	public String getFileName() {
		return fileName;
	}

	public String getRulePath() {
		return rulePath;
	}

	public Dataset getExtraData() {
		return extraData;
	}

	/**
	 * Finds a file of the model (a script under the rule path) through the model's resource
	 * locator; null when there is no locator or no such file.
	 */
	public URL getResource(String name) {
		return locator == null ? null : locator.getResource(name);
	}
}
