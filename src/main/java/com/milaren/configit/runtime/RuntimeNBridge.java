/*
 * Sets up the bridge to the .NET product-model runtime once, in the constructor. It extracts
 * dependencies, creates an app domain rooted at the folder of the runtime startup file, and
 * registers that file as a reference. The public flag becomes true only when every step completes
 * or no native assemblies are needed. Callers check isReady before use and call shutDown to
 * destroy the app domain.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NBridge;
import com.velvetia.nbridge.NBridgeException;
import com.milaren.configit.io.util.RuntimeHelper;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RuntimeNBridge {
	protected static Logger logger = LoggerFactory.getLogger(RuntimeNBridge.class);

	public boolean ConfiguratorInitialized = false;

	public RuntimeNBridge() {
		initialize();
	}

	public boolean isReady() {
		return ConfiguratorInitialized;
	}

	private void initialize() {
		// The stand-in bridge (no native runtime on this machine) needs no .NET assemblies.
		if (NBridge.isStandIn()) {
			ConfiguratorInitialized = true;
			return;
		}
		try {
			logger.debug("Initializing NBridge Runtime...");
			RuntimeHelper.extractDependencies();
			File runtimeEntry = new File(RuntimeHelper.getRuntimeStartup());
			// The parent folder with a trailing backslash is both the domain base path and the
			// prefix of the config path; a parent of rt gives rt\ and rt\app.config.
			String runtime = runtimeEntry.getParent() + "\\";
			logger.debug("Creating NBridge app domain - '{}'", runtime);
			NBridge.createAppDomain("MyDomain", runtime, runtime + "app.config");
			String reference = runtimeEntry.getAbsolutePath();
			logger.debug("Adding NBridge reference - '{}'", reference);
			NBridge.addReference(reference);
			ConfiguratorInitialized = true;
		} catch (Exception e) {
			// Failures are only logged, so the flag stays false and isReady is how callers learn
			// that setup failed.
			logger.error(e.getMessage());
		}
	}

	public void shutDown() {
		try {
			logger.debug("Destroying NBridge app domain...");
			NBridge.destroyAppDomain();
			logger.debug("NBridge app domain destroyed...");
		} catch (NBridgeException e) {
			logger.error(e.getMessage());
		}
	}
}
