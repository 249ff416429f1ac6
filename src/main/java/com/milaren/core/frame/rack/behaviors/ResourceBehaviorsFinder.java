package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.system.io.ResourceLocator;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds behavior definition files (the included ones too) in the behaviors folder of the model.
 */
public class ResourceBehaviorsFinder {
	private static final Logger logger = LoggerFactory.getLogger(ResourceBehaviorsFinder.class);

	private final ResourceLocator resourceLocator;
	private final String folder;

	public ResourceBehaviorsFinder(ResourceLocator resourceLocator, String folder) {
		this.resourceLocator = resourceLocator;
		this.folder = folder;
	}

	/**
	 * @return the definition file of that name in the behaviors folder, or null (logged) if there
	 *         is none.
	 */
	public URL findBehaviorsDefinition(String fileName) {
		String name = fileName.startsWith("/") ? fileName.substring(1) : fileName;
		String path = folder == null || folder.isEmpty() ? name : folder + "/" + name;
		URL url = resourceLocator.getResource(path);
		if (url == null) {
			logger.error("Behaviors definition '{}' not found.", path);
		}
		return url;
	}
}
