package com.milaren.script;

import java.net.URL;

/**
 * Loads a model file for a script.
 */
public interface IModelFileLoader {

	public void load3dfFile(URL url);
}
