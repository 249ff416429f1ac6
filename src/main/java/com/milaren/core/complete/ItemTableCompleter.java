package com.milaren.core.complete;

/**
 * Complete when the exporter in the constant "exporter" (e.g. an item table) gives its output for
 * the configuration; an exporter that fails gives an error message.
 */
public class ItemTableCompleter extends CheckCompleter {

	private static final String CONSTANT_EXPORTER = "exporter";

	private String exporter;

	@Override
	protected void init() {
		exporter = getData().getConstantValue(CONSTANT_EXPORTER);
	}

	@Override
	public boolean isComplete() {
		if (exporter == null) {
			addMessage("completer '" + getID() + "' needs the constant 'exporter'", Severity.ERROR);
			return false;
		}
		String output = getAPI().runExporter(exporter);
		if (output == null) {
			addMessage("The item table '" + exporter + "' could not be made", Severity.ERROR);
			return false;
		}
		return true;
	}
}
