/*
 * Turns a logic data file name into a runtime service provider: the name gets the ".vtz" extension
 * if it lacks it, is resolved under the rule path through the resource locator, and is then turned
 * into a local file path. That path is handed to the factory. A missing resource throws
 * IllegalArgumentException, while a load failure is logged and yields null.
 */
package com.milaren.configit.vtlogic.connector;

import com.milaren.configit.io.util.JarHelper;
import com.milaren.configit.runtime.JavaWrapperException;
import com.milaren.configit.vtlogic.VTLogicFactory;
import com.milaren.configit.vtlogic.VTLogicServiceProviderProxy;
import com.milaren.configit.vtlogic.api.IServiceProvider;
import com.milaren.core.proto.LogicData;
import com.milaren.core.system.io.ResourceLocator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates VT logic files and creates service providers for them
 * through {@code VTLogicFactory}.
 */
public class VTLogicProvider {

    private static final Logger logger = LoggerFactory.getLogger(VTLogicProvider.class);
    private static final String FILE_EXT = ".vtz";
    /**
     * Counts providers created per "id:fileName" key on this instance, so that repeated loads of
     * the same file get distinct debug names.
     */
    private final Map<String, Integer> debugNames = new HashMap<>();
    private final ResourceLocator locator;
    private final String rulePath;

    /**
     * Creates a VTLogicProvider.
     * @param locator Locator that knows how to load the VT logic files
     * @param rulePath Path to the directory with VT logic files.
     */
    public VTLogicProvider(ResourceLocator locator, String rulePath){
        this.locator = locator;
        this.rulePath = rulePath;
    }

    /**
     * The rule path and name are joined by plain concatenation, so any separator must already end
     * rulePath. For example, "model" becomes "model.vtz", and "model.vtz" stays as it is. A null
     * return means connect failed.
     */
    public IServiceProvider get(LogicData data){
        String name = data.getFileName();
        if(!name.endsWith(FILE_EXT))
            name = name + FILE_EXT;
        URL url = locator.getResource(rulePath + name);
        if(url == null)
        {
            logger.error("URL not found for : {}. Rulepath='{}'",rulePath + name, rulePath);
            throw new IllegalArgumentException("URL not found for : " + rulePath + name);
        }
        String debugName = getDebugName(name, data.getID());
        VTLogicServiceProviderProxy provider = connect(url, debugName);
        return provider != null ? provider : null;
    }

    /**
     * For id "c1" and file "m.vtz", the first call returns "c1:m.vtz1" and the next returns
     * "c1:m.vtz2".
     */
    private String getDebugName(String fileName, String id) {
        String name = id + ":" + fileName;
        Integer count = debugNames.get(name);
        if(count == null)
            count = 0;
        count++;
        debugNames.put(name, count);
        return name + count;
    }

    private VTLogicServiceProviderProxy connect(URL url, String debugName) {
        try {
            // The temporary directory is used only as the extraction target for jar resources.
            File destination = new File(System.getProperty("java.io.tmpdir"));
            logger.debug("URL: '{}'", url);
            String filename = "";
            String protocol = url.getProtocol();
            switch (protocol){
                case "jar":
                    filename = JarHelper.extractContentWithRefFromJar(url, destination);
                    break;
                case "file":
                    // Percent-escapes are decoded to form a local path; the slash before a drive
                    // letter is dropped, for example "/C:/rules/a%20b.vtz" becomes "C:/rules/a b.vtz",
                    // while "/rules/a.vtz" stays as it is.
                    filename = URLDecoder.decode(url.getPath(), "UTF-8");
                    if (filename.matches("/[A-Za-z]:.*"))
                        filename = filename.substring(1);
                    break;
                // Any other protocol, such as http, raises IOException, which the catch below
                // turns into a null result.
                default:
                    logger.error("Failed to load VT file, '{}' - protocol not supported", protocol);
                    throw new IOException(String.format("Protocol '%s' not supported", protocol));
            }

            VTLogicServiceProviderProxy providerProxy = VTLogicFactory.createRuntimeFromVT(filename);

            return providerProxy;

        }
        catch (IOException | JavaWrapperException e) {
            // The failure is logged here and not rethrown, so callers only see the null.
            logger.error("Failed to connect to the ProductModel Runtime API", e);
            return null;
        }
    }
}
