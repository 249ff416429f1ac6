package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;

import java.util.Collection;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a source exporter that produces CSV, parses the CSV values and returns them
 * as key-value pairs (parameter tags) and custom fields.
 * 
 * The exporter can be set up with 2 tables, all column numbers are 1-based.
 * 1: custom fields
 * Table Name: customfields
 * customfieldname --> CSV column number
 * The sum of the given column over all rows is set as the custom field and also
 * added as a parameter.
 * 
 * 2: value mapping
 * Table Name: valuemapping
 * CSV key --> comma-separated CSV column numbers
 * The value of a key is the sum of the given columns of its row. Keys without a
 * mapping take the value of the default value column.
 */
public class FormatCSVToKeyValueXML extends Exporter
{
    private static final Logger logger = LoggerFactory.getLogger(FormatCSVToKeyValueXML.class);
    
    boolean initDone = false;
    
    private static final String DATA_DEFAULT_KEY_COLUMN   = "defaultkeycolumn";
    private static final String DATA_DEFAULT_VALUE_COLUMN = "defaultvaluecolumn";
        

    private static final String TABLE_EXPORTER_NAME  = "data";
    private static final String TABLE_CUSTOMFIELDS   = "customfields";
    private static final String TABLE_VALUE_MAPPING  = "valuemapping";
    
    private static final String TABLEKEY_EPORTERID   = "exporterid";
    
    private static final int DEFAULT_KEY_COLUMN    = 1;
    private static final int DEFAULT_VALUE_COLUMN  = 5;
    
    private static final String TAG_ROOT = "pspcost";
    private static final String TAG_PARAMETER = "parameter";
    private static final String PARAM_ID = "id";
    private static final String PARAM_VALUE = "value";
    
    
    // special handling: the key 110100 is split into a labour and a material entry
    private static final String DATA_ENABLE_ABB_HACK="enableabbhack";
    private boolean enableABBHack = false;
    private static final String specialID = "110100";
    private static final String specialIDLabour = "110100_Labour";
    private static final String specialIDMaterial = "110100_Material";
    
    private Map<String, String> customFieldsTable = null;
    private Map<String, String> valueMappingTable = null;  
    
    private int defaultKeyColumn=DEFAULT_KEY_COLUMN;
    private int defaultValueColumn=DEFAULT_VALUE_COLUMN;
    
    private String sourceExporter = "";
    
    
    /**
     * Reads the exporter settings the first time the exporter is run.
     */
    @Override
    public void prepareData(Collection<String> notUsed)
    {
        if (!initDone)
        {
            initExport();
        }
    }
    
    private void initExport()
    {
        // Cleared first so a failed run leaves the flag false and prepareData retries the setup on
        // the next call.
        initDone = false;
        
        // get the special handling switch
        String enableABBHackStr =getData().getConstantValue(DATA_ENABLE_ABB_HACK);
        if (enableABBHackStr!=null)
        {
            enableABBHack = ParserUtil.parseBoolean (enableABBHackStr);
        }
        
        // get the key column (1-based)
        String defaultKeyColumnStr =getData().getConstantValue(DATA_DEFAULT_KEY_COLUMN);
        defaultKeyColumn = DEFAULT_KEY_COLUMN;
        if (defaultKeyColumnStr!=null)
        {
            defaultKeyColumn = ParserUtil.parseInt (defaultKeyColumnStr);
        }
        // Settings are 1-based; stored 0-based for direct array indexing, e.g. the default 1
        // becomes index 0 and 5 becomes index 4.
        defaultKeyColumn-=1;
        
        // get the default value column (1-based)
        String defaultValueColumnStr =getData().getConstantValue(DATA_DEFAULT_VALUE_COLUMN);
        defaultValueColumn = DEFAULT_VALUE_COLUMN;
        if (defaultValueColumnStr!=null)
        {
            defaultValueColumn = ParserUtil.parseInt (defaultValueColumnStr);
        }
        // The decrement runs exactly once per initExport call; initExport only runs while initDone
        // is false.
        defaultValueColumn-=1;
        
        // get the custom field and value mappings
        customFieldsTable = getData().getTableAsMap (TABLE_CUSTOMFIELDS);
        valueMappingTable = getData().getTableAsMap (TABLE_VALUE_MAPPING);
        
        // The mapping tables are read before this check, so they are set even when the source
        // exporter cannot be resolved.
        if (!getData().existTable(TABLE_EXPORTER_NAME))
        {
            logger.error("Fatal exporter error - missing table {} on the exporter {}", TABLE_EXPORTER_NAME, getID());
            return;
        }
        
        sourceExporter = getData().lookupInTable(TABLE_EXPORTER_NAME, TABLEKEY_EPORTERID);
        if (sourceExporter == null)
        {
            logger.error("Missing input in the table {} on the table {}", TABLEKEY_EPORTERID, TABLE_EXPORTER_NAME);
            return;
        }
        
        // Only reached when the source exporter id was found; any earlier return leaves
        // initialisation pending.
        initDone = true;
    }
    
    @Override
    public String getDataString()
    {
      String csvString = getExporterController().runExporter(sourceExporter);
      
      // Key-value pairs are added before custom fields, so the parameter tags appear in that order
      // under the root.
      String[][] parsedString = parseCSVString(csvString);
      Tag rootTag = Tag.createTag(TAG_ROOT);
      resolveKeyValuePairs(parsedString, rootTag);
      resolveCustomFields(parsedString, rootTag);
      
      return rootTag.toUnifiedXML();
    }
    
    private void addParameterTo(Tag parent, String id, String value)
    {
        Tag param = Tag.createTag(TAG_PARAMETER);
        param.setParameter(PARAM_ID, id);
        param.setParameter(PARAM_VALUE, value);
        parent.addSubTag (param);
    }
    
    private void resolveCustomFields(String[][] table, Tag rootTag)
    {
      if (customFieldsTable == null) 
          return;
      
      for (String customField: customFieldsTable.keySet())
      {
          String valueColumn = customFieldsTable.get(customField);
          // The configured column is 1-based, like the value mapping columns.
          int columnNumber = ParserUtil.parseInt(valueColumn);
          
            /*
             * The user counts columns starting with 1, hence the -1.
             */
         String value = "" + calculateColumnSum(table, columnNumber-1);
         
         // set the custom field
         getAPI().setCustomField(customField, value);

         // create a parameter tag to return properly
         addParameterTo (rootTag, customField, value);
      }
    }
    
    private static double calculateColumnSum(String[][] table, int columnNumber)
    {
    	// Every row must have at least columnNumber+1 entries, or the array lookup throws.
    	String[] tmpArr=new String[table.length];
    	
    	for(int i=0;i<table.length;i++)
    	{
    		tmpArr[i]=table[i][columnNumber];
    	}
        return calculateSum(tmpArr);
    }
    
    private static double calculateSum(String[] column)
    {
        
        double totalCost = 0.0 ;
        for (String costString: column)
        {
          try
          {
            // A cell that does not parse as a double is logged and contributes nothing, so the sum
            // covers only numeric cells.
            double cost = Double.valueOf(costString);
            totalCost += cost;
          }
          catch (Exception ex)
          {
            logger.error("failed calculationg the total cost" , ex);
          } 
        }
        // An empty column sums to 0.0.
        return totalCost;
    }
    
    /**
     * Finds the value for the key. If the value mapping table has an expression for the key,
     * the expression (comma-separated 1-based column numbers) is resolved as the sum of
     * those columns of the row.
     * 
     * @param row
     * @param key
     * @return
     */
    private String findValue(String[] row, String key)
    {
        /*
         * without a mapping the default value column is used
         */
        if (!valueMappingTable.containsKey(key))
        {
            // Keys without a mapping return the raw cell text, not a summed number.
            return row[defaultValueColumn];
        }
        
        String expression = valueMappingTable.get(key);
        
        return resolveExpression(row, expression);
    }
    
    private static String resolveExpression(String[] row, String expression)
    {
        
        // the expression is a comma-separated list of 1-based column numbers whose values are summed
        
        StringTokenizer tokens = new StringTokenizer(expression, ",");
        // Sized from the token count so every listed column fills one slot; empty tokens are
        // skipped by the tokenizer, so "2,,4" sums columns 2 and 4.
        String[] fields = new String[tokens.countTokens()];
        
        int i=0;
        while (tokens.hasMoreTokens())
        {
            int col = ParserUtil.parseInt(tokens.nextToken());
            fields[i] = row[col-1];
            i++;
        } 
        
        // Mapped values are formatted as doubles, e.g. columns holding "3" and "4" give "7.0".
        return "" +  calculateSum(fields);
    }
    
    private void resolveKeyValuePairs(String[][] table, Tag rootTag)
    {
      for (String[] element: table)
      {
          String key = element[defaultKeyColumn];
          
          // The special key is matched case-insensitively and replaced by two parameters, each
          // looked up by its own name in the value mapping table.
          if ((enableABBHack) && (key.equalsIgnoreCase(specialID)))
          {
              String value = findValue (element, specialIDLabour);
              addParameterTo (rootTag, specialIDLabour, value);
              
              value = findValue (element, specialIDMaterial);
              addParameterTo (rootTag, specialIDMaterial, value);
          }
          else
          {
              String value = findValue (element, key);
              addParameterTo (rootTag, key, value);
          }
      }  
    }
    
    private static String[][] parseCSVString(String csvString)
    {
       String[][] retVal = null;
       StringTokenizer lines = new StringTokenizer(csvString, nl);
       
       int i=0;
       while(lines.hasMoreTokens())
       {
          // Read before nextToken, so on the first pass it equals the total line count used to
          // size the table.
          int lineCount = lines.countTokens();
          String line = lines.nextToken();
          String[] values = line.split(",", -1);
          
          if (retVal == null)
          {
             // the table size is taken from the number of lines and the first line's columns
             retVal = new String[lineCount][values.length];
          }
          if (values.length > retVal[i].length)
          {
             retVal[i] = new String[values.length];
          }
          
          int j=0;
          while (j < values.length)
          {
             retVal[i][j] = values[j];
             j++;
          }
          i++;
          
       }
        
       // Empty input yields an empty table because no line ever creates the table.
       return retVal == null ? new String[0][0] : retVal;
    }
}
