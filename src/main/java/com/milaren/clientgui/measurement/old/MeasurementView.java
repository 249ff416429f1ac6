/*
 * Runs a Swing frame where a user builds measurements from a "from" selection and a "to" selection
 * (component, path, point each) plus a plane, orientation and offset, and browses existing entries
 * in a sortable table. Each user action is captured on the event thread and handed to a
 * MeasurementEditor inside a SimpleSwingWorker's doInBackground, sometimes followed by an
 * enable-state refresh in done. Data flows back through public setters, each wrapping an ...EDT
 * counterpart in a Runnable given to GuiExecutor. The currentComponents/currentPaths/currentPoints
 * fields route those setters to whichever side was last enabled. Programmatic selection changes
 * detach the matching listener first, so they do not echo back to the editor.
 */
package com.milaren.clientgui.measurement.old;

import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementElement;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.PlaneElement;
import com.milaren.core.state.measurement.PointElement;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

@Deprecated
public class MeasurementView extends JFrame {

	private JPanel contentPane;
	private JFormattedTextField offset;
	private JComboBox units;
	private JTable table;
	
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Receives every user action and the close notification; it stays null until setEditor is
	 * called, so that call must come before the frame is shown or any listener fires.
	 */
	private MeasurementEditor editor;
	private JComboBox fromComponents;
	private JComboBox fromPaths;
	private JComboBox fromPoints;

	private JComboBox toComponents;
	private JComboBox toPaths;
	private JComboBox toPoints;

	/**
	 * Aliases of either the from or the to combos, reassigned only by enableFromEDT and
	 * enableToEDT; the constructor's enableFromEDT call points them at the from side before any
	 * setter can use them.
	 */
	private JComboBox currentComponents;
	private JComboBox currentPaths;
	private JComboBox currentPoints;

	/**
	 * Listeners are kept in fields rather than created inline so setSelectedOn and updateModelOn
	 * can detach and reattach the exact same instance around programmatic changes.
	 */
	private ActionListener componentsListener;
	private ActionListener pathsListener;
	private ActionListener pointsListener;
	private JComboBox planes;
	private JComboBox orientations;
	private ActionListener planesListener;
	private ActionListener orientationsListener;
	private PropertyChangeListener offsetListener;
	private ActionListener unitListener;
	private JButton createButtton;
	private JButton applyButton;
	private JButton deleteButton;
	private MeasurementTableModel tableModel;
	private SelectionListener tableListener;
	private JRadioButton fromButton;
	private JRadioButton toButton;
	/**
	 * Display unit used to convert meter values in the table and in setPlaneSelection, and passed
	 * with offset edits; it is assigned only by setUnit or by a pick in the units combo.
	 */
	private Unit unit;

	/**
	 * Forwards the table's row selection to the editor as model indices, then switches the view
	 * back to from-side editing.
	 */
	class SelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
            // Ignores the intermediate events of a drag or shift-click so the editor gets one call
            // per finished selection.
            if (e.getValueIsAdjusting()) return;
            int lead = -1;
            int[] rows;
            // Both the row and the column selection model report here; either path reads the row
            // selection, and events from a source whose selection kind is not allowed return
            // early.
            if (e.getSource() == table.getSelectionModel()
                  && table.getRowSelectionAllowed()) {
                lead = table.getSelectionModel().getLeadSelectionIndex();
                rows = table.getSelectedRows();
            } else if (e.getSource() == table.getColumnModel().getSelectionModel()
                      && table.getColumnSelectionAllowed() ){
                lead = table.getSelectionModel().getLeadSelectionIndex();
                rows = table.getSelectedRows();
            } else {
                return;
            }
            
            // Selected rows are view indices under the auto row sorter; each is mapped to a model
            // index, e.g. if sorting puts model row 3 at view row 0, selecting view row 0 yields s
            // = {3}.
            final int[] s = new int[rows.length];
            for (int i = 0; i < rows.length; i++) {
            	s[i] = table.convertRowIndexToModel(rows[i]);
            }
            // -1 is passed through unchanged to mean no lead row.
            final int z = lead == -1 ? -1 : table.convertRowIndexToModel(lead);
            
            // The indices are computed before the worker starts and captured as finals, so later
            // selection changes do not alter what the editor receives.
            SimpleSwingWorker doit = new SimpleSwingWorker() {

				@Override
				protected Void doInBackground() {
					editor.measurementSelected(s, z);
					return null;
				}
				
				@Override
				protected void done() {
					// Disabling the to combos before enableFromEDT leaves only the from side
					// editable and redirects the current* aliases to it; updateEnabledStatus then
					// reflects the new table selection in the buttons.
					disableToEDT();
					enableFromEDT();
					updateEnabledStatus();
				}
            };
            doit.execute();
		}
		
	}
	
	/**
	 * Presents a list of MeasurementEntry as ten columns; the column order in the columns array
	 * must match the index branches in getValueAt.
	 */
	class MeasurementTableModel extends AbstractTableModel {

		
		private final String[] columns = new String[] { 
				"FromComponent", "FromPath", "FromPoint", 
				"ToComponent", "ToPath", "ToPoint", 
				"Plane", "Orientation", "Offset", 
				"Length" };
		
		/**
		 * Kept by reference as given; the model has no add or remove methods, so a new list is
		 * installed by replacing the whole model in setMeasurementEntriesEDT.
		 */
		private final List<MeasurementEntry> entries;
		
		public MeasurementTableModel(List<MeasurementEntry> entries) {
			this.entries = entries;
		}
		
		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public int getRowCount() {
			return entries.size();
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			MeasurementEntry entry = entries.get(rowIndex);
			Measurement m = entry.getMeasurement();
			// Columns 0 to 5 read the from and to selections, 6 and 7 the plane selection, and 8
			// and 9 are meter values converted with the current unit.
			if (columnIndex == 0) {
				return m.getFromSelection().getComponent();
			} else if (columnIndex == 1) {
				return m.getFromSelection().getPath();
			} else if (columnIndex == 2) {
				return m.getFromSelection().getPoint();
			} else if (columnIndex == 3) {
				return m.getToSelection().getComponent();
			} else if (columnIndex == 4) {
				return m.getToSelection().getPath();
			} else if (columnIndex == 5) {
				return m.getToSelection().getPoint();
			} else if (columnIndex == 6) {
				return m.getPlaneSelection().getPlaneElement();
			} else if (columnIndex == 7) {
				return m.getPlaneSelection().getOrientation();
			} else if (columnIndex == 8) {
				// Reading unit here means a unit change only shows after the table is told to
				// repaint, which unitListener does with fireTableDataChanged.
				return unit.fromMeter(m.getPlaneSelection().getOffset());
			} else if (columnIndex == 9) {
				return unit.fromMeter(entry.getLength());
			}
			// Any index past 9 yields null, which getColumnClass turns into Object.
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The column type is taken from row 0's value; for an empty table or a null cell it
			// falls back to Object, while the offset and length columns report Double when rows
			// exist, so the row sorter orders them numerically.
			Object value = getRowCount() > 0 ? getValueAt(0, columnIndex) : null;
			return value == null ? Object.class : value.getClass();
		}
		
		/**
		 * Lookup uses equals on the list's elements, returning -1 when the entry is absent.
		 */
		public int getEntryIndex(MeasurementEntry entry) {
			return entries.indexOf(entry);
		}
		
	}

	/**
	 * Create the frame.
	 */
	public MeasurementView() {
		// initListeners must run before initGui because initGui attaches the listener fields to
		// the widgets; attached while still null they would never fire.
		initListeners();
		initCloseBehavior();
		initGui();
		// Starts in from-side mode: to combos disabled, from combos enabled, From radio selected
		// and current* aliases set to the from combos.
		disableToEDT();
		enableFromEDT();
	}

	private void initCloseBehavior() {
		// DISPOSE_ON_CLOSE is what makes windowClosed fire, which is where the editor is told the
		// view is gone.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosed(WindowEvent e) {
				editor.viewClosed();
			}
			
		});
		setTitle("Measurement Editor");
	}

	private void initGui() {
		// Main grid: column 0 holds the radio buttons, columns 1 to 3 the component/path/point and
		// plane/orientation/offset inputs, column 4 the button panel and units; rows 0 to 4 hold
		// headers and inputs, and row 5 (the only row with full weight) holds the table.
		setBounds(100, 100, 671, 425);
		contentPane = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 1.0, 1.0, 1.0, 0.0001};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0001};
		contentPane.setLayout(gridBagLayout);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		JLabel lblComponent = new JLabel("Component");
		GridBagConstraints gbcComponentLabel = new GridBagConstraints();
		gbcComponentLabel.insets = new Insets(0, 0, 5, 5);
		gbcComponentLabel.gridx = 1;
		gbcComponentLabel.gridy = 0;
		contentPane.add(lblComponent, gbcComponentLabel);
		
		JLabel lblPath = new JLabel("Path");
		GridBagConstraints gbcPathLabel = new GridBagConstraints();
		gbcPathLabel.insets = new Insets(0, 0, 5, 5);
		gbcPathLabel.gridx = 2;
		gbcPathLabel.gridy = 0;
		contentPane.add(lblPath, gbcPathLabel);
		
		JLabel lblPoint = new JLabel("Point");
		GridBagConstraints gbcPointLabel = new GridBagConstraints();
		gbcPointLabel.insets = new Insets(0, 0, 5, 5);
		gbcPointLabel.gridx = 3;
		gbcPointLabel.gridy = 0;
		contentPane.add(lblPoint, gbcPointLabel);
		
		// Button panel sits in column 4 spanning rows 0 to 2, stacking Create, Apply and Delete in
		// rows 0 to 2 of its own grid.
		JPanel panel = new JPanel();
		GridBagLayout panelLayout = new GridBagLayout();
		panelLayout.columnWidths = new int[]{0, 0, 0};
		panelLayout.rowHeights = new int[]{0, 0, 0, 0};
		panelLayout.columnWeights = new double[]{0.0, 1.0, 0.0001};
		panelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0001};
		panel.setLayout(panelLayout);
		GridBagConstraints gbcButtonPanel = new GridBagConstraints();
		gbcButtonPanel.fill = GridBagConstraints.BOTH;
		gbcButtonPanel.gridheight = 3;
		gbcButtonPanel.insets = new Insets(0, 0, 5, 0);
		gbcButtonPanel.gridx = 4;
		gbcButtonPanel.gridy = 0;
		contentPane.add(panel, gbcButtonPanel);
		
		Component horizontalGlue = Box.createHorizontalGlue();
		GridBagConstraints gbcGlue = new GridBagConstraints();
		gbcGlue.insets = new Insets(0, 0, 5, 5);
		gbcGlue.gridx = 0;
		gbcGlue.gridy = 1;
		panel.add(horizontalGlue, gbcGlue);
		
		createButtton = new JButton("Create");
		// Create only notifies the editor; with no done step it does not refresh the button states
		// itself.
		createButtton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.create();
						return null;
					}
					
				};
				doit.execute();
			}
			
		});
		// Create, Apply and Delete start disabled and are switched on only by updateEnabledStatus.
		createButtton.setEnabled(false);
		GridBagConstraints gbcCreate = new GridBagConstraints();
		gbcCreate.fill = GridBagConstraints.HORIZONTAL;
		gbcCreate.insets = new Insets(0, 0, 5, 0);
		gbcCreate.gridx = 1;
		gbcCreate.gridy = 0;
		panel.add(createButtton, gbcCreate);
		
		applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Apply and Delete recompute the button states in done, after the editor call has
				// run.
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.apply();
						return null;
					}

					@Override
					protected void done() {
						updateEnabledStatus();
					}
					
				};
				doit.execute();
			}
			
		});
		applyButton.setEnabled(false);
		GridBagConstraints gbcApply = new GridBagConstraints();
		gbcApply.fill = GridBagConstraints.HORIZONTAL;
		gbcApply.insets = new Insets(0, 0, 5, 0);
		gbcApply.gridx = 1;
		gbcApply.gridy = 1;
		panel.add(applyButton, gbcApply);
		
		deleteButton = new JButton("Delete");
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.delete();
						return null;
					}

					@Override
					protected void done() {
						updateEnabledStatus();
					}
					
				};
				doit.execute();
			}
			
		});
		GridBagConstraints gbcDelete = new GridBagConstraints();
		gbcDelete.fill = GridBagConstraints.HORIZONTAL;
		gbcDelete.gridx = 1;
		gbcDelete.gridy = 2;
		panel.add(deleteButton, gbcDelete);
		
		fromButton = new JRadioButton("From");
		// From starts selected to match the from-side mode the constructor sets up.
		fromButton.setSelected(true);
		// Clicking a radio button only notifies the editor; the combos change state only when
		// enableFrom/enableTo or disableFrom/disableTo are called.
		fromButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.fromSelected();
						return null;
					}
					
				};
				doit.execute();
			}
			
		});
		// The group keeps From and To mutually exclusive, so selecting one in enableFromEDT or
		// enableToEDT deselects the other.
		buttonGroup.add(fromButton);
		GridBagConstraints gbcFromButton = new GridBagConstraints();
		gbcFromButton.anchor = GridBagConstraints.WEST;
		gbcFromButton.fill = GridBagConstraints.VERTICAL;
		gbcFromButton.insets = new Insets(0, 0, 5, 5);
		gbcFromButton.gridx = 0;
		gbcFromButton.gridy = 1;
		contentPane.add(fromButton, gbcFromButton);
		
		fromComponents = new JComboBox();
		// The same componentsListener serves both fromComponents and toComponents; it tells them
		// apart by reading the event source.
		fromComponents.addActionListener(componentsListener);
		GridBagConstraints gbcFromComponents = new GridBagConstraints();
		gbcFromComponents.insets = new Insets(0, 0, 5, 5);
		gbcFromComponents.fill = GridBagConstraints.HORIZONTAL;
		gbcFromComponents.gridx = 1;
		gbcFromComponents.gridy = 1;
		contentPane.add(fromComponents, gbcFromComponents);
		
		fromPaths = new JComboBox();
		fromPaths.addActionListener(pathsListener);
		GridBagConstraints gbcFromPaths = new GridBagConstraints();
		gbcFromPaths.insets = new Insets(0, 0, 5, 5);
		gbcFromPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcFromPaths.gridx = 2;
		gbcFromPaths.gridy = 1;
		contentPane.add(fromPaths, gbcFromPaths);
		
		fromPoints = new JComboBox();
		fromPoints.addActionListener(pointsListener);
		GridBagConstraints gbcFromPoints = new GridBagConstraints();
		gbcFromPoints.insets = new Insets(0, 0, 5, 5);
		gbcFromPoints.fill = GridBagConstraints.HORIZONTAL;
		gbcFromPoints.gridx = 3;
		gbcFromPoints.gridy = 1;
		contentPane.add(fromPoints, gbcFromPoints);
		
		toButton = new JRadioButton("To");
		toButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.toSelected();
						return null;
					}
					
				};
				doit.execute();
			}
			
		});
		buttonGroup.add(toButton);
		GridBagConstraints gbcToButton = new GridBagConstraints();
		gbcToButton.anchor = GridBagConstraints.WEST;
		gbcToButton.insets = new Insets(0, 0, 5, 5);
		gbcToButton.gridx = 0;
		gbcToButton.gridy = 2;
		contentPane.add(toButton, gbcToButton);
		
		toComponents = new JComboBox();
		toComponents.addActionListener(componentsListener);
		GridBagConstraints gbcToComponents = new GridBagConstraints();
		gbcToComponents.insets = new Insets(0, 0, 5, 5);
		gbcToComponents.fill = GridBagConstraints.HORIZONTAL;
		gbcToComponents.gridx = 1;
		gbcToComponents.gridy = 2;
		contentPane.add(toComponents, gbcToComponents);
		
		toPaths = new JComboBox();
		toPaths.addActionListener(pathsListener);
		GridBagConstraints gbcToPaths = new GridBagConstraints();
		gbcToPaths.insets = new Insets(0, 0, 5, 5);
		gbcToPaths.fill = GridBagConstraints.HORIZONTAL;
		gbcToPaths.gridx = 2;
		gbcToPaths.gridy = 2;
		contentPane.add(toPaths, gbcToPaths);
		
		toPoints = new JComboBox();
		toPoints.addActionListener(pointsListener);
		GridBagConstraints gbcToPoints = new GridBagConstraints();
		gbcToPoints.insets = new Insets(0, 0, 5, 5);
		gbcToPoints.fill = GridBagConstraints.HORIZONTAL;
		gbcToPoints.gridx = 3;
		gbcToPoints.gridy = 2;
		contentPane.add(toPoints, gbcToPoints);
		
		JLabel lblPlane = new JLabel("Plane");
		GridBagConstraints gbcPlaneLabel = new GridBagConstraints();
		gbcPlaneLabel.insets = new Insets(0, 0, 5, 5);
		gbcPlaneLabel.gridx = 1;
		gbcPlaneLabel.gridy = 3;
		contentPane.add(lblPlane, gbcPlaneLabel);
		
		JLabel lblOrientation = new JLabel("Orientation");
		GridBagConstraints gbcOrientationLabel = new GridBagConstraints();
		gbcOrientationLabel.insets = new Insets(0, 0, 5, 5);
		gbcOrientationLabel.gridx = 2;
		gbcOrientationLabel.gridy = 3;
		contentPane.add(lblOrientation, gbcOrientationLabel);
		
		JLabel lblOffset = new JLabel("Offset");
		GridBagConstraints gbcOffsetLabel = new GridBagConstraints();
		gbcOffsetLabel.insets = new Insets(0, 0, 5, 5);
		gbcOffsetLabel.gridx = 3;
		gbcOffsetLabel.gridy = 3;
		contentPane.add(lblOffset, gbcOffsetLabel);
		
		JLabel lblFactor = new JLabel("Factor");
		GridBagConstraints gbcFactorLabel = new GridBagConstraints();
		gbcFactorLabel.insets = new Insets(0, 0, 5, 0);
		gbcFactorLabel.gridx = 4;
		gbcFactorLabel.gridy = 3;
		contentPane.add(lblFactor, gbcFactorLabel);
		
		planes = new JComboBox();
		planes.addActionListener(planesListener);
		GridBagConstraints gbcPlanes = new GridBagConstraints();
		gbcPlanes.insets = new Insets(0, 0, 5, 5);
		gbcPlanes.fill = GridBagConstraints.HORIZONTAL;
		gbcPlanes.gridx = 1;
		gbcPlanes.gridy = 4;
		contentPane.add(planes, gbcPlanes);
		
		orientations = new JComboBox();
		orientations.addActionListener(orientationsListener);
		GridBagConstraints gbcOrientations = new GridBagConstraints();
		gbcOrientations.insets = new Insets(0, 0, 5, 5);
		gbcOrientations.fill = GridBagConstraints.HORIZONTAL;
		gbcOrientations.gridx = 2;
		gbcOrientations.gridy = 4;
		contentPane.add(orientations, gbcOrientations);
		
		offset = new JFormattedTextField();
		// Listens only to the "value" property, so the editor hears committed values rather than
		// each keystroke.
		offset.addPropertyChangeListener("value", offsetListener);
		GridBagConstraints gbcOffset = new GridBagConstraints();
		gbcOffset.insets = new Insets(0, 0, 5, 5);
		gbcOffset.fill = GridBagConstraints.HORIZONTAL;
		gbcOffset.gridx = 3;
		gbcOffset.gridy = 4;
		contentPane.add(offset, gbcOffset);
		offset.setColumns(10);
		
		// Lists every Unit constant; the listener is attached after the combo is built, so
		// building it does not fire unitListener.
		units = new JComboBox(Unit.values());
		units.addActionListener(unitListener);
		GridBagConstraints gbcUnits = new GridBagConstraints();
		gbcUnits.insets = new Insets(0, 0, 5, 0);
		gbcUnits.fill = GridBagConstraints.HORIZONTAL;
		gbcUnits.gridx = 4;
		gbcUnits.gridy = 4;
		contentPane.add(units, gbcUnits);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbcScrollPane = new GridBagConstraints();
		gbcScrollPane.gridwidth = 5;
		gbcScrollPane.fill = GridBagConstraints.BOTH;
		gbcScrollPane.gridx = 0;
		gbcScrollPane.gridy = 5;
		contentPane.add(scrollPane, gbcScrollPane);
		
		// tableModel is still null here; the real model arrives later through
		// setMeasurementEntries.
		table = new JTable(tableModel);
		// The auto row sorter lets users reorder rows, which is why every index passed between
		// table and editor is converted between view and model.
		table.setAutoCreateRowSorter(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setFillsViewportHeight(true);
		scrollPane.setViewportView(table);
		
		// Registered on both selection models, matching the two branches in SelectionListener.
		table.getSelectionModel().addListSelectionListener(tableListener);
		table.getColumnModel().getSelectionModel().addListSelectionListener(tableListener);
	}

	
	private void initListeners() {
		
		componentsListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected item is read on the event thread before the worker starts; the cast
				// requires that the combo model hold ComponentElement objects.
				final ComponentElement item = (ComponentElement) ((JComboBox) e.getSource()).getSelectedItem();
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.componentSelected(item);
						return null;
					}
					
				};
				doit.execute();
			}
			
		};
		
		pathsListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				final PathElement item = (PathElement) ((JComboBox) e.getSource()).getSelectedItem();
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.pathSelected(item);
						return null;
					}
					
				};
				doit.execute();
			}
			
		};
		
		pointsListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Of the combo listeners, only the points listener refreshes the button states
				// afterwards, since choosing a point can complete a selection.
				final PointElement item = (PointElement) ((JComboBox) e.getSource()).getSelectedItem();
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.pointSelected(item);
						return null;
					}

					@Override
					protected void done() {
						updateEnabledStatus();
					}
					
				};
				doit.execute();
			}
		};
		
		planesListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cast to the general MeasurementElement, so any element type in the planes combo
				// is accepted.
				final MeasurementElement item = (MeasurementElement) ((JComboBox) e.getSource()).getSelectedItem();
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.planeSelected(item);
						return null;
					}
					
				};
				doit.execute();
			}
			
		};
		
		orientationsListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				final OrientationElement item = (OrientationElement) ((JComboBox) e.getSource()).getSelectedItem();
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.orientationSelected(item);
						return null;
					}
					
				};
				doit.execute();
				
			}
			
		};
		
		offsetListener = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				JFormattedTextField source = (JFormattedTextField) e.getSource();
				// Sends the field's text rather than its parsed value, leaving parsing to the
				// editor.
				final String item = source.getText();
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						// unit is read from the field when the background step runs, not when the
						// event fired.
						editor.offsetEdited(item, unit);
						return null;
					}
					
				};
				doit.execute();
			}
		};
		
		unitListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stores the new unit and fires fireTableDataChanged so the offset and length
				// columns redraw in it, then tells the editor.
				unit = (Unit) ((JComboBox) e.getSource()).getSelectedItem();
				((AbstractTableModel) table.getModel()).fireTableDataChanged();
				SimpleSwingWorker doit = new SimpleSwingWorker() {

					@Override
					protected Void doInBackground() {
						editor.unitChanged();
						return null;
					}
					
				};
				doit.execute();
			}
			
		};
		
		tableListener = new SelectionListener();
	}

	
	public void setEditor(MeasurementEditor measurementPointEditor) {
		this.editor = measurementPointEditor;
	}
	
	public void disableFrom() {
		// Public setters follow one pattern: the Swing work lives in a matching ...EDT method, and
		// the public method wraps it in a Runnable handed to GuiExecutor.
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				disableFromEDT();
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}
	
	/**
	 * Disables only the from combos; it neither enables the to side nor changes the current*
	 * aliases.
	 */
	protected void disableFromEDT() {
		fromComponents.setEnabled(false);
		fromPaths.setEnabled(false);
		fromPoints.setEnabled(false);
		repaint();
	}

	public void disableTo() {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				disableToEDT();
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}
	
	protected void disableToEDT() {
		toComponents.setEnabled(false);
		toPaths.setEnabled(false);
		toPoints.setEnabled(false);
		repaint();
	}

	public void enableFrom() {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				enableFromEDT();
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}
	
	protected void enableFromEDT() {
		fromComponents.setEnabled(true);
		fromPaths.setEnabled(true);
		fromPoints.setEnabled(true);
		// setSelected on a radio button does not fire an action event, so this does not call
		// editor.fromSelected.
		fromButton.setSelected(true);
		// From here on, setComponent, setPath, setPoint, setPaths and setPoints act on the from
		// combos.
		currentComponents = fromComponents;
		currentPaths = fromPaths;
		currentPoints = fromPoints;
		repaint();
	}

	public void enableTo() {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				enableToEDT();
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}
	
	protected void enableToEDT() {
		toComponents.setEnabled(true);
		toPaths.setEnabled(true);
		toPoints.setEnabled(true);
		toButton.setSelected(true);
		// From here on, setComponent, setPath, setPoint, setPaths and setPoints act on the to
		// combos.
		currentComponents = toComponents;
		currentPaths = toPaths;
		currentPoints = toPoints;
		repaint();
	}

	public void setComponent(final MeasurementElement component) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setComponentEDT(component);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}
	
	protected void setComponentEDT(final MeasurementElement componentId) {
		// Targets the combo of whichever side is currently enabled.
		setSelectedOn(currentComponents, componentsListener, componentId);
	}

	private void setSelectedOn(JComboBox combo, ActionListener listener, Object item) {
		// setSelectedItem on a JComboBox fires an action event; detaching the listener first keeps
		// a value pushed by the editor from being sent straight back to it.
		combo.removeActionListener(listener);
		combo.setSelectedItem(item);
		// Runs while the listener is still detached so the buttons reflect the new selection at
		// once.
		updateEnabledStatus();
		combo.addActionListener(listener);
		repaint();
	}

	public void setComponents(final List<MeasurementElement> components) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setComponentsEDT(components);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void setComponentsEDT(List<MeasurementElement> components) {
		// Both sides receive the same component list, each with its own detach and reattach of the
		// shared listener.
		updateModelOn(fromComponents, componentsListener, components);
		updateModelOn(toComponents, componentsListener, components);
	}

	private void updateModelOn(JComboBox combo, ActionListener listener, List<? extends MeasurementElement> data) {
		combo.removeActionListener(listener);
		// The list is copied to an array and sorted there, so the caller's list order is
		// untouched; Arrays.sort requires the elements to be mutually Comparable.
		MeasurementElement[] array = data.toArray(new MeasurementElement[0]);
		Arrays.sort(array);
		ComboBoxModel model = new DefaultComboBoxModel(array);
		combo.setModel(model);
		// A fresh model clears any previous choice, so Create and Apply stay disabled until the
		// user picks again.
		combo.setSelectedIndex(-1);
		updateEnabledStatus();
		combo.addActionListener(listener);
		repaint();
	}

	public void setOrientations(List<OrientationElement> data) {
		// Unlike setPaths, this calls updateModelOn directly in the calling thread rather than
		// through GuiExecutor.
		updateModelOn(orientations, orientationsListener, data);
	}

	public void setPath(MeasurementElement path) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setPathEDT(path);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void setPathEDT(MeasurementElement path) {
		setSelectedOn(currentPaths, pathsListener, path);
	}

	public void setPaths(final List<MeasurementElement> paths) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setPathsEDT(paths);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void setPathsEDT(List<MeasurementElement> paths) {
		// Replaces the paths of the current side only; the other side keeps its list.
		updateModelOn(currentPaths, pathsListener, paths);
	}

	public void setPlaneSelection(MeasurementPlaneSelection planeSelection) {
		// Plane, orientation and offset are read and the offset converted from meters in the
		// calling thread, before the Runnable is queued.
		final MeasurementElement planeId = planeSelection.getPlaneElement();
		final MeasurementElement orientation = planeSelection.getOrientation();
		Double modifiedOffset = unit.fromMeter(planeSelection.getOffset());
		final String offsetValue = modifiedOffset.toString();
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setSelectedOn(planes, planesListener, planeId);
				setSelectedOn(orientations, orientationsListener, orientation);
				// The offset field keeps offsetListener attached, so a changed value set here
				// reaches editor.offsetEdited.
				setTextOn(offset, offsetValue);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	private void setTextOn(JFormattedTextField field, String value) {
		// setValue fires a "value" property change only when the new value differs from the old
		// one.
		field.setValue(value);
	}

	protected void setPlaneEDT(MeasurementElement plane) {
		// Selects the given element on the current component combo with componentsListener
		// detached.
		setSelectedOn(currentComponents, componentsListener, plane);
	}

	public void setPlanes(List<PlaneElement> data) {
		// Like setOrientations, this runs updateModelOn directly in the calling thread.
		updateModelOn(planes, planesListener, data);
	}

	protected void setPointsEDT(List<MeasurementElement> points) {
		// Replaces the points of the current side only.
		updateModelOn(currentPoints, pointsListener, points);
	}
	
	public void setPoints(final List<MeasurementElement> points) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setPointsEDT(points);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	public void setUnit(Unit value) {
		// The field changes at once in the calling thread; the combo is updated later with
		// unitListener detached, so neither the table refresh nor editor.unitChanged runs from
		// this call.
		unit = value;
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setSelectedOn(units, unitListener, unit);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	public void start() {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				startEDT();
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void startEDT() {
		setVisible(true);
	}

	protected void updateEnabledStatus() {
		// Create needs all eight combos to have a selection; e.g. with everything chosen except a
		// to point, Create stays disabled.
		boolean enable = true;
		if (fromComponents.getSelectedIndex() == -1) enable = false;
		if (fromPaths.getSelectedIndex() == -1) enable = false;
		if (fromPoints.getSelectedIndex() == -1) enable = false;
		if (toComponents.getSelectedIndex() == -1) enable = false;
		if (toPaths.getSelectedIndex() == -1) enable = false;
		if (toPoints.getSelectedIndex() == -1) enable = false;
		if (planes.getSelectedIndex() == -1) enable = false;
		if (orientations.getSelectedIndex() == -1) enable = false;
		createButtton.setEnabled(enable);
		
		// Delete needs only a table selection, while Apply needs both a complete set of combo
		// choices and a selected row.
		boolean selection = table.getSelectedRowCount() > 0;
		deleteButton.setEnabled(selection);
		applyButton.setEnabled(enable && selection);
	}

	public void setMeasurementEntries(final List<MeasurementEntry> entries) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setMeasurementEntriesEDT(entries);
			}
			
		};
		GuiExecutor.getInstance().execute(doit);
	}

	private void setMeasurementEntriesEDT(List<MeasurementEntry> entries) {
		// Listeners are detached while the model is swapped so selection events raised by setModel
		// do not reach the editor.
		table.getSelectionModel().removeListSelectionListener(tableListener);
		table.getColumnModel().getSelectionModel().removeListSelectionListener(tableListener);
		tableModel = new MeasurementTableModel(entries);
		table.setModel(tableModel);
		table.getSelectionModel().addListSelectionListener(tableListener);
		table.getColumnModel().getSelectionModel().addListSelectionListener(tableListener);
	}

	public void setMeasurementEntry(final MeasurementEntry entry) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setMeasurementEntryEDT(entry);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void setMeasurementEntryEDT(MeasurementEntry entry) {
		// The entry is located in model order, and a missing entry clears the table selection.
		int index = tableModel.getEntryIndex(entry);
		if (index == -1) {
			table.clearSelection();
			return;
		}
		// Maps the model row to its current sorted position; e.g. model row 2 shown third gives
		// view index 2 only when unsorted, otherwise the sorter's position.
		int viewIndex = table.convertRowIndexToView(index);
		// The table listener stays attached here, so this selection goes through SelectionListener
		// and calls editor.measurementSelected.
		table.setRowSelectionInterval(viewIndex, viewIndex);
	}

	public void setPoint(final MeasurementElement point) {
		Runnable doit = new Runnable() {
			
			@Override
			public void run() {
				setPointEDT(point);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void setPointEDT(MeasurementElement point) {
		// Selects on the point combo of whichever side is currently enabled, with pointsListener
		// detached.
		setSelectedOn(currentPoints, pointsListener, point);
	}
	
}
