/*
 * An exporter base with a no-op init hook, protected access to the model data, and conversion left
 * to subclasses.
 */
package com.milaren.core;

import com.milaren.core.api.Dataset;

import java.util.Collection;

public abstract class CustomExporter extends Exporter {

    @Override
    protected void init() {

    }

    protected final Dataset getModelData()
    {
        return this.getData();
    }

    @Override
    public abstract void prepareData(Collection<String> componentIds);

    @Override
    public abstract String getDataString();
}
