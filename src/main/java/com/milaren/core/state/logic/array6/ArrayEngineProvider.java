/*
 * Turns a logic data descriptor into a ready ArrayEngine. get finds the rule file through the
 * resource locator under the rule path, builds a per-file debug name and passes the URL to one of
 * two loaders. Files ending in .art are read as zip streams through the runtime factory, and each
 * call builds a new engine. Files ending in .adb or .amb are parsed into a model that is cached
 * per URI and shared by every engine built from it later. Both loaders wrap the engine in
 * ArrayEngineWrapper and return null when loading fails.
 */
package com.milaren.core.state.logic.array6;

import com.array.runtime.IEngine;
import com.array.runtime.IModel;
import com.array.runtime.engines.base.BaseEngine;
import com.array.runtime.models.base.BaseModel;
import com.array.runtimefactory.IEngineFactory;
import com.array.runtimefactory.RuntimeFactory;
import com.milaren.core.proto.LogicData;
import com.milaren.core.system.io.FileReader;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.util.CollectionInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Array engines loaded from Array rule files (.art, .adb, .amb).
 */
public class ArrayEngineProvider
{
    private static final Logger logger =
            LoggerFactory.getLogger("com.milaren.core.state.logic.array6.ArrayEngineProvider");

    private static final String DEFAULT_ARRAY_ENGINE_LOCALE = "";

    private static final String DEFAULT_ARRAY_ENGINE_ID = null;

    /**
     * Parsed models keyed by resource URI, so repeated loads of the same database reuse one model
     * instead of parsing it again.
     */
    private Map<URI, IModel> modelCache = Collections.emptyMap();

    private final String rulePath;

    private final ResourceLocator locator;

    /**
     * Call counter per 'id:fileName' key, used by getDebugName to keep debug names distinct when
     * the same rule file is loaded more than once for the same id.
     */
    private final Map<String, Integer> debugNames = new HashMap<String, Integer>();

    public ArrayEngineProvider(ResourceLocator locator, String rulePath)
    {
        this.locator = locator;
        this.rulePath = rulePath;
    }

    public ArrayEngine get(LogicData data)
    {
        String name = data.getFileName();
        boolean artFile = name.endsWith(".art");
        // A name without a known extension is treated as an .amb database, e.g. 'shop' becomes
        // 'shop.amb'. The extended name is used both for the lookup and for the debug name.
        if (!name.endsWith(".adb") && !name.endsWith(".amb") && !artFile)
        {
            name += ".amb";
        }

        URL url = locator.getResource(rulePath + name);
        // A missing resource throws here, while a load failure inside the loaders is only logged
        // and yields null.
        if (url == null)
        {
            logger.error("URL not found for : {}. Rulepath='{}'", rulePath + name, rulePath);
            throw new IllegalArgumentException("URL not found for : " + rulePath + name);
        }

        String debugName = getDebugName(name, data.getID());

        return artFile ? arrayConnectArt(url, debugName) : arrayConnect(url, debugName);
    }

    private String getDebugName(String fileName, String id)
    {
        // Counting starts at one: the first call for id 'A' and file 'x.amb' yields 'A:x.amb1',
        // and the second yields 'A:x.amb2'.
        String name = id + ":" + fileName;
        Integer count = debugNames.get(name);
        if (count == null)
        {
            count = Integer.valueOf(0);
        }
        count = Integer.valueOf(count.intValue() + 1);
        debugNames.put(name, count);

        return name + count;
    }

    private ArrayEngine arrayConnectArt(URL url, String debugName)
    {
        try
        {
            java.io.InputStream input = url.openStream();
            // The .art resource is read as a zip archive, and the default engine id and locale
            // decide which engine the factory builds.
            RuntimeFactory factory = new RuntimeFactory(new ZipInputStream(input));
            IEngineFactory engineFactory = factory.getEngineFactory(DEFAULT_ARRAY_ENGINE_ID);
            IEngine engine = engineFactory.createEngine(DEFAULT_ARRAY_ENGINE_LOCALE);

            return new ArrayEngineWrapper(engine, debugName);
        }
        catch (IOException e)
        {
            logger.error("Failed to load Array ART file", e);
        }
        return null;
    }

    private ArrayEngine arrayConnect(URL url, String debugName)
    {

        try
        {
            URI uri = url.toURI();
            IModel model = null;
            // On a cache hit the parsed model is reused, but each call still gets its own
            // BaseEngine over it.
            if (modelCache.containsKey(uri))
            {
                model = modelCache.get(uri);
                // get existing model from hashmap
            }
            else
            {
                InputStream input = FileReader.openFileAsStream(url);
                model = new BaseModel(input);
                input.close();
                // Collections.emptyMap rejects put, so the field is reassigned through newIfEmpty
                // before the first entry is stored.
                modelCache = CollectionInitializer.newIfEmpty(modelCache);
                modelCache.put(uri, model);
            }

            IEngine engine = new BaseEngine(model);

            return new ArrayEngineWrapper(engine, debugName);
        }
        catch (Exception e)
        {
            // Any exception is logged and turned into a null engine. This includes a URL that
            // cannot be converted to a URI and a database that cannot be read or parsed.
            logger.error("Failed to load Array Database", e);
        }

        return null;
    }

}
