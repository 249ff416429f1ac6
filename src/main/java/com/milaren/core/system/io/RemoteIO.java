package com.milaren.core.system.io;

import com.milaren.core.system.ResultReporter;

import java.awt.Component;

/**
 * Saving, loading and calculating through a remote server.
 */
public interface RemoteIO {

	public void calculateOnServer(ResultReporter reporter, String actionId, String xmlInput);

	/**
	 * Loads a configuration from the server when the program starts.
	 */
	public void loadOnStart(String configId, String versionStamp, boolean loadAsCopy);

	public void execute(String actionId, ActionContext context);

	public void executeWithDialog(Component parent, String actionId, ActionContext context);

	public String getConfigurationTitle();

	public String getConfigurationId();

	public void clearVbisState();
}
