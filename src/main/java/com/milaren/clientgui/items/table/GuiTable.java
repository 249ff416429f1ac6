/*
 * Shows rows from a data source in a Swing table inside a scroll pane, with each column's
 * renderer, editor, width and filter editor set from the column descriptions in the item data. The
 * data source is looked up by id, using parameters read from the owning component's state
 * controls. A filter header calls handleNewColumn for each filter editor it creates. update()
 * first writes filter text into the editors, taken from control values or from constant filters,
 * and then fetches the data source and hands it to the model. Resetting filters clears the header
 * and runs update again, so variable-driven and constant filters come back.
 */
package com.milaren.clientgui.items.table;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.items.util.unit.IdentityConverter;
import com.milaren.clientgui.items.util.unit.ItemUnitConversionController;
import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.clientgui.reader.ColumnData;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GUIStyle;
import com.milaren.clientgui.reader.Layout;
import com.milaren.clientgui.reader.TableData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Manager;
import com.milaren.core.api.StateControl;
import com.milaren.core.datasource.DataSource;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.core.proto.DataSourceParameter;
import com.milaren.core.proto.DataSourceParameters;
import com.milaren.core.state.StateVector;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.IFilterEditor;
import net.coderazzi.filters.gui.IFilterHeaderObserver;
import net.coderazzi.filters.gui.TableFilterHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GuiTable displays data from datasource.
 */
public class GuiTable extends DFPanelVarItem {
    
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.GuiTable");
    private final TableData tableData;
    private final String dataSourceId;
    private final GuiTableModel tableModel;
    private final JTable table;
    private final TableFilterHeader filterHeader;
    private final JPopupMenu popup;

    /**
     * Shared by the table body and its header, so a popup trigger on either opens the "Reset
     * filters" menu. Both press and release are checked because platforms differ on which of the
     * two events counts as the popup trigger.
     */
    private final MouseListener popupListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }
        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    };

    @Override
    protected ControlResolveBehavior getControlResolveBehavior() {
        return ControlResolveBehavior.ALWAYS_BASE;
    }
    
    public GuiTable(GUIItemData itemData) {
        super(itemData);
        // The cast requires this item's data to be a TableData; any other item data fails here
        // with a ClassCastException.
        tableData = (TableData) itemData;
        dataSourceId = tableData.getSourceTable();
        tableModel = new GuiTableModel(tableData);
        table = new JTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        popup = new JPopupMenu();
        JMenuItem item = new JMenuItem("Reset filters");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetFilter();
            }
        });
        popup.add(item);
        table.addMouseListener(popupListener);
        table.getTableHeader().addMouseListener(popupListener);
        
        JScrollPane scrollPane = new JScrollPane(table, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        // With auto-resize off, the widths set per column in handleNewColumn are kept as given,
        // and the scroll pane shows a horizontal bar when the columns are wider than the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // so that background is colored on areas when jtable smaller than container
        table.setFillsViewportHeight(true);
        
        scrollPane.setBackground(getBackground());
        // Makes the table stop editing when focus leaves it, so a value typed into a cell is
        // committed through the model's setValueAt instead of being left in the editor.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setLayout(new DFXYLayout());
        
        Layout layout = tableData.getLayout();
        
        // Each layout dimension falls back to the scroll pane's preferred size separately. For
        // example, a layout of 300x0 with a preferred size of 450x400 gives 300x400, while the
        // constraints still receive the raw 300 and 0.
        if (layout != null) {
            Dimension sPreferredSize = scrollPane.getPreferredSize();
            int lWidth = layout.getWidth();
            int lHeight = layout.getHeight();
            int sWidth = (int) sPreferredSize.getWidth();
            int sHeight = (int) sPreferredSize.getHeight();
            // If 0 is entered, use the scroll pane's preferred size instead
            int width = lWidth == 0 ? sWidth : lWidth;
            int height = lHeight == 0 ? sHeight : lHeight;
            Dimension preferredSize = new Dimension(width, height);
            setSize(preferredSize);
            scrollPane.setPreferredSize(preferredSize);
            add(scrollPane, new DFXYConstraints(0, 0, lWidth, lHeight));
        } else {
            // Without a layout the scroll pane sits at the origin, and the panel takes the scroll
            // pane's own preferred size.
            add(scrollPane, new DFXYConstraints(0, 0));
            Dimension preferredSize = scrollPane.getPreferredSize();
            setSize(preferredSize);
        }
        
        // Filter text is parsed case-insensitively and drawn in a 10-point version of the table
        // font.
        filterHeader = new TableFilterHeader();
        filterHeader.getParserModel().setIgnoreCase(true);
        filterHeader.setFont(table.getFont().deriveFont(10.0F));
        filterHeader.addHeaderObserver(new IFilterHeaderObserver() {
            @Override
            public void tableFilterUpdated(TableFilterHeader aHeader,
                    IFilterEditor aEditor, TableColumn aColumn) {
            }
            
            @Override
            public void tableFilterEditorExcluded(TableFilterHeader aHeader,
                    IFilterEditor aEditor, TableColumn aColumn) {
            }
            
            @Override
            public void tableFilterEditorCreated(TableFilterHeader aHeader,
                    IFilterEditor aEditor, TableColumn aColumn) {
                handleNewColumn(aEditor, aColumn);
            }
        });
        
        // The observer is registered before the header is bound to the table, so editors created
        // during binding already reach handleNewColumn.
        filterHeader.setTable(table);
    }

    /**
     * Looks up the column description by model index, so the configuration follows the model
     * column even if the view reorders columns. Invisible columns are shrunk to zero width and
     * return early, so they get no renderer, editor or filter settings.
     */
    protected void handleNewColumn(IFilterEditor editor, TableColumn column) {
        int index = column.getModelIndex();
        ColumnData columnData = tableData.getColumnData(index);
        
        if (!columnData.isVisible()) {
            // cannot (or don't want to) completely hide column, so set everything
            // possible to zero
            column.setMaxWidth(0);
            column.setMinWidth(0);
            column.setPreferredWidth(0);
            column.setResizable(false);
            // can leave filter editor visible. this looks nicest
            return;
        }

        if (columnData.getLayout() != null) {
            Layout layout = columnData.getLayout();
            column.setPreferredWidth(layout.getWidth());
        }
        
        // Any value type other than String counts as numeric: it is right-aligned in the input
        // field and passed to LabelRenderer as a number.
        boolean isNumber = (columnData.getValueType() != String.class);
        GUIStyle style = columnData.getStyle();
        
        switch (columnData.getCellType()) {
        case INPUT:
            // setBorder is overridden to prevent border color change based on
            // validity of input.
            JTextField textField = new JTextField() {
                @Override
                public void setBorder(Border btrd) {
                }
            };
            
            if (isNumber) {
                textField.setHorizontalAlignment(SwingConstants.TRAILING);
            }
            
            // Conversion is the identity unless the column names a conversion variable. The one
            // converter instance is shared by the renderer and the editor, so shown and edited
            // values are converted the same way.
            UnitConverter unitConversion = new IdentityConverter();
            String convertVar = columnData.getConvertVar();
            
            if (convertVar != null) {
                unitConversion = new ItemUnitConversionController(this, convertVar, tableData.getUnitConversions());
            }
            
            column.setCellRenderer(new LabelRenderer(unitConversion, style, isNumber));
            TableCellEditor cellEditor = new UnitConvertCellEditor(unitConversion, textField);
            column.setCellEditor(cellEditor);
            break;
        case BUTTON:
            // The button editor is given the column's action data when there is some, and
            // otherwise uses its no-argument form.
            if (columnData.getActionData() != null) {
                column.setCellEditor(new TableButtonEditor(columnData.getActionData()));
            } else {
                column.setCellEditor(new TableButtonEditor());
            }
            column.setCellRenderer(new ButtonRenderer());
            break;
        case LABEL:
            unitConversion = new IdentityConverter();
            convertVar = columnData.getConvertVar();
            if (convertVar != null) {
                unitConversion = new ItemUnitConversionController(this, convertVar, tableData.getUnitConversions());
            }
            
            column.setCellRenderer(new LabelRenderer(unitConversion, style, isNumber));
            break;
        // An unknown cell type keeps the table's default renderer and editor, but the filter setup
        // below still runs.
        default:
            logger.error("{} not defined", columnData.getCellType());
        }
        
        // NONE blocks the user from using the column's filter editor. BASIC offers automatic
        // choices. CHOICE makes the editor non-editable with no history, so the user can only pick
        // one of the offered values.
        switch (columnData.getFilterType()) {
        case NONE:
            editor.setUserInteractionEnabled(false);
            break;
        case BASIC:
            editor.setAutoChoices(AutoChoices.ENABLED);
            break;
        case CHOICE:
            editor.setEditable(false);
            editor.setAutoChoices(AutoChoices.ENABLED);
            editor.setMaxHistory(0);
            break;
        default:
            logger.error("{} not defined", columnData.getFilterType());
        }
    }
    
    /**
     * A fresh lookup runs on every update, with parameters taken from the generic component. If
     * the manager hands back the same instance, the model's reference check skips the refresh
     * event.
     */
    protected DataSource getDataSource() {
        Manager manager = GUIController.getInstance().getManager();
        DataSourceManager dsm = manager.getDataSourceManager();
        Map<String, String> params = createDataSourceParamValuesFor(getGenericComponent());
        return dsm.getDataSource(dataSourceId, params);
    }
    
    /**
     * Each parameter's value is a control id that is resolved on the component's state vector.
     * Parameters whose control can't be resolved are left out of the map, and a missing component
     * yields an empty, immutable map.
     */
    private Map<String, String> createDataSourceParamValuesFor(BaseComponent component) {
        if (component == null) {
            return Collections.emptyMap();
        }
        
        DataSourceParameters params = tableData.getDataSourceParameters();
        int size = params.size();
        Map<String, String> values = new HashMap<String, String>(size);
        
        for (DataSourceParameter param : params) {
            String value = getValueOfControl(param.value, component);
            
            if (value == null) {
                continue;
            }
            
            values.put(param.key, value);
        }
        
        return values;
    }
    
    @Override
    protected void showIllegal(boolean illegal) {
        // not implemented
    }
    
    @Override
    public void doSetEnabledOnItem(boolean enabled) {
        // not implemented
    }
    
    /**
     * Resets the filter so that all filter editors are empty
     * and all associated table rows are visible.
     */
    private void resetFilter() {
        filterHeader.resetFilter();
        // Running update after clearing puts variable-driven and constant filters back, so only
        // filters the user typed stay cleared.
        update();
    }
    
    @Override
    public void update() {
        // Filters are written into the editors before the data source is swapped in the model.
        applyFilterVars();
        updateDataSource();
    }
    
    private void updateDataSource() {
        DataSource ds = getDataSource();
        tableModel.setDataSource(ds);
    }
    
    private void applyFilterVars() {
        // apply filters on columns for which filter variable exists and
        // then apply filters where exist constant filter value
        for (int i = 0; i < tableData.getColumns().size(); i++) {
            ColumnData cd = tableData.getColumnData(i);
            
            if (cd.getFilterVar() != null) {
                applyFilterVar(cd.getFilterVar(), cd.getFilterOperator(), cd.getShowallKeyword(), i);
            } else if (cd.getFilter() != null) {                
                applyFilterOnColumn(cd.getFilter(), i);
            }
        }
    }
    
    /**
     * Leaves the column's current filter untouched if there is no component or the control can't
     * be read. For example, operator ">=" and value "5" give ">=5". A value equal to the show-all
     * keyword gives an empty filter instead, and that comparison uses the raw value, not the
     * prefixed one.
     */
    private void applyFilterVar(String name, String operator, String showallKeyword, int col) {
        BaseComponent comp = getGenericComponent();
        
        if (comp == null) {
            return;
        }
        
        String filter = getValueOfControl(name, comp);
        
        if (filter == null) {
            return;
        }
        
        String filterWithOperator = operator + filter;
        
        if (filter.equals(showallKeyword)) {
            filterWithOperator = "";
        }
        
        applyFilter(filterWithOperator, col);
    }
    
    /**
     * Returns the ID of the control's current value. When there is no state vector or the control
     * isn't available, it logs a warning and returns null.
     */
    private String getValueOfControl(String controlId, BaseComponent comp) {
        StateVector stateVector = comp.getStateVector();
        
        if (stateVector != null && stateVector.isAvailable(controlId)) {
            StateControl control = stateVector.getControl(controlId);
            return control.getValue().getID();
        } else {
            logger.warn("No variable found : {} on {} for item : {}", controlId, comp, this);
            return null;
        }
    }
    
    
    /**
     * @param filter Filter that should be applied on the column
     * @param col GUI column index
     */
    private void applyFilterOnColumn(String filter, int col) {
        // Apply "enclosed scope" filter for a table column.
        // The filter should contain "#toa" string, that is replaced by
        // the scopes of the typeOfActor of this item's component.
        if (filter.contains("#toa")) {
            BaseComponent genericComponent = getGenericComponent();
            
            if (genericComponent == null) {
                return;
            }
            
            String fullTypeOfActor = genericComponent.getFullTypeOfActor();
            // For a type of actor "a.b.c", scopeWide gives "a.b.c|a.b|a", so "#toa" becomes
            // "~~(a.b.c|a.b|a|all)".
            String regex = "~~(" + scopeWide(fullTypeOfActor) + "|all)";
            filter = filter.replaceAll("#toa", regex);
        }
        
        applyFilter(filter, col);
    }
    
    private void applyFilter(String filter, int col) {
        IFilterEditor editor = filterHeader.getFilterEditor(col);        
        
        // Columns whose filter is disabled keep their editor content unchanged.
        if(!editor.getFilter().isEnabled()) {
            return;
        }

        editor.setContent(filter);
    }
    
    /**
     * Joins the name with every dot-separated prefix, longest first, by recursing on the text
     * before the last dot. For example, "x.y" gives "x.y|x", and a name without a dot is returned
     * as it is.
     */
    private String scopeWide(String s) {
        if (!s.contains(".")) {
            return s;
        } else {
            return s + "|" + scopeWide(s.substring(0, s.lastIndexOf(".")));
        }
    }
}
