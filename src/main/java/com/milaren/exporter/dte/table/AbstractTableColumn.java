/*
 * Produces the string value of one exported table column for a row source, either by reading a
 * mapped source value or by evaluating a script over named variables. The constructor picks one
 * path from the column type and builds its calculator once. stringValueFor then dispatches to that
 * calculator for each row, and concrete subclasses turn the string into a table entry in valueFor.
 * For script columns, each call resolves every declared variable through its own source mapping,
 * converts it to a typed value, binds the map into the column's evaluator and returns one result.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.datasource.DataSourceManager;
import com.milaren.core.state.calculation.ScriptEvaluator;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemSet;
import com.milaren.exporter.dte.ItemTable;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.exporter.dte.table.exceptions.CalculationColumnException;
import com.milaren.exporter.dte.table.exceptions.ColumnValueException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tries to provide fundamentals of all types of columns.
 */
public abstract class AbstractTableColumn implements TableTransformColumn {
    
    protected final String id;

    @Override
    public String getID() {
        return id;
    }    
    
    /**
     * Set only for non-script columns; null otherwise.
     */
    private StringValueCalculator stringValueCalculator = null;
    
    /**
     * True exactly when the column type is SCRIPT, and it decides which calculator the constructor
     * creates, so exactly one of the two calculators is non-null.
     */
    private boolean calculationAttached = false;
    
    /**
     * Set only for script columns; null otherwise.
     */
    private ScriptCalculator scriptCalculator = null;
    
    public AbstractTableColumn(TableTransformColumnData cData, DataSourceManager dsm) {
        super();        
        this.id = cData.id;
        
        // Built for every column but handed only to the plain value calculator, because script
        // variables build their own mappers.
        TableSourceMapper mapper = new TableSourceMapper(cData.sourceMap, dsm);
        
        calculationAttached =  (cData.type == TableTransformColumnData.TableTransformColumnType.SCRIPT);
        
        if (calculationAttached) {
            scriptCalculator = new ScriptCalculator(cData, dsm);
        } else {
            this.stringValueCalculator = 
                new StringValueCalculator(
                        cData.source, cData.sourceId, cData.valueOverrideProperty, cData.valueOverridePropertyGroupId, mapper);
        }
    }
    
    /**
     * Computes the string value for the given source, either by evaluating the
     * attached script or by the plain value calculator.
     * 
     * @param source
     * @throws ColumnValueException 
     */
    protected final String stringValueFor(ItemRowSource source) throws ColumnValueException{
        
        
        // Relies on the constructor invariant: the flag selects the calculator that was actually
        // created, so neither branch meets a null.
        if (calculationAttached) {            
            return scriptCalculator.calcValueFor(source);
        }
        else {
            return stringValueCalculator.valueFor(source);
        }
    }
    
    @Override
    public abstract ItemTableEntry valueFor(ItemSet rowData, ItemTableRow row) throws ColumnValueException;
    
    /**
     * Holds all script, expressionengine and variable data required to compute
     * a value.
     */
    private static class ScriptCalculator{
        /**
         * Column id, used as the fallback result variable name and in error messages.
         */
        private final String colid;
        
        private final ScriptEvaluator evaluator;
        
        private final List<CalcVar> variables;
        
        private final DataSourceManager dsm;

        public ScriptCalculator(TableTransformColumnData cData, DataSourceManager dsm) {
            
            super();
            
            this.colid = cData.id; 
            
            // Without a resultvar the script's result is read from the variable named after the
            // column, e.g. column "total" reads variable "total".
            String resultvar = (cData.resultvar != null) ? cData.resultvar : colid;
            
            // The default result is "0" converted by the column's value type: BigDecimal 0 for
            // NUMBER, "0" for TEXT, false for BOOLEAN, and BigDecimal 0 when untyped.
            Object defaultresult = getValueObject(cData.valuetype, "0");
            
            // The expression must be non-null here, and a missing trailing semicolon is appended,
            // so "a+b" becomes "a+b;" while "a+b;" stays unchanged.
            String script = cData.expression;
            if (!script.endsWith(";")) {
                script = script + ";";
            }
            this.evaluator = new ScriptEvaluator( resultvar, defaultresult, script );
            
            this.variables = cData.calcVars;
            
            this.dsm = dsm;
        }
        
        public String calcValueFor(ItemRowSource source) throws ColumnValueException{
            
            Map<String, Object> environment;
            try {
                // Only a NumberFormatException from typed conversion is wrapped here; a
                // ColumnValueException from reading a source value passes through unchanged.
                environment = fillEnvironment(source);
            } catch (NumberFormatException e) {
                String message = "For calccolumn='%s' - Could not convert variable value";
                throw new CalculationColumnException( String.format(message, colid), e);
            }
            
            return  calculateResult(environment);
        }
        
        /**
         * Wraps the record, row and bag properties into an ItemRowSource and delegates.
         */
        public String calcValueFor(ItemRecord item, ItemTableRow row, Map<String,String> bagProperties) 
                throws ColumnValueException
        {
            ItemRowSource source = ItemRowSource.forRecord(item, row, bagProperties);
            return calcValueFor(source);
        }

        private Map<String, Object> fillEnvironment(ItemRowSource source) throws ColumnValueException {
            Map<String, Object> environment = new HashMap<>();
            
            // A mapper and calculator are rebuilt per variable on each call, a later variable with
            // the same id overwrites an earlier one, and an empty list yields an empty
            // environment.
            for (CalcVar var : variables){
                TableSourceMapper mapper = new TableSourceMapper(var.sourceMap, dsm);
                StringValueCalculator svc = new StringValueCalculator(
                        var.type, var.sourceId, var.valueOverrideProperty, var.valueOverridePropertyGroupId, mapper
                );                
                String svalue = svc.valueFor(source, var.defaultValue);
                Object value = getValueObject(var.valuetype, svalue);
                environment.put(var.id, value);
            }
            return environment;
        }

        /**
         * Converts a raw string into the object bound for the script. For NUMBER a non-numeric
         * string throws NumberFormatException, which calcValueFor wraps as a
         * CalculationColumnException.
         */
        private Object getValueObject(ItemTable.ColumnValueType valuetype, final String svalue) {
            Object value;            
            // Explicit types convert strictly: NUMBER with "abc" throws NumberFormatException, and
            // BOOLEAN gives true only for "true" in any case and false for anything else.
            switch (valuetype) {
            case TEXT:
                value = svalue;
                break;
            case NUMBER:
                value = new BigDecimal(svalue);
                break;
            case BOOLEAN:
                value = new Boolean(svalue);
                break;
            // Order matters: "1" becomes BigDecimal 1 rather than a boolean, "TRUE" becomes
            // Boolean.TRUE only after the number parse fails, and "abc" stays text.
            default:
                // Untyped: try number, then boolean, else keep the text
                try {
                    return new BigDecimal(svalue);
                } catch (NumberFormatException nfe) {
                    // not a BigDecimal
                }
                if ( "true".equalsIgnoreCase(svalue) ) return Boolean.TRUE;
                if ( "false".equalsIgnoreCase(svalue) ) return Boolean.FALSE;
                return svalue.toString();
            }
            return value;
        }

        /**
         * Binds the environment into the evaluator and evaluates the script,
         * wrapping any failure in a CalculationColumnException.
         * 
         * @param environment
         * @throws ColumnValueException
         */
        protected String calculateResult(Map<String, Object> environment)
                throws ColumnValueException {
            try {
                // The same evaluator serves every row, so each call binds the new environment into
                // it before evaluating.
                evaluator.addBindings( environment  );
                return evaluator.evaluateOneResult();
            } catch (Exception e) {
                String message = "For calccolumn='%s' - Could not evaluate expression";
                throw new CalculationColumnException( String.format(message, colid), e);
            }
        }
        
    }
    /**
     * Prints sample numbers to the console: the double 0.00001 prints as "1.0E-5", while
     * BigDecimal("0.000001") keeps plain notation.
     */
    public static void main(String[] args) {
        double mydn = 0.00001;
        System.out.println("double "+mydn);
        Double myd = new Double("0.001");
        System.out.println("Double "+ myd);
        BigDecimal myb = new BigDecimal("0.000001");
        System.out.println("BigDecimal "+myb);
        try {  
            // Prints "0E-7"; the next parse of "null" throws NumberFormatException, which is
            // caught and printed with its stack trace.
            System.out.println( new BigDecimal("0e-7"));
            
            String mystring = "null";
            System.out.println( new BigDecimal(mystring) );
        } catch (Exception e) {
            System.out.println( e );
            e.printStackTrace();
        }
    }    
}
