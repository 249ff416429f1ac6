package com.array.runtime;

/**
 * Constraint evaluators are extensions added to engines that <b>evaluate</b> constraint validity.
 */
public interface IConstraintEvaluator
{
    /**
     * Called on the evaluator at-engine-construction, as well as every time an engine's values are reset.
     */
    public abstract void init();

    /**
     * This method is where constraint-evaluator gets to access the engine's current state-vector.
     *
     * @param xHeader is the header of the constraint being evaluated
     * @param pre contains a copy of the state vector taken before the evaluation
     * @param post contains the state vector that the method can narrow.
     * @return true, for an unconditional fail during evaluation, false for success.
     */
    public abstract boolean evaluate (IConstraintHeader xHeader, IState[] pre, IState[] post);
}
