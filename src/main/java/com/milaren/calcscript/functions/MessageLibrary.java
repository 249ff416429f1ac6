/*
 * Gives scripts three functions that produce log output and return VoidValue.VOID. println and
 * error log the string form of their first argument to two SLF4J loggers, at info and error level
 * respectively. Each line is tagged with an id built from the engine-state variables _componentid
 * and _scriptid. assert compares its second and third arguments through the second argument's own
 * "==" function. It logs the outcome and, on a mismatch, marks the engine state via
 * setAssertFailed instead of throwing.
 */
package com.milaren.calcscript.functions;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;
import com.milaren.calcscript.variables.Variable;
import com.milaren.util.debug.DebugController;

public class MessageLibrary implements ScriptFunctionLibrary {
    /**
     * Codes given to the println and error entries; execute's switch uses them to pick the log
     * level.
     */
    private static final int FN_MESSAGE = 0;
    private static final int FN_ERROR = 1;

    private final LibraryEntry[] functions = { new LibraryEntry("println",
	    new MessageFunction(FN_MESSAGE)),
	    new LibraryEntry("error", new MessageFunction(FN_ERROR)),
	    new LibraryEntry("assert", new AssertFunction()) };

    @Override
    public LibraryEntry[] getFunctions() {
	return functions;
    }

    private final static class MessageFunction implements ScriptFunction {
	/**
	 * Each message is written to both of these logger categories, so it appears under whichever
	 * category the logging setup enables.
	 */
	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory
		.getLogger("com.milaren.calcscript.messages");
	private static final org.slf4j.Logger scriptlogger = org.slf4j.LoggerFactory
		.getLogger("configit.build.calcscript.messages");

	@SuppressWarnings("unused")
	private static final String PARAM_DEBUGLEVEL_CALCSCRIPT = "debuglevel_calcscript";
	private DebugController.Level level = DebugController.Level.INFO;

	private final int function;

	public MessageFunction(int _function) {
	    function = _function;
	}

	@Override
	public Value execute(Value[] arguments, ScriptEngineState stateEngine,
		DebugInfo debugInfo) throws InterpreterException {
	    // At least one argument is needed; only the first is logged and any extras are ignored.
	    if (arguments.length < 1) {
		throw new ScriptError("Too few arguments in functioncall",
			debugInfo);
	    }
	    String message = arguments[0].toString();

	    Variable scriptidvar = stateEngine.getVariable("_scriptid");
	    Variable holdervar = stateEngine.getVariable("_componentid");

	    // Each undefined variable contributes an empty part. With both defined the id is
	    // "comp:calc", with only _scriptid it is "calc", with only _componentid it is "comp:", and
	    // with neither it is "".
	    String scriptid = (scriptidvar != null ? scriptidvar.getValue()
		    .toString() : "");
	    String holderid = (holdervar != null ? holdervar.getValue()
		    .toString() + ":" : "");
	    String calcid = holderid + scriptid;

	    switch (function) {
	    case FN_MESSAGE: {
		String msgpattern = "SCRIPT_MESSAGE ({}) : {}";
		logger.info(msgpattern, calcid, message);
		scriptlogger.info(msgpattern, calcid, message);
		break;
	    }
	    case FN_ERROR:
		logger.error("SCRIPT_ERROR ({}) : {}", calcid, message);
		scriptlogger.error("SCRIPT_ERROR ({}) : {}", calcid, message);
		break;

	    // Not reachable through the entries above; it only logs and still returns VOID.
	    default:
		logger.error("Unknown function");
		break;
	    }
	    return VoidValue.VOID;
	}
    }

    private static class AssertFunction implements ScriptFunction {
	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory
		.getLogger("com.milaren.calcscript.AssertFunction");

	public AssertFunction() {
	}

	@Override
	public Value execute(Value[] arguments, ScriptEngineState stateEngine,
		DebugInfo debugInfo) throws InterpreterException {
	    // Exactly three arguments are required: the message, the actual value and the expected
	    // value.
	    if (arguments.length != 3) {
		throw new ScriptError("The number of arguments must be 3",
			debugInfo);
	    }

	    // String forms are taken before the comparison, so the log line shows both values whatever
	    // the comparison returns.
	    String message = arguments[0].toString();
	    String value1Str = arguments[1].toString();
	    String value2Str = arguments[2].toString();

	    // Equality is decided by the actual value's own "==" function, called with the expected
	    // value as its only argument, so the type of argument 2 sets the comparison rules.
	    ScriptFunction compare = arguments[1].getFunction("==");
	    if (compare == null) {
		throw new ScriptError(
			"The testvalue is not comparable! Argument 2 doesnt implement '==' function",
			debugInfo);
	    }
	    Value[] compareArgument = { arguments[2] };
	    Value vValueMatches = compare.execute(compareArgument, stateEngine,
		    debugInfo);
	    // The comparison result must convert to a boolean; if booleanValue throws, the call ends
	    // before anything is logged or recorded.
	    boolean valueMathces = vValueMatches.booleanValue(debugInfo);

	    String failMessage = "";
	    if (!valueMathces) {
		failMessage = " - ASSERTION FAILED!";
		// A failed assertion is logged at error level and a passing one only at trace level, both
		// with the DebugController marker.
		logger.error(DebugController.MARK,
			"SCRIPT ASSERT: {}, result='{}', expected='{}' {}",
			new Object[] { message, value1Str, value2Str,
				failMessage });
	    } else {
		logger.trace(DebugController.MARK,
			"SCRIPT ASSERT: {}, result='{}', expected='{}' {}",
			new Object[] { message, value1Str, value2Str,
				failMessage });
	    }
	    // A failure does not stop the script: it is recorded in the engine state, and execution
	    // continues with VOID.
	    if (!valueMathces) {
		stateEngine.setAssertFailed();
	    }
	    return VoidValue.VOID;
	}
    }
}
