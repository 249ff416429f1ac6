/*
 * Turns calcscript source text into an executable expression tree by running a Lexer over the
 * reader and feeding it to the generated parser. Syntax errors are logged and yield null instead
 * of an exception, and a successfully parsed command list is wrapped in a CatchReturnException
 * node before it is returned.
 */
package com.milaren.calcscript;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.exprnodes.CatchReturnException;
import com.milaren.calcscript.exprnodes.Expression;
import com.milaren.calcscript.exprnodes.ExpressionList;

import java.io.Reader;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalcScriptInterpreter implements Interpreter {
    private static final Logger logger = LoggerFactory.getLogger(CalcScriptInterpreter.class.getName());

    /**
     * Convenience overload that uses the text both as key and as source; an InterpreterException
     * is logged and turned into null, so callers only have to check for null.
     */
    public Expression parseScript(String script) {
        try {
            return parseScript(script, new StringReader(script));
        } catch (InterpreterException e) {
            logger.error("Serious error during parsing of string", e);
            return null;
        }
    }

    @Override
    public Expression parseScript(final String key, final Reader script) throws InterpreterException {
        Expression scriptCommands = null;
        try {
            final Lexer lexer = new Lexer(script);
            final parser p = new parser(lexer);
            scriptCommands = (ExpressionList) p.parse().value;
        } catch (final ScriptError e) {
            logger.error("ScriptError - {}", e.getMessage());
            // scriptCommands == null
        } catch (final Exception e) {
            logger.error("Serious error during parsing", e);
            // Unexpected failures, including a parse result that is not an ExpressionList, are
            // rethrown wrapped around their cause, unlike ScriptError and Error, which leave the
            // result null.
            throw new InterpreterException(e.getCause());
        } catch (final Error e) {
            logger.error(e.getMessage(), e);
            // scriptCommands == null
        }

        if(scriptCommands != null)
        {
            scriptCommands = new CatchReturnException(scriptCommands);
        }

        return scriptCommands;
    }
}
