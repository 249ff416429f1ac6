/*
 * Builds a debug panel that stacks four sub-panels (component insertion, component selection, role
 * editing and line navigation) and passes each newly selected component to all of them through
 * updateState. Inserting a component and setting a role value run on a background worker that
 * fires a start user action, makes the change, then fires a stop user action. The role and line
 * views rebuild their widgets only on the Swing event thread, rerouting through GuiExecutor when
 * called from another thread, and skip components that are resetting. Their listeners are detached
 * while widgets are refilled, and the navigation buttons select the component whose ID they
 * display.
 */
package com.milaren.debuggui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.LineController;
import com.milaren.core.state.RoleVar;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVectorImpl;
import com.milaren.util.Selectable;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Both fields are null until initGUI runs, so updateState depends on initGUI having been called
 * first.
 */
public class InsertPanel extends DebugPanel {

	private List<DebugSubPanel> subPanels;
	/**
	 * Kept apart from the list so updateLine can hide the whole line section when the selection
	 * neither owns nor belongs to a line.
	 */
	private DebugSubPanel line;
	
	public InsertPanel(DebugUnit unit) {
		super(unit);
	}
	
	@Override
	void initGUI() {
		setLayout(panelLayout());

		DebugSubPanel insert = new ComponentInsertPanel();
		DebugSubPanel select = new DebugPanel.ComponentSelectPanel();
		DebugSubPanel role = new RolePanel();
		line = new LinePanel();
		// The list order is the order in which updateState notifies the sub-panels, and it matches
		// the rows used below.
		subPanels = Arrays.asList(insert, select, role, line);
		
		add(insert, panelConstraints(0, 0));
		add(select, panelConstraints(0, 1));
		add(role, panelConstraints(0, 2));
		add(line, panelConstraints(0, 3));
	}
	
	@Override
	void updateState(BaseComponent c) {
		// The line section's visibility is settled before the sub-panels refresh, so for a
		// non-line selection the section is hidden while LinePanel still clears its owner button.
		updateLine(c);
		for (DebugSubPanel subPanel : subPanels) {
			subPanel.updateState(c);
		}
	}
	
	private GridBagLayout panelLayout() {
		GridBagLayout layout = new GridBagLayout();
		// One stretching column at least 350 pixels wide, with four rows at preferred height; the
		// trailing Double.MIN_VALUE entries are GridBagLayout's filler for the extra row and
		// column.
		layout.columnWidths = new int[] {350, 0};
		layout.rowHeights = new int[] {0, 0, 0, 0, 0};
		layout.columnWeights = new double[] {1.0, Double.MIN_VALUE};
		layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		return layout;
	}
	
	private void updateLine(BaseComponent c) {
		// Short-circuit order guards the cast: ComponentState is only assumed after isComponent
		// holds, so a null selection never reaches it.
		if (c == null || !c.isComponent() || !isLine((ComponentState) c)) {
			line.setVisible(false);
		} else {
			line.setVisible(true);
		}
	}
	
	private boolean isLine(ComponentState comp) {
		return comp.isLineMember() || comp.isLineOwner();
	}
	
	class ComponentInsertPanel extends DebugSubPanel {
		
		private static final String TITLE = "Insert New Component";
		
		/**
		 * Sorted combo filled once, in addListeners, with every component the manager reports.
		 */
		private final SelectableComboBox components = SelectableComboBox.sorted();
		
		private final JTextField current = new JTextField(10);
		
		public ComponentInsertPanel() {
			super(TITLE);
			setLayout(myLayout());
			
			current.setEditable(false);
			
			add(new JLabel("Insert"), labelConstraints(0, 0));
			add(components, componentConstraints(1, 0));
			addListeners();
		}
		
		private GridBagLayout myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {100, 0, 0};
			layout.rowHeights = new int[] {0, 0, 0};
			layout.columnWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
			layout.rowWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
			return layout;
		}
		
		@Override
		public void updateState(BaseComponent c) {
		}
		
		private void addListeners() {
			// The model is set before the listener is attached, so filling the combo does not
			// reach componentInsertListener and insert anything.
			components.setModel(getManager().getAllComponents());
			components.addActionListener(componentInsertListener);
		}
		
		private void insertComponent(final String id) {
			// Runs off the event thread; the START and STOP user actions bracket the insertion so
			// GUI listeners see its beginning and end. If insertComponent throws, the STOP action
			// is not fired.
			SimpleSwingWorker doit = new SimpleSwingWorker() {
				@Override
				protected Void doInBackground() {
					UserAction ua = new UserAction(UserAction.TYPE_INSERTING, 
							UserAction.STATE_START, InsertPanel.this, id);
					
					GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
					
					getConfiguration().insertComponent(id);
					
					UserAction uaAfter = new UserAction(UserAction.TYPE_INSERTING,
							UserAction.STATE_STOP, InsertPanel.this, id);
					
					GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, uaAfter);
					
					return null;
				};
			};
			doit.execute();
		}
		
		private final ActionListener componentInsertListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each action event on the combo inserts the component whose ID the selected item
				// carries.
				Selectable component = (Selectable) components.getSelectedItem();
				insertComponent(component.getID());
			}
		};
			
	}
	
	class RolePanel extends DebugSubPanel {
		
		private static final String TITLE = "Manipulate Role";
		
		/**
		 * roles lists the role variables of the selection, and values lists the legal values of
		 * the chosen role.
		 */
		private final SelectableComboBox roles = SelectableComboBox.sorted();
		private final SelectableComboBox values = SelectableComboBox.sorted(); 
		private final InfoField roletype = new InfoField("Role type");
		/**
		 * value shows the chosen role's component value and jumps to it; parent and root show IDs
		 * and jump to those components.
		 */
		private final JButton value = new JButton(" ");
		private final JButton parent = new JButton(" ");
		private final JButton root = new JButton(" ");
		
		public RolePanel() {
			super(TITLE);
			setLayout(myLayout());
			
			addWithLabel(roles, "Select role", 0);
			addWithLabel(values, "Change value", 1);
			addInfoField(roletype, 2);
			addWithLabel(value, "Role value", 3);
			addWithLabel(parent, "Parent", 4);
			addWithLabel(root, "Root", 5);
			
			addListeners();
		}
		
		private GridBagLayout myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {100, 0, 0};
			layout.rowHeights = new int[] {0, 0, 0, 0, 0};
			layout.columnWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
			layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			return layout;
		}
		
		@Override
		public void updateState(BaseComponent c) {
			// A null selection gives an empty list, which later clears the roles combo and leaves
			// no role selected.
			Collection<? extends StateControl> roleVariables = c == null 
					? Collections.<StateControl>emptyList()
					: ((StateVectorImpl) c.getStateVector()).getRoleVariables();
					
			// the world has no roles of its own; offer its component-valued controls instead
			if (c != null && c.isWorld()) {

				Collection<StateControl> allControls = ((StateVectorImpl) c.getStateVector())
						.getPublicList();
				ArrayList<StateControl> tmp = new ArrayList<StateControl>();

				for (StateControl stateControl : allControls) {
					// Only component-valued controls are kept; a world with three public controls,
					// one of them component-valued, offers just that one.
					if (stateControl.getValueType() == StateConstants.ValueType.VAL_COMPONENT) {
						tmp.add(stateControl);
					}
				}
				roleVariables = tmp;
			}
					
			updateEDT(c, roleVariables);
		}
		
		private void updateEDT(final BaseComponent c, 
				final Collection<? extends Selectable> data) {
			// Swing widgets are touched only on the event dispatch thread, so a call from any
			// other thread reposts itself through GuiExecutor with the same arguments and returns
			// at once.
			if (!SwingUtilities.isEventDispatchThread()) {
				Runnable doit = new Runnable() {
					@Override
					public void run() {
						updateEDT(c, data);
					}
				};
				GuiExecutor.getInstance().execute(doit);
				return;
			}
			
			// A resetting component is skipped, so the widgets keep their previous contents until
			// a later update.
			if (c != null && c.isResetting()) {
				return;
			}
			
			roles.setModel(data);
			// Index 0 preselects the first role; -1 leaves nothing selected for an empty list, the
			// case rolesListener handles by clearing the value widgets.
			roles.setSelectedIndex(data.isEmpty() ? -1 : 0);
			updateParent(c);
			
			// RolePanel has no updateLine of its own, so this is InsertPanel's, which toggles the
			// line section's visibility.
			updateLine(c);
			
		}
		
		private void addListeners() {
			roles.addActionListener(rolesListener);
			values.addActionListener(valuesListener);
			value.addActionListener(valueListener);
		}
		
		private void removeListeners() {
			roles.removeActionListener(rolesListener);
			values.removeActionListener(valuesListener);
			value.removeActionListener(valueListener);
		}
		
		/**
		 * Hides this whole role panel when the selection is null or not a component.
		 */
		private void updateParent(BaseComponent c) {
			if (c == null || !c.isComponent()) {
				setVisible(false);
				return;
			} 
			
			setVisible(true);
			ComponentBase comp = (ComponentBase) c;
			
			// The listener is detached while text and enabled state change and reattached
			// afterwards; a parentless component gets blank, disabled buttons.
			parent.removeActionListener(parentListener);
			if (comp.hasParent()) {
				String id = comp.getParentID();
				parent.setText(id);
				parent.setEnabled(true);
			} else {
				parent.setText(" ");
				parent.setEnabled(false);
			}
			parent.addActionListener(parentListener);
			
			root.removeActionListener(rootListener);
			// Root is shown only when a parent exists, so a top-level component leaves both
			// buttons blank and disabled.
			if (comp.hasParent()) {
				BaseComponent structuralRoot = comp.getStructuralRoot();
				String id = structuralRoot.getID();
				root.setText(id);
				root.setEnabled(true);
			} else {
				root.setText(" ");
				root.setEnabled(false);
			}
			root.addActionListener(rootListener);
		}
		
		private void setRoleValue(final Role role, final String value) {
			
			SimpleSwingWorker doit = new SimpleSwingWorker() {
				
				@Override
				protected Void doInBackground() {
					UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, 
							UserAction.STATE_START, InsertPanel.this, role.getID());
					
					GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
					
					role.setValue(value);
					
					UserAction uaAfter = new UserAction(UserAction.TYPE_SET_VALUE,
							UserAction.STATE_STOP, InsertPanel.this, role.getID());
					
					GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, uaAfter);
					
					return null;
				}
			};
			doit.execute();
		}
		
		private final ActionListener rolesListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Listeners are removed while the values combo is refilled, so setting its model
				// and selection does not reach valuesListener and write a role value; both exit
				// paths reattach them.
				removeListeners();
				if (roles.getSelectedIndex() == -1) {
					values.setModel(Collections.<Selectable>emptyList());
					value.setText(" ");
					value.setEnabled(false);
					roletype.setText(" ");
					addListeners();
					return;
				}
				Role role = (Role) roles.getSelectedItem();
				Collection<StateValue> legals = role.getLegalValues();
				values.setModel(legals);
				roletype.setText(role.getVarType().name());
				// When isNone holds, the current value is selected only if NONE is a legal value,
				// otherwise nothing is selected; the value button shows the value's ID but stays
				// disabled.
				if (role.isNone()) {
					if (legals.contains(StateValue.NONE)) {
						values.setSelectedItem(role.getValue());
					} else {
						values.setSelectedIndex(-1);
					}
					value.setText(role.getValue().getID());
					value.setEnabled(false);
				} else {
					values.setSelectedItem(role.getValue());
					// Concatenating an empty string turns the component value into text even when
					// it is null.
					value.setText(role.getComponentValue() + "");
					value.setEnabled(true);
				}
				
				addListeners();
			}
		};
		
		private final ActionListener valuesListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Choosing a value writes it to the currently selected role in the background
				// through setRoleValue.
				Role role = (Role) roles.getSelectedItem();
				Selectable item = (Selectable) values.getSelectedItem();
				setRoleValue(role, item.getID());
			}
		};
		
		private final ActionListener valueListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Role role = (Role) roles.getSelectedItem();
				Component comp = role.getComponentValue();
				selectComponent(comp);
			}
		};
		
		private final ActionListener parentListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The target ID is read back from the button's own text, as set by updateParent.
				String id = parent.getText();
				Component c = getConfiguration().getComponent(id);
				selectComponent(c);
			}
		};
		
		private final ActionListener rootListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String id = root.getText();
				Component c = getConfiguration().getComponent(id);
				selectComponent(c);
			}
		};
		
	}
	
	class LinePanel extends DebugSubPanel {
		private static final String TITLE = "Navigate Line";
		
		private final JButton prev = new JButton(" ");
		private final JButton next = new JButton(" ");
		private final JButton linkowner = new JButton(" ");
		
		private JLabel nextlabel;
		private JLabel prevlabel;
		private JLabel submeshlabel;

		/**
		 * submesh lists the members of a line owner and shares its row with Previous.
		 */
		private final SelectableComboBox submesh = SelectableComboBox.sorted();
		private final SelectableComboBox children = SelectableComboBox.sorted();
		
		private final SelectableComboBox descendants = SelectableComboBox.sorted();
		
		public LinePanel() {
			super(TITLE);
			setLayout(myLayout());
			
			addWithLabel(linkowner, "Lineowner", 0);
			// The returned labels are kept so updateLine can retitle Next as First and swap
			// Previous for the line members combo.
			nextlabel = addWithLabel(next, "Next", 1);
			prevlabel = addWithLabel(prev, "Previous", 2);
			// shares its row with "Previous"; only one of the two is shown at a time
			submeshlabel = addWithLabel(submesh, "Line members", 2);
			addWithLabel(children, "Children", 3);
			addWithLabel(descendants, "Descendants", 4);
			
			addListeners();
		}
		
		private GridBagLayout myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {100, 0, 0};
			layout.rowHeights = new int[] {0, 0, 0, 0, 0};
			layout.columnWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
			layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			return layout;
		}
		
		@Override
		public void updateState(BaseComponent c) {
			
			// A null selection passes an empty list; only c is used once the update reaches the
			// event thread.
			Collection<RoleVar> roleVariables = c == null 
					? Collections.<RoleVar>emptyList()
					: ((StateVectorImpl) c.getStateVector()).getRoleVariables();
			updateEDT(c, roleVariables);
		}
		
		private void updateEDT(final BaseComponent c, 
				final Collection<? extends Selectable> data) {
			// Same thread handoff as in RolePanel: a call off the event thread reposts itself
			// through GuiExecutor and returns.
			if (!SwingUtilities.isEventDispatchThread()) {
				Runnable doit = new Runnable() {
					@Override
					public void run() {
						updateEDT(c, data);
					}
				};
				GuiExecutor.getInstance().execute(doit);
				return;
			}
			
			if (c != null && c.isResetting()) {
				return;
			}
			updateLine(c);
		}
		
		private void addListeners() {
			next.addActionListener(nextListener);
			prev.addActionListener(prevListener);
			linkowner.addActionListener(linkownerListener);
		}
		
		private void removeListeners() {
			next.removeActionListener(nextListener);
			prev.removeActionListener(prevListener);
			linkowner.removeActionListener(linkownerListener);
		}
		
		private void resetForNonLine() {
			// With listeners detached, blanks and disables the line-owner button; the other
			// widgets keep their last contents while the outer section is hidden.
			removeListeners();
			
			linkowner.setText(" ");
			linkowner.setEnabled(false);
			linkowner.setText(" ");
			linkowner.setEnabled(false);
			linkowner.setText(" ");
			linkowner.setEnabled(false);

			addListeners();
		}
		
		private void updateLine(BaseComponent c) {
			if (c == null || !c.isComponent()) {
				resetForNonLine();
				return;
			}
			
			ComponentState comp = (ComponentState) c;
			if (!comp.isLineMember() && !comp.isLineOwner()) {
				resetForNonLine();
				return;
			}
			
			// Listeners stay detached for every widget change below and are reattached at the end.
			removeListeners();
			
			// A member shows its link parent as owner; an owner shows its own ID.
			if (comp.isLineMember()) {
				String id = comp.getLinkParent().getID();
				linkowner.setText(id);
				linkowner.setEnabled(true);
			} else if (comp.isLineOwner()) {
				String id = comp.getID();
				linkowner.setText(id);
				linkowner.setEnabled(true);
			} else {
				linkowner.setText(" ");
				linkowner.setEnabled(false);
			}
			
			if (comp.isLineMember()) {
				ComponentState lineowner = (ComponentState) comp.getLinkParent();
				// The owner's line controller answers previous and next for this member; a first
				// member gets a blank, disabled Previous and a last member a blank, disabled Next.
				LineController lineController = lineowner.getLineController(null);
				BaseComponent pcomp = lineController.getPreviousComponent(comp);
				prev.setVisible(true);
				prevlabel.setVisible(true);

				submesh.setVisible(false);
				submeshlabel.setVisible(false);
				
				if (pcomp != null) {
					String id = pcomp.getID();
					prev.setText(id);
					prev.setEnabled(true);
				} else {
					prev.setText(" ");
					prev.setEnabled(false);
				}

				BaseComponent ncomp = lineController.getNextComponent(comp);
				nextlabel.setText("Next");

				if (ncomp != null) {
					String id = ncomp.getID();
					next.setText(id);
					next.setEnabled(true);
				} else {
					next.setText(" ");
					next.setEnabled(false);
				}
			} 
				
			
			// This check is independent of the member branch, so a component that is both runs it
			// second and its First button, hidden Previous and visible members combo take
			// precedence.
			if (comp.isLineOwner()) {
				// The first member is reached by following the owner's sub-link role ID from the
				// owner itself.
				String roleid = comp.getLineController(null).getSubLinkRoleId();
				GenericComponent subcomp = comp.navigateRolePath(roleid, false);
				nextlabel.setText("First");

				if (subcomp != null) {
					String id = subcomp.getID();
					next.setText(id);
					next.setEnabled(true);
				} else {
					next.setText(" ");
					next.setEnabled(false);
				}
				
				List<Component> submeshdata = comp.getLinkMesh();
				submesh.setModel(submeshdata);
				prevlabel.setVisible(false);
				prev.setVisible(false);
				submeshlabel.setVisible(true);
				submesh.setVisible(true);
			}
			
			// Descendants and children are refreshed for members and owners alike.
			List<Component> descendantData = comp.getDescendants();
			descendants.setModel(descendantData);
				
			List<Component> childrendata = comp.getChildren();
			children.setModel(childrendata);
		
			addListeners();
		}
		
		private final ActionListener nextListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// For a line owner the Next button holds the first member, so this jumps to that
				// member rather than to a successor.
				String id = next.getText();
				Component c = getConfiguration().getComponent(id);
				selectComponent(c);
			}
		};
		
		private final ActionListener prevListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String id = prev.getText();
				Component c = getConfiguration().getComponent(id);
				selectComponent(c);
			}
		};
		
		private final ActionListener linkownerListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String id = linkowner.getText();
				Component c = getConfiguration().getComponent(id);
				selectComponent(c);
			}
		};
		
		
	}


}
