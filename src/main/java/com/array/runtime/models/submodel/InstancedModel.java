package com.array.runtime.models.submodel;

import com.array.runtime.IModel;

/**
 * An 'instance' of a model inside a super
 * IModel.
 *
 */
public class InstancedModel {
    public IModel source;       // the physical source
    public String[] prefix;     // name prefix, if any
    public int offset;          // offset for variable references
    /**
     * The controlling variable's index, placed first in every ControlledConstraintHeader.
     */
    public int controller;      // the extra controlling variable
    public String sourcename;
}
