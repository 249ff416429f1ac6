package com.milaren.calcscript;

import com.milaren.calcscript.exprnodes.Expression;

import java.io.Reader;

public interface Interpreter {

    /**
     * If the parsing fails, then it is the responsibility of the interpreter to log the error and return null.
     */
	public Expression parseScript(final String key, final Reader script) throws Exception;
}
