/*
 * Shows the measurements held by a MeasurementLogic as a Swing table, with one renderer and
 * usually one editor per column chosen from the Column enum. Every cell value is the row's
 * measurement entry itself, so renderers, editors and sort comparators all read the field they
 * need from that entry. Selection changes go out to the logic as model row indices, and logic
 * events come back to scroll to and select new rows. Editing a row needs exactly one selected row.
 * update() refreshes the logic while keeping the current selection.
 */
package com.milaren.clientgui.measurement;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.clientgui.measurement.MeasurementLogic.MeasurementEvent;
import com.milaren.clientgui.measurement.MeasurementLogic.MeasurementEvent.EventType;
import com.milaren.clientgui.measurement.MeasurementLogic.MeasurementLogicListener;
import com.milaren.clientgui.measurement.MeasurementTableModel.Column;
import com.milaren.clientgui.reader.MeasurementEditorData;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PlaneElement;
import com.milaren.core.state.measurement.plane.MeasurementPlaneHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * View: represents the measurement table.
 */
public class MeasurementTable extends JTable {

	/**
	 * Order matters: the fields are assigned before any editor or renderer is built, because those
	 * inner classes read itemData, mHelper, pHelper and logic. The columns must also exist before
	 * getColumnByModelIndex is called.
	 */
	public MeasurementTable(final MeasurementLogic logic,
			MeasurementEditorData itemData, 
			final MeasurementHelper mHelper,
			final MeasurementPlaneHelper pHelper) {
		// The superclass installs the model. Field initializers such as logicListener run right
		// after this call returns, so the listener is already non-null when it is registered
		// below.
		super(new MeasurementTableModel(logic, itemData, mHelper));
		this.model = (MeasurementTableModel) getModel();
		this.logic = logic;
		this.itemData = itemData;
		this.mHelper = mHelper;
		this.pHelper = pHelper;

		logic.addListener(logicListener);

		// The default column model is replaced first and then refilled from the model, so that
		// every Column can later be found by its model index and hidden through XTableColumnModel.
		XTableColumnModel columnModel = new XTableColumnModel();
		setColumnModel(columnModel);
		createDefaultColumnsFromModel();

		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);

		DFFont font = itemData.getFont();
		setFont(font.getFont());
		setForeground(font.getColor());
		getTableHeader().setFont(font.getFont());
		getTableHeader().setForeground(font.getColor());

		{
			// Comparators are keyed by model column index and receive whole entries, because each
			// cell holds the entry. Length and offset compare numerically, so 9.0 sorts before
			// 10.0 rather than after it as text would.
			TableRowSorter<MeasurementTableModel> rowSorter = new TableRowSorter<MeasurementTableModel>(
					model);
			rowSorter.setComparator(Column.ORIENTATION.order(),
					new Comparator<IMeasurementEntry>() {

						@Override
						public int compare(IMeasurementEntry o1,
								IMeasurementEntry o2) {
							// Orientation rows are ordered by the orientation id string.
							String s1 = o1.getMeasurement().getOrientation()
									.getId();
							String s2 = o2.getMeasurement().getOrientation()
									.getId();
							return s1.compareTo(s2);
						}
					});
			rowSorter.setComparator(Column.LENGTH.order(),
					new Comparator<IMeasurementEntry>() {
						@Override
						public int compare(IMeasurementEntry o1,
								IMeasurementEntry o2) {
							return Double.compare(o1.getLength(), o2.getLength());
						}
					});
			rowSorter.setComparator(Column.OFFSET.order(),
					new Comparator<IMeasurementEntry>() {
						@Override
						public int compare(IMeasurementEntry o1,
								IMeasurementEntry o2) {
							return Double.compare(o1.getMeasurement()
									.getOffset(), o2.getMeasurement()
									.getOffset());
						}
					});
			setRowSorter(rowSorter);
		}

		// A column keeps JTable's default editor or renderer when the lookup returns null. LENGTH,
		// for example, has no case in getEditor.
		for (Column c : Column.values()) {
			columnModel.getColumnByModelIndex(c.order()).setMinWidth(
					c.minWidth());
			columnModel.getColumnByModelIndex(c.order()).setPreferredWidth(
					c.preferredWidth());
			TableCellEditor editor = getEditor(c);
			if (editor != null) {
				columnModel.getColumnByModelIndex(c.order()).setCellEditor(
						editor);
			}

			TableCellRenderer renderer = getRenderer(c);

			if (renderer != null) {
				columnModel.getColumnByModelIndex(c.order()).setCellRenderer(
						renderer);
			}
		}

		// A hidden column has its width clamped to zero and is marked invisible in the custom
		// column model, so it takes no space.
		for (Column c : Column.values()) {
			if (!isVisible(c)) {
				TableColumn tc = columnModel.getColumnByModelIndex(c.order());
				tc.setMinWidth(0);
				tc.setMaxWidth(0);
				columnModel.setColumnVisible(tc, false);
			}
		}

		// One listener watches both the row and the column selection models, so a change in either
		// one reports the current row selection to the logic.
		MeasurementSelectionListener selectionListener = new MeasurementSelectionListener();
		this.getSelectionModel().addListSelectionListener(selectionListener);
		this.getColumnModel().getSelectionModel()
				.addListSelectionListener(selectionListener);
	}

	/**
	 * Turns table selection changes into a logic.selectMeasurement call that uses model indices.
	 */
	private class MeasurementSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag are skipped, so the logic sees only the final
			// selection.
			if (e.getValueIsAdjusting()) {
				return;
			}

			int lead = -1;
			int[] rows;

			// Whichever selection model fired, each branch reads the row selection and the lead of
			// the row selection model.
			if (e.getSource() == getSelectionModel()
					&& getRowSelectionAllowed()) {
				lead = getSelectionModel().getLeadSelectionIndex();
				rows = getSelectedRows();
			} else if (e.getSource() == getColumnModel().getSelectionModel()
					&& getColumnSelectionAllowed()) {
				lead = getSelectionModel().getLeadSelectionIndex();
				rows = getSelectedRows();
			} else {
				lead = getSelectionModel().getLeadSelectionIndex();
				rows = getSelectedRows();
			}

			// View rows are converted because the sorter may reorder them. For example, with rows
			// sorted by length, view row 0 may be model row 3.
			int[] modelRows = new int[rows.length];
			for (int i = 0; i < rows.length; i++) {
				modelRows[i] = convertRowIndexToModel(rows[i]);
			}

			// A lead of -1 means there is no lead. It is passed on unchanged rather than
			// converted.
			int modelLead = lead == -1 ? -1 : convertRowIndexToModel(lead);
			logic.selectMeasurement(modelRows, modelLead);
		}
	}

	/**
	 * Reacts to logic events. For NEW, the last added entry is scrolled into view and becomes the
	 * only selected row. For NEW_TEMPORARY, the first entry is scrolled into view and the
	 * selection stays as it is.
	 */
	private final MeasurementLogicListener logicListener = new MeasurementLogicListener() {

		@Override
		public void logicWasUpdated(MeasurementEvent event) {
			if (event.type == EventType.NEW) {
				// Picks the last entry of the event. For example, if three entries arrive, the one
				// at index 2 is used.
				int modelIndex = model.getIndexForEntry(event.entries
						.get(event.entries.size() - 1));
				int viewIndex = convertRowIndexToView(modelIndex);

				scrollRectToVisible(getCellRect(viewIndex, 0, true));
				// Setting the selection fires MeasurementSelectionListener, which passes the new
				// row back to logic.selectMeasurement.
				getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
			} else if (event.type == EventType.NEW_TEMPORARY) {
				int modelIndex = model.getIndexForEntry(event.entries.get(0));
				int viewIndex = convertRowIndexToView(modelIndex);
				scrollRectToVisible(getCellRect(viewIndex, 0, true));
			}
		}
	};

	/**
	 * Binds the Delete key in the table's focused input map. The action does nothing unless at
	 * least one row is selected.
	 */
	private void setupDeleteKey() {
		Action deleteAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (MeasurementTable.this.getSelectedRowCount() > 0) {
					logic.deleteSelectedMeasurements();
				}
			}
		};

		MeasurementTable.this.getActionMap().put("delete", deleteAction);
		MeasurementTable.this.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
	}

	/**
	 * PLANE, AUTO_OFFSET and OFFSET take their visibility from string flags in itemData. Any other
	 * column, or a null flag, falls back to the Column's own default. Boolean.parseBoolean returns
	 * true only for "true" in any letter case, so a flag such as "yes" hides the column.
	 */
	private boolean isVisible(Column c) {
		String sVisible = null;
		switch (c) {
		case PLANE:
			sVisible = itemData.isPlaneEnabled();
			break;
		case AUTO_OFFSET:
			sVisible = itemData.isExportEnabled();
			break;
		case OFFSET:
			sVisible = itemData.isOffsetEnabled();
			break;
		case FROM:
		case TO:
		case ORIENTATION:
		case LENGTH:
			sVisible = null;
		}

		Boolean visible = null;
		if (sVisible != null) {
			try {
				visible = Boolean.parseBoolean(sVisible);
			} catch (NumberFormatException e) {
			}
		}

		if (visible == null) {
			visible = c.isVisible();
		}

		return visible;
	}

	/**
	 * Each call returns a new renderer. A column not listed keeps JTable's default renderer.
	 */
	private TableCellRenderer getRenderer(Column c) {
		switch (c) {
		case PLANE:
			return this.new PlaneRenderer();
		case AUTO_OFFSET:
			return new CheckBoxRenderer();
		case OFFSET:
			return this.new OffsetRenderer();
		case FROM:
			return this.new PointRenderer(true);
		case TO:
			return this.new PointRenderer(false);
		case ORIENTATION:
			return this.new OrientationRenderer();
		case LENGTH:
			return this.new LengthRenderer();
		case ROW_ACTIONS:
			return new RowActionsRenderer();
		}
		return null;
	}

	/**
	 * The combo item lists are built once, when the table is constructed. Planes or orientations
	 * added to the helpers later do not appear in the editors.
	 */
	private TableCellEditor getEditor(Column c) {
		switch (c) {
		case PLANE:
			Collection<ComboItem<PlaneElement, String>> items = new ArrayList<ComboItem<PlaneElement, String>>();

			// Each plane is labelled with its name from pHelper. setData later sorts the items by
			// that label.
			for (PlaneElement p : pHelper.getPlanes()) {
				items.add(new ComboItem<PlaneElement, String>(p, pHelper
						.getPlane(p).getName()));
			}
			return this.new PlaneEditor(items);
		case AUTO_OFFSET:
			return new CheckBoxEditor();
		case OFFSET:
			return this.new OffsetEditor();
		case FROM:
			return this.new PointEditor(logic, true);
		case TO:
			return this.new PointEditor(logic, false);
		case ORIENTATION:
			Collection<ComboItem<OrientationElement, String>> items2 = new ArrayList<ComboItem<OrientationElement, String>>();
			// Orientations are labelled with their toString text.
			for (OrientationElement p : logic.getOrientations()) {
				items2.add(new ComboItem<OrientationElement, String>(p, p
						.toString()));
			}
			return this.new OrientationEditor(items2);
		case ROW_ACTIONS:
			return new RowActionsEditor(logic);
		}
		return null;
	}

	/**
	 * Builds a flat, icon-only button whose icon is loaded from images/trash.png on the class
	 * path. The border, fill, focus ring and margin are all removed.
	 */
	private static JButton createDeleteButton() {
		JButton button = new JButton();
		button.setIcon(new ImageIcon(MeasurementTable.class.getClassLoader()
				.getResource("images/trash.png")));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setOpaque(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		return button;
	}

	private static JPanel createRowActionPanel() {
		return new JPanel(new GridBagLayout());
	}

	/**
	 * With no weights set, GridBagLayout centres the button in its panel. The vertical fill
	 * stretches the button to the row height.
	 */
	private static void addButtonToPanel(JPanel p, JButton b) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.VERTICAL;
		p.add(b, c);
	}

	/**
	 * Every row is painted with the same panel. Clicks on the button are handled by
	 * RowActionsEditor, not by this renderer.
	 */
	private static class RowActionsRenderer extends DefaultTableCellRenderer
			implements TableCellRenderer {

		private final JPanel panel = createRowActionPanel();

		public RowActionsRenderer() {
			addButtonToPanel(panel, createDeleteButton());
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			return panel;
		}
	}

	/**
	 * Draws the entry's exported flag as a centred check box. Each call builds a new panel around
	 * the one shared check box.
	 */
	private static class CheckBoxRenderer extends DefaultTableCellRenderer
			implements TableCellRenderer {

		JCheckBox checkBox = new JCheckBox();

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The cell value is the entry, not a Boolean, so the exported flag is read from the
			// entry itself.
			IMeasurementEntry entry = (IMeasurementEntry) value;
			checkBox.setSelected(entry.isExported());
			JPanel panel = centeredCheckBox(checkBox);
			// Both the check box and its panel are coloured, so the whole cell shows the selection
			// or temporary colour.
			setCellColors(checkBox, value, isSelected, true);
			setCellColors(panel, value, isSelected, true);
			return panel;
		}

		private static JPanel centeredCheckBox(JCheckBox checkBox) {
			JPanel p = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.insets = new Insets(0, 0, 0, 0);
			p.add(checkBox, gbc);
			// Remove default left indent
			checkBox.setMargin(new Insets(0, 0, 0, 0));
			// Here you can adapt the horizontal alignment
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			return p;
		}
	}

	/**
	 * Shows the entry's length, first turned into text and then passed through the unit converter.
	 * Passing false marks the cell as read-only, which gives it the panel background and black
	 * text when it is not selected.
	 */
	private class LengthRenderer extends DefaultTableCellRenderer
			implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			IMeasurementEntry entry = (IMeasurementEntry) value;
			String valueConverted = mHelper.getUnitConverter()
					.applyUnitConversion(
							"" + entry.getLength());

			JLabel component = (JLabel) super.getTableCellRendererComponent(
					table, valueConverted, isSelected, hasFocus, row, column);
			// DefaultTableCellRenderer returns itself, so this alignment applies to the component
			// that is returned.
			setHorizontalAlignment(SwingConstants.RIGHT);

			setCellColors(component, value, isSelected, false);

			return component;
		}
	}

	/**
	 * The alignment is set once, in the constructor. Each call shows the plane selection's offset
	 * passed through the unit converter.
	 */
	private class OffsetRenderer extends DefaultTableCellRenderer
			implements TableCellRenderer {

		public OffsetRenderer() {
			this.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			IMeasurementEntry entry = (IMeasurementEntry) value;
			String valueConverted = mHelper.getUnitConverter()
					.applyUnitConversion(
							""
									+ entry.getMeasurement().getPlaneSelection()
											.getOffset());

			Component component = super.getTableCellRendererComponent(table,
					valueConverted, isSelected, hasFocus, row, column);

			setCellColors(component, value, isSelected, true);

			return component;
		}
	}

	/**
	 * Renders the value a combo box would have selected, as plain text. Subclasses choose which
	 * value to take from the entry, and the superclass shows it through its toString.
	 */
	private abstract class ComboBoxRenderer extends DefaultTableCellRenderer
			implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component component = super.getTableCellRendererComponent(table,
					getSelectedValue(value), isSelected, hasFocus, row, column);
			setCellColors(component, value, isSelected, true);
			return component;
		}

		protected abstract Object getSelectedValue(Object value);
	}

	private class OrientationRenderer extends ComboBoxRenderer implements
			TableCellRenderer {

		protected Object getSelectedValue(Object value) {
			IMeasurementEntry entry = (IMeasurementEntry) value;
			return entry.getMeasurement()
					.getPlaneSelection().getOrientation();
		}
	}

	private class PlaneRenderer extends ComboBoxRenderer implements
			TableCellRenderer {

		protected Object getSelectedValue(Object value) {
			IMeasurementEntry entry = (IMeasurementEntry) value;
			return entry.getMeasurement().getPlaneSelection()
					.getPlane();
		}
	}

	/**
	 * Shows one end of a measurement. Prompt texts come from itemData, and a built-in text is used
	 * whenever a configured one is null or empty.
	 */
	private class PointRenderer extends DefaultTableCellRenderer implements
			TableCellRenderer {

		private static final String DEFAULT_TO_POINT = "Select point or another component";
		private static final String DEFAULT_TO_COMPONENT = "Select component";
		private static final String DEFAULT_FROM_POINT = "Select point or another component";
		private static final String DEFAULT_FROM_COMPONENT = "Select component";

		private JLabel label;
		private boolean isFrom;
		private String toPoint;
		private String toComponent;
		private String fromPoint;
		private String fromComponent;

		public PointRenderer(boolean isFrom) {
			this.isFrom = isFrom;
			toPoint = itemData.getTextCreateToPoint();
			if (isNullOrEmpty(toPoint)) {
				toPoint = DEFAULT_TO_POINT;
			}
			toComponent = itemData.getTextCreateToComponent();
			if (isNullOrEmpty(toComponent)) {
				toComponent = DEFAULT_TO_COMPONENT;
			}
			fromPoint = itemData.getTextCreateFromPoint();
			if (isNullOrEmpty(fromPoint)) {
				fromPoint = DEFAULT_FROM_POINT;
			}
			fromComponent = itemData.getTextCreateFromComponent();
			if (isNullOrEmpty(fromComponent)) {
				fromComponent = DEFAULT_FROM_COMPONENT;
			}
		}

		private boolean isNullOrEmpty(String s) {
			return s == null || s.length() == 0;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The superclass call resets the font to the table font on every call. Because of
			// that, the temporary-entry fonts derived below do not build up across repaints.
			label = (JLabel) super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			IMeasurementEntry entry = (IMeasurementEntry) value;

			label.setText(getText(value, entry));

			// A temporary entry supplies its own background and font for each end. Any other row
			// gets the selection colour or no background.
			if (value instanceof TemporaryMeasurementEntry) {
				TemporaryMeasurementEntry tempEntry = (TemporaryMeasurementEntry) value;
				if (isFrom) {
					this.setBackground(tempEntry.getFromPointBackground());
					this.setFont(tempEntry.getFromPointFont(this.getFont()));
				} else {
					this.setBackground(tempEntry.getToPointBackground());
					this.setFont(tempEntry.getToPointFont(this.getFont()));
				}
			} else if (isSelected) {
				this.setBackground(defaultSelectionBackground);
			} else {
				this.setBackground(null);
			}

			return this;
		}

		/**
		 * A saved entry shows "component, path, point". For a temporary entry, the from cell shows
		 * its prompt until a from point exists. The to cell shows "-" until then; after that it
		 * shows the component prompt while no to component is set, and otherwise the to-point
		 * prompt. For example, with a from point and a to component set, the to cell shows
		 * toPoint.
		 */
		private String getText(Object value, IMeasurementEntry entry) {
			String text;

			MeasurementPointSelection fromMPS = entry.getMeasurement()
					.getFromSelection();
			MeasurementPointSelection toMPS = entry.getMeasurement()
					.getToSelection();
			String textFrom = fromMPS.getComponent() + ", "
					+ fromMPS.getPath() + ", " + fromMPS.getPoint();
			String textTo = toMPS.getComponent() + ", " + toMPS.getPath() + ", "
					+ toMPS.getPoint();

			if (isFrom) {
				if (value instanceof TemporaryMeasurementEntry) {
					if (fromMPS.getPoint() == null) {
						text = fromPoint;
					} else {
						text = textFrom;
					}
				} else {
					text = textFrom;
				}
			} else {
				if (value instanceof TemporaryMeasurementEntry) {
					if (fromMPS.getPoint() != null) {
						if (toMPS.getComponent() == null) {
							text = toComponent;
						} else {
							text = toPoint;
						}
					} else {
						text = "-";
					}
				} else {
					text = textTo;
				}
			}
			return text;
		}
	}

	/**
	 * Uses one click to toggle: the item listener stops editing as soon as the box changes state.
	 * getCellEditorValue returns the new state as a Boolean.
	 */
	private class CheckBoxEditor extends AbstractCellEditor implements
			TableCellEditor, ItemListener {
		private JCheckBox checkBox = new JCheckBox();

		public Object getCellEditorValue() {
			return checkBox.isSelected();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// A new check box is built for each edit, so no listener carries over from an earlier
			// edit.
			checkBox = new JCheckBox();
			checkBox.addItemListener(this);
			checkBox.setSelected(((IMeasurementEntry) value).isExported());

			setCellColors(checkBox, value, isSelected, true);
			// The editor's background is always the selection colour, whatever setCellColors
			// chose.
			checkBox.setBackground(defaultSelectionBackground);

			return CheckBoxRenderer.centeredCheckBox(checkBox);
		}

		public void itemStateChanged(ItemEvent e) {
			fireEditingStopped();
		}
	}

	/**
	 * Text editor for the offset. Editing starts on a double-click, losing focus cancels it, and
	 * the value returned is the raw text rather than a parsed number.
	 */
	private class OffsetEditor extends DefaultCellEditor implements
			TableCellEditor {

		private final JTextField field = (JTextField) getComponent();

		public OffsetEditor() {
			super(new JTextField());
			field.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					cancelCellEditing();
				}

				@Override
				public void focusGained(FocusEvent e) {
					// Selects the text after a leading "-" up to the last space. For a text such
					// as "-12.5 mm", the trimmed last space is at index 5 and the start is 1, so
					// "12.5" is selected.
					String val = field.getText();
					int end = val.trim().lastIndexOf(" ");
					int start = 0;
					if (val.startsWith("-")) {
						start = 1;
					}
					if (start < val.length() && end < val.length()) {
						field.select(start, end);
					} else {
						field.selectAll();
					}
				}
			});
			setClickCountToStart(2);
		}

		public Object getCellEditorValue() {
			return field.getText();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			IMeasurementEntry entry = (IMeasurementEntry) value;
			String converted = mHelper.getUnitConverter()
					.applyUnitConversion(
							""
									+ entry.getMeasurement().getPlaneSelection()
											.getOffset());
			field.setText(converted);
			return field;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			// Editing is allowed only when exactly one row is selected, so a double-click inside a
			// multi-row selection does not start an edit.
			return super.isCellEditable(anEvent) && getSelectedRowCount() == 1;
		}
	}

	/**
	 * Editor for the actions column. Its delete button removes the row being edited, and the
	 * editor itself never produces a value.
	 */
	private class RowActionsEditor extends AbstractCellEditor implements
			TableCellEditor, ActionListener {

		private final JPanel panel;
		private final JButton delete;
		private MeasurementEntry entry;
		private final MeasurementLogic logic;

		public RowActionsEditor(MeasurementLogic logic) {
			this.logic = logic;
			this.panel = createRowActionPanel();
			this.delete = createDeleteButton();
			addButtonToPanel(this.panel, this.delete);
			this.delete.addActionListener(this);
		}

		/**
		 * The entry is selected first, so that deleteSelectedLeadMeasurement targets this row.
		 * Editing is then cancelled rather than stopped, so the table does not write the null
		 * value back through setValueAt.
		 */
		public void actionPerformed(ActionEvent event) {
			logic.selectMeasurement(entry);
			logic.deleteSelectedLeadMeasurement();
			fireEditingCanceled();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The value is cast to the concrete MeasurementEntry type, not the interface.
			entry = (MeasurementEntry) value;
			return this.panel;
		}

		@Override
		public Object getCellEditorValue() {
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return super.isCellEditable(anEvent) && getSelectedRowCount() == 1;
		}
	}

	/**
	 * Pairs a value with a display label. toString returns the label, so the combo box shows the
	 * label, and compareTo orders items by label text for the sort in setData.
	 */
	private static class ComboItem<V, L> implements Comparable<ComboItem<V, L>> {
		private V value;
		private L label;

		public ComboItem(V value, L label) {
			this.value = value;
			this.label = label;
		}

		public V getValue() {
			return this.value;
		}

		public L getLabel() {
			return this.label;
		}

		@Override
		public String toString() {
			return label.toString();
		}

		@Override
		public int compareTo(ComboItem<V, L> o) {
			return getLabel().toString().compareTo(o.toString());
		}
	}

	/**
	 * Combo box editor that maps each underlying value to its item. Lookups rely on the equals and
	 * hashCode of V.
	 */
	private abstract class ComboBoxEditor<V, L> extends DefaultCellEditor
			implements TableCellEditor {
		private final JComboBox combo;
		private final Map<V, ComboItem<V, L>> labelToItem = new HashMap<V, ComboItem<V, L>>();

		public ComboBoxEditor(Collection<ComboItem<V, L>> items) {
			// The combo box must be passed to the superclass constructor, so it is fetched back
			// through getComponent.
			super(new JComboBox());
			combo = (JComboBox) getComponent();

			combo.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					cancelCellEditing();
				}

				@Override
				public void focusGained(FocusEvent e) {
				}
			});

			for (ComboItem<V, L> i : items) {
				labelToItem.put(i.getValue(), i);
			}
			setData(combo, items);
			setClickCountToStart(2);
		}

		/**
		 * Returns the underlying value of the chosen item, not its label.
		 */
		public Object getCellEditorValue() {
			return ((ComboItem) combo.getSelectedItem()).getValue();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			IMeasurementEntry entry = (IMeasurementEntry) value;
			Object selection = getSelectedValueInModel(entry);

			// If the entry's current value has no item, get returns null and the combo box opens
			// with nothing selected.
			ComboItem<V, L> item = labelToItem.get(selection);
			combo.setSelectedItem(item);

			return combo;
		}

		protected abstract V getSelectedValueInModel(IMeasurementEntry value);

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return super.isCellEditable(anEvent) && getSelectedRowCount() == 1;
		}
	}

	/**
	 * Edits the orientation held in the plane selection.
	 */
	private class OrientationEditor extends
			ComboBoxEditor<OrientationElement, String> {

		public OrientationEditor(
				Collection<ComboItem<OrientationElement, String>> content) {
			super(content);
		}

		@Override
		protected OrientationElement getSelectedValueInModel(
				IMeasurementEntry value) {
			return value.getMeasurement().getPlaneSelection().getOrientation();
		}
	}

	/**
	 * Edits the plane element held in the plane selection.
	 */
	private class PlaneEditor extends ComboBoxEditor<PlaneElement, String> {

		public PlaneEditor(Collection<ComboItem<PlaneElement, String>> content) {
			super(content);
		}

		@Override
		protected PlaneElement getSelectedValueInModel(IMeasurementEntry value) {
			return value.getMeasurement().getPlaneSelection().getPlaneElement();
		}
	}

	/**
	 * Does not edit text. Opening this editor puts the logic into point-picking mode for one end
	 * of the row and shows a fixed prompt. The edit ends when the logic reports UPDATE or ABORT.
	 */
	private class PointEditor extends DefaultCellEditor {
		private static final String DEFAULT_TEXT_FROM = "Select new from-point";
		private static final String DEFAULT_TEXT_TO = "Select new to-point";

		private final MeasurementLogic logic;
		private final boolean isFrom;
		private final JTextField textField;
		private String textFrom;
		private String textTo;

		private final Color editColor = new Color(0xff, 0xff, 0x55);

		public PointEditor(final MeasurementLogic logic, final boolean isFrom) {
			super(new JTextField());
			this.textField = (JTextField) this.getComponent();
			this.logic = logic;
			this.isFrom = isFrom;
			this.textFrom = itemData.getTextEditToPoint();
			if (isNullOrEmpty(textFrom)) {
				textFrom = DEFAULT_TEXT_FROM;
			}
			this.textTo = itemData.getTextEditFromPoint();
			if (isNullOrEmpty(textTo)) {
				textTo = DEFAULT_TEXT_TO;
			}

			// Each PointEditor registers its own listener, so both the FROM and the TO editor
			// cancel on these events.
			logic.addListener(new MeasurementLogicListener() {

				@Override
				public void logicWasUpdated(MeasurementEvent event) {
					if (event.type == EventType.UPDATE || event.type == EventType.ABORT) {
						fireEditingCanceled();
				}
			}
		});

		}

		private boolean isNullOrEmpty(String s) {
			return s == null || s.length() == 0;
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The table passes a view row, and the logic works on model rows, so the row is
			// converted first.
			logic.enterEditMode(table.convertRowIndexToModel(row), true, isFrom);
			textField.setText(isFrom ? textFrom : textTo);
			textField.setBackground(editColor);
			textField.setForeground(Color.BLACK);
			Font existingFont = itemData.getFont().getFont();
			// Bold is added to the existing style with a bitwise OR. For example, italic (2) |
			// bold (1) gives 3, which is bold italic.
			textField.setFont(existingFont.deriveFont(existingFont.getStyle() | java.awt.Font.BOLD));
			// The field is made non-editable and disabled so nothing can be typed. The disabled
			// text colour is set to the foreground so the prompt does not turn grey.
			textField.setEditable(false);
			textField.setEnabled(false);
			textField.setBorder(new EmptyBorder(0, 0, 0, 0));

			textField.setDisabledTextColor(textField.getForeground());
			return textField;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return super.isCellEditable(anEvent) && getSelectedRowCount() == 1;
		}
	}

	/**
	 * The colour is read from the look and feel once, when the class loads. A later look-and-feel
	 * change does not update it.
	 */
	private static final Color defaultSelectionBackground = UIManager.getColor("Table.selectionBackground");

	/**
	 * Sorts the items by their natural order; for ComboItem that is the label, so "Top" and
	 * "Front" end up as "Front", "Top". Index -1 leaves nothing preselected.
	 */
	private static <T extends Comparable<?>> void setData(JComboBox combo,
			Collection<T> data) {
		Object[] array = data.toArray();
		Arrays.sort(array);
		ComboBoxModel model = new DefaultComboBoxModel(array);
		combo.setModel(model);
		combo.setSelectedIndex(-1);
	}

	/**
	 * A selected cell gets the selection background. An unselected temporary entry uses its own
	 * background. An unselected editable cell gets a null background, and a read-only cell gets
	 * the panel background and black text. The foreground is changed only in that last case.
	 */
	private static void setCellColors(Component comp, Object value,
			boolean isSelected, boolean isNormallyEditable) {
		if (isSelected) {
			comp.setBackground(defaultSelectionBackground);
		}


		if (!isSelected && value instanceof TemporaryMeasurementEntry) {
			TemporaryMeasurementEntry e = (TemporaryMeasurementEntry) value;
			comp.setBackground(e.getBackground());
		} else if (!isSelected) {
			if (isNormallyEditable) {
				comp.setBackground(null);
			} else {
				comp.setBackground(UIManager.getColor("Panel.background"));
				comp.setForeground(Color.BLACK);
			}
		}
	}

	void updateWithAbort() {
		update(true);
	}
	void update() {
		update(false);
	}
	/**
	 * The selection is captured in model indices before the logic changes, then reapplied through
	 * the logic. This is skipped when there was no lead or the logic is in edit mode.
	 */
	private void update(boolean abort) {
		int[] selected = getSelectedRows();
		int lead = getSelectionModel().getLeadSelectionIndex();
		for (int i = 0; i < selected.length; i++) {
			selected[i] = convertRowIndexToModel(selected[i]);
		}
		if (lead != -1) {
			lead = convertRowIndexToModel(lead);
		}

		if (abort) {
			// When abort is requested, it runs before update so that the refresh already reflects
			// the aborted state.
			logic.abort();
		}
		logic.update(); 
		// Refreshes the table's look after the logic update.
		updateUI();
		if (lead != -1 && !logic.inEditMode()) {
			// update selection
			logic.selectMeasurement(selected, lead);
		}
	}

	private final MeasurementLogic logic;
	private final MeasurementEditorData itemData;
	/**
	 * This is the same object returned by getModel(), kept here with its concrete type.
	 */
	private final MeasurementTableModel model;
	private final MeasurementHelper mHelper;
	private final MeasurementPlaneHelper pHelper;

}
