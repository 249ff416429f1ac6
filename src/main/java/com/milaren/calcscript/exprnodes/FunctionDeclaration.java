/*
 * Declares a script function. Evaluating the node binds one UserDefinedFunction under the given
 * name in the current scope and yields VOID. A call then checks arity, opens a scope, binds each
 * argument to its parameter name and runs the body, returning the value of any return statement or
 * VOID.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ReturnException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.lexervalues.DebugValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;
import com.milaren.calcscript.variables.LocalVariable;
import com.milaren.calcscript.variables.Variable;

import java.util.List;

public class FunctionDeclaration implements Expression {

    private final String functionName;
    private final ScriptFunction function;
    private final DebugInfo debugInfo;

    public FunctionDeclaration(DebugValue _functionName, List<String> argumentNames,
            Expression functionBody, DebugInfo _debugInfo) {
        functionName = _functionName.value;
        // Built once at construction, so every evaluation of this declaration registers the same
        // function object.
        function = new UserDefinedFunction(argumentNames, functionBody);
        debugInfo = _debugInfo;
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        // The binding happens when this node is evaluated, not when it is parsed.
        state.addFunction(functionName, function, debugInfo);
        return VoidValue.VOID;
    }

    /**
     * The function body paired with its parameter names, run each time a call reaches execute.
     */
    private static class UserDefinedFunction implements ScriptFunction {

        private final List<String> argumentNames;
        private final Expression functionBody;

        public UserDefinedFunction(List<String> _argumentNames, Expression _functionBody) {
            argumentNames = _argumentNames;
            functionBody = _functionBody;
        }

        public Value execute(Value[] arguments, ScriptEngineState state,
            DebugInfo debugInfo)
            throws InterpreterException {

            // Arity must match exactly. For example, two parameter names with three argument
            // values raise this error at the call site.
            if (argumentNames.size() != arguments.length) {
                throw new ScriptError("Invalid number of arguments in functioncall", debugInfo);
            }

            // The new scope is built on whatever scope is current at the call, not on the scope
            // where the function was declared.
            state.enterSubScope();

            for (int i = 0; i < argumentNames.size(); ++i) {
                // Each argument value goes into its own new LocalVariable, named by the parameter
                // at the same index.
                Variable variable = new LocalVariable(arguments[i]);
                String variableName = argumentNames.get(i);
                state.addVariable(variableName, variable, debugInfo);
            }

            // This stays the result when the body finishes without a return statement.
            Value result = VoidValue.VOID;

            try {
                functionBody.evaluate(state);
            } catch (ReturnException returnException) {
                result = returnException.getReturnValue();
            }
            state.exitSubScope();

            return result;
        }

    }

}
