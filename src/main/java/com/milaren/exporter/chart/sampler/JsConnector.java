/*
 * Wraps a javax.script JavaScript engine. One engine is created per instance and keeps its state
 * across calls: scripts loaded with loadScript define functions, and addBindings adds global
 * values in engine scope. evaluate then invokes a script function by name with one argument and
 * converts its result to a Double. Failures are logged and turned into false, an empty string or
 * 0.0 rather than thrown.
 */
package com.milaren.exporter.chart.sampler;

import com.milaren.core.system.io.LocalIO;
import com.milaren.core.system.io.LocalIOImplementation;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsConnector {

	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.exporter.chart.sampler.JsConnector");

	private ScriptEngine engine;

	private static final String JS_TEST_VALUEARRAYS = "var buffer = new ArrayBuffer(16);\n"
			+ "var int32View = new Int32Array(buffer);\n" + "var i;\n\n"
			+ "for (i=0; i<int32View.length; i++) {\n" + "  int32View[i] = i*2;\n"
			+ "}\n\n" + "for (i=0; i<int32View.length; i++) {\n" + "  console.log( int32View[i] );\n" + "}";
	
	/**
	 * Test script that prints the implementation version of the current Rhino context; used only
	 * by main.
	 */
	private static final String JS_TEST_VERSION = "var Context = org.mozilla.javascript.Context,\n"
			+ "    anda = \"anda\",\n"
			+ "    currentContext = Context.getCurrentContext(),\n"
			+ "    rhinoVersion = currentContext.getImplementationVersion();\n"
			+ "print(rhinoVersion);\n";

	public JsConnector() {
		super();

		ScriptEngineManager factory = new ScriptEngineManager();
		engine = factory.getEngineByName("JavaScript");
	}

	/**
	 * Reads the script text through LocalIO and evaluates it; an IOException is logged and gives
	 * false.
	 */
	public boolean loadScript(URL url) {
		try {
			LocalIO io = new LocalIOImplementation();
			String script = io.load(url);
			return loadScript(script);
		} catch (IOException e) {
			logger.error("Script file for sampler not found. URL=" + url, e);
			return false;
		}
	}

	public boolean loadScript(String script) {
		try {
			// Evaluating the script defines its functions in the engine, so this must run before
			// evaluate can find them.
			engine.eval(script);
			return true;
		} catch (ScriptException e) {
			logger.error("Script could not be evaluated.", e);
			return false;
		}
	}

	public void addBindings(Map<String, Object> params) {
		// Engine-scope bindings act as script globals; a key already present is replaced by the
		// new value.
		Bindings bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
		bindings.putAll(params);

		logger.debug("Current bindings: {}", bindings.entrySet());
	}

	public Double evaluate(String function, Double sample) {
		// The x value goes to the script as text, for example 0.5 as "0.5", so the script must
		// parse it if it needs a number.
		String sampleStr = sample.toString();
		String resStr = evaluate(function, sampleStr);

		// An empty string means the invocation failed and was logged, so the result becomes 0.0. A
		// result that is not numeric text makes Double.valueOf throw NumberFormatException.
		if (resStr == null || resStr.equals("")) {
			logger.error("evaluate - no result");
			return 0.0;
		} else
			return Double.valueOf(resStr);
	}

	private String evaluate(String function, String argument) {
		try {
			// The cast to Invocable is needed to call a named function rather than evaluate source
			// text.
			Object result = ((Invocable) engine).invokeFunction(function, argument);
			return result.toString();
		} catch (ScriptException e) {
			logger.error("Function '" + function + "' could not be evaluated", e);
		} catch (NoSuchMethodException e) {
			logger.error("Function '" + function + "' does not exist", e);
		}
		return "";
	}
	
	/**
	 * Manual test: loads JS_TEST_VERSION and prints the result of calling the function "Tjubi".
	 */
	public static void main(String[] args) {
		JsConnector connector = new JsConnector();
		connector.loadScript(JS_TEST_VERSION);
		String result = connector.evaluate("Tjubi", "testeranda");
		System.out.println(result);
	}

}
