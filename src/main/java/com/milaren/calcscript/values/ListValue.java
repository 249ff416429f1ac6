/*
 * Holds a mutable, ordered list of script values and exposes indexing, size and stack/queue-style
 * methods to scripts. Each element is kept in its own LocalVariable so that the index operator can
 * hand out a ReferenceValue to that slot rather than a copy. getFunction builds a fresh
 * inner-class instance per call. Each instance works directly on the enclosing list's elements, so
 * push, pop, shift and unshift change the list in place.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.variables.LocalVariable;
import com.milaren.calcscript.variables.Variable;

import java.util.ArrayList;
import java.util.List;

public class ListValue implements Value {

	private static final String INDEX = "[]";
	private static final String SIZE = "size";
	private static final String PUSH = "push";
	private static final String POP = "pop";
	private static final String SHIFT = "shift";
	private static final String UNSHIFT = "unshift";

	/**
	 * Each slot is a Variable wrapping a value, not the value itself, so a reference returned by
	 * the index operator points at the element in the list.
	 */
	private final List<Variable> elements = new ArrayList<Variable>();

	public ListValue(List<Value> values) {
		for (Value value : values) {
			elements.add(new LocalVariable(value));
		}
	}

	public int getSize() {
		return elements.size();
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public Iterable<Variable> getValues() {
		return elements;
	}

	public double doubleValue(DebugInfo d) throws InterpreterException {
		throw new ScriptError("List cannot be interpreted as double:"+toString(),d);
	}

	public boolean booleanValue(DebugInfo d) throws InterpreterException {
		throw new ScriptError("List cannot be interpreted as boolean:"+toString(),d);
	}

	@Override
	public String toString() {
		String sep = "";
		String separator = ",";
		StringBuilder string = new StringBuilder(123);
		string.append('{');
		for(Variable variable : elements) {
			string.append(sep);
			sep = separator;
			String valueString = "";
			try {
				// An element whose value cannot be read prints as empty, so a list of three with
				// an unreadable middle element renders as {1,,3}.
				valueString = variable.getValue().toString();
			} catch (InterpreterException e) {
				// ignore it
			}
			string.append(valueString);
		}
		string.append('}');
		return string.toString();
	}
	/**
	 * A new function object on every lookup. It needs no binding step because inner classes
	 * already see this list's elements. Unknown names return null.
	 */
	public ScriptFunction getFunction(String fn) {
		if (fn.equals(INDEX)) {
			return new IndexOperator();
		} else if (fn.equals(SIZE)) {
			return new SizeFunction();
		} else if (fn.equals(PUSH)) {
			return new PushFunction();
		} else if (fn.equals(POP)) {
			return new PopFunction();
		} else if (fn.equals(SHIFT)) {
			return new ShiftFunction();
		} else if (fn.equals(UNSHIFT)) {
			return new UnshiftFunction();
		} else return null;
	}
	
	// Operators and functions
	
	private class IndexOperator implements ScriptFunction {
		public Value execute(Value[] args, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			if (args.length != 1) {
				throw new ScriptError("index operator must have exactly one argument",debugInfo);
			}
			// The index is truncated toward zero before the bounds check, so 1.7 selects element
			// 1, and -0.5 becomes 0 and is accepted.
			int index = (int)args[0].doubleValue(debugInfo);
			if (index<0 || elements.size() <= index) {
				throw new ScriptError("Index '"+index+"' out of bound",debugInfo);
			}
			Variable variable = elements.get(index);
			return new ReferenceValue(variable);
		}		
	}
	
	private class SizeFunction implements ScriptFunction {
		public Value execute(Value[] args, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			if (args.length != 0) {
				throw new ScriptError("size function doesn't take any arguments",debugInfo);
			}
			return new DoubleValue(elements.size());
		}		
	}
	
	private class PushFunction implements ScriptFunction {
		public Value execute(Value[] args, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			// Appends the arguments in order and returns the new size. With no arguments the list
			// is unchanged and only its size is returned.
			for(int i=0;i<args.length;i++) {
				Value value = args[i];
				Variable var = new LocalVariable(value);
				elements.add(var);
			}
			return new DoubleValue(elements.size());
		}		
	}
	
	private class UnshiftFunction implements ScriptFunction {
		public Value execute(Value[] args, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			// Builds the arguments first and then appends the old elements, so the arguments keep
			// their order at the front. For example, {3} with unshift(1,2) becomes {1,2,3} and
			// returns 3.
			ArrayList<Variable> templist = new ArrayList<Variable>();
			for(int i=0;i<args.length;i++) {
				Value value = args[i];
				Variable var = new LocalVariable(value);
				templist.add(var);
			}
			templist.addAll(elements);
			elements.clear();
			elements.addAll(templist);
			return new DoubleValue(elements.size());
		}		
	}
	
	private class PopFunction implements ScriptFunction {
		public Value execute(Value[] args, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			if (args.length>0) throw new ScriptError("pop function takes no arguments",debugInfo);
			if (elements.size()==0) {
				throw new ScriptError("pop called on an empty list",debugInfo);
			}
			// Removes the last slot and returns the value it held, so the list behaves as a stack
			// together with push.
			return elements.remove(elements.size()-1).getValue();
		}		
	}
	
	private class ShiftFunction implements ScriptFunction {
		public Value execute(Value[] args, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			if (args.length>0) throw new ScriptError("Shift function takes no arguments",debugInfo);
			if (elements.size()==0) {
				throw new ScriptError("Shift called on an empty list",debugInfo);
			}
			// Removes from the front, so together with push the list behaves as a queue.
			return elements.remove(0).getValue();
		}		
	}
}
