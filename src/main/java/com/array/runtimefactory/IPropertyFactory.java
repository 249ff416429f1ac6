package com.array.runtimefactory;

import com.array.runtime.IModel;
import com.array.runtime.IProperties;

/**
 * Base interface for IProperties factory access. All information in ARTs will be accessed over these
 * objects on the ART selectable root model.
 */
public interface IPropertyFactory {

    public String getId();

    public String getAttribute(String key);

    public String[] getLocales(IModel model);

    /**
     * Get Properties without localization.
     */
    public IProperties getProperties(IModel model);

    /**
     * Get Properties for a specified Locale's language.
     */
    public IProperties getProperties(IModel model, String lang);

}
