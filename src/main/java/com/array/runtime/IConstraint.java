package com.array.runtime;

/**
 * <b>Constraints are the code-facility of arrayDecision.</b>
 *
 * <p>A constraint, combined with a header and an evaluator, narrows the states of the
 * variables it refers to. The engine creates one evaluator per constraint and calls it
 * whenever one of the constraint's variables has changed.
 *
 * @see IConstraintHeader
 * @see IConstraintEvaluator
 */
public interface IConstraint
{
    /**
     * Creates a new evaluator for an instance of this constraint in an engine.
     *
     * @param launchModel is the model the constraint belongs to.
     *
     * @param target is the engine the evaluator is created for.
     *
     * @return a constraint evaluator object, needed by the engine to evaluate this constraint.
     */
    public abstract IConstraintEvaluator getEvaluator(IModel launchModel, IEngine target);
}
