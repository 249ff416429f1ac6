/*
 * Base for actions that work on local files: it gives subclasses the IO controller and runtime
 * environment from the GUIController singleton, plus an astemplate flag read from the action's
 * constants. Subclasses that override init must call super.init(), or the flag stays false.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.IOController;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.reader.ParserUtil;

public abstract class IOLocalAction extends SystemAction {
	private static final String CONSTANT_TEMPLATE = "astemplate";

	private boolean asTemplate;

	public IOLocalAction() {
		asTemplate = false;
	}

	protected boolean asTemplate() {
		return asTemplate;
	}

	protected final IOController getIOController() {
		return GUIController.getInstance().getIOController();
	}

	protected final RuntimeEnvironment getSystem() {
		return GUIController.getInstance().getRuntimeEnvironment();
	}

	@Override
	public void init() {
		if (hasSupData() && getSupData().existConstant(CONSTANT_TEMPLATE)) {
			asTemplate = ParserUtil.parseBoolean(getSupData().getConstantValue(CONSTANT_TEMPLATE));
		}
	}
}
