/*
 * Swing table model that mirrors the measurement entries held by a MeasurementLogic and keeps them
 * in step by listening to its events. Each row is one entry object, and every cell returns that
 * whole entry, so renderers and editors choose which field to show from the column. Cell edits go
 * back to the logic: plane, orientation and offset edits put the row into edit mode, set one piece
 * of plane data and apply it, while the export flag is written straight onto the entry. Logic
 * events add, refresh or remove rows locally and fire the matching table change notifications.
 */
package com.milaren.clientgui.measurement;

import com.milaren.clientgui.reader.MeasurementEditorData;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PlaneElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MeasurementTableModel extends AbstractTableModel implements MeasurementLogic.MeasurementLogicListener {
    private static final Logger logger = LoggerFactory.getLogger(MeasurementTableModel.class);

    /**
     * Describes each column: the fallback header, the model index, the widths, whether it can be
     * edited and whether it is shown. The orders run 0 to 7 without gaps, so the column count from
     * values().length matches every index that getByIndex can resolve.
     */
    enum Column {
        FROM("From", 0, 30, 170, true, true),
        TO("To", 1, 30, 170, true, true),
        PLANE("Plane", 2, 20, 60, true, true),
        ORIENTATION("Orientation", 3, 20, 70, true, true),
        OFFSET("Offset", 4, 20, 60, true, true),
        AUTO_OFFSET("Export Offset", 5, 15, 15, true, false),
        LENGTH("Length", 6, 20, 60, false, true),
        ROW_ACTIONS("", 7, 16, 16, true, false);

        /**
         * Filled once in the static block below; an index that belongs to no column returns null.
         */
        private final static Map<Integer, Column> orderToColumn = new HashMap<Integer, Column>();
        static {
            for (Column c : Column.values())
                orderToColumn.put(c.order, c);
        }

        private final String title;
        private final int order;
        private final int minWidth;
        private final int preferredWidth;
        private final boolean editable;
        private final boolean visible;

        Column(String title, int order, int minWidth, int preferredWidth, boolean editable, boolean visible) {
            this.title = title;
            this.order = order;
            this.minWidth = minWidth;
            this.preferredWidth = preferredWidth;
            this.editable = editable;
            this.visible = visible;
        }

        public int order() {
            return order;
        }

        public static Column getByIndex(int index) {
            return orderToColumn.get(index);
        }

        public int minWidth() {
            return minWidth;
        }

        public int preferredWidth() {
            return preferredWidth;
        }

        public String title() {
            return title;
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Local copy of the rows in display order, where the list position is the row index.
     */
    private List<IMeasurementEntry> entries = new ArrayList<IMeasurementEntry>();
    private MeasurementLogic logic;
    private MeasurementEditorData itemData;
    private MeasurementHelper mHelper;
    /**
     * Remembers the entry added by a NEW_TEMPORARY event, so that DELETE_TEMPORARY can remove that
     * same object later.
     */
    private IMeasurementEntry tempEntry;

    /**
     * Copies the logic's current entries before registering as a listener, so the entries that
     * already exist show up as rows and later events only carry changes.
     */
    public MeasurementTableModel(MeasurementLogic logic, MeasurementEditorData itemData, MeasurementHelper mHelper) {
        this.logic = logic;
        this.itemData = itemData;
        this.mHelper = mHelper;
        entries.addAll(logic.getMeasurementEntries());
        fireTableDataChanged();
        logic.addListener(this);
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public int getRowCount() {
        return entries.size();
    }

    /**
     * Takes the header text from the editor data and falls back to the enum title when that text
     * is null; ROW_ACTIONS goes to the default branch and always gets an empty header.
     */
    @Override
    public String getColumnName(int column) {
        final Column c = Column.getByIndex(column);
        String text;
        switch (c) {
            case AUTO_OFFSET:
                text = itemData.getHeaderExport(); break;
            case FROM:
                text = itemData.getHeaderFrom(); break;
            case LENGTH:
                text = itemData.getHeaderLength(); break;
            case OFFSET:
                text = itemData.getHeaderOffset(); break;
            case ORIENTATION:
                text = itemData.getHeaderOrientation(); break;
            case PLANE:
                text = itemData.getHeaderPlane(); break;
            case TO:
                text = itemData.getHeaderTo(); break;
            default:
                return "";
        }
        return text == null ? c.title() : text;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final IMeasurementEntry entry = entries.get(rowIndex);
        entry.getMeasurement();
        // Every column returns the same entry object, so a cell's field is chosen by the renderer
        // or editor for that column, not by this method.
        final Column c = Column.getByIndex(columnIndex);
        switch (c) {
            case AUTO_OFFSET:
                return entry;
            case FROM:
                return entry;
            case LENGTH:
                return entry;
            case OFFSET:
                return entry;
            case ORIENTATION:
                return entry;
            case PLANE:
                return entry;
            case TO:
                return entry;
            case ROW_ACTIONS:
                return entry;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        final Column c = Column.getByIndex(col);
        final IMeasurementEntry entry = entries.get(row);
        logger.trace("Editing " + c + " for entry: " + entry + ". New value '" + value + "' @ (" + row + "," + col +").");
        switch (c) {
            case AUTO_OFFSET:
                entry.setOffsetExport((Boolean) value);
                break;
            case FROM:
                logic.applyEdit();
                break;
            case TO:
                logic.applyEdit();
                break;
            case OFFSET:
                // Edit mode must be entered for this row before setting plane data, so that
                // applyEdit or abort acts on the right entry.
                logic.enterEditMode(row);
                // we assume that the data *could* contain a unit-suffix if the offset column is shown
                final String offset = mHelper.getUnitConverter().removeUnitConversion((String)value);
                // For example, "12.5" becomes 12.5 and is applied, while text that is not a number
                // logs a warning and aborts the edit mode entered above.
                try {
                    Double offsetValue = Double.parseDouble(offset);

                    // only update the offset value
                    logic.setPlaneData(null, null, offsetValue);
                    logic.applyEdit();
                } catch (NumberFormatException e) {
                    logger.warn("Could not parse '{}' as double. Original value before remove unit conversion was '{}'. Aborting edit.", offset, value);
                    logic.abort();
                }
                break;
            case PLANE:
                logic.enterEditMode(row);
                logic.setPlaneData((PlaneElement)value, null, null);
                logic.applyEdit();
                break;
            case ORIENTATION:
                logic.enterEditMode(row);
                logic.setPlaneData(null, (OrientationElement)value, null);
                logic.applyEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Matches with equals through indexOf and returns -1 when the entry is not in the table.
     */
    int getIndexForEntry(Object entry) {
        return entries.indexOf(entry);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return Column.getByIndex(columnIndex).isEditable();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (entries.size() == 0)
            return String.class;

        return getValueAt(0, columnIndex).getClass();
    }

    @Override
    public void logicWasUpdated(MeasurementLogic.MeasurementEvent event) {
        if (event.type == MeasurementLogic.MeasurementEvent.EventType.NEW) {
            entries.addAll(event.entries);
            fireTableDataChanged();

            int selectEntry =event.entries.size()-1;
            logic.selectMeasurement(event.entries.get(selectEntry));
        } else if (event.type == MeasurementLogic.MeasurementEvent.EventType.UPDATE) {
            int entryIndex = entries.indexOf(event.entries.get(0));
            fireTableRowsUpdated(entryIndex, entryIndex);
            logic.selectMeasurement(event.entries.get(0));
        } else if (event.type == MeasurementLogic.MeasurementEvent.EventType.DELETE) {
            entries.removeAll(event.entries);
            fireTableDataChanged();
        } else if (event.type == MeasurementLogic.MeasurementEvent.EventType.NEW_TEMPORARY) {
            tempEntry = event.entries.get(0);
            entries.add(tempEntry);
            fireTableDataChanged();
        } else if (event.type == MeasurementLogic.MeasurementEvent.EventType.DELETE_TEMPORARY) {
            entries.remove(tempEntry);
            fireTableDataChanged();
        } else if (event.type == MeasurementLogic.MeasurementEvent.EventType.UPDATE_TEMPORARY) {
            fireTableDataChanged();
        }
    }
}
