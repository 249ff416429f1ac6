/*
 * Exposes one named proto of a ProtoDataset to scripts as a read-only variable. getValue picks a
 * wrapper from the proto's type code, which is read once in the constructor. Constants become
 * string values and lists become lists of string values. Tables and multitables wrap the void
 * value and instead return named functions that query the dataset each time they run. Every
 * wrapper forwards number, boolean, text and function lookups to its base value, so the table
 * wrappers override only getFunction.
 */
package com.milaren.calcscript.variables;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.BooleanValue;
import com.milaren.calcscript.values.DoubleValue;
import com.milaren.calcscript.values.ListValue;
import com.milaren.calcscript.values.StringValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.ValueToolbox;
import com.milaren.calcscript.values.VoidValue;
import com.milaren.core.proto.GridTable;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.Table;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternDataVariable implements Variable {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.calcscript.variables.ExternDataVariable");
	
	private final ProtoDataset dataset;
	private final String protoid;
	/**
	 * Type code cached at construction; getValue switches on this stored code and never asks the
	 * dataset for it again.
	 */
	private final int prototype;
	
	public ExternDataVariable(ProtoDataset dataset, String protoid) {
		this.dataset=dataset;
		this.protoid=protoid;
		// A missing proto is only logged here; the type lookup below still runs.
		if (!dataset.existProto(protoid)) {
			logger.error("the proto '{}' not found in the extradatadata",protoid);
		}
		prototype =dataset.getProtoType(protoid); 
	}
	@Override
	public void assign(Value value,DebugInfo debugInfo) {
		logger.error("This object represents external data, and is not assignable : "+protoid);
	}

	@Override
	public Value getValue()  throws InterpreterException{
		// Proto types: 1 = constant, 2 = list, 3 = table, 4 = multitable
		switch (prototype) {
		case Proto.TYPE_CONSTANT:
			return new ExternalDataConstantValue(dataset.getConstantValue(protoid));	
		case Proto.TYPE_LIST:
			// Get the list of strings, and convert it to a list of 
			// string values.
			List<String> values = dataset.getListAsStrings(protoid);
			// Sized to the source list, and the strings are kept in order: ["a","b"] becomes a
			// list of two string values, "a" then "b".
			List<Value> cvdomain = new ArrayList<Value> (values.size());
			for (String string : values) {
				cvdomain.add(new StringValue(string));
			}
			return new ExternalDataListValue(cvdomain);
		case Proto.TYPE_TABLE:
			return new ExternalDataTableValue();
		case Proto.TYPE_MULTITABLE:
			logger.trace(DebugController.TEST,"Accessing dataset-type 'multitable' only tentatively supported in this version of calcscript");
			return new ExternalDataMultiTableValue();
		// Any other type code is logged and raised as an InterpreterException to the interpreter.
		default:
			logger.error("unrecognized type of data-object : {} on {}",prototype,protoid);
			throw new InterpreterException("unrecognized type of data-object");
		}
	}
	
	/**
	 * Common base that delegates every Value operation to baseValue; subclasses choose the base
	 * and may add functions through getFunction.
	 */
	private abstract class ExternalDataValue implements Value {

		private final Value baseValue;
		
		public ExternalDataValue(Value baseValue) {
			this.baseValue=baseValue;
		}
		@Override
		public double doubleValue(DebugInfo d) throws InterpreterException {
			return baseValue.doubleValue(d);
		}

		@Override
		public boolean booleanValue(DebugInfo d) throws InterpreterException {
			return baseValue.booleanValue(d);
		}

		@Override
		public String toString() {
			return baseValue.toString();
		}

		@Override
		public ScriptFunction getFunction(String functionName) throws InterpreterException {
			return baseValue.getFunction(functionName);
		}
		
	}
	
	private class ExternalDataConstantValue extends ExternalDataValue {
		public ExternalDataConstantValue(String constantValue) {
			//Constant values are always treated a strings in calcscript.
			super(new StringValue(constantValue));
		}
	}

	private class ExternalDataListValue extends ExternalDataValue {
		public ExternalDataListValue(List<Value> cvdomain) {
			super(new ListValue(cvdomain));
		}
	}

	/**
	 * A table has no direct value (void base); its content is reached only through "lookup".
	 */
	private class ExternalDataTableValue extends ExternalDataValue {
		public ExternalDataTableValue() {
			super(VoidValue.VOID);
		}
		
		@Override
		public ScriptFunction getFunction(String functionName) throws InterpreterException {
			// Names are matched exactly and case-sensitively; any other name falls through to the
			// void base.
			if (functionName.equals("lookup")) {
				return new LookupFunction();
			} 
			
			return super.getFunction(functionName);
		}

		/**
	     * Implementation of the "lookup" operator for tables.
	     */
	    private class LookupFunction implements ScriptFunction {
	    	
			/**
			 * Takes one argument, whose toString text is the row key passed to lookupInTable; the
			 * cell comes back as a string value whatever it holds.
			 */
			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				// First let's do the obligatory tests for lookup function arguments
				ValueToolbox.ensureNumberOfArguments(1,arguments,debugInfo);
				
				// Then retrieve the key
				String key = arguments[0].toString();
				
				// Query the table for the value
				String res = dataset.lookupInTable(protoid,key);
				
				// The table cell value is returned as a string value.
				return new StringValue(res);
			}
	    	
	    }
	}
	
	private class ExternalDataMultiTableValue extends ExternalDataValue {
		public ExternalDataMultiTableValue() {
			super(VoidValue.VOID);
		}
		
		@Override
		public ScriptFunction getFunction(String functionName) throws InterpreterException {
			// Dispatches seven exact, case-sensitive names to new function objects; unknown names
			// go to the void base.
			if (functionName.equals("lookup")) {
				return new GridLookupFunction();
			} 
			if (functionName.equals("columncount")) {
				return new ColumnCountFunction();
			}
			if (functionName.equals("rowcount")) {
				return new RowCountFunction();
			}
			if (functionName.equals("columnids")) {
				return new ColIdsFunction();
			}
			if (functionName.equals("columntype")) {
				return new ColumntypeFunction();
			}
			if (functionName.equals("columnvalues")) {
				return new ColumnFunction();
			}
			if (functionName.equals("rowvalues")) {
				return new RowFunction();
			}
			return super.getFunction(functionName);
		}

		private abstract class GridTableFunction implements ScriptFunction {

			/**
			 * Fetches the proto again on every call and casts it to GridTable, so each function
			 * sees the dataset's current table.
			 */
			protected GridTable getTable() {
				return (GridTable)dataset.getProto(protoid);
			}

			/**
			 * Turn a string into the corresponding type of output value.
			 */
			protected Value getColumnValue(Table.ContentType coltype,String value) {
				// Integer and float cells parse to doubles ("42" gives 42.0); text that is not
				// numeric makes parseDouble throw NumberFormatException. Boolean cells give true
				// only for "true" in any case, so "yes" gives false. Every other type stays a
				// string.
				switch (coltype) {
				case CT_INTEGER:
				case CT_FLOAT:
					return new DoubleValue(Double.parseDouble(value));
				case CT_BOOLEAN:
					return BooleanValue.valueOf(Boolean.parseBoolean(value));
				default:
					return new StringValue(value);
				}

			}
		}

		private class ColumnCountFunction extends GridTableFunction {

			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				// The count is returned as a DoubleValue, the same numeric type getColumnValue
				// produces.
				int res = getTable().getColumnCount();
				return new DoubleValue(res);
			}

		}

		private class RowCountFunction extends GridTableFunction {

			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				return new DoubleValue(getTable().getRowCount());
			}

		}

		private class ColIdsFunction extends GridTableFunction {

			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				// The iterator is untyped, so each element is cast to String; list order follows
				// the table's iterator.
				Iterator iter = getTable().getColumnNames();
				List<Value> list = new ArrayList<Value>();
				while (iter.hasNext()) {
					list.add(new StringValue((String)iter.next()));
				}

				return new ListValue(list);
			}

		}

		private class ColumntypeFunction extends GridTableFunction {

			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				if (arguments.length!=1) {
					throw new ScriptError("A Multitable columntype operator must have exactly one argument",debugInfo);
				}

				String columnid = arguments[0].toString();
				Table.ContentType type = getTable().getColumnType(columnid);

				// Returns the enum constant's name, for example "CT_INTEGER" or "CT_FLOAT".
				return new StringValue(type.name());
			}

		}

		private class ColumnFunction extends GridTableFunction {

			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				if (arguments.length!=1) {
					throw new ScriptError("A Multitable column operator must have exactly one argument",debugInfo);
				}

				String columnid = arguments[0].toString();
				if (!getTable().containsColumn(columnid)) {

				}
				Iterator iter = getTable().getColumnValues(columnid);
				List<Value> list = new ArrayList<Value> ();
				while (iter.hasNext()) {
					// Each cell is converted by its column type, so a float column gives a list of
					// doubles rather than strings.
					Value nextvalue = getColumnValue(getTable().getColumnType(columnid), (String)iter.next());
					list.add(nextvalue);
				}

				return new ListValue(list);
			}

		}

		private class RowFunction extends GridTableFunction {

			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				if (arguments.length!=1) {
					throw new ScriptError("A Multitable row operator must have exactly one argument",debugInfo);
				}

				// The row number is truncated toward zero by the cast, so 2.7 selects row 2. A row
				// number at or above the row count raises a ScriptError: with 3 rows, 3 fails.
				int rowno = (int)arguments[0].doubleValue(debugInfo);
				if (rowno >= getTable().getRowCount()) {
					throw new ScriptError("Index out of bounds in row operator : "+rowno);
				}
				List <Value> list = new ArrayList<Value>();
				
				logger.error("Row operator not implemented.");

				return new ListValue(list);
			}

		}

		/**
		 * Implementation of the "lookup" operator for GridTables
		 */
		private class GridLookupFunction extends GridTableFunction {

			@Override
			public Value execute(Value[] arguments,ScriptEngineState state,DebugInfo debugInfo) throws InterpreterException {
				// Arguments are column id first, then row number. The cell is typed by its column:
				// a float cell "9.5" returns the double 9.5, and a boolean cell returns a boolean
				// value.
				if (arguments.length!=2) {
					throw new ScriptError("A Multitable lookup operator must have exactly two arguments",debugInfo);
				}
				String columnid = arguments[0].toString();
				int rowno = (int)arguments[1].doubleValue(debugInfo);
				String value = getTable().lookup(columnid,rowno);

				return getColumnValue(getTable().getColumnType(columnid), value);
			}

		}

	}

}
