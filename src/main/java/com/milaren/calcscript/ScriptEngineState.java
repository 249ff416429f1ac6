/*
 * Holds the interpreter's changing runtime state: the scope now in force and a flag recording that
 * an assertion failed. The constructor loads the functions of both standard libraries into the
 * first scope. After that, every variable and function lookup or addition goes to whichever scope
 * is current. Nodes call enterSubScope and exitSubScope in matched pairs, so the scope in force
 * before a construct is the one restored after it.
 */
package com.milaren.calcscript;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.functions.LibraryEntry;
import com.milaren.calcscript.functions.MathLibrary;
import com.milaren.calcscript.functions.MessageLibrary;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.functions.ScriptFunctionLibrary;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.variables.Variable;

public class ScriptEngineState {

    /**
     * Static, so every engine state registers functions from the same two library instances.
     */
    private static final ScriptFunctionLibrary[] standardLibraries = {
        new MathLibrary(),
        new MessageLibrary()
    };

    private Scope currentScope = new DefaultScope();
    /**
     * Starts false and is only ever set to true; nothing here clears it.
     */
    private boolean assertFailed;

    public ScriptEngineState() {
        for (ScriptFunctionLibrary standardLibrarie : standardLibraries) {
            LibraryEntry[] libraryFunctions = standardLibrarie.getFunctions();
            for (LibraryEntry entry : libraryFunctions) {
                try {
                    // Built-ins have no source position, so debug info is null. An entry that
                    // addFunction rejects is skipped and loading carries on.
                    addFunction(entry.getName(), entry.getFunction(), null);
                } catch (InterpreterException ex) {
                }
            }
        }
    }

    public Variable getVariable(String name) {
        return currentScope.getVariable(name);
    }

    public void addVariable(String name, Variable variable, DebugInfo debugInfo)
        throws InterpreterException {
        currentScope.addVariable(name, variable, debugInfo);
    }

    public ScriptFunction getFunction(String name) {
        return currentScope.getFunction(name);
    }

    public void addFunction(String name, ScriptFunction function, DebugInfo debugInfo)
        throws InterpreterException {
        currentScope.addFunction(name, function, debugInfo);
    }

    public void enterSubScope() {
        // Passes the current scope to the new DefaultScope, so exitSubScope can restore it through
        // getParent.
        currentScope = new DefaultScope(currentScope);
    }

    public void exitSubScope() {
        currentScope = currentScope.getParent();
    }

    public void setAssertFailed() {
        assertFailed = true;
    }

    public boolean isAssertFailed() {
        return assertFailed;
    }

}
