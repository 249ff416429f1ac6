package com.milaren.visual;

import com.milaren.core.system.CommonRuntimeEnvironment;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.core.system.io.ResourceLocator;

import java.util.Properties;

/**
 * A model reader for the viewer tests: files are found in the working folder or on the class
 * path, and the world is the viewers' default one.
 */
public class TestVisualReader implements VisualReader {

	private final CommonRuntimeEnvironment env = new CommonRuntimeEnvironment();

	public TestVisualReader(String viewer) {
		Properties p = new Properties();
		p.setProperty("viewer", viewer);
		env.mergeProperties(p);
	}

	@Override
	public RuntimeEnvironment getRuntimeEnvironment() {
		return env;
	}

	@Override
	public ResourceLocator getResourceLocator() {
		return env.getResourceLocator();
	}

	@Override
	public String getPathToVisualWorld() {
		return "world.wrl";
	}

	@Override
	public String getRelativePath(String file) {
		return file;
	}

	@Override
	public String imageTextureLocalCopy(String path) {
		return null;
	}
}
