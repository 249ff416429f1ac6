package com.array.runtime;

import com.array.shared.DateTime;

/**
 * <b>Models are the metadata of decision-sessions.</b>
 *
 * <p>This interface is a read-only interface to the metadata structure constructed during build.
 * It allows other objects (engines, properties) to access aspects of the model.
 *
 * @see IEngine
 */
public interface IModel {
    /**
     * Frees the model's data; the model should not be used afterwards.
     */
    public abstract void release();

    /**
     * Returns true when the model is fully functional.
     */
    public abstract boolean isComplete();

    /**
     * Returns the number of variables in the model.
     */
    public abstract int getVariableCount();

    /**
     * Returns number of constraint-headers in the model.
     */
    public abstract int getConstraintCount();

    /**
     * Returns variable index for the variable identified by the given name parts.
     *
     * @param strings is the array of name parts of the variable
     * @return Index of variable, -1 for not found.
     */
    public abstract int getVariableIndex(String[] strings);

    /**
     * Returns variable index for requested variable.
     *
     * @param sName is the variable name of variable requested.
     * @return Index of variable, -1 for not found.
     */
    public abstract int getVariableIndex(String sName);

    /**
     * Returns reference to the model's variable.
     *
     * @param iVarNo the index of requested variable.
     * @return the variable.
     */
    public abstract IVariable getVariable(int iVarNo);

    /**
     * Properties attached to the model, as distinct from those of an engine.
     */
    public abstract IProperties getProperties();

    public abstract void setProperties (IProperties xModelProps);

    /**
     * Time the model's metadata was built.
     */
    public abstract DateTime getBuildTime ();

    /**
     * Index _i matches the header index, so getConstraint(i) and getConstraintHeader(i) describe
     * the same constraint. Valid from 0 to getConstraintCount()-1.
     */
    public abstract IConstraint getConstraint (int _i);

    /**
     * Column and variable mapping for constraint _i, used during propagation.
     */
    public abstract IConstraintHeader getConstraintHeader (int _i);
}
