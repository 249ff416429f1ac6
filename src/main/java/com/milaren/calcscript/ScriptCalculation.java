/*
 * Runs a calculation by parsing a script and evaluating it once per execute call. The constructor
 * logs a build banner once per class load, then takes the script from the datablock's text or from
 * a file under its rule path. The script is handed to a static interpreter that is shared by all
 * instances, which returns a Future for the parsed Expression. Each execute builds a fresh
 * ScriptEngineState holding extern-data protos, the call's parameters and two constants. It then
 * blocks on that Future and evaluates the Expression, and maps the outcome to a boolean.
 */
package com.milaren.calcscript;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.exprnodes.Expression;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.BooleanValue;
import com.milaren.calcscript.values.StringValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.variables.CalcParameterVariable;
import com.milaren.calcscript.variables.ExternDataVariable;
import com.milaren.calcscript.variables.Variable;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.state.calculation.CalcInitDatablock;
import com.milaren.core.state.calculation.CalcParameter;
import com.milaren.core.state.calculation.CalcParameterCollection;
import com.milaren.core.state.calculation.Calculation;
import com.milaren.core.system.io.LocalIOImplementation;
import com.milaren.util.concurrent.LaunderThrowable;
import com.milaren.util.debug.DebugController;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptCalculation implements Calculation {
    private static final Logger logger = LoggerFactory.getLogger(ScriptCalculation.class.getName());
    /**
     * Shared by every ScriptCalculation, so all instances submit their scripts to this one
     * interpreter through parseScriptLater.
     */
    private static Memoizer interpreter = new Memoizer(new CalcScriptInterpreter());
    /**
     * Cleared after the first banner is logged, so later instances skip the BuildInfoProvider
     * lookup and logging.
     */
    private static boolean firstTime = true;
    private final Future<Expression> commands;
    private final ProtoDataset externdata;
    private final String scriptid;
    private final String holderid;

    private static void copyright() {
        if (!firstTime)
            return;
        final String copyright = BuildInfoProvider.instance(CalcScriptProperties.BUILD_INFO_FOLDER).getShortBanner();
        logger.info(copyright);
        firstTime = false;
    }

    public ScriptCalculation(final CalcInitDatablock datablock) {
        copyright();
        scriptid = datablock.getCalculationID();
        holderid = datablock.getHolderID();
        // A null extra-data object leaves externdata null, which makes addExternData add nothing;
        // any other object is cast to ProtoDataset.
        externdata = datablock.getExtraData() == null ? null : (ProtoDataset) datablock.getExtraData();

        // Null only when no script text could be obtained; the field stays null, and execute then
        // returns true without evaluating anything.
        commands = initCommands(datablock);
        if (commands == null) {
            logger.error("<Constructor> No valid script found in '{}'", datablock.getCalculationID());
            return;
        }
    }

    /**
     * Starts parsing the script of the calculation.
     *
     * @param datablock The CalcInitDatablock used in the constructor.
     * @return The future holding the parsed script, or null if no script could be obtained.
     */
    private static Future<Expression> initCommands(final CalcInitDatablock datablock) {
        // The source type picks either the datablock's inline text or a file under the rule path;
        // each branch returns null when its source is missing.
        final String calculationID = datablock.getCalculationID();
        final int scriptSource = datablock.getScriptSourceType();
        String script = null;

        // script stored in the datablock
        if (scriptSource == CalcInitDatablock.SCRIPT_SOURCE_TEXT) {
            script = datablock.getScript();
            if (script == null) {
                logger.error("No script defined for this calculation'{}'", calculationID);
                return null;
            }
        }

        // script read from a file under the rule path
        if (scriptSource == CalcInitDatablock.SCRIPT_SOURCE_FILE) {
            script = getScriptFromFile(datablock, datablock.getFileName());

            if (script == null)
                return null;
        }

        // The script text serves both as the first argument and as the reader contents, so the
        // parse reads the same text it is keyed by.
        return interpreter.parseScriptLater(script, new StringReader(script));
    }

    private static String getScriptFromFile(final CalcInitDatablock datablock, String scriptfile) {
        final String rulePath = datablock.getRulePath();
        if (scriptfile == null) {
            logger.error("No scriptfile defined for this calculation'{}'", datablock.getCalculationID());
            return null;
        }

        // Plain concatenation, so the rule path must already end with a separator: for example
        // "rules/" plus "calc.cs" gives "rules/calc.cs".
        scriptfile = rulePath + scriptfile; // make it absolute with the rule path

        // Resolved through the datablock, so which locations are searched depends on the
        // datablock, not on this class.
        final URL url = datablock.getResource(scriptfile);
        if (url == null) {
            logger.error("URL not found for : {}. Rulepath='{}'", scriptfile, rulePath);
            return null;

        }
        try {
            // Any IOException while reading is logged and turned into null, so the caller treats
            // it the same as a missing file.
            return new LocalIOImplementation().load(url);

        } catch (final IOException e) {
            logger.error("Error while opening the file: {}", scriptfile, e);
            return null;

        }
    }

    @Override
    public boolean isAsync() {
        // Returning false means execute does all its work, including waiting for the parse, on the
        // calling thread.
        return false;
    }

    @Override
    public boolean execute(final CalcParameterCollection parameters) {
        // A script that could not be obtained is reported and then counts as success (true), not
        // as a false result.
        if (commands == null) {
            logger.error("The script has not been succesfully parsed. It is either missing or contains a syntax error.");
            return true;
        }

        // A new state is built for every call, so variables assigned during one evaluation do not
        // carry over to the next; extern data, parameters and constants are added in that order.
        final ScriptEngineState state = new ScriptEngineState();
        addExternData(state);
        addVariables(state, parameters);
        addConstants(state);

        try {
            // Blocks until the background parse finishes. If that parse found syntax errors the
            // Expression is null, which is treated as a missing script.
            final Expression exp = commands.get();
            if (exp == null) {
                logger.error("The script has not been succesfully parsed. It is either missing or contains a syntax error.");
                return true;
            }
            final Value result = exp.evaluate(state);
            // This is a reference comparison against the FALSE singleton. Only that exact value
            // yields false; any other result, for example a string value, makes execute return
            // true.
            if (result != BooleanValue.FALSE)
                return true;
        } catch (final InterpreterException ex) {
            // Script errors are logged and fall through to return false.
            logger.error("ScriptError: {}", ex.getMessage());
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the method then returns
            // false.
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            // Failures inside the background parse are rethrown as unchecked exceptions, not
            // returned as false.
            throw LaunderThrowable.launderThrowable(e.getCause());
        }
        return false;
    }


    /**
     * Same setup as execute, but returns the raw evaluated Value and throws on failure. No
     * constants are added, so _scriptid and _componentid are not bound here.
     */
    public Value executeAsTest(final CalcParameterCollection parameters) throws InterpreterException {
        if (commands == null) {
            logger.error("The script has not been succesfully parsed. It is either missing or contains a syntax error.");
            throw new IllegalArgumentException("The script has not been succesfully parsed. It is either missing or contains a syntax error.");
        }

        final ScriptEngineState state = new ScriptEngineState();
        addExternData(state);
        addVariables(state, parameters);

        try {
            final Expression exp = commands.get();
            if (exp == null) {
                logger.error("The script has not been succesfully parsed. It is either missing or contains a syntax error.");
                throw new IllegalArgumentException("The script has not been succesfully parsed. It is either missing or contains a syntax error.");
            }
            return exp.evaluate(state);
        } catch (final InterpreterException ex) {
            logger.error("ScriptError: {}", ex.getMessage());
            throw ex;
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            // The interrupt flag is restored before the exception is thrown.
            throw LaunderThrowable.launderThrowable(e.getCause());
        } catch (final ExecutionException e) {
            throw LaunderThrowable.launderThrowable(e.getCause());
        }
    }

    private void addVariables(final ScriptEngineState state, final CalcParameterCollection parameters) {
        // Each parameter is bound under its own ID; a failure for one parameter is logged and
        // skipped, so the others are still added.
        for (final CalcParameter parameter : parameters)
            try {
                state.addVariable(parameter.getID(), new CalcParameterVariable(parameter), null);
            } catch (final Exception ex) {
                logger.error("Can not add the parameter '{}' to the scriptstate: {}", parameter.getID(), ex.getMessage());
            }
    }

    private void addExternData(final ScriptEngineState state) {
        if (externdata == null)
            return;

        // Logged with the DEV marker every time extern data is present.
        logger.warn(DebugController.DEV, "USING INCOMPLETE AND UNSUPPORTED PROTOTYPE FUNCTIONALITY 'Extern dataaccess from calcscript'");
        for (final Proto proto : externdata.getProtos()) {
            final String protoid = proto.getID();
            try {
                // Each proto in the dataset becomes a variable named by its ID, backed by the
                // whole dataset plus that ID.
                state.addVariable(protoid, new ExternDataVariable(externdata, protoid), null);
            } catch (final Exception ex) {
                logger.error("Can not add the externdata parameter '{}' to the scriptstate: {}", protoid, ex.getMessage());
            }
        }
    }

    /**
     * Read-only variable that wraps a fixed string as a StringValue; assign always throws a
     * ScriptError carrying the caller's debug info, so scripts cannot overwrite it.
     */
    private static class ConstantVariable implements Variable {

        private final Value myvalue;

        private ConstantVariable(final String value) {
            myvalue = new StringValue(value);
        }

        @Override
        public Value getValue() throws InterpreterException {
            return myvalue;
        }

        @Override
        public void assign(final Value value, final DebugInfo debugInfo) throws InterpreterException {
            throw new ScriptError("A constant has been attempted assigned a value", debugInfo);
        }

    }

    private void addConstants(final ScriptEngineState state) {
        final Variable scriptidvar = new ConstantVariable(scriptid);
        final Variable holderidvar = new ConstantVariable(holderid);

        try {
            // Exposes the calculation ID and holder ID to scripts under these two fixed names.
            state.addVariable("_scriptid", scriptidvar, null);
            state.addVariable("_componentid", holderidvar, null);

        } catch (final InterpreterException e) {
            // One catch covers both additions, so if the first fails the second is never
            // attempted; the failure is logged and evaluation continues without them.
            logger.error("Can not add the constant parameter '{}' to the scriptstate: {}", scriptidvar, e.getMessage());
        }
    }


}
