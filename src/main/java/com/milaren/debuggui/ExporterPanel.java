/*
 * Builds a debug panel where the user picks an exporter, DTE, table transform or grouper from a
 * sorted list, runs it on every component or on the component under debug, and reads the text
 * result. The select sub-panel fills its combo box from the manager's controllers according to the
 * chosen radio button. The run sub-panel reads the chosen ID from it at click time, classifies
 * that ID by asking each controller in turn, and calls the matching controller method. It then
 * writes a title and the text into the output sub-panel through ExporterOutputReceiver.
 */
package com.milaren.debuggui;

import com.milaren.core.api.BaseComponent;
import com.milaren.exporter.dte.Group;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Panel to select an exporter, DTE, table transform or grouper, run it on all components or on the
 * current component, and show its output.
 */
public class ExporterPanel extends DebugPanel {

	/**
	 * Holds only the sub-panels that follow the debugged component; it stays null until initGUI
	 * runs, and updateState iterates it.
	 */
	private List<DebugSubPanel> subPanels;

	ExporterPanel(DebugUnit parent) {
		super(parent);
	}

	@Override
	protected void initGUI() {
		setLayout(panelLayout());
		// select and output are created before the run sub-panel because its constructor takes
		// both.
		ExporterSelectSubPanel select = new ExporterSelectSubPanel(null);
		ExporterOutputSubPanel output = new ExporterOutputSubPanel();
		DebugSubPanel export = new RunExporterSubPanel(select, output);
		// Only the run sub-panel is listed, so a component change relabels its button but leaves
		// the selection list and the output text as they are.
		subPanels = Arrays.asList(export);

		// Rows 0 to 2 stack selection, run buttons and output; only row 2 has weight 1.0, so the
		// output area takes any extra height.
		add(select, panelConstraints(0, 0));
		add(export, panelConstraints(0, 1));
		add(output, panelConstraints(0, 2));

	}

	private GridBagLayout panelLayout() {
		GridBagLayout layout = new GridBagLayout();
		// Column 0 is at least 350 pixels wide and takes all extra width through its weight of
		// 1.0.
		layout.columnWidths = new int[] { 350, 0 };
		layout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		layout.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		layout.rowWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
		return layout;
	}

	@Override
	void updateState(BaseComponent c) {
		for (DebugSubPanel subPanel : subPanels) {
			subPanel.updateState(c);
		}
	}

	class ExporterSelectSubPanel extends DebugSubPanel {

		private static final String TITLE = "Select Exporter";

		/**
		 * Only the Exporters button starts selected, so the first fill of the list shows
		 * exporters.
		 */
		private final JRadioButton expCheck = newRadioButton("Exporters", EXPORTTYPE.EXPORTER.toString(), true);
		private final JRadioButton itemCheck = newRadioButton("DTEs", EXPORTTYPE.DTE.toString(), false);
		private final JRadioButton tableCheck = newRadioButton("Tables", EXPORTTYPE.TABLE.toString(), false);
		private final JRadioButton groupCheck = newRadioButton("Groupers", EXPORTTYPE.GROUPER.toString(), false);
		/**
		 * organizerCheck is left out of the button group formed in the constructor, so it toggles
		 * on its own and getExportType never reports it.
		 */
		private final JRadioButton organizerCheck = newRadioButton("DTE + Organizer", EXPORTTYPE.ORGANIZER.toString(), false);
		/**
		 * getExporterID moves the selection one entry down when the selected item is one of these
		 * same String objects.
		 */
		private static final String HEADER_ITEMEXPORTERS = "------ DTEs ------";
		private static final String HEADER_TABLES = "------ DTE TABLES ------";
		private static final String HEADER_GROUPERS = "------ GROUPERS ------";

		private JComboBox combo = new JComboBox();
		private JComboBox comboOrganizer = new JComboBox();

		/**
		 * DTEs sits in row 3 beside the organizer controls, which stay hidden until DTE mode is
		 * picked; the list is filled once here so it has entries before any click.
		 */
		public ExporterSelectSubPanel(List<StatePanel.ControlSubPanel> dependants) {
			super(TITLE);
			setLayout(myLayout());

			add(expCheck, componentConstraints(0, 0));
			add(itemCheck, componentConstraints(0, 3));
			add(tableCheck, componentConstraints(0, 1));
			add(groupCheck, componentConstraints(0, 2));

			add(organizerCheck, componentConstraints(1, 3));
			add(comboOrganizer, componentConstraints(2, 3));

			showOrganizers(false);

			add(combo, multiConstraints(1, 1, 2, 1));

			groupButtons(expCheck, itemCheck, tableCheck, groupCheck);
			addListeners();
			updateValues();
		}

		private void showOrganizers(boolean flag) {
			organizerCheck.setVisible(flag);
			comboOrganizer.setVisible(flag);
		}

		private GridBagLayout myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 70, 0, 0 };
			layout.rowHeights = new int[] { 0, 0, 0, 0 };
			layout.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
			layout.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
			return layout;
		}

		private void addListeners() {
			expCheck.addActionListener(checkListener);
			itemCheck.addActionListener(checkListener);
			tableCheck.addActionListener(checkListener);
			groupCheck.addActionListener(checkListener);
			organizerCheck.addActionListener(checkListener);
		}

		@Override
		public void updateState(BaseComponent c) {
			Runnable doit = new Runnable() {
				@Override
				public void run() {
					updateValues();
				}
			};
			// The list refresh is handed to GuiExecutor instead of running in the caller.
			GuiExecutor.getInstance().execute(doit);
		}

		/**
		 * The four grouped buttons are checked in a fixed order; UNKNOWN comes back only when none
		 * is selected, and updateValues then shows an empty list.
		 */
		private EXPORTTYPE getExportType() {
			if (expCheck.isSelected()) {
				return EXPORTTYPE.EXPORTER;
			} else if (itemCheck.isSelected()) {
				return EXPORTTYPE.DTE;
			} else if (tableCheck.isSelected()) {
				return EXPORTTYPE.TABLE;
			} else if (groupCheck.isSelected()) {
				return EXPORTTYPE.GROUPER;
			} else {
				return EXPORTTYPE.UNKNOWN;
			}
		}

		/**
		 * Reloads the list for the current type and keeps the previous choice when it is still
		 * present. Example: with grouper G2 selected, a refresh that still returns G2 keeps it; if
		 * G2 has gone, the first sorted entry is chosen.
		 */
		protected void updateValues() {
			String current = (String) combo.getSelectedItem();
			boolean headers = false;
			List<String> result = new ArrayList<String>();
			switch (getExportType()) {
			case EXPORTER:
				result = getManager().getExporterController().getAllExporters();
				break;
			case DTE:
				result = getManager().getDTEController().getDtes();
				// Only DTE mode refreshes the organizer list, so the organizers reflect the
				// controller as of the last DTE refresh.
				updateOrganizers();
				break;
			case TABLE:
				result = getManager().getDTEController().getTableTransforms();
				break;
			case GROUPER:
				result = getManager().getDTEController().getGroupers();
				break;
			default:
				break;
			}
			// Collections.sort works in place on the list the controller returned, so that list
			// must be modifiable.
			Collections.sort(result);
			combo.setModel(new DefaultComboBoxModel<>(result.toArray()));
			// An empty list leaves nothing selected, so getExporterID returns null and
			// checkExporter reports it as unknown.
			if (result.isEmpty()) {
				combo.setSelectedIndex(-1);
			} else if (result.contains(current)) {
				combo.setSelectedItem(current);
			} else {
				combo.setSelectedIndex(0);
			}
		}

		private void updateOrganizers() {
			List<String> list = getManager().getDTEController().getOrganizers();
			Collections.sort(list);
			// The new model selects its first organizer when the list is non-empty; no earlier
			// organizer choice is restored.
			comboOrganizer.setModel(new DefaultComboBoxModel<>(list.toArray()));
		}

		/**
		 * Shared by all five buttons: DTE mode shows the organizer controls, any other type hides
		 * them, and every click rebuilds the list.
		 */
		ActionListener checkListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getExportType() == EXPORTTYPE.DTE) {
					showOrganizers(true);
				} else {
					showOrganizers(false);
				}
				updateValues();
			}
		};

		/**
		 * Returns the selected ID, or null when the list is empty. In DTE mode with the organizer
		 * box ticked and an organizer chosen, the name is appended after '@'. For example, DTE d1
		 * with organizer o2 gives d1@o2, and checkExporter strips the suffix again.
		 */
		public String getExporterID() {
			String item = (String) combo.getSelectedItem();
			if (item == HEADER_ITEMEXPORTERS) {
				combo.setSelectedIndex(combo.getSelectedIndex() + 1);
				item = (String) combo.getSelectedItem();
			}
			if (item == HEADER_TABLES) {
				combo.setSelectedIndex(combo.getSelectedIndex() + 1);
				item = (String) combo.getSelectedItem();
			}
			if (item == HEADER_GROUPERS) {
				combo.setSelectedIndex(combo.getSelectedIndex() + 1);
				item = (String) combo.getSelectedItem();
			}
			if (getExportType() == EXPORTTYPE.DTE && organizerCheck.isSelected()) {
				String organizer = (String) comboOrganizer.getSelectedItem();
				if (organizer != null) {
					item = item + "@" + organizer;
				}
			}
			return item;
		}

	}

	/**
	 * ORGANIZER is used as a button's action command but getExportType never returns it; UNKNOWN
	 * marks an ID that no controller recognizes.
	 */
	enum EXPORTTYPE {
		EXPORTER, DTE, TABLE, GROUPER, ORGANIZER, UNKNOWN;
	}

	class RunExporterSubPanel extends DebugSubPanel {

		private static final String TITLE = "Run Exporter";

		private final JButton run = new JButton("Run ");
		private final JButton runCurrent = new JButton("Run on current component");

		private ExporterSelectSubPanel select;
		private ExporterOutputReceiver output;

		/**
		 * Both buttons call select.getExporterID when clicked, so each run uses whatever is
		 * selected at that moment.
		 */
		public RunExporterSubPanel(ExporterSelectSubPanel select, ExporterOutputReceiver output) {
			super(TITLE);
			setLayout(myLayout());
			this.select = select;
			this.output = output;
			add(run, labelConstraints(0, 0));
			add(runCurrent, componentConstraints(1, 0));

			run.addActionListener(runListener);
			runCurrent.addActionListener(runCurrentListener);
		}

		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 0, 0 };
			layout.rowHeights = new int[] { 0, 0 };
			layout.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MAX_VALUE };
			layout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			return layout;
		}

		/**
		 * Labels the single-component button with the ID of the component now under debug.
		 */
		@Override
		public void updateState(BaseComponent c) {
			runCurrent.setText("Run on single component : " + c.getID());
		}

		/**
		 * Exporters run on everything or on a one-element ID list. DTEs and table transforms share
		 * formatDteAsString, with null standing for all components. Groupers are formatted
		 * locally. The full ID, including any '@' suffix, goes to the controller. The switch
		 * covers every value checkExporter returns, and a null or empty result shows as EMPTY
		 * RESULT.
		 */
		private void runExporter(String exporterId, boolean all) {
			EXPORTTYPE type = checkExporter(exporterId);
			String result = "Empty";
			switch (type) {
			case EXPORTER:
				if (all) {
					result = getManager().getExporterController().runExporter(exporterId);
				} else {
					result = getManager().getExporterController().runExporter(exporterId, getCurrentList());
				}
				break;
			case DTE:
			case TABLE:
				if (all) {
					result = getManager().getExporterController().formatDteAsString(exporterId, null);
				} else {
					result = getManager().getExporterController().formatDteAsString(exporterId, getCurrentList());
				}
				break;
			case GROUPER:
				result = formatGroups(exporterId, all);
				break;
			case UNKNOWN:
				result = "ERROR - Unknown exporter type : " + exporterId;
				break;
			}
			// Builds titles such as 'DTE : d1@o2 on all' for the output border.
			String source = type.toString() + " : " + exporterId + " on " + (all ? "all" : "");
			output.setTitle(source);
			output.setText(result);
		}

		/**
		 * Wraps the debugged component's ID as the one-element list passed to the controllers for
		 * a single-component run.
		 */
		private List<String> getCurrentList() {
			return Arrays.asList(getDebugComponent().getID());
		}

		/**
		 * Grouper runs take component objects rather than IDs: every generic component from the
		 * configuration, or only the debugged one.
		 */
		private String formatGroups(String grouperID, boolean all) {
			List<BaseComponent> comps = null;
			if (all) {
				comps = getManager().getConfiguration().getAllGenericComponents();
			} else {
				comps = Arrays.asList(getDebugComponent());
			}
			List<Group> groups = getManager().getDTEController().getGroups(grouperID, comps);
			return formatGroups(groups);
		}

		/**
		 * Each group prints its ID, then one line per member. Group A with c1 and c2 gives 'A : ',
		 * '- c1' and '- c2' on separate lines, and an empty group list gives an empty string.
		 */
		private String formatGroups(List<Group> groups) {
			StringBuilder sb = new StringBuilder();
			for (Group group : groups) {
				sb.append(group.getID()).append(" : \n");
				for (String comp : group.getComponentIds())
					sb.append("- " + comp + "\n");
			}
			return sb.toString();
		}

		private final ActionListener runListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String exporterId = select.getExporterID();
				runExporter(exporterId, true);
			}
		};

		private final ActionListener runCurrentListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String exporterId = select.getExporterID();
				runExporter(exporterId, false);
			}
		};

		/**
		 * The controllers are asked in a fixed order (exporter, DTE, table transform, grouper), so
		 * an ID known to several takes the first match. Text from the first '@' on is dropped, so
		 * d1@o2 is looked up as d1.
		 */
		private EXPORTTYPE checkExporter(String id) {
			if (id == null) {
				return EXPORTTYPE.UNKNOWN;
			}
			if (id.contains("@")) {
				id = id.substring(0, id.indexOf("@"));
			}
			if (getManager().getExporterController().existExporter(id)) {
				return EXPORTTYPE.EXPORTER;
			}
			if (getManager().getDTEController().existDataTransformer(id)) {
				return EXPORTTYPE.DTE;
			}
			if (getManager().getDTEController().existTableTransform(id)) {
				return EXPORTTYPE.TABLE;
			}
			if (getManager().getDTEController().existGrouper(id)) {
				return EXPORTTYPE.GROUPER;
			}
			return EXPORTTYPE.UNKNOWN;
		}

	}

	class ExporterOutputSubPanel extends DebugSubPanel implements ExporterOutputReceiver {

		private static final String TITLE = "Exporter Output";

		/**
		 * Ten rows by thirty columns set the preferred size; the scroll pane shows longer output.
		 */
		private final JTextArea text = new JTextArea(10, 30);

		public ExporterOutputSubPanel() {
			super(TITLE);
			setLayout(myLayout());
			// Size 15 is derived from the area's own font, keeping its family and style.
			Font myfont = text.getFont().deriveFont((float) 15.0);
			text.setFont(myfont);
			add(new JScrollPane(text), multiConstraints(0, 1, 2, 1));
		}

		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 0, 0, 0 };
			layout.rowHeights = new int[] { 0, 0, 0 };
			layout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
			layout.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
			return layout;
		}

		/**
		 * Clears the output, though ExporterPanel.updateState never reaches this panel because it
		 * is not in subPanels.
		 */
		@Override
		public void updateState(BaseComponent c) {
			text.setText(null);
		}

		@Override
		public void setText(String string) {
			// A null or empty result is shown as EMPTY RESULT so the user can tell a run happened.
			if (string == null || string.isEmpty()) {
				string = "EMPTY RESULT";
			}
			text.setText(string);
		}

		/**
		 * This panel's border must be a TitledBorder, or both casts throw ClassCastException.
		 */
		@Override
		public void setTitle(String title) {
			((TitledBorder) getBorder()).setTitleJustification(TitledBorder.LEADING);
			((TitledBorder) getBorder()).setTitle("Output from " + title);
		}

	}

	/**
	 * Lets the run sub-panel publish results without depending on the output panel class.
	 */
	interface ExporterOutputReceiver {
		void setText(String text);

		void setTitle(String text);
	}

}
