/*
 * An ordered sequence of expressions used in two ways. As a statement block, evaluate runs each
 * one for its side effects. As an argument list, evaluateArgs or evaluateArgsArray collects each
 * result in order.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.values.BooleanValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpressionList implements Expression {

    private final List<Expression> expressions = new ArrayList<Expression>();

    /**
     * A shared zero-length array returned for every empty list, so calls without arguments
     * allocate nothing; a zero-length array has no slots to change.
     */
    private static final Value[] NULLARG = new Value[0];

    public ExpressionList() {
    }

    public ExpressionList(Expression expression) {
        add(expression);
    }

    public void add(Expression expression) {
        expressions.add(expression);
    }

    public int size() {
        return expressions.size();
    }

    public Expression getExpression(int i) {
        return expressions.get(i);
    }

    /**
     * Each statement's value is discarded, and an exception stops the block at that statement.
     */
    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        for(Expression expr : expressions) {
            expr.evaluate(state);
        }

        // The flag is read after the whole block has run. Once any assertion has failed, this and
        // every later block returns FALSE instead of VOID.
        if (state.isAssertFailed())
            return BooleanValue.FALSE;
        else
            return VoidValue.VOID;
    }

    public List<Value> evaluateArgs(ScriptEngineState state) throws InterpreterException {
        // The immutable shared empty list is returned here rather than a new ArrayList.
        if (expressions.isEmpty())
            return Collections.emptyList();

        List<Value> args = new ArrayList<Value>(expressions.size());

        for(Expression expr : expressions) {
            args.add(expr.evaluate(state));
        }

        return args;
    }

    public Value[] evaluateArgsArray(ScriptEngineState state)
        throws InterpreterException {
        if (expressions.isEmpty())
            return NULLARG;

        // Sized exactly, so slot i holds the value of expression i, evaluated left to right.
        Value[] args = new Value[expressions.size()];

        int i = 0;
        for(Expression expr : expressions) {
            args[i++] = expr.evaluate(state);
        }

        return args;
    }

}
