package com.array.runtimefactory;

import com.array.runtime.IEngine;

/**
 * Base interface for Engine factory access. All information in ARTs will be accessed over these
 * objects on the ART selectable root model.
 */
public interface IEngineFactory {

    public String getId();

    public IEngine createEngine(String finder);

    public IEngineFactory[] getNestedEngineFactories();

    public IEngineFactory getNestedEngineFactory(String id);

    public String getAttribute(String key);

    public IModelFactory getModelFactory();
}
