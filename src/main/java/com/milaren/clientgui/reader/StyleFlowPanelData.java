/*
 * Holds fixed spacing settings for a flow panel: top, left and bottom margins, row and column
 * spacing, and whether to use a single column. All values are set once in the constructor, and the
 * PARAMETER constants give the key names they are read under. Unlike the other style classes, it
 * does not extend StyleProto.
 */
package com.milaren.clientgui.reader;

public class StyleFlowPanelData 
{
     protected static final String PARAMETER_TOPMARGIN = "topMargin";
     protected static final String PARAMETER_LEFTMARGIN = "leftmargin";
     protected static final String PARAMETER_BOTTOMMARGIN = "bottomMargin";
     protected static final String PARAMETER_COLUMNSPACING = "columnSpacing";
     protected static final String PARAMETER_ROWSPACE = "rowSpace";
     protected static final String PARAMETER_SINGLECOLUMN = "singleColumn";
     
     private final int topMargin;
     private final int leftMargin;
     private final int bottomMargin;
     private final int rowSpace;
     private final int columnSpace;
     private final boolean singleColumn;
     
     /**
      * The argument order is top, left, bottom, row spacing, column spacing, single column; the
      * row and column values are both ints, so they are easy to swap.
      */
     public StyleFlowPanelData(final int tm, final int lm, final int bm, final int rs, final int cs, final boolean sc) {
    	 topMargin = tm;
    	 leftMargin = lm;
    	 bottomMargin = bm;
    	 rowSpace = rs;
    	 columnSpace = cs;
    	 singleColumn = sc;
     }
     
     public int getTopMargin() {
         return topMargin;
     }
     
     public int getLeftMargin() {
         return leftMargin;
     }
     
     public int getBottomMargin() {
         return bottomMargin;
     }
     
     public int getRowSpace() {
         return rowSpace;
     }
     
     public int getColumnSpace() {
         return columnSpace;
     }
     
     public boolean isSingleColumn() {
         return singleColumn;
     }
}
