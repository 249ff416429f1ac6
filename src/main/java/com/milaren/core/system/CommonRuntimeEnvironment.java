package com.milaren.core.system;

import com.milaren.core.system.io.BufferedImageCache;
import com.milaren.core.system.io.ImageCache;
import com.milaren.core.system.io.LocalIOImplementation;
import com.milaren.core.system.io.ResourceLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The runtime environment of a program started from the command line: the parameters come from
 * the arguments and the configuration file, resources are found from the run base (by default the
 * working folder).
 */
public class CommonRuntimeEnvironment implements RuntimeEnvironment {

	private static final Logger logger = LoggerFactory.getLogger(CommonRuntimeEnvironment.class.getName());

	private final URL runBase;
	private final ResourceLocator locator;
	private final Properties parameters = new Properties();
	private ImageCache imageCache = null;
	private String savePath = null;

	/**
	 * Uses the working folder as run base.
	 */
	public CommonRuntimeEnvironment() {
		this(workingFolder());
	}

	public CommonRuntimeEnvironment(URL runBase) {
		this.runBase = runBase;
		this.locator = new ResourceLocator(runBase);
	}

	private static URL workingFolder() {
		try {
			return new File(System.getProperty("user.dir")).getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			logger.error("no valid working folder", e);
			return null;
		}
	}

	/**
	 * Reads arguments of the form key=value. An argument without '=' is skipped with a warning.
	 */
	public static Properties readArguments(String[] arguments) {
		Properties result = new Properties();
		if (arguments == null)
			return result;
		for (String argument : arguments) {
			int index = argument.indexOf('=');
			if (index <= 0) {
				logger.warn("argument '{}' is not of the form key=value, skipped", argument);
				continue;
			}
			result.setProperty(argument.substring(0, index).trim(), argument.substring(index + 1).trim());
		}
		return result;
	}

	/**
	 * Reads a configuration file (key=value lines, '#' starts a comment), found from the run base.
	 * 
	 * @return its parameters, or null if the file cannot be found or read
	 */
	public Properties readConfigFile(String name) {
		URL url = locator.getResource(name);
		if (url == null) {
			logger.warn("configuration file '{}' not found", name);
			return null;
		}
		Properties result = new Properties();
		try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			result.load(reader);
		} catch (IOException e) {
			logger.error("could not read configuration file {}", url, e);
			return null;
		}
		logger.info("read configuration file {}", url);
		return result;
	}

	/**
	 * Adds the properties to the parameters; a key that is set already gets the new value.
	 */
	public void mergeProperties(Properties properties) {
		for (String key : properties.stringPropertyNames()) {
			parameters.setProperty(key, properties.getProperty(key));
		}
	}

	@Override
	public String getParameter(String key, String defaultValue) {
		return parameters.getProperty(key, defaultValue);
	}

	public URL getRunBase() {
		return runBase;
	}

	@Override
	public URL getURL(String name) {
		URL url = locator.getResource(name);
		return url != null ? url : locator.toURL(name);
	}

	@Override
	public ResourceLocator getResourceLocator() {
		return locator;
	}

	@Override
	public synchronized ImageCache getImageCache() {
		if (imageCache == null)
			imageCache = new BufferedImageCache(locator);
		return imageCache;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath() {
		return savePath;
	}

	@Override
	public String load(URL url) throws IOException {
		return new LocalIOImplementation(savePath).load(url);
	}

	@Override
	public void save(URL url, String data, boolean overwrite) throws IOException {
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			file = new File(url.getPath());
		}
		if (file.exists() && !overwrite)
			throw new IOException("file exists: " + file);
		new LocalIOImplementation(savePath).save(file, data);
	}
}
