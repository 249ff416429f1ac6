/*
 * An interpreter error for faults in a script, whose message can carry the source location of the
 * fault.
 */
package com.milaren.calcscript.exceptions;

import com.milaren.calcscript.lexervalues.DebugInfo;

public class ScriptError extends InterpreterException {

    private final DebugInfo debugInfo;

    public ScriptError(String description) {
        this(description, null);
    }

    public ScriptError(String message, DebugInfo _debugInfo) {
        super(message);
        debugInfo = _debugInfo;
    }

    @Override
    public String getMessage() {
        // With null debug info the message is just the description; otherwise the location text
        // comes first, with no separator added here.
        String message = "";
        if (debugInfo != null)
            message += debugInfo.getDebugText();
        message += super.getMessage();
        return message;
    }

}
