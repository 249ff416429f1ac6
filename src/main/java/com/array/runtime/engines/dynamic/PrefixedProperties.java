package com.array.runtime.engines.dynamic;

import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.runtime.models.base.Properties;

/*
 * Properties of a submodel instance: a copy of the given properties, bound to the instance model.
 */

public class PrefixedProperties extends Properties {

  public PrefixedProperties(IModel model, IProperties props) {
    super(model);
    int cnt = props.getKeyCount();
    for(int i=0; i<cnt; i++) {
      String prop = props.getKey(i);
      setProperty(prop, props.getProperty(prop));
    }
  }

}
