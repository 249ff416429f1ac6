/*
 * Base for the tabs of a debug GUI that show and edit the component being debugged. Subclasses
 * build their widgets in initGUI, which init calls, and redraw in updateState, which the owning
 * DebugUnit reaches through updateIfVisible whenever its selected component changes. Selection
 * requests go back to the DebugUnit inside a SimpleSwingWorker's doInBackground, and cleanUp runs
 * the shutDown hook before removing all child widgets. The nested ComponentSelectPanel fills three
 * combo boxes from the manager's configuration, shows the given component's name and
 * type-of-actor, and deletes the debug component between a start and a stop user-action event.
 */
package com.milaren.debuggui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentGroup;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Manager;
import com.milaren.util.Selectable;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The base class for a single GUI tab for the DebugUnit.
 * It provides utility methods and methods for communication with the DebugUnit.
 */
public abstract class DebugPanel extends JPanel {
	
	/**
	 * Owning unit, which supplies the current debug component and receives selection requests from
	 * this tab.
	 */
	private final DebugUnit debugunit;
	
	DebugPanel(DebugUnit debugunit) {
		this.debugunit = debugunit;
	}

	abstract void initGUI();
	
	abstract void updateState(BaseComponent c);
	
	void shutDown() {
	}
	
	/**
	 * Forwards every update to updateState with no visibility check; DebugUnit calls this once per
	 * panel for each accepted component.
	 */
	final void updateIfVisible(final BaseComponent c) {
		updateState(c);
	}
	
	protected final BaseComponent getDebugComponent() {
		return debugunit.getDebugComponent();
	}
	
	/**
	 * The selection runs in the worker's doInBackground, so the calling listener returns at once
	 * while DebugUnit updates the panels and picks the component.
	 */
	protected final void selectComponent(final BaseComponent c) {
		SimpleSwingWorker doit = new SimpleSwingWorker() {
			
			@Override
			protected Void doInBackground() {
				debugunit.selectComponent(c);
				return null;
			}
		};
		doit.execute();
	}
	
	/**
	 * The subclass hook shutDown runs while the widgets are still attached; only then are they
	 * removed.
	 */
	public void cleanUp() {
		shutDown();
		this.removeAll();
	}
	
	public final void init() {
		initGUI();
	}
	
	
	protected final Manager getManager() {
		return GUIController.getInstance().getManager();
	}
	
	protected final Configuration getConfiguration() {
		return getManager().getConfiguration();
	}
	
	/**
	 * The cell stretches in both directions and leaves a 5-pixel gap below it.
	 */
	protected GridBagConstraints panelConstraints(int x,int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 5, 0);
		c.gridx = x;
		c.gridy = y;
		return c;
	}
	
	
	/**
	 * Selection tab with three lists (world and system components, groups, generic components),
	 * two read-only info fields and a delete button for the current debug component.
	 */
	class ComponentSelectPanel extends DebugSubPanel {
		
		private static final String TITLE = "Select Component";
		
		private static final String TEXT_DELETE = "Delete";
		
		private final SelectableComboBox special = SelectableComboBox.sorted();
		private final SelectableComboBox groups = SelectableComboBox.sorted();
		private final SelectableComboBox components = SelectableComboBox.sorted();
		
		// needs or deserves a better name
		private final JTextField infoName = new JTextField(10);
		private final JTextField infoToa = new JTextField(10);
		private final JButton delete = new JButton(TEXT_DELETE);
		
		public ComponentSelectPanel() {
			super(TITLE);
			
			setLayout(myLayout());
			
			infoName.setEditable(false);
			infoToa.setEditable(false);
			
			// Row counter: each row's label uses i and its field post-increments it, so both share
			// a row; the six rows 0 to 5 match the six rowHeights entries.
			int i = 0;
			// LINE
			add(new JLabel("Special"), labelConstraints(0, i));
			add(special, componentConstraints(1, i++));
			// LINE
			add(new JLabel("Group"), labelConstraints(0, i));
			add(groups, componentConstraints(1, i++));
			// LINE
			add(new JLabel("Component"), labelConstraints(0, i));
			add(components, componentConstraints(1, i++));
			// LINE
			add(new JLabel("Name"), labelConstraints(0, i));
			add(infoName, componentConstraints(1, i++));
			// LINE
			add(new JLabel("Type-of-Actor"), labelConstraints(0, i));
			add(infoToa, componentConstraints(1, i++));
			// LINE
			add(delete, componentConstraints(1, i++));
			addListeners();
		}
		
		private GridBagLayout myLayout() {
			// This layout is used to set the size of the columns and rows. Changing the first
			// column in first row will change the whole columns of left and right side
			GridBagLayout layout = new GridBagLayout();
			// The first column is fixed at 100 pixels and the second, with weight 1.0, takes all
			// extra width; rows 3 and 4, the name and type-of-actor fields, share the extra
			// height.
			layout.columnWidths = new int[] { 100, 0, 0 };
			layout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
			layout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
			layout.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 1.0, Double.MIN_VALUE };
			return layout;
		}
		
		@Override
		public void updateState(final BaseComponent c) {
			// Both lists are read from the configuration on the calling thread; only the widget
			// changes move to the event dispatch thread.
			final List<ComponentGroup> g = getConfiguration().getAllGroups();
			final List<BaseComponent> s = getComponentList();
			updateEDT(c, g, s);
		}
		
		private List<BaseComponent> getComponentList() {
			
			return getConfiguration().getAllGenericComponents();
		}
		
		private void updateEDT(final BaseComponent c, final List<? extends Selectable> g, final List<? extends Selectable> s) {
			// Off the event dispatch thread the call reschedules itself through GuiExecutor with
			// the same arguments and returns, so the widget changes below run only once this check
			// passes.
			if (!SwingUtilities.isEventDispatchThread()) {
				Runnable doit = new Runnable() {
					
					@Override
					public void run() {
						updateEDT(c, g, s);
					}
				};
				GuiExecutor.getInstance().execute(doit);
				return;
			}
			// Listeners stay detached while models and selections are reset, so these programmatic
			// changes never reach selectComponent and start another round of updates.
			removeListeners();
			// Delete is enabled only for an actual component; for one with ID 42 the button reads
			// "Delete : 42".
			boolean enableDelete = c != null && c.isComponent();
			delete.setEnabled(enableDelete);
			if (enableDelete) {
				delete.setText(TEXT_DELETE + " : " + c.getID());
			} else {
				delete.setText(TEXT_DELETE);
			}
			//only add world and system component, but not other components
			special.setModel(getSpecialModel());
			groups.setModel(g);
			components.setModel(s);
			// All three boxes are cleared first; only the components box gets the new component
			// selected again.
			special.setSelectedIndex(-1);
			groups.setSelectedIndex(-1);
			components.setSelectedIndex(-1);
			if (c != null) {
				components.setSelectedItem(c);
			}
			updateInfo(c);
			addListeners();
		}
		
		private Collection<? extends Selectable> getSpecialModel() {
			BaseComponent wc = getConfiguration().getWorldComponent();
			BaseComponent sc = getConfiguration().getSystemComponent();
			
			// The system component is optional: when it is null the list holds only the world
			// component.
			return sc == null ? Arrays.asList(wc) : Arrays.asList(wc, sc);
		}
		
		private void updateInfo(BaseComponent c) {
			if (c == null) {
				infoName.setText(EMPTY);
				infoToa.setText(EMPTY);
			} else {
				infoName.setText(c.getName());
				infoToa.setText(c.getFullTypeOfActor());
			}
		}
		
		/**
		 * Deletion runs in a worker and is framed by a TYPE_DELETING start and stop event, so
		 * DebugUnit holds back panel updates during the deletion and refreshes once it ends; the
		 * component must be a ComponentBase for the cast.
		 */
		private void deleteComponent(final BaseComponent component) {
			SimpleSwingWorker doit = new SimpleSwingWorker() {
				
				@Override
				protected Void doInBackground() {
					// announce deletion
					UserAction ua = new UserAction(UserAction.TYPE_DELETING, UserAction.STATE_START, DebugPanel.this, component.getID());
					GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
					
					getManager().getConfiguration().deleteFromWorld((ComponentBase) component);
					
					UserAction u = new UserAction(UserAction.TYPE_DELETING, UserAction.STATE_STOP, DebugPanel.this, component.getID());
					GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, u);
					
					return null;
				}
			};
			doit.execute();
			
		}
		
		private final void addListeners() {
			special.addActionListener(specialListener);
			groups.addActionListener(groupsListener);
			components.addActionListener(componentsListener);
			delete.addActionListener(componentDeleteListener);
		}
		
		private void removeListeners() {
			special.removeActionListener(specialListener);
			groups.removeActionListener(groupsListener);
			components.removeActionListener(componentsListener);
			delete.removeActionListener(componentDeleteListener);
		}
		
		private final ActionListener specialListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				selectComponent((BaseComponent) special.getSelectedItem());
			}
		};
		private final ActionListener groupsListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The group is looked up again by the selected item's ID rather than by using the
				// list entry itself.
				Selectable item = (Selectable) groups.getSelectedItem();
				ComponentGroup group = getConfiguration().getGroup(item.getID());
				selectComponent(group);
			}
		};
		private final ActionListener componentsListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				BaseComponent component = (BaseComponent) components.getSelectedItem();
				selectComponent(component);
			}
		};
		
		private final ActionListener componentDeleteListener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// This deletes DebugUnit's current debug component, not the combo selection;
				// updateEDT enables the button only when that component is an actual component.
				deleteComponent(getDebugComponent());
			}
		};
		
	}
	
}
