/*
 * Finds, among the given component ids, the first component acting as the configured type of
 * actor. It takes that component's subsystem frame controller and asks it for a request string.
 * prepareData must run before getDataString. Any lookup failure is logged and leaves the previous
 * result in place, which is initially null.
 */
package com.milaren.core.subsystem;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Manager;
import com.milaren.core.frame.FrameController;
import com.milaren.util.debug.DebugUtils;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Creates a subsystem request string from the given manager and dataset.
 */
public class SubSystemExportHandler {
	private static final Logger logger = LoggerFactory
			.getLogger(SubSystemExportHandler.class);
	private final Manager manager;
	private final Dataset data;

	private static final String CONSTANT_SUBSYSTEM_TOA = "subsystemtoa";

	private String subsystemtoa = "lineup_holder";

	private String resultData;

	public SubSystemExportHandler(Manager manager, Dataset data) {
		this.manager = manager;
		this.data = data;
	}

	/**
	 * Runs on every prepareData call, so the dataset constant is read again each time and replaces
	 * the lineup_holder default.
	 */
	private void initData(Dataset data) {
		if (data.existConstant(CONSTANT_SUBSYSTEM_TOA)) {
			this.subsystemtoa = data.getConstantValue(CONSTANT_SUBSYSTEM_TOA);
		}
	}

	public void prepareData(Collection<String> componentlist) {
		initData(this.data);
		ComponentState sscomp = getSubSystemComponent(componentlist);
		if (sscomp == null) {
			return;
		}
		SubSystemController ssctr = getSubSystemController(sscomp);
		if (ssctr == null) {
			return;
		}
		this.resultData = ssctr.createRequest();
		if (this.resultData == null) {
			logger.error("Nothing formated from the sscontroller on " + sscomp);
			return;
		}
	}

	private SubSystemController getSubSystemController(ComponentState sscomp) {
		// Returns the first SUBSYSTEM controller; other frame types fall through the empty
		// default.
		for (FrameController frame : sscomp.getFrameControllers()) {
			switch (frame.getFrameType()) {
			case SUBSYSTEM:
				return (SubSystemController) frame;
			default:
			}
		}

		logger.error("Surprisingly no Subsystemcontroller on '{}'", sscomp);
		return null;
	}

	private ComponentState getSubSystemComponent(Collection<String> componentlist) {
		// The first id whose component matches the type of actor wins, and that component is cast
		// to ComponentState.
		for (String compid : componentlist) {
			Component comp = manager.getConfiguration().getComponent(compid);
			if (comp.isTypeOfActor(this.subsystemtoa)) {
				return (ComponentState) comp;
			}
		}

		logger.error("No component with toa='{}' found among : {}",
				this.subsystemtoa, DebugUtils.print(componentlist.iterator()));
		return null;
	}

	public String getDataString() {
		return this.resultData;
	}
}
