/*
 * Shows the rule systems attached to a selected component in four stacked sub-panels: component
 * selection, rule-system selection filtered by type checkboxes, the constraints of the chosen rule
 * system, and a text view of its state. When the user picks a rule system, the selector calls the
 * owner's rulesUpdated, which passes the handle to the constraint and info panels. updateState and
 * shutDown are forwarded to all four sub-panels through subPanels, which initGUI fills, so those
 * calls need initGUI to have run first. A small main method prints the result of a format pattern
 * that uses explicit argument positions.
 */
package com.milaren.debuggui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.core.ComponentGroup;
import com.milaren.core.ComponentState;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.frame.FrameController;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.state.Constraint;
import com.milaren.core.state.RuleSystem;
import com.milaren.core.state.RuleSystemHandle;
import com.milaren.core.state.StateVectorRules;
import com.milaren.util.Selectable;
import com.milaren.util.gui.GuiExecutor;

import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class RulesPanel extends DebugPanel {

	/**
	 * Holds the sub-panels in display order and stays null until initGUI builds them.
	 */
	private List<DebugSubPanel> subPanels;

	public RulesPanel(DebugUnit du) {
		super(du);
	}

	@Override
	protected void initGUI() {
		setLayout(panelLayout());
        DebugSubPanel selectComponent = new ComponentSelectPanel();

        RulesSubPanel logic = new RulesTextSubPanel();
        RulesSubPanel constraint = new ConstraintSubPanel();
        DebugSubPanel ruleselect = new RulesSelectSubPanel(this);


        // The list order fixes the GridBag rows: component selection goes in row 0 and the info
        // panel in row 3, which panelLayout gives the only nonzero row weight, so it takes all
        // extra height.
        subPanels = Arrays.asList(selectComponent,ruleselect,constraint,logic);
        int i = 0;
        for (DebugSubPanel subpanel : subPanels) {
			add(subpanel,panelConstraints(0,i++));
		}
	}
	
	private GridBagLayout panelLayout() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{350, 0};
		layout.rowHeights = new int[]{0, 0, 0, 0};
		layout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		layout.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		return layout;
	}

	@Override
	void updateState(BaseComponent c) {
		for(DebugSubPanel sub: subPanels) {sub.updateState(c);}
	}

	@Override
	void shutDown() {
		for(DebugSubPanel sub: subPanels) {sub.shutDown();}
	}

	/**
	 * Only subclasses of the private RulesSubPanel receive the new handle, which here means the
	 * constraint and info panels; null means that nothing is selected.
	 */
	void rulesUpdated(RuleSystemHandle rules) {
		for(DebugSubPanel sub: subPanels) {
			if(sub instanceof RulesSubPanel) ((RulesSubPanel)sub).rulesUpdated(rules);
		}
	}
	

	private abstract static class RulesSubPanel extends DebugSubPanel {
		
		public RulesSubPanel(String title) {
			super(title);
		}
		
		/**
		 * Does nothing by default, so a subclass overrides it only when it needs the selected rule
		 * system.
		 */
		protected void rulesUpdated(RuleSystemHandle rules) {
			//override to use this method
		}

	}
	

	/**
	 * Lists the current component's rule-system handles, filtered by the Logic, Calculation and
	 * Other checkboxes, and reports each selection change to the owning RulesPanel.
	 */
	private static class RulesSelectSubPanel extends DebugSubPanel  {

		private static final String TITLE = "Select Rulesystem";
		private SelectableComboBox rules = SelectableComboBox.sorted();
		private final JCheckBox logicCheck = new JCheckBox("Logic", true);
		private final JCheckBox calcCheck = new JCheckBox("Calculation", false);
	    private final JCheckBox otherCheck = new JCheckBox("Other", false);
	    
	    /**
	     * When a checkbox is toggled, the list is rebuilt from the remembered component; if no
	     * component was accepted yet, the list ends up empty.
	     */
	    ActionListener checkListener = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		updateValues(currentcomponent);
	    	}
	    };
	    
	    /**
	     * Set only by updateState, and only for component types that the filter there accepts.
	     */
	    protected BaseComponent currentcomponent = null;
		private RulesPanel owner;
	    
		public RulesSelectSubPanel(RulesPanel owner) {
			super(TITLE);
			this.owner = owner;
			setLayout(myLayout());
	    	
		    add(logicCheck,componentConstraints(0,0));
		    add(calcCheck,componentConstraints(0,1));
		    add(otherCheck,componentConstraints(0,2));
		    add(rules,componentConstraints(1,1));
		    
		    addListeners();
		}

		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{100, 0,0};
			layout.rowHeights = new int[]{0, 0,0};
			layout.columnWeights = new double[]{0.0, 1, Double.MIN_VALUE};
			layout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			return layout;
		}

	    
		private void addListeners() {
		    logicCheck.addActionListener(checkListener);
		    calcCheck.addActionListener(checkListener);
		    otherCheck.addActionListener(checkListener);
		    
		    rules.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		    		rulesUpdated();
		    	}
		    });
		}

		private void rulesUpdated() {
			// The selected item, or null when the list is empty, is handed to the owner and from
			// there to the constraint and info panels.
			RuleSystemHandle currentRule = (RuleSystemHandle) rules.getSelectedItem(); 
			owner.rulesUpdated(currentRule);
		}

		/**
		 * Runs on the GUI executor. Any other component type, or a ComponentState that is being
		 * deleted, is ignored and the previous component and list stay as they were.
		 */
		public void updateState(final BaseComponent c) {
			Runnable doit = new Runnable() {
				public void run() {
	    			if(c instanceof WorldComponent || c instanceof ComponentGroup || 
	    					(c instanceof ComponentState && !((ComponentState) c).isDeleting())) {
	    				currentcomponent  = c;
	    				updateValues(c);
	    			}
				}
			};
			GuiExecutor.getInstance().execute(doit);
		}

		/**
		 * Remembers the current selection, rebuilds the list, then restores the selection. For
		 * example, if X was selected and is still listed it stays selected; if it is gone, index 0
		 * is chosen; if the list is empty, the selection is set to -1.
		 */
		protected void updateValues(BaseComponent c) {
			Selectable current = (Selectable) rules.getSelectedItem();
			Collection<Selectable> data = Collections.emptyList();
			if (c != null) {
				// Assumes that the component's state vector is a StateVectorRules.
				StateVectorRules stateVector = (StateVectorRules) c.getStateVector();
				Collection<RuleSystemHandle> handles = stateVector.getRuleSystemHandles();
				data = new ArrayList<Selectable>();
				for (RuleSystemHandle each : handles) {
					switch (each.getRuleType()) {
						case ConstraintSetData.RULE_LOGIC: // logic
							if (logicCheck.isSelected())
								data.add(each);
							break;
						case ConstraintSetData.RULE_CALCULATION: // calculation
							if (calcCheck.isSelected())
								data.add(each);
							break;
						// Every rule type other than logic and calculation counts as Other.
						default:
							if (otherCheck.isSelected())
								data.add(each);
							break;
							
					}
				}
				// With Other checked, the frame controllers of a ComponentState are added to the
				// same list.
				if(otherCheck.isSelected() && (c instanceof ComponentState)) {
					Collection<FrameController> controllers = ((ComponentState)c).getFrameControllers();
					for (FrameController each : controllers)
						data.add(each);
				}
			}
			rules.setModel(data);
			if (data.isEmpty())
				rules.setSelectedIndex(-1);
			else if (data.contains(current))
				rules.setSelectedItem(current);
			else
				rules.setSelectedIndex(0);
		}

	}
	


	/**
	 * Visible only when the selected rule system is a logic or calculation one. It lists that
	 * system's constraints and, for the chosen constraint, shows its value type, its direction and
	 * its debug state entries in a nested details panel.
	 */
	private static class ConstraintSubPanel extends RulesSubPanel {

		private static final String TITLE = "Constraints";
		private SelectableComboBox constraints = SelectableComboBox.sorted();
		private InfoField valuetype = new InfoField("ValueType");
		private InfoField direction = new InfoField("Direction");
		/**
		 * Keeps one InfoField per debug-info key, so the same field object is reused for that key
		 * across constraints.
		 */
		private Map<String, InfoField> natives = new HashMap<String, InfoField>();

		private DebugSubPanel nativepanel = new DebugSubPanel("Constraint details") {
			public void updateState(BaseComponent c) {}
		};

		/**
		 * Row counter. The constructor uses it to place rows, which leaves it at 3 for the details
		 * panel; handleStateInfo then reuses it to number the detail rows.
		 */
		private int fields = 0;
		
		public ConstraintSubPanel() {
			super(TITLE);
			setLayout(myLayout());
		    
			addWithLabel(constraints, "Select Constraint",fields++);
			
			addInfoField(valuetype,fields++);
			addInfoField(direction,fields++);
			
			nativepanel.setLayout(myLayout());
			add(nativepanel,multiConstraints(0,fields,2,2));
			
			addListeners();
		}

		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{100, 0,0};
			layout.rowHeights = new int[]{0, 0,0};
			layout.columnWeights = new double[]{0.0, 1, Double.MIN_VALUE};
			layout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			return layout;
		}

	    
		private void addListeners() {
		    
		    constraints.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		        	Constraint current = (Constraint) constraints.getSelectedItem();
		    		constraintUpdated(current);
		    	}
		    });
		}

		private void constraintUpdated(Constraint current) {
			// A null selection comes from an emptied list. It clears value type and direction but
			// leaves the details panel unchanged.
			if(current==null) {
				clear();
				return;
			}
			valuetype.setText(current.getValueType().getID());
			direction.setText(current.getDirection().toString());
			reinit(current);
		}

		
		private void reinit(Constraint current) {
			// Removes the old rows first so that rows from the previous constraint do not pile up;
			// cached fields from getNativeField are added back as needed.
			nativepanel.removeAll();
			handleStateInfo(current);
		}

		
		private void handleStateInfo(Constraint current) {
			Map<String,String> info = current.getDebugStateInfo();
			// Resetting the counter makes the detail rows start at row 0 inside the details panel.
			fields = 0;
			for(String key:info.keySet()) {
				// The "error" entry is never shown as a row.
				if(key.equals("error")) continue;
				String value = info.get(key);
				InfoField field = getNativeField(key);
				field.setText(value);
				nativepanel.addInfoField(field,fields++);
			}
			
			// Hides the details panel when there are no rows, for example when the only key is
			// "error".
			nativepanel.setVisible(fields!=0);
		}

		private InfoField getNativeField(String key) {
			InfoField infoField = natives.get(key);
			if(infoField==null) {
				infoField = new InfoField(key);
				natives.put(key,infoField);
			}
			return infoField;
		}
		
		private void clear() {
			valuetype.clearText();
			direction.clearText();
		}
		
		protected void rulesUpdated(RuleSystemHandle rules) {
			// A null handle, or any rule type other than logic or calculation, hides the whole
			// panel and leaves its list unchanged.
			if(rules!=null&& (rules.getRuleType()==ConstraintSetData.RULE_LOGIC || rules.getRuleType()==ConstraintSetData.RULE_CALCULATION)) {
				setVisible(true);
				updateConstraint(rules);
			} else {
				setVisible(false);
			}
			
		}

		/**
		 * Uses the same selection-restoring pattern as the rule-system selector. A missing rule
		 * system gives an empty list and selection index -1.
		 */
		private void updateConstraint(RuleSystemHandle newrule) {
			Selectable current = (Selectable) constraints.getSelectedItem();
			Collection<Selectable> data = Collections.emptyList();
			if (newrule != null && newrule.getRuleSystem()!=null)		
				data = new ArrayList<Selectable>(newrule.getRuleSystem().constraints());
			constraints.setModel(data);
			if (data.isEmpty())
				constraints.setSelectedIndex(-1);
			else if (data.contains(current))
				constraints.setSelectedItem(current);
			else
				constraints.setSelectedIndex(0);
		}

		/**
		 * Component changes are ignored; this panel only follows rulesUpdated.
		 */
		public void updateState(BaseComponent c) {}
	}	

	
	/**
	 * An inner, non-static class, because toggleEnabledFlag passes the enclosing RulesPanel.this
	 * as the source of the user process.
	 */
	class RulesTextSubPanel extends RulesSubPanel {

		private static final String TITLE = "RuleSystem Info";
		
		private final InfoField name = new InfoField("Rule System Id");
	    private final InfoField type = new InfoField("Rule Type");
	    private final JCheckBox nativeCheck = new JCheckBox("Raw text", false);
	    private final JCheckBox enableRulesCheck = new JCheckBox("Enabled", true);
	    private final JTextArea text = new JTextArea(10, 30);

		public RulesTextSubPanel() {
			super(TITLE);
			setLayout(myLayout());
			addInfoInColumn(name,0,1);
			addInfoInColumn(type,1,1);
		    add(nativeCheck,componentConstraints(0,1));
		    add(enableRulesCheck,componentConstraints(0,0));
		    add(new JScrollPane(text),multiConstraints(0,2,3,1));
		    addListeners();
		}

	    private GridBagLayout myLayout() {
	        GridBagLayout layout = new GridBagLayout();
	        layout.columnWidths = new int[]{100, 100, 0};
	        layout.rowHeights = new int[]{0, 0, 0, 0};
	        layout.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
	        layout.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
	        return layout;
	    }

	    private void addListeners() {
	    	nativeCheck.addActionListener(checkListener);
	    	enableRulesCheck.addActionListener(enableRulesListener);
	    }
		
	    /**
	     * Toggling Raw text redraws the remembered handle; if that handle is null, the panel is
	     * cleared instead.
	     */
	    ActionListener checkListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rulesUpdated(currentrules);
			}
	    };
		
	    ActionListener enableRulesListener = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	toggleEnabledFlag();
	        }
	    };	    
	    
	    /**
	     * Reads the checkbox on the event thread and applies it through
	     * GUIController.performUserProcess. The rule system is changed and redrawn only if its
	     * enabled state differs from the checkbox.
	     */
	    private void toggleEnabledFlag() {
	    	final boolean isEnabled = enableRulesCheck.isSelected();   	
	    	GUIController.getInstance().performUserProcess(new Runnable() {
				public void run() {
					if (currentrules.getRuleSystem().isEnabled() != isEnabled) {
						currentrules.getRuleSystem().setEnabled(isEnabled);
						rulesUpdated(currentrules);
					}
				}
			}, UserAction.TYPE_NOTDEFINED, RulesPanel.this, isEnabled);		
		}

	    private RuleSystemHandle currentrules = null;

	    /**
	     * Detaches the listener while the box is set from the rule system's state, so that this
	     * update does not go through toggleEnabledFlag. It also re-enables the box after clear()
	     * has disabled it.
	     */
	    private void updateEnableRulesCheck(boolean rulesEnabled) {
	    	enableRulesCheck.removeActionListener(enableRulesListener);
	    	enableRulesCheck.setEnabled(true);
	    	enableRulesCheck.setSelected(rulesEnabled);
	    	enableRulesCheck.addActionListener(enableRulesListener);
	    }
	    
		/**
		 * Remembers the handle for the checkbox listeners, fills in the id and type, then adds the
		 * subtype, sets the Enabled box and fills the text area. Missing rule systems and
		 * unsupported types produce a message instead.
		 */
		protected void rulesUpdated(RuleSystemHandle rules) {
			currentrules = rules;
			if(rules==null) {
				clear();
				return;
			}
			int ruleType = rules.getRuleType();
			name.setText(rules.getName());
			String typetext = ConstraintSetData.ruleType(ruleType);
			type.setText(typetext);
			RuleSystem system = rules.getRuleSystem();
			if(system==null) {
				text.setText("ERROR: Invalid rulesystem '"+rules.getName()+"'");
				return;
			}
			// A non-empty subtype that differs from the type text is appended in parentheses,
			// giving for example "T (S)" for type text T and subtype S.
			if(system.getRuleSubtype()!=null && !system.getRuleSubtype().isEmpty() && !system.getRuleSubtype().equals(typetext)) {
				typetext+=" ("+system.getRuleSubtype()+")";
				type.setText(typetext);
			}
			updateEnableRulesCheck(system.isEnabled());
			
			
			// logic, calculation and frame
			if(ruleType==1 || ruleType==3 || ruleType==6) {
				RuleSystem ctr = rules.getRuleSystem();
				if(ctr!=null) {
					if(showNativeDebug(ruleType)) {
						text.setText(ctr.getNativeSaveInfo());
					} else {
						String mystring = formatDebugInfo(ctr.getDebugStateFormatString(),ctr.getDebugStateInfo());
						text.setText(mystring);								
					}
				} else {
					text.setText("ERROR: Cannot contact the rulesystem '"+rules.getName()+"'");
				}
			} else {
				// For any other rule type only an explanatory message is shown; the Enabled box
				// has already been updated above.
				text.setText("Type of Rulesystem is '"+ConstraintSetData.ruleType(ruleType)+"'.\n Only logic, calculation and frame are support so far");
			}
			

		}

		/**
		 * Rule type 6 always shows the raw save info, whatever the Raw text checkbox says.
		 */
		private boolean showNativeDebug(int ruleType) {
			if(ruleType==6) return true;
			return nativeCheck.isSelected();
		}

		private void clear() {
			name.setText("None selected");
			text.setText(" ");
			type.clearText();
			enableRulesCheck.setEnabled(false);
		}

		public void updateState(BaseComponent c) {}
		

	    /**
	     * Uses the same format string for every row: row 0 becomes the header and each later row
	     * becomes one line, each ending in a newline. For example, "%-10s%s" with rows [Name,
	     * Value] and [a, 1] gives "Name" padded to 10 characters followed by "Value", then "a"
	     * padded to 10 followed by "1". A row with fewer values than the format has specifiers
	     * makes String.format throw.
	     */
	    private String formatDebugInfo(String format, List<List<String>> list) {
	    	
	    	
	    	if(list.isEmpty()) return "Empty selectionstack";

	    	
	    	// the first entry is the header, each further entry is formatted as one line
	    	
	    	List<String> stringlist = new ArrayList<String>();

	    	String header = String.format(format, list.get(0).toArray());
	    	// Skips row 0 in the loop because it was already formatted as the header.
	    	boolean first = true;
	    	for(List<String> entrylist: list) {
	    		if(first) {
	    			first=false; continue;
	    		}
				Object[] entry = entrylist.toArray();
	    		String line = String.format(format, entry);
	    		stringlist.add(line);
	    	}

	    	StringBuilder buf = new StringBuilder();
	    	buf.append(header).append('\n');
	    	for(String line: stringlist) {
	    		buf.append(line);buf.append('\n');
	    	}
			return buf.toString();
	    }


	}


	private final static List<String> ARGS = Arrays.asList(new String[] {"jane","doe"});
	
	/**
	 * The explicit positions 2$ and 1$ print the second argument first, so the format reverses the
	 * order of the two list elements and joins them with a comma.
	 */
	private final static String PATTERN = "%2$s,%1$s"; 
	
	/**
	 * Standalone demo that prints the pattern and then its result for ARGS.
	 */
	public static void main(String[] args) {
		System.out.println("Pattern = "+PATTERN);
		System.out.println("Result = "+String.format(PATTERN, ARGS.toArray()));
	}

}
