/*
 * Shows an ItemTable fetched from the DTEController as a read-only Swing table inside a panel
 * item, with an optional footer row under the data. The constructor reads the column layout from
 * ExporterGuiTableData and the dataset constants that name the table source, then builds the
 * JTable, its model, headers and widths. Each update() runs the DataSource, and only on success
 * refills the model on the GuiExecutor, one column at a time, cells first and the footer cell in
 * the row after the data. DTEDataSource keeps the last ItemTable between run() and those fill
 * calls. The renderer colours unselected cells from each column's colour settings.
 */
package com.milaren.clientgui.items.table;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.conf.awt.Decoder;
import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.reader.ExporterTableColumnData;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Manager;
import com.milaren.exporter.dte.ColumnAccumulator;
import com.milaren.exporter.dte.DTEController;
import com.milaren.exporter.dte.ItemTable;
import com.milaren.exporter.dte.ItemTableColumn;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExporterGUITable extends DFPanelGUIItem {
    
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.GenericGUITable");
    
    /**
     * Keys looked up in the item's extra Dataset: the first two give the dts input, and the others
     * hold the ids that runDTE passes to the DTEController.
     */
    private static final String CONSTANT_DTS = "dts";
    private static final String LIST_DTS = "dts_list";
    private static final String CONSTANT_TABLEIZER = "table_transform";
    private static final String CONSTANT_TABLETRANSFORM = "tabletransform";
    private static final String CONSTANT_GROUPER = "grouper";
    private static final String CONSTANT_ORGANIZER = "organize_transform";
    
    /**
     * Sorted and renumbered by ExporterGuiTableData.getColumns; each column's order selects its
     * column in the table.
     */
    private final List<ExporterTableColumnData> columns;
    /**
     * Null until prepareTable builds it; updateModel then refills this same model in place.
     */
    private DefaultTableModel model;
    private JTable table;
    private final int tableWidth;
    /**
     * Holds the fetched ItemTable between run() and the fill calls, so those calls must follow a
     * successful run() as update() arranges.
     */
    private DataSource datasource = null;
    
    public ExporterGUITable(ExporterGuiTableData data) {
        super(data);
        columns = data.getColumns();
        tableWidth = data.getTableWidth();
        
        final Manager manager = GUIController.getInstance().getManager();
        
        // The dts and source ids are read from the extra data once here; later updates reuse them.
        datasource = new DTEDataSource(data.getID(), data.getExtraData(), manager.getDTEController(), manager
                .getConfiguration());
        
        // The model field is still null at this point; prepareTable installs the real model a few
        // lines below.
        table = new JTable(model) {
            // One renderer instance serves every cell, so any state it sets, such as alignment or
            // border, carries from one cell to the next.
            private final TableCellRenderer cellRenderer = new DefactoCellRenderer();
            
            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                return cellRenderer;
            }
        };
        
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                // A double click widens the column selection to every column, so with cell
                // selection enabled the selected rows become whole rows, for example for dragging
                // them out.
                if (mouseEvent.getClickCount() > 1) {
                    table.setColumnSelectionInterval(0, table
                            .getColumnCount() - 1);
                }
            }
        });
        
        table.setCellSelectionEnabled(true);
        // Must run after the JTable exists, since it replaces the model and then sets headers and
        // widths on the table's column model.
        prepareTable();
        table.setDragEnabled(true);
        table.setGridColor(Color.BLACK);
        // With auto-resize off the preferred widths from prepareTable are kept, and a table wider
        // than the view scrolls horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        ToolTipManager.sharedInstance().unregisterComponent(table);
        ToolTipManager.sharedInstance().unregisterComponent(table.getTableHeader());
        
        this.setLayout(new DFXYLayout());
        add(new JScrollPane(table), new DFXYConstraints(0, 0, tableWidth, data.getTableHeigth()));
        
    }
    
    /**
     * Splits the width left over by fixed-width columns among the columns whose width is 0, minus
     * 20 for each. Example: tableWidth 500 and widths 100, 0, 0 give (500 - 100) / 2 - 20 = 180.
     * The result can be negative when fixed widths already fill the table; 0 is returned when no
     * width is missing, and prepareTable then never uses it.
     */
    private int getWidthIfMissing() {
        int tmp = 0;
        int count = 0;
        int removerhorizontalscrolsize = 20;
        for (ExporterTableColumnData cd : columns) {
            if (cd.getColumnWidth() != 0) {
                tmp += cd.getColumnWidth();
            } else {
                count++;
            }
        }
        if (count <= 0) {
            logger.trace(DebugController.MARK, "None of the columns have a missing " +
                    "width. The returned value is therefore ignored");
            return 0;
        } else {
            return (tableWidth - tmp) / count - removerhorizontalscrolsize;
        }
    }
    
    /**
     * The model starts with no rows; rows appear only once updateModel sets the row count.
     */
    private void prepareTable() {
        int rowCount = 0;
        int colCount = columns.size();
        model = createTableModel(rowCount, colCount);
        table.setModel(model);
        int leftwidth = getWidthIfMissing();
        for (ExporterTableColumnData cd : columns) {
            String name = cd.getName();
            // A column without a name is headed by its source data key.
            name = name == null ? cd.getSourcedata() : name;
            int columnwidth = cd.getColumnWidth();
            if (columnwidth == 0) {
                columnwidth = leftwidth;
            }
            setColumnHeader(cd, name);
            setColumnWidth(cd, columnwidth);
            int cellheight = cd.getCellHeigth();
            // Row height applies to the whole table, so the cell height of the last column in the
            // list is the one that stays.
            table.setRowHeight(cellheight);
        }
    }
    
    private DefaultTableModel createTableModel(int rowCount, int colCount) {
        return new DefaultTableModel(rowCount, colCount) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Cells are read-only; the table is only for viewing, selecting and dragging.
                return false;
            }
            
            @Override
            public Class<? extends Object> getColumnClass(int c) {
                // Autodetect column class
                Object valueAt = getValueAt(0, c);
                // The class is taken from the first row's value, so a null there, such as an empty
                // cell, yields String.
                return valueAt == null ? String.class : valueAt.getClass();
            }
        };
    }
    
    private void setColumnWidth(ExporterTableColumnData cd, int columnwidth) {
        // The column's order is used directly as the index into the table's column model.
        TableColumn column = table.getColumnModel().getColumn(cd.getOrder());
        column.setPreferredWidth(columnwidth);
    }
    
    private void setColumnHeader(ExporterTableColumnData cd, String name) {
        TableColumn column = table.getColumnModel().getColumn(cd.getOrder());
        column.setHeaderValue(name);
    }
    
    /**
     * Rebuilds all rows from the data source; it relies on a successful datasource.run() just
     * before.
     */
    private void updateModel() {
        int rowCount = datasource.getRowCount();
        // Detach the table while the model is refilled
        model.removeTableModelListener(table);
        model.setRowCount(0);// Ensures values are nulled
        // The count from getRowCount already includes the footer row when hasFooter is true.
        model.setRowCount(rowCount);
        for (ExporterTableColumnData cd : columns) {
            datasource.setCellValuesForColumn(cd);
        }
        // Reattaching only before the single fireTableDataChanged means the table gets one refresh
        // instead of an event for every setValueAt.
        model.addTableModelListener(table);
        model.fireTableDataChanged();
    }
    
    /**
     * True when any column asks for a footer through sum, footer text or an accumulator type; this
     * decides both the extra row in getRowCount and the footer colour of the last row.
     */
    private boolean hasFooter() {
        for (ExporterTableColumnData cd : columns) {
            boolean sum = cd.hasSum();
            boolean footer = cd.getFootertext() != null;
            boolean accumulator = cd.getAccumulatorType() != null;
            if (sum || footer || accumulator) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void reset() {
    }
    
    @Override
    protected void showIllegal(boolean illegal) {
    }
    
    @Override
    public void update() {
        // run() fetches the ItemTable on the calling thread; when none comes back the rows on
        // screen stay as they were.
        if (!datasource.run()) {
            return;
        }
        Runnable doit = new Runnable() {
            @Override
            public void run() {
                updateModel();
                repaint();
            }
        };
        // The model refill and repaint are handed to the GuiExecutor rather than run here.
        GuiExecutor.getInstance().execute(doit);
    }
    
    private class DefactoCellRenderer extends DefaultTableCellRenderer {
        private final Border defaultBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);
        
        @Override
        public Component getTableCellRendererComponent(JTable tbl, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            
            Component cell = super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, row, column);
            
            // Selected cells keep the selection background the superclass set.
            if (!isSelected) {
                // View indices are converted to model indices because column colours are looked up
                // by model position.
                Color cellColor = getColumnColor(tbl.convertRowIndexToModel(row), tbl.convertColumnIndexToModel(column));
                cell.setBackground(cellColor);
            }
            // Setting the border after super replaces any focus border with plain padding.
            setBorder(defaultBorder);
            // Numbers align right and strings left; any other value, null included, keeps the
            // alignment left from the previous cell drawn.
            if (value instanceof Number) {
                setHorizontalAlignment(RIGHT);
            }
            if (value instanceof String) {
                setHorizontalAlignment(LEFT);
            }
            return cell;
        }
        
        /**
         * Finds the column whose order equals the model column and returns its colour, or its
         * footer colour for the last model row when a footer exists; pink comes back when no
         * column has that order.
         */
        private Color getColumnColor(int rowNo, int columnNo) {
            Color color = Color.pink;
            
            for (ExporterTableColumnData column : columns) {
                int order = column.getOrder();
                if (order == columnNo) {
                    String columncolor = column.getColumncolor();
                    
                    if (hasFooter() && model.getRowCount() - 1 == rowNo) {
                        columncolor = column.getFootercolor();
                    }
                    
                    return decodeColor(columncolor);
                }
            }
            return color;
        }
        
        /**
         * Takes the first piece Decoder.readString extracts between "(" and ")", splits it with
         * Decoder.readCSV and parses the first three fields as red, green and blue. A non-numeric
         * field throws NumberFormatException, and a value outside 0 to 255 makes the Color
         * constructor throw IllegalArgumentException.
         */
        private Color decodeColor(String columncolor) {
            String[] singleColorColumn = Decoder.readString(columncolor, "(", ")");
            String[] colorString = Decoder.readCSV(singleColorColumn[0]);
            int r = Integer.parseInt(colorString[0]);
            int g = Integer.parseInt(colorString[1]);
            int b = Integer.parseInt(colorString[2]);
            return new Color(r, g, b);
        }
    }
    
    private class DTEDataSource implements DataSource {
        
        /**
         * Written into a cell when a column's source is missing or a footer value cannot be
         * accumulated.
         */
        private static final String ERROR_VALUE = "ERROR-ERROR-ERROR";
        
        private List<String> dtsList;
        private String dtetableid;
        private String organizerid;
        private String grouperid;
        private String tabletransform;
        
        /**
         * Set by run(); null before the first call and after a failed one.
         */
        private ItemTable itemTable = null;
        
        private final DTEController dteController;
        private final Configuration configuration;
        private final String id;
        
        DTEDataSource(String id, Dataset ds, DTEController dteController, Configuration configuration) {
            this.id = id;
            this.dteController = dteController;
            this.configuration = configuration;
            initData(ds);
        }
        
        /**
         * Each id stays null unless its constant is present in the dataset.
         */
        private void initData(Dataset ds) {
            dtsList = getDtsList(ds);
            if (ds.existConstant(CONSTANT_TABLEIZER)) {
                dtetableid = ds.getConstantValue(CONSTANT_TABLEIZER);
            }
            if (ds.existConstant(CONSTANT_ORGANIZER)) {
                organizerid = ds.getConstantValue(CONSTANT_ORGANIZER);
            }
            if (ds.existConstant(CONSTANT_GROUPER)) {
                grouperid = ds.getConstantValue(CONSTANT_GROUPER);
            }
            if (ds.existConstant(CONSTANT_TABLETRANSFORM)) {
                tabletransform = ds.getConstantValue(CONSTANT_TABLETRANSFORM);
            }
        }
        
        /**
         * A single "dts" constant wins and becomes a one-element list; otherwise the "dts_list"
         * list is used; with neither, an error is logged and an empty list returned.
         */
        private List<String> getDtsList(Dataset data) {
            
            if (data.existConstant(CONSTANT_DTS)) {
                return Arrays.asList(data.getConstantValue(CONSTANT_DTS));
            }
            
            if (data.existList(LIST_DTS)) {
                return data.getListAsStrings(LIST_DTS);
            }
            
            logger.error(DebugController.MODEL, "No dts_list found on exporttable={}", id);
            return Collections.emptyList();
        }
        
        @Override
        public boolean run() {
            itemTable = runDTE();
            return itemTable != null;
        }
        
        private ItemTable runDTE() {
            // A tabletransform id alone selects the table; dtsList, grouperid and organizerid are
            // used only when it is absent.
            if (tabletransform != null) {
                return dteController.getRecordTable(tabletransform, null);
            } else {
                return dteController.getRecordTable(dtetableid, dtsList, grouperid, organizerid, null);
            }
        }
        
        @Override
        public int getRowCount() {
            // Needs a prior successful run(); a footer adds one row after the data rows.
            int rows = itemTable.getRowCount();
            if (hasFooter()) {
                rows++;
            }
            return rows;
        }
        
        @Override
        public void setCellValuesForColumn(ExporterTableColumnData columnData) {
            String source = columnData.getSourcedata();
            int order = columnData.getOrder();
            ItemTableColumn col = itemTable.getColumn(source);
            // With no such column only the first row gets ERROR_VALUE, and no footer is written
            // for this column.
            if (col == null) {
                model.setValueAt(ERROR_VALUE, 0, order);
                return;
            }
            ItemTable.ColumnValueType valueType = col.getValueType();
            try {
                Iterator<ItemTableRow> rows = itemTable.getRowsIterator();
                int rowIndex = 0;
                while (rows.hasNext()) {
                    ItemTableRow row = rows.next();
                    ItemTableEntry entry = row.getValue(source);
                    Object value = null;
                    // An entry whose type differs from the column's type is shown in its string
                    // form rather than failing.
                    if (entry.getValueType() != valueType) {
                        logger.error(DebugController.MODEL, "Datatype mismatch on column={}", col.getID());
                        value = entry.getValueAsString();
                    } else {
                        switch (valueType) {
                            case NUMBER:
                                // Digits come from the exporttable column first, then from the
                                // transform column, else 0 for whole values; otherwise -1 is
                                // passed on. Example: 12.00 with no digits configured gets 0,
                                // while 12.50 gets -1.
                                int digits = -1;
                                if (columnData.hasDigits()) {
                                    digits = columnData.getDigits();
                                } else if (col.hasDigits()) {
                                    logger.warn(DebugController.DEPRECATED,
                                            "On column={}: Digits on tabletransform column is deprecated. " +
                                                    "Please use digits on exporttable column",
                                            col.getID());
                                    digits = col.getDigitCount();
                                } else if (isIntegerValue(entry.getFloatValue())) {
                                    digits = 0;
                                }
                                value = entry.getFloatValueRounded(digits);
                                break;
                            case INTEGER_UNUSED:
                                value = entry.getIntegerValue();
                                break;
                            case TEXT:
                                value = entry.getStringValue();
                                break;
                            // Booleans are shown through their string value, the same as text.
                            case BOOLEAN:
                                value = entry.getStringValue();
                                break;
                            default:
                                logger.error("Unhandled valuetype '{}' on column '{}'", valueType, col.getID());
                                value = entry.getValueAsString();
                                break;
                        }
                    }
                    model.setValueAt(value, rowIndex, order);
                    rowIndex++;
                }
                // rowIndex now equals the number of rows written, the index just after them;
                // fillFooter writes only for columns with footer settings, and those make
                // hasFooter true, so getRowCount has reserved that row.
                fillFooter(columnData, rowIndex);
            } catch (NullPointerException ex) {
                logger.error("Missing DataSource on some columns: {}", columnData.getName(), ex);
            } catch (Exception ex) {
                logger.error("ERROR: ", ex);
            }
        }
        
        /**
         * Stripping trailing zeros leaves a scale of 0 or less only for whole values: 12.00 strips
         * to 12 with scale 0 (true), while 12.50 strips to 12.5 with scale 1.
         */
        private boolean isIntegerValue(BigDecimal bd) {
            boolean isIntFast = bd.stripTrailingZeros().scale() <= 0;
            if (isIntFast) {
                return true;
            }
            try {
                // toBigIntegerExact throws ArithmeticException when a nonzero fraction remains,
                // and that maps to false.
                bd.toBigIntegerExact();
                return true;
            } catch (ArithmeticException ex) {
            }
            return false;
        }
        
        /**
         * Fills this column's footer cell at rowIndex. An accumulator type takes precedence over
         * the deprecated sum, and sum over plain footer text; a column with none of them writes
         * nothing.
         */
        private void fillFooter(ExporterTableColumnData columnData, int rowIndex) {
            String source = columnData.getSourcedata();
            int order = columnData.getOrder();
            ItemTableColumn col = itemTable.getColumn(source);
            ItemTable.ColumnValueType valueType = col.getValueType();
            ColumnAccumulator ca = new ColumnAccumulator(itemTable, source);
            
            String accumulatorType = columnData.getAccumulatorType();
            if (accumulatorType != null) {
                Object accVal = null;
                switch (valueType) {
                    case NUMBER:
                        BigDecimal value = ca.accumulateFloat(accumulatorType);
                        int digits = -1;
                        if (columnData.hasDigits()) {
                            digits = columnData.getDigits();
                        } else if (col.hasDigits()) {
                            logger.warn(DebugController.DEPRECATED,
                                    "On column={}: Digits on tabletransform column is deprecated. " +
                                            "Please use digits on exporttable column",
                                    col.getID());
                            digits = col.getDigitCount();
                        } else if (isIntegerValue(value)) {
                            digits = 0;
                        }
                        // A digit count of 0 or more rounds half up, for example 2.345 with 2
                        // digits becomes 2.35; -1 keeps the accumulated value unchanged.
                        if (digits > -1) {
                            accVal = value.setScale(digits, RoundingMode.HALF_UP);
                        } else {
                            accVal = value;
                        }
                        break;
                    case INTEGER_UNUSED:
                        accVal = ca.accumulateInt(accumulatorType);
                        break;
                    default:
                        accVal = ca.accumulate(accumulatorType);
                        break;
                }
                
                // A null result from accumulateInt or accumulate is replaced by ERROR_VALUE so the
                // footer shows the failure.
                if (accVal == null) {
                    logger.error(DebugController.MODEL, "Could not accumulate column={} on exportertable={}", source,
                            getID());
                    accVal = ERROR_VALUE;
                }
                
                model.setValueAt(accVal, rowIndex, order);
                
            } else if (columnData.hasSum()) {
                logger.warn(DebugController.DEPRECATED, "Don't use sum. Use accumulatortype instead.");
                String sum = ca.getSum();
                // A null sum leaves the footer cell blank.
                if (sum == null) {
                    sum = "";
                }
                model.setValueAt(sum, rowIndex, order);
            } else if (columnData.getFootertext() != null) {
                model.setValueAt(columnData.getFootertext(), rowIndex, order);
            }
        }
        
    }
    
    /**
     * Callers must call run() first and go on only when it returns true, since getRowCount and
     * setCellValuesForColumn read what it fetched.
     */
    private interface DataSource {
        boolean run();
        
        int getRowCount();
        
        void setCellValuesForColumn(ExporterTableColumnData columnData);
    }
}
