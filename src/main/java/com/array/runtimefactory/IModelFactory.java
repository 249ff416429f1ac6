package com.array.runtimefactory;

import com.array.runtime.IModel;

/**
 * Base interface for IModel factory access. All information in ARTs will be accessed over these
 * objects on the ART selectable root model.
 */
public interface IModelFactory {

    public String getId();

    public IModel getModel();

    public IModelFactory[] getNestedModelFactories();

    public IModelFactory getNestedModelFactory(String id);

    public String getAttribute(String key);
}
