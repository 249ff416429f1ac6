/*
 * A debug panel for inspecting and editing the state of a BaseComponent, made of five sub panels
 * stacked in one column. updateState passes the component only to the component picker and the
 * control picker. The control picker fills its combo box with the component's controls, variables
 * or role variables, and each selection there pushes the chosen BaseControl, or null, to the
 * change, info and selection panels. Value edits and unsets run on a SimpleSwingWorker and are
 * bracketed by START and STOP UserAction events sent through GUIController. The selection panel
 * reads and toggles GUIController's multi-selection mode.
 */
package com.milaren.debuggui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.core.ComponentGroup;
import com.milaren.core.ComponentState;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.BaseVar;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVectorRules;
import com.milaren.core.state.ValueStatus;
import com.milaren.util.Selectable;
import com.milaren.util.debug.DebugUtils;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * StatePanel is a DebugPanel to inspect state parameters of BaseComponents.
 * 
 * It consists of:
 * - ComponentSelectPanel to pick a component,
 * - ControlSelectPanel to pick a control,
 * - ControlChangePanel to modify control value,
 * - ControlInfoPanel to display control information,
 * - MultiSelectionInfoPanel to display the selection mode and selection.
 * Separate panels for separate information aspects of controls.
 */
public class StatePanel extends DebugPanel
{
  /**
   * GridBagLayout rules.
   */
  private GridBagLayout panelLayout()
  {
    // The layout has one column at least 350 wide that takes all extra width, and five rows, one
    // for each sub panel, that take no extra height.
    GridBagLayout layout = new GridBagLayout();

    layout.columnWidths = new int[]{350, 0};
    layout.rowHeights = new int[]{0, 0, 0, 0, 0};
    layout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
    layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};

    return layout;
  }

  // ------------------------------------------------------------------------------------------

  /**
   * Sub panels updated when the selected BaseComponent changes.
   */
  private List<DebugSubPanel> subPanels;

  // ------------------------------------------------------------------------------------------

  public StatePanel(DebugUnit du)
  {
    super(du);
  }

  /**
   * Creates the sub panels and lays them out.
   */
  @Override
  void initGUI()
  {
    setLayout(panelLayout());

    // create panels
    DebugSubPanel selectComponent   = new ComponentSelectPanel();
    // The ControlSubPanels are built before ControlSelectPanel because it takes them as the
    // dependants it notifies each time the selected control changes.
    ControlSubPanel changeControl   = new ControlChangePanel();
    ControlSubPanel infoControl     = new ControlInfoPanel();
    MultiSelectionInfoPanel msInfo  = new MultiSelectionInfoPanel();
    DebugSubPanel selectControl     =
        new ControlSelectPanel(Arrays.asList(
            changeControl,
            infoControl,
            msInfo
        ));

    // Only these two panels receive updateState; the three ControlSubPanels are refreshed through
    // ControlSelectPanel's valuesListener, and their own updateState does nothing.
    subPanels = Arrays.asList(
        selectComponent,
        selectControl
    );

    // insert JPanels
    add(selectComponent, panelConstraints(0, 0));
    add(selectControl  , panelConstraints(0, 1));
    add(changeControl  , panelConstraints(0, 2));
    add(infoControl    , panelConstraints(0, 3));
    add(msInfo         , panelConstraints(0, 4));
  }

  // ----------------------------- Update BaseComponent state --------------------------------
  @Override
  void updateState(BaseComponent c)
  {
    for (DebugSubPanel sub : subPanels)
      sub.updateState(c);
  }

  // ----------------------------------------------------------------------------------------
  // ControlPanels
  // ----------------------------------------------------------------------------------------

  /**
   * Panel to select a control.
   */
  class ControlSelectPanel extends DebugSubPanel
  {
    private static final String TITLE = "Select Control";

    private final JCheckBox control = new JCheckBox("Controls", true);
    private final JCheckBox var     = new JCheckBox("Variables", true);
    private final JCheckBox role    = new JCheckBox("Roles Only", false);
    /**
     * Lists the controls of the current component sorted by ID; its selection drives every
     * dependant.
     */
    SelectableComboBox controls = SelectableComboBox.sorted();

    private final List<ControlSubPanel> dependants;

    public ControlSelectPanel(List<ControlSubPanel> dependants)
    {
      super(TITLE);
      this.dependants = dependants;
      setLayout(myLayout());
      add(control,  componentConstraints(0, 0));
      add(var,      componentConstraints(0, 1));
      add(role,     componentConstraints(0, 2));
      add(controls, componentConstraints(1, 1));
      addListeners();
    }

    private GridBagLayout myLayout()
    {
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[]{100, 0, 0};
      layout.rowHeights = new int[]{0, 0, 0, 0};
      layout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
      layout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
      return layout;
    }

    private void addListeners()
    {
      control.addActionListener(checkListener);
      var.addActionListener(checkListener);
      role.addActionListener(checkListener);
      controls.addActionListener(valuesListener);
    }

    /**
     * Update data when BaseComponent changes.
     */
    @Override
    public void updateState(final BaseComponent c)
    {
      Runnable doit = new Runnable()
      {
        @Override
        public void run()
        {
          // The list is rebuilt only for world components, groups, and ComponentState objects that
          // are not being deleted; for any other component, including null, the list keeps its
          // previous contents.
          final boolean isWorld     = (c instanceof WorldComponent);
          final boolean isOrthoCmp  = (c instanceof ComponentState) &&
              !((ComponentState) c).isDeleting();
          final boolean isGroup     = (c instanceof ComponentGroup);

          if (isWorld || isGroup || isOrthoCmp)
            updateValues(c);
        }
      };
      // updateValues changes Swing components, so the work is run through GuiExecutor rather than
      // called directly.
      GuiExecutor.getInstance().execute(doit);
    }

    /**
     * Update values related to BaseComponent state and flags,
     * override previously set selections.
     * @param c
     */
    protected void updateValues(BaseComponent c)
    {
      // The current selection is read before the model is replaced so it can be restored when the
      // new data still contains it.
      Selectable current = (Selectable) controls.getSelectedItem();
      Collection<Selectable> data = Collections.<Selectable>emptyList();

      if (c != null)
      {
        StateVectorRules stateVector = (StateVectorRules) c.getStateVector();

        // "Roles Only" overrides the other two boxes. Otherwise, controls and variables are merged
        // in a HashSet, so an item in both lists appears once, and with neither box ticked the
        // list is empty.
        if (role.isSelected())
          data = new ArrayList<Selectable>(stateVector.getRoleVariables());
        else
        {
          Set<Selectable> result = new HashSet<Selectable>();

          if (control.isSelected())
            result.addAll(stateVector.getControls());

          if (var.isSelected())
            result.addAll(stateVector.getStateVariables());

          data = result;
        }
      }

      // Call update with current selected, update shows selected if present.
      controls.setModel(data);

      // These calls run after the listeners are re-attached, so each one fires valuesListener and
      // updates every dependant, even when the same item is selected again; an empty list sends
      // null.
      if (data.isEmpty())
        controls.setSelectedIndex(-1);
      else if (data.contains(current))
        controls.setSelectedItem(current);
      else
        controls.setSelectedIndex(0);

    }

    // #####################
    // # Action Listeners. #
    // #####################

    ActionListener checkListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // While "Roles Only" is ticked, the other two boxes are disabled because updateValues
        // ignores them; their ticks stay as they were for when it is cleared.
        if (role.isSelected())
        {
          control.setEnabled(false);
          var.setEnabled(false);
        }
        else
        {
          control.setEnabled(true);
          var.setEnabled(true);
        }
        // The list is rebuilt at once for the component returned by getDebugComponent, keeping the
        // current selection when it is still present.
        updateValues(getDebugComponent());
      }
    };

    ActionListener valuesListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Index -1 means nothing is selected, and dependants then receive null and reset their
        // display.
        BaseControl selected = (controls.getSelectedIndex() == -1) ?
            null : (BaseControl) controls.getSelectedItem();

        for (ControlSubPanel dependant :  dependants)
          dependant.updateControl(selected);
      }
    };
  }

  /**
   * Allows to change the value of a control.
   */
  class ControlChangePanel extends ControlSubPanel
  {
    private static final String TITLE = "Change Control";

    /**
     * When ticked, the choices are restricted to the control's legal values, and even a
     * non-discrete domain is shown as a list when it has more than one legal value.
     */
    private final JCheckBox          legals   = new JCheckBox("Legals Only", true);
    private final SelectableComboBox values   = SelectableComboBox.sorted();
    private final JButton            unsetbutton = new JButton("Unset");
    private final JTextField         value    = new JTextField(10);
    private final JLabel             domainlabel = new JLabel("domain"); 
    private final JLabel             domainlist  = new JLabel(""); 

    private final Color valueColor;
    private BaseControl control;

    public ControlChangePanel()
    {
      super(TITLE);
      setLayout(myLayout());
      add(legals,   componentConstraints(0, 0));
      // values and value share cell (1,0); setDiscrete keeps exactly one of them visible.
      values.setVisible(false);
      add(values,   componentConstraints(1, 0));
      add(value,    componentConstraints(1, 0));
      unsetbutton.setVisible(false);
      add(unsetbutton,  componentConstraints(2, 0));
      add(domainlabel,   labelConstraints(0, 1));
      add(domainlist,    componentConstraints(1, 1));
      // The field's normal background is stored so the red mark for out-of-domain input can be
      // removed later.
      valueColor = value.getBackground();
      addListeners();
    }

    private LayoutManager myLayout()
    {
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[]{100, 0, 0};
      layout.rowHeights = new int[]{0, 0};
      layout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
      layout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
      return layout;
    }


    private void addListeners()
    {
      legals.addActionListener(legalsListener);
      values.addActionListener(valuesListener);
      value.addActionListener(valueListener);
      unsetbutton.addActionListener(unsetListener);
    }

    @Override
    public void updateControl(BaseControl newControl)
    {
      // Switching to another control clears any red mark left from earlier input before the
      // widgets are rebuilt.
      control = newControl;
      value.setBackground(valueColor);
      updateData();
    }

    private void setDiscrete(boolean discrete)
    {
      if (discrete)
      {
        values.setVisible(true);
        value .setVisible(false);
        domainlabel.setVisible(false);
        domainlist .setVisible(false);
      }
      else
      {
        values.setVisible(false);
        value .setVisible(true);
        domainlabel.setVisible(true);
        domainlist .setVisible(true);
      }
    }

    protected void updateData()
    {
      // For a null, uninitiated or inactive control, both editors are disabled, Unset is hidden,
      // and the text field shows "Control not ready", or nothing for null. setDiscrete(false)
      // makes the domain row visible, so the next two lines hide it again.
      if ((control == null) || !control.isInitiated() || !control.isActive())
      {
        setDiscrete(false);
        domainlabel.setVisible(false);
        domainlist .setVisible(false);
        values.setModel(Collections.<Selectable>emptyList());
        String text = (control == null) ? "" : "Control not ready";
        value.setText(text);
        values.setEnabled(false);
        value.setEnabled(false);
        unsetbutton.setVisible(false);
      }
      else  // initiated and active
      {
        // Unset is offered only for a BaseVar whose value status is USER.
        boolean userset = (control instanceof BaseVar) &&
            (control.getValueStatus() == ValueStatus.USER);
        unsetbutton.setVisible(userset);

        // Example: with "Legals Only" ticked, a non-discrete control with three legal values is
        // shown as a list of those three, while one with a single legal value stays a text field
        // labelled "Legalvalues".
        boolean discrete = control.getDomainObject().isDiscrete();
        if (legals.isSelected() && !discrete)
        {
          if (control.getLegalValues().size() > 1)
            discrete = true;
        }

        if (!discrete)
        {
          setDiscrete(false);
          value.setText(control.getValue().getID());

          if (legals.isSelected())
          {
            domainlabel.setText("Legalvalues");
            domainlist.setText(DebugUtils.printForUI(control.getLegalValues()));
          }
          else
          {
            domainlabel.setText("Domain");
            domainlist.setText(DebugUtils.printForUI(control.getDomain()));
          }

          values.setModel(Collections.<Selectable>emptyList());
          values.setEnabled(false);
          value.setEnabled(true);
        }
        else  // discrete
        {
          setDiscrete(true);

          Collection<StateValue> data = legals.isSelected() ?
              control.getLegalValues() : control.getDomain();

              // The listener is detached while the list is filled and the current value is
              // selected, because setSelectedItem fires an action event that would otherwise write
              // the current value back through setValue.
              values.removeActionListener(valuesListener);
              values.setModel(data);
              values.setSelectedItem(control.getValue());
              values.addActionListener(valuesListener);
              values.setEnabled(true);
              value.setEnabled(false);
        }
      }
    }

    protected void setValue(final String newValue)
    {
      // An accepted value clears the red mark that an earlier rejected entry may have left.
      value.setBackground(valueColor);

      // The value is written on a background worker, with a START UserAction event before
      // control.setValue and a STOP event after it; if setValue throws, the STOP event is not
      // reached.
      SimpleSwingWorker doit = new SimpleSwingWorker()
      {
        @Override
        protected Void doInBackground()
        {
          UserAction ua = new UserAction(
              UserAction.TYPE_SET_VALUE,
              UserAction.STATE_START,
              StatePanel.this,
              newValue);
          GUIController.getInstance().fireGUIEvent(
              DFGUI.DFGUI_USERACTION,
              ua);

          control.setValue(newValue);

          UserAction u = new UserAction(
              UserAction.TYPE_SET_VALUE,
              UserAction.STATE_STOP,
              StatePanel.this,
              newValue);
          GUIController.getInstance().fireGUIEvent(
              DFGUI.DFGUI_USERACTION,
              u);
          
          return null;
        }
      };

      doit.execute();
    }

    protected void unsetValue()
    {
      // Same START/STOP bracketing as setValue, with "Unset" as the payload; the Unset button is
      // visible only when updateData found a BaseVar with status USER.
      SimpleSwingWorker doit = new SimpleSwingWorker()
      {
        @Override
        protected Void doInBackground()
        {
          UserAction ua = new UserAction(
              UserAction.TYPE_SET_VALUE,
              UserAction.STATE_START,
              StatePanel.this,
              "Unset");
          GUIController.getInstance().fireGUIEvent(
              DFGUI.DFGUI_USERACTION,
              ua);

          ((BaseVar) control).unsetValue();

          UserAction u = new UserAction(
              UserAction.TYPE_SET_VALUE,
              UserAction.STATE_STOP,
              StatePanel.this,
              "Unset");
          GUIController.getInstance().fireGUIEvent(
              DFGUI.DFGUI_USERACTION,
              u);
          
          return null;
        }
      };
      doit.execute();
    }

    // ###########
    // Listeners #
    // ###########
    private final ActionListener legalsListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        updateData();
      }
    };

    private final ActionListener valueListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        String newValue = value.getText();
        // Text outside the control's domain turns the field red and sends nothing; the red mark
        // stays until a value is accepted or another control is selected.
        if (!control.isInDomain(newValue))
        {
          value.setBackground(Color.RED);
          return;
        }
        setValue(newValue);
      }
    };

    private final ActionListener valuesListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The chosen item's ID is sent as a string through the same setValue path as typed text,
        // without the domain check, because the list holds only domain or legal values.
        Selectable newValue = (Selectable) values.getSelectedItem();
        setValue(newValue.getID());
      }
    };

    private final ActionListener unsetListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        unsetValue();
      }
    };
  }

  /**
   * Displays the general info on control
   */
  class ControlInfoPanel extends ControlSubPanel
  {
    private static final String TITLE = "Info Control";

    private final JTextField name        = new JTextField(10);
    private final JTextField type        = new JTextField(10);
    private final JTextField varctrType  = new JTextField(10);
    private final JTextField valueType   = new JTextField(10);
    private final JTextField value       = new JTextField(10);
    private final JTextField status      = new JTextField(10);
    private final JTextField iilabel     = new JTextField(10);

    public ControlInfoPanel()
    {
      super(TITLE);
      setLayout(myLayout());

      name.setEditable(false);
      type.setEditable(false);
      varctrType.setEditable(false);
      valueType.setEditable(false);
      value.setEditable(false);
      status.setEditable(false);
      iilabel.setEditable(false);

      addWithLabel(name, "Name",0);
      addWithLabel(type, "Type",1);
      addWithLabel(varctrType , "var/ctr Type", 2);
      addWithLabel(valueType , "Valuetype", 3);
      addWithLabel(value,"Value", 4);
      addWithLabel(status,"Status", 5);
      addWithLabel(iilabel,"Illegal/Invalid", 6);
    }

    private LayoutManager myLayout()
    {
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[]{100, 0, 0};
      layout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
      layout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
      layout.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, Double.MIN_VALUE};
      return layout;
    }

    @Override
    public void updateControl(BaseControl newControl)
    {
      // A null control clears every field and stops. An inactive control is also cleared but still
      // gets its title, name and type, while value, value type, status and flags stay blank
      // because they are read only for active controls.
      BaseControl control = newControl;

      if (control == null)
      {
        reset();
        return;
      }
      if (!control.isActive())
        reset();

      this.setBorder(titledBorder("Info on : " + control.getID()));
      name.setText(control.getName());

      if (control instanceof StateVar)
      {
        type.setText("Variable");
        StateVar var = (StateVar) control;
        varctrType.setText(var.getVarType().toString());
      }
      else
      {
        type.setText("Control");
        varctrType.setText(control.getControlType().toString());
      }

      if (!control.isActive())
        return;

      value.setText (control.getValue().getID());
      valueType.setText(control.getValueType().getID());
      status.setText(control.getValueStatus().toString());
      // Shows the illegal flag, then the invalid flag, for example "false/true".
      iilabel.setText(control.isIllegal() + "/" + control.isInvalid() );
    }

    private void reset()
    {
      this.setBorder(titledBorder("Info"));

      name.setText(" ");
      type.setText(" ");
      varctrType.setText(" ");
      valueType.setText(" ");
      value.setText(" ");
      status.setText(" ");
      iilabel.setText(" ");

    }
  }

  /**
   * Shows whether GUIController is in single or multi selection mode, lets the user flip the mode,
   * and lists the selected components; the mode text and list are refreshed only when
   * updateControl runs.
   */
  class MultiSelectionInfoPanel extends ControlSubPanel
  {
    private static final String TITLE = "Selection";

    private final JTextField mode         = new JTextField(10);
    private final JButton    changeModeButton = new JButton("Change");
    private final JList      selection    = new JList();
    private final JScrollPane selectionPane = new JScrollPane(selection);
    private final JLabel selectionLabel;

    public MultiSelectionInfoPanel()
    {
      super(TITLE);
      setLayout(myLayout());
      // The selection model turns every selection request into the -1 interval, so the list only
      // displays entries and the user cannot select them.
      selection.setSelectionModel(new DisabledItemSelectionModel());
      selection.setListData(getSelectionAsString());
      mode.setEditable(false);

      JPanel modePanel = new JPanel(new GridBagLayout());
      GridBagConstraints labelConstraints = componentConstraints(0, 0);
      // The mode field takes the spare width and the Change button keeps its natural size.
      labelConstraints.weightx = 1.0;
      modePanel.add(mode, labelConstraints);
      modePanel.add(changeModeButton, componentConstraints(1, 0));
      changeModeButton.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          UserAction ua = new UserAction(
              UserAction.TYPE_NOTDEFINED,
              UserAction.STATE_START,
              null,
              null);
          GUIController.getInstance()
          .fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
          
          // The mode is read from GUIController and the opposite is set on its multi-selection
          // controller; the list and its label are shown or hidden to match. The mode text and
          // list contents update only on the next updateControl.
          boolean previousMode =
              GUIController.getInstance().isInMultiSelectionMode();
          GUIController.getInstance().getMultiSelectionController()
          .setInMultiSelectionMode(!previousMode);
          selectionPane.setVisible(!previousMode);
          // selectionLabel is assigned only later in the constructor, but the constructor finishes
          // before any click can run this listener.
          MultiSelectionInfoPanel.this.selectionLabel.setVisible(!previousMode);
          
          
          ua = new UserAction(
              UserAction.TYPE_NOTDEFINED,
              UserAction.STATE_STOP,
              null,
              null);
          GUIController.getInstance()
          .fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
        }
      });

      boolean multimode =
          GUIController.getInstance().isInMultiSelectionMode();


      addWithLabel(modePanel, "Mode", 0);
      // addWithLabel returns the label it creates, and that label is kept so the mode toggle can
      // hide it together with the list.
      selectionLabel = addWithLabel(selectionPane, "Selection", 1);
      selectionPane.setVisible(multimode);
      selectionLabel.setVisible(multimode);
    }

    private LayoutManager myLayout()
    {
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[]{100, 0, 0};
      layout.rowHeights = new int[]{0, 0};
      layout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
      layout.rowWeights = new double[]{0.0, 1.0};
      return layout;
    }

    @Override
    public void updateControl(BaseControl control)
    {
      mode.setText(getModeText());
      selection.setListData(getSelectionAsString());
    }

    private String getModeText()
    {
      return GUIController.getInstance().isInMultiSelectionMode() ?
          "multi" : "single";
    }

    private String[] getSelectionAsString()
    {
      Collection<BaseComponent> selection =
          GUIController.getInstance().getMultiSelectionController().
          getSelectedComponents();
      BaseComponent current =
          GUIController.getInstance().getCurrentComponent();
      // Each entry reads "name (id)", with " (picked)" added for GUIController's current
      // component, for example "Pump (p1) (picked)".
      String[] sa = new String[selection.size()];
      int i = 0;
      for (BaseComponent comp : selection)
      {
        sa[i] = comp.getName() + " (" +comp.getID() + ")";
        if (comp.equals(current))
          sa[i] += " (picked)";
        i++;
      }
      return sa;
    }

    /**
     * Selection model that ignores all selection attempts.
     */
    private class DisabledItemSelectionModel
    extends DefaultListSelectionModel
    {
      @Override
      public void setSelectionInterval(int index0, int index1)
      {
        // Whatever range is requested, the -1 interval is passed on instead, so the clicked rows
        // are not selected.
        super.setSelectionInterval(-1, -1);
      }
    }
  }

  // ----------------------------------------------------------------------------------------
  // SUB PANELS
  // ----------------------------------------------------------------------------------------
  
  /**
   * Extends DebugSubPanel having one additional method,
   * namely update with a control which ComponentSelect does not need to have.
   */
  abstract class ControlSubPanel extends DebugSubPanel
  {
    public ControlSubPanel(String title)
    {
      super(title);
    }

    /**
     * updateState is final and empty, so StatePanel's updateState loop never refreshes these
     * panels; they change only through updateControl, which ControlSelectPanel calls.
     */
    @Override
    public final void updateState(BaseComponent c)
    {
      // control panels are updated through updateControl
    }

    /**
     * Specific control panels need to update with selected control.
     */
    public abstract void updateControl(BaseControl c);
  }

}
