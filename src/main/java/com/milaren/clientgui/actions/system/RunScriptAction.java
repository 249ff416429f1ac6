/*
 * Loads a script as text and plays it all. The action value names the script location, which the
 * runtime environment turns into a URL; a blank value opens a file dialog for "sc" files instead.
 * A loading failure or a dialog returning null ends the action without running anything.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.IOController;
import com.milaren.core.api.Manager;
import com.milaren.script.IModelFileLoader;
import com.milaren.script.ScriptPlayer;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunScriptAction extends IOLocalAction {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.RunScriptAction");
	
	/**
	 * Created on first use and reused by every later execute, so one player handles all scripts
	 * this action runs.
	 */
	private ScriptPlayer scriptPlayer;
	
	private IModelFileLoader dummymodelfileloader;

	@Override
	public void execute() {
		String filename = getActionValue();
		String script = null;
		if (filename == null || filename.equals("")) {
			IOController io = GUIController.getInstance().getIOController();
			script = io.openFileFromDialog("3DFacto Script File", "sc");
			if (script == null) {
				return;
			}
		} else {
			URL url = getSystem().getURL(filename);
			try {
				script = GUIController.getInstance().getRuntimeEnvironment().load(url);
			} catch (IOException e) {
				logger.error("Problem loading url '{}'", url);
				return;
			}
		}
		
		StringReader reader = new StringReader(script); 
		getScriptPlayer().loadScript(reader, null);
		getScriptPlayer().executeAll();
	}
	
	private ScriptPlayer getScriptPlayer() {
		if ( scriptPlayer == null ) {
			// A loader whose load3dfFile does nothing, so model-file loads requested by a script
			// have no effect here.
			dummymodelfileloader = new IModelFileLoader() {
				
				@Override
				public void load3dfFile(URL url) {}
			};
			Manager manager = GUIController.getInstance().getManager();
			scriptPlayer = new ScriptPlayer(manager.getSystem(), dummymodelfileloader, null);
			scriptPlayer.setManager(manager);
		}
		return scriptPlayer;
	}

}
