package com.milaren.core.system.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds resources (model files, images, rule files) by name: an absolute URL is taken as it is, a
 * relative name is looked up from the run base first and on the class path next.
 */
public class ResourceLocator {

	private static final Logger logger = LoggerFactory.getLogger(ResourceLocator.class.getName());

	private final URL base;
	private final ClassLoader classLoader;

	/**
	 * @param base
	 *            the run base (a folder URL), may be null
	 */
	public ResourceLocator(URL base) {
		this(base, ResourceLocator.class.getClassLoader());
	}

	public ResourceLocator(URL base, ClassLoader classLoader) {
		this.base = base;
		this.classLoader = classLoader;
	}

	public URL getBase() {
		return base;
	}

	/**
	 * @return the class loader that resources not found from the run base are looked up with
	 */
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * @return the URL of the resource, or null if it cannot be found
	 */
	public URL getResource(String name) {
		if (name == null)
			return null;
		URL url = toURL(name);
		if (url != null && exists(url))
			return url;

		String path = name.replace('\\', '/');
		while (path.startsWith("/") || path.startsWith("./"))
			path = path.substring(path.startsWith("/") ? 1 : 2);
		URL cp = classLoader == null ? null : classLoader.getResource(path);
		if (cp == null)
			logger.debug("resource not found: {}", name);
		return cp;
	}

	/**
	 * @return the URL the name stands for, resolved from the base, without checking that it
	 *         exists
	 */
	public URL toURL(String name) {
		if (name == null)
			return null;
		try {
			if (name.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
				return new URL(name);
			}
		} catch (MalformedURLException e) {
			// not an absolute URL, resolved as a path below
		}
		File file = new File(name);
		try {
			if (file.isAbsolute())
				return file.toURI().toURL();
			if (base != null)
				return new URL(base, name.replace('\\', '/'));
			return file.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			logger.error("not a valid resource name: {}", name, e);
			return null;
		}
	}

	private static boolean exists(URL url) {
		if ("file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI()).exists();
			} catch (URISyntaxException | IllegalArgumentException e) {
				return new File(url.getPath()).exists();
			}
		}
		try (InputStream in = url.openStream()) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
