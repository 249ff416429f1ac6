/*
 * Finds a product model file through the resource locator under the rule path and makes it
 * available as a local file. It then loads the model with VTModelFactory and wraps it together
 * with a per-load debug name. Models inside a jar are first extracted to the system temporary
 * directory, while file URLs are used in place. The load counters behind the debug names live in a
 * plain HashMap shared by all calls.
 */
package com.milaren.configit.pmconnector;

import com.milaren.configit.io.util.JarHelper;
import com.milaren.configit.runtime.JavaWrapperException;
import com.milaren.configit.runtime.VTModel;
import com.milaren.configit.runtime.VTModelFactory;
import com.milaren.core.proto.LogicData;
import com.milaren.core.system.io.ResourceLocator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Connect models to configit environment.
 *
 */
public class ProductModelProvider {
	private static final Logger logger = LoggerFactory.getLogger(ProductModelProvider.class);
	private static final String FILE_EXT = ".vtz";

	private final ResourceLocator locator;
	private final String rulePath;
	private final Map<String, Integer> debugNames = new HashMap<>();

	public ProductModelProvider(final ResourceLocator locator, final String rulePath) {
		this.locator = locator;
		this.rulePath = rulePath;
	}

	public ProductModelWrapper get(LogicData data) {
		String name = data.getFileName();
		// Appends .vtz only when it is missing, so "rules" and "rules.vtz" both resolve to
		// rules.vtz.
		if (!name.endsWith(FILE_EXT)) {
			name += FILE_EXT;
		}
		// The rule path is joined by plain concatenation, so it must carry its own trailing
		// separator.
		final URL url = this.locator.getResource(this.rulePath + name);
		// A missing resource throws, unlike a load failure, which returns null.
		if (url == null) {
			logger.error("URL not found for : {}. Rulepath='{}'", this.rulePath + name, this.rulePath);
			throw new IllegalArgumentException("URL not found for : " + this.rulePath + name);
		}
		final String debugName = getDebugName(name, data.getID());
		final VTModel model = connectVT(url, debugName);
		if (model == null) {
			return null; // logged in above.
		}
		return new ProductModelWrapper(model, debugName);
	}

	/**
	 * Counts loads per id and file name: id "A" with "m.vtz" gives "A:m.vtz1", then "A:m.vtz2" on
	 * the second load.
	 */
	private String getDebugName(final String fileName, final String id) {
		final String key = id + ":" + fileName;
		Integer count = debugNames.get(key);
		if (count == null) {
			count = 0;
		}
		count++;
		debugNames.put(key, count);
		return key + count;
	}

	private VTModel connectVT(URL url, String debugName) {
		try {
			final File destination = new File(System.getProperty("java.io.tmpdir"));
			logger.debug("URL: '{}'", url);
			String filename = "";
			String protocol = url.getProtocol();
			switch (protocol) {
			case "jar":
				// Jar entries are extracted into the temporary directory, and the extracted file's
				// path is what gets loaded.
				filename = JarHelper.extractContentWithRefFromJar(url, destination);
				break;
			case "file":
				try {
					// Decodes escapes such as %20 into spaces; the slash before a drive letter is
					// dropped ("/C:/rules/a.vtz"), not the root of the path.
					filename = URLDecoder.decode(url.getPath(), "UTF-8");
					if (filename.matches("/[A-Za-z]:.*"))
						filename = filename.substring(1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			default:
				logger.error("Failed to load VT file, '{}' - protocol not supported", protocol);
				break;
			}
			VTModel model = VTModelFactory.createFromVT(filename);

			return model;
		} catch (JavaWrapperException e) {
			logger.error("Failed to connect to the ProductModel Runtime API", e);
			return null;
		}
	}
}
