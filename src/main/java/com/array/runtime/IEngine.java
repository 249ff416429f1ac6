package com.array.runtime;

public interface IEngine
{
    /**
     * Detail level that can be passed to getSelectable and setDetailFlag.
     */
    public static final int DETAIL_SELECTABLE 	= 2;

    /** Returns model for this component. */
    public abstract IModel getModel();

    /**
     * When called, engine should dispose of data kept in memory, and release
     * all objects and properties it made use of.
     */
    public abstract void release();

    /**
     * @return true if the variable has been selected.
     */
    public abstract boolean isSelected (int iOn);

    /**
     * True when the variable's state is bound.
     */
    public abstract boolean isBound(int iOn);

    /**
     * True while the variable has been neither set nor narrowed.
     */
    public abstract boolean isTautology (int iOn) ;

    /**
     * Returns the engine's value of a variable.
     *
     * @param iOn is the variable number you want to get a value for.
     *
     * @return the value of the variable.
     */
    public abstract IValue getValue(int iOn);

    /**
     * Returns the values which represent the 'selectable' subset
     * of the variable's domain.
     *
     * @param iVarNo is the variable number the selectable is asked for
     *
     * @return the selectable values of the variable.
     */
    public abstract IValue getSelectable(int iVarNo);

    /**
     * Like getSelectable(int), with iDetail choosing the detail level, for example
     * DETAIL_SELECTABLE.
     */
    public abstract IValue getSelectable(int iVarNo, int iDetail);

    /**
     * Returns the state of an element of a variable. Value returned can be
     * compared to the IState SF_ constants.
     *
     * @param iVarNo is the variable number.
     * @param iElemNo is the internal element number within the variable
     *
     * @return the state of the element.
     */
    public abstract int getElementState(int iVarNo, int iElemNo);

    /**
     * Returns the internal state of the element in one state-dimension.
     * Usage of the IState SF_ constants is encouraged.
     *
     * @param iVarNo is the variable number to access
     * @param iElemNo is the internal element number within the variable
     * @param iDim is the state-dimension that the value is asked for.
     *
     * @return the state of the element in the given dimension.
     */
    public abstract int getElementState(int iVarNo, int iElemNo, int iDim);

    public abstract IProperties getProperties();

    public abstract void setProperties (IProperties xModelProps);

    public abstract int getDefaultPriority ();

    public abstract int getPriority(int xVarNo);

    public abstract void setDefaultPriority (int _DefaultPriority);

    /**
     * Sets the variable to the given value.
     */
    public abstract void setValue(int iOn, IValue vVal);

    /**
     * Sets state of elements
     */
    public abstract void setElementState (int iVarNo, int iElemNo, int iBelongIndex, boolean bState);

    public abstract void setDetailFlag (int iVarNo, int iType);

    public abstract int getDetailFlag (int iVarNo);

    /**
     * Reset all variables of the engine.
     */
    public abstract void resetVariables();

    /**
     * Reset a single variable by its index.
     */
    public abstract void resetVariable(int xVariableNo);

    /**
     * Lets the engine work out the current variable states.
     *
     * @return true if state is invalid, false otherwise.
     */
    public abstract boolean state();

    /**
     * Starts a new change set for getChanges.
     */
    public abstract void resetChanges();

    /**
     * Array of variable numbers changed since last resetChanges.
     */
    public abstract int[] getChanges();

    /**
     * Selections made so far, in the form rollback works on.
     */
    public abstract ISelection[] getUserSelections ();

    public abstract void setUserSelections (ISelection[] _RollbackStack );

    public abstract void rollbackCancel ();

    public abstract void rollbackLater(ISelection Sel) ;

    /**
     * Undoes a selection; _bFinal tells whether the rollback is final.
     */
    public abstract ISelection rollback(boolean _bFinal);
}
