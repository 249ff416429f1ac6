package com.milaren.core.system;

import com.milaren.core.system.io.ImageCache;
import com.milaren.core.system.io.ResourceLocator;

import java.io.IOException;
import java.net.URL;

/**
 * The environment the program runs in: its parameters (command line and configuration file), the
 * run base that resources are found from, and plain file access.
 */
public interface RuntimeEnvironment {

	/**
	 * @return the value of the parameter, or defaultValue if it is not set
	 */
	public String getParameter(String key, String defaultValue);

	/**
	 * @return the URL of a resource name, resolved from the run base; an absolute URL is returned
	 *         as it is
	 */
	public URL getURL(String name);

	public ResourceLocator getResourceLocator();

	public ImageCache getImageCache();

	/**
	 * @return the text at the URL
	 */
	public String load(URL url) throws IOException;

	/**
	 * Writes the text to the URL (a file URL).
	 * 
	 * @param overwrite
	 *            if false an existing file is not replaced
	 */
	public void save(URL url, String data, boolean overwrite) throws IOException;
}
