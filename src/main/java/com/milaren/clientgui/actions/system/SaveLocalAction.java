/*
 * Saves the configuration, honouring astemplate. A blank action value calls the save without a
 * name. Otherwise the action value is a name pattern, resolved against the context component
 * before saving.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.core.system.io.DynamicPatternResolver;

public class SaveLocalAction extends IOLocalAction {

	@Override
	public void execute() {
		String fixedFilename = getActionValue();
		if( fixedFilename == null || fixedFilename.equals("") ){
			getIOController().saveConfiguration(asTemplate());
		} else {
			DynamicPatternResolver fileNamer = new DynamicPatternResolver(getSystem(), fixedFilename);
			fileNamer.resolve(getContext().getComponent());
			getIOController().saveConfiguration(fileNamer.getResolved(), asTemplate());
		}
	}
}
