/*
 * Runtime environment for the client application: it adds a public logger and passes both
 * constructors, with or without a run base URL, straight to CommonRuntimeEnvironment.
 */
package com.milaren.clientgui;

import com.milaren.core.system.CommonRuntimeEnvironment;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds information about the runtime environment of this application.
 */
public class ApplicationEnvironment extends CommonRuntimeEnvironment {
	public final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.ApplicationEnvironment");

	public ApplicationEnvironment () {
		super();
	}

	public ApplicationEnvironment(URL runBase) {
		super(runBase);
	}
	
}
