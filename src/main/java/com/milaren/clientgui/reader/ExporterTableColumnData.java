/*
 * Holds the settings of one exporter table column: id, name, source data, colors, footer text and
 * sum flag, size, column type, digits, accumulator and unit-conversion ids, and an optional
 * action. Column types arrive as names and are stored as their index in COLUMNTYPE_NAMES, with
 * label as the fallback. Columns sort through compareTo by their raw order value when both are
 * zero or more, and otherwise by id, while getOrder exposes that value shifted down by one.
 */
package com.milaren.clientgui.reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Column definition of an exporter table.
 */
public class ExporterTableColumnData implements Comparable<ExporterTableColumnData>
{
	
	static private final Logger logger		=	LoggerFactory.getLogger("com.milaren.clientgui.reader.ColumnData");

	private String id		=	null;
	private String name			=	null;
	private String sourceData		=	null;
	private String footerColor		=	null;
	/**
	 * Footer text is a non-null placeholder until setFootertext replaces it.
	 */
	private String footerText		=	"footertext";
	private String headerColor		=	null;
	private String columnColor		=	null;
	/**
	 * Cell height 20 and column width 50 apply until the setters are called.
	 */
	private int height			=	20;
	private int width			=	50;
	private int order			=	0;
	private boolean footerSum		=	false;
	private String accumulatorType	=	null;
	private ActionData action		=	null;
	private int columntype			=	COLTYPE_LABEL;
	private int digits=0;
	private String unitConversionVarId=null;
	
	public void setId(String value)
	{
		this.id=value;
	}
	
	public void setName(String value)
	{
		this.name=value;
	}
	
	public String getName() 
	{
		return name;
	}

	public void setSourcedata(String value){this.sourceData=value;}
	public String getSourcedata() {return(sourceData);}

	public String getFootercolor() 	{		return footerColor;		}
	public void setFootercolor(String anFootercolor) {		this.footerColor = anFootercolor;	}

	public String getFootertext() 	{		return footerText;	}
	public void setFootertext(String anFootertext) {		this.footerText = anFootertext;		}

	public boolean hasSum() 		{		return footerSum;		}
	public void setSum(boolean anSum) {		this.footerSum = anSum;		}
	
	public String getHeadercolor() 	{		return headerColor;	}
	public void setHeadercolor(String headercolor) {		this.headerColor = headercolor;		}

	public int getCellHeigth() 		{		return height;		}
	public void setCellHeigth(int heigth) {		this.height = heigth;		}

	/**
	 * Returns the stored value minus one, so setOrder(3) reads back as 2 and the default 0 reads
	 * back as -1; compareTo uses the unshifted value.
	 */
	public int getOrder() {	return order-1;		}
	public void setOrder(int anOrder) {
		order = anOrder;
	}

	public String getColumncolor() 	{		return columnColor;		}
	public void setColumncolor(String cellcolor) {		this.columnColor = cellcolor;		}
	
	public int getColumnWidth()	{return width;}	
	public void setColumnWidth(int value) {this.width=value;}
	
	public void setAccumulatorType(String accumulatorType) {this.accumulatorType=accumulatorType;}
	public String getAccumulatorType() { return accumulatorType;}

	public String getUnitConversionVarId(){return(unitConversionVarId);}
	public void setUnitConversionVarId(String value){this.unitConversionVarId=value;}

	/**
	 * The array index is the column type constant, so label is 1 and button is 4.
	 */
	private static final String[] COLUMNTYPE_NAMES	=	{"not set","label","inputfield","combo","button"};
	public static final int COLTYPE_LABEL				=	1;
	public static final int COLTYPE_INPUT			=	2;
	public static final int COLTYPE_COMBOBOX			=	3;
	public static final int COLTYPE_BUTTON			=	4;
	public final static int DEFAULT_COLTYPE			=	COLTYPE_LABEL;

	public final static int columnType(String str)
	{
		// Scans from the end down to index 1, so "not set" never matches and 0 is never returned;
		// matching is case-sensitive, and an unknown name is logged and falls back to label.
		for(int i=COLUMNTYPE_NAMES.length-1;i>0;i--)
			if (COLUMNTYPE_NAMES[i].equals(str))
				return(i);
		logger.error("columnType for - not recognized : {}",str);
		return(DEFAULT_COLTYPE);
	}

	public final static String columnType(int n)
	{
		// Out of range yields a message string instead of null.
		if (n<0||n>=COLUMNTYPE_NAMES.length) { logger.error("out of bounds : {}",n);return("Wrong Element CellType");}
		return(COLUMNTYPE_NAMES[n]);
	}

	public void setColumnType(String coltype)	{this.columntype=columnType(coltype);}
	public int getColumnType()					{return(this.columntype);}

	public void setAction(ActionData action) {this.action=action;}
	public ActionData getAction() {return(action);}

	public void setDigits(int digits) {
		this.digits=digits;
	}
	public boolean hasDigits() {
		// Digits count as present for any value of 0 or more, including the default 0; only a
		// negative setDigits turns them off.
		return(digits>-1);
	}
	public int getDigits() {
		return(this.digits);
	}
	
	@Override
	public int compareTo(ExporterTableColumnData o) {
		// sorts by order when both columns have one, otherwise by id
		if (this.order>-1&&o.order>-1)
			return(this.order-o.order);
		// Reached only when at least one order is negative, e.g. after setOrder(-1); two columns
		// both left at order 0 compare equal in the branch above.
		return(this.id.compareTo(o.id));
	}

	
}
