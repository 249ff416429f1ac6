package com.milaren.util.gui;

import com.milaren.core.complete.MessageHolder;
import com.milaren.core.complete.Severity;
import com.milaren.util.gui.message.MessageHolderTableModel;
import com.milaren.util.gui.message.MessageString;
import com.milaren.util.gui.message.SeverityRenderer;
import com.milaren.util.gui.message.TextAreaRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A way to have some content for a dialog, which supports
 * text, lists, text areas and tables. These tables 
 * work best with MessageHolders which has Severity and
 * Strings or MessageStrings
 */
public class DialogContent {
	private final Object content;
	
	// Instances are only created by the static factory methods
	private DialogContent(Object content) {
		this.content = content;
	}
	
	/**
	 * Create DialogContent which supports just a normal single line text
	 */
	public static DialogContent message(String text) {
		return new DialogContent(text);
	}
	
	/**
	 * Creates DialogContent which hold a textarea with a text
	 * @param text
	 */
	public static DialogContent area(String text) {		
		// Caps keep the text area at most 120 columns and 20 rows before the margin is added.
		int hardMaxCols = 120; // be nice
		int hardMaxRows = 20; // be nice
		
		int extraLines = 0;
		int maxCols = 0;
		String [] lines = text.split("\n");
		
		// Count required rows; lines longer than the maximum need an extra row
		for (String line: lines) {
			int lineLength = line.length();
			if (lineLength > hardMaxCols) {
				// Counts only one extra row per long line, even if it would wrap more than twice.
				extraLines++;
			}
			if (maxCols < lineLength) {
				maxCols = lineLength;
			}
		}
		
		// Be nice and do not have overly big textareas
		if (maxCols > hardMaxCols) {
			maxCols = hardMaxCols;
		}
		
		// Compute the number of rows
		int maxRows = lines.length + extraLines;
		if (maxRows > hardMaxRows) {
			maxRows = hardMaxRows;
		}
		
		// Add some margin
		maxCols+=5;
		// Final size example: longest line 200 characters gives 120+5=125 columns.
		maxRows+=1;
		
		// Remove last \n and \r since we don't want an empty line at the end!
		String msg = text.endsWith("\n") ? text.substring(0, text.length()-1) : text;
		msg = msg.endsWith("\r") ? msg.substring(0, msg.length()-1) : msg;
		
		// Prepare the textarea nicely
		JTextArea textArea = new JTextArea(msg, maxRows, maxCols);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		JScrollPane scroll = new JScrollPane(textArea);
		return new DialogContent(scroll);
	}
	

	/**
	 * Creates DialogContent which holds a JList with a scrollpane.
	 */
	public static DialogContent list(MessageHolder holder) {
		JList list = new JList(holder.getMessages().toArray());
		JScrollPane scroll = new JScrollPane(list);
		return new DialogContent(scroll);
	}
	
	/**
	 * Creates DialogContent which holds a JTable with all Messages from
	 * the MessageHolder. If a message is a MessageString then the message
	 * is put into a textarea. Otherwise a standard JTable element.
	 */
	public static DialogContent table(MessageHolder holder) {
		TableModel model = new MessageHolderTableModel(holder);
		return table(model);
	}
	
	/**
	 * Creates DialogContent which holds a JTable with all Messages from
	 * the MessageHolder. If a message is a MessageString then the message
	 * is put into a textarea. Otherwise a standard JTable element.
	 * 
	 * @param columnData in which column shall the attribute be dumped?
	 */
	public static DialogContent table(MessageHolder holder, Map<String, String> columnData) {
		TableModel model = new MessageHolderTableModel(holder, columnData);
		return table(model);		
	}
	
	private static DialogContent table(TableModel model) {
		JTable table = new JTable(model);
		
		// Every cell has a renderer
		table.setDefaultRenderer(Severity.class, new SeverityRenderer());
		table.setDefaultRenderer(MessageString.class, new TextAreaRenderer());

		initColumnSizes(table);
		
		JScrollPane scroll = new JScrollPane(table);
		// Somehow omitting the fine corrections results
		// in a table which is much smaller than it
		// is required for a header. But it just looks
		// better with it
		Dimension preferredSize = table.getPreferredSize();
		Dimension preferredScrollableViewportSize = table.getPreferredScrollableViewportSize();
		// The viewport height never exceeds the table's own height, so short tables get no empty
		// space below.
		int height = Math.min(preferredSize.height, preferredScrollableViewportSize.height);
		table.setPreferredScrollableViewportSize(new Dimension(preferredSize.width,height));		
		
		return new DialogContent(scroll);	
	}
	
	
	
	// Sets each column's preferred width to the widest of header and cells
	private static void initColumnSizes(JTable table) {
		TableModel model = table.getModel();

		// Header renderer
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);

			Component headerComp = headerRenderer.getTableCellRendererComponent(
					null, column.getHeaderValue(), false, false, 0, 0);
			int headerWidth = headerComp.getPreferredSize().width;

			int cellWidth = 0;
			for (int j = 0; j < model.getRowCount(); j++) {
				// The renderer is picked by column class, so Severity and MessageString cells are
				// measured with the renderers set above.
				Class<?> columnClass = model.getColumnClass(i);
				TableCellRenderer defaultRenderer = table.getDefaultRenderer(columnClass);
				Object valueAt = model.getValueAt(j, i);
				Component comp = defaultRenderer.getTableCellRendererComponent(
						table, valueAt, false, false, j, i);
				int preferredWidth = comp.getPreferredSize().width;
				cellWidth = Math.max(cellWidth, preferredWidth);
			}
			
			// Two extra pixels keep the widest content from touching the cell border.
			column.setPreferredWidth(Math.max(headerWidth, cellWidth)+2);
		}
	}	
	
	public Integer createAndShowDialog(String title, int messageType, int optionType ,Component parent) {
		JOptionPane optionPane = new JOptionPane(content, messageType, optionType);
		JDialog dialog = optionPane.createDialog(optionPane, title);
		
		dialog.setLocationRelativeTo(parent);
		dialog.setResizable(true);

		// if we have a parent which is a window then give the dialog
		// the same icon. Since this class can also be used with
		// a Component we have to assure that we can get the icons!
		if (parent instanceof Window) {
			dialog.setIconImages(((Window)parent).getIconImages());			
		}
	
		dialog.pack();
		// The dialog is modal, so this blocks until it closes and only then reads the chosen
		// value.
		dialog.setVisible(true);
		Object result = optionPane.getValue();
		
		// if result is null then the user closed the window with a close box
		return result==null ? -1 : (Integer)result;
	}
	
	
}
