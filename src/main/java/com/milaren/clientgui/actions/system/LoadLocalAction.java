/*
 * Loads a configuration, honouring the astemplate flag, either through a dialog when the action
 * value is blank or from the URL the runtime environment builds from the action value.
 */
package com.milaren.clientgui.actions.system;

import java.net.URL;

public class LoadLocalAction extends IOLocalAction {

	@Override
	public void execute() {
		String fixedFilename = getActionValue();
		if (fixedFilename == null || fixedFilename.equals("")) {
			boolean result = getIOController().loadConfigurationWithDialog(asTemplate());
			if (!result)
				return;
		} else {
			URL url = getSystem().getURL(fixedFilename);
			getIOController().loadConfiguration(url, asTemplate());
		}
	}
}
