/*
 * Adapts the messages of a MessageHolder into a Swing table model with one row per message. Each
 * constructor fills a two-dimensional array and a header list once, at construction. The
 * overridden accessors then only read that array and list, and column classes are inferred from
 * the cell values.
 */
package com.milaren.util.gui.message;

import com.milaren.core.complete.MessageHolder;
import com.milaren.core.complete.MessageObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class MessageHolderTableModel extends AbstractTableModel {
    private static final String MESSAGE_MESSAGE  = "message";
    private static final String MESSAGE_SEVERITY = "severity";
    private static final String MESSAGE_ID       = "id";

    private final List<String>   columnNames;
    private final Object[][]     data;
    /**
     * Default headers for the one-argument constructor, which passes this raw list on to the
     * list-based constructor.
     */
    private static final List DEFAULT_COLUMNS = Arrays.asList("Id","Severity","Message");


    public MessageHolderTableModel(MessageHolder holder) {
        this(holder,DEFAULT_COLUMNS);
    }

    public MessageHolderTableModel(MessageHolder holder, List<String> columnNames) {
        // The list is stored as given, and its size sets the reported column count.
        this.columnNames = columnNames;
        final Collection<MessageObject> messages = holder.getMessages();
        this.data = new Object[messages.size()][columnNames.size()];
        int i=0;
        for (final MessageObject object : messages) {
            // Each row becomes whatever toArray returns, replacing the preallocated inner array,
            // so cell order follows that method.
            this.data[i++] = object.toArray();
        }
    }

    /**
     *
     * @param holder
     * @param columnData Key is [id, severity, message] and value is what to display
     * in table model column header.
     */
    public MessageHolderTableModel(MessageHolder holder, Map<String, String> columnData) {
        final Collection<MessageObject> messages = holder.getMessages();
		final List<String> columnIds = new ArrayList<String>(columnData.keySet().size());
		final List<String> columns = new ArrayList<String>(columnData.keySet().size());
		
		// Headers are added in the fixed order id, severity, message, whatever the map's iteration
		// order, and other keys are skipped; for example {message:"Text", id:"No."} yields headers
		// ["No.", "Text"].
		if (columnData.containsKey(MESSAGE_ID)) {
			columnIds.add(MESSAGE_ID);
			columns.add(columnData.get(MESSAGE_ID));
		}
		if (columnData.containsKey(MESSAGE_SEVERITY)) {
			columnIds.add(MESSAGE_SEVERITY);
			columns.add(columnData.get(MESSAGE_SEVERITY));	            		
		}
		if (columnData.containsKey(MESSAGE_MESSAGE)) {
			columnIds.add(MESSAGE_MESSAGE);
			columns.add(columnData.get(MESSAGE_MESSAGE));
		}
		
        this.columnNames = columns;
        
        this.data = new Object[messages.size()][columnIds.size()];
		int rowno = 0;
		int colno = 0;
		
		// Fills the array column by column: the inner loop walks every message down one column,
		// and rowno is reset before the next column.
		for (String eachcolumn : columnIds) {
            for (MessageObject eachmessage : messages) {
            	Object cellvalue = null;
            	if (eachcolumn.equals(MESSAGE_ID)) {
            		cellvalue = eachmessage.getSourceId();
            	} else if (eachcolumn.equals(MESSAGE_SEVERITY)) {
            		cellvalue = eachmessage.getSeverity();
            	} else if (eachcolumn.equals(MESSAGE_MESSAGE)) {
            		// Message text is wrapped in MessageString, so getColumnClass reports that
            		// class for this column when a value is present.
            		cellvalue = new MessageString(eachmessage.getMessage());
            	} else {
            		cellvalue = "Unrecognized column name: " + eachcolumn;
            	}
            	this.data[rowno][colno] = cellvalue;
                rowno++;
            }
            rowno = 0;
            colno++;
        }
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public int getRowCount() {
        return data.length;
    }

    @Override
    public String getColumnName(int col) {
        // A col outside the header list raises IndexOutOfBoundsException from the list.
        return columnNames.get(col);
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Cells are read straight from the array, so an out-of-range row or col raises
        // ArrayIndexOutOfBoundsException.
        return data[row][col];
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Class is taken from the first non-null cell in the column; an empty or all-null column
        // reports Object.
        for (int r = 0; r < getRowCount(); r++) {
            final Object value = getValueAt(r, c);
            if (value != null) {
                return value.getClass();
            }
        }
        return Object.class;
    }
}
