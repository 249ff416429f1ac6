package com.milaren.clientgui.items.combo;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.GuiItemType;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateValueSet;
import com.milaren.util.Selectable;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.GuiExecutor;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DfStateValueComboBox extends DFPanelVarItem implements ActionListener
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.combo.DfStateValueComboBox");
	
	protected JComboBox combo = null;
	private List<StateValue> legalValues;
	private int selectedIndex = 0;
	private int numberOfValuesInCombobox = 0;
	private ConcurrentLinkedQueue<String> queuedValues = new ConcurrentLinkedQueue<String>();
	private SimpleSwingWorker doit = null;

	private int maxRows = -1;
	private boolean showIllegals = false;
	private boolean selectIllegals = false;
    private Color txtColor;
    
    private boolean wasIllegal;

	public DfStateValueComboBox(GUIItemData itemData)
	{
		super(itemData);
		
		resolveCommonAttributes(itemData);
	}

	/**
	 * Decorate the list cell renderer for the combobox, apply background and
	 * foreground etc. according to the collection type: state value, parameter,
	 * TIO...
	 * 
	 * @param listCellRenderer
	 * @return
	 */
	protected abstract ListCellRenderer getStateValueRenderer(ListCellRenderer listCellRenderer);

	private void resolveCommonAttributes(GUIItemData itemData)
	{
		this.maxRows = itemData.maxRows();
		this.showIllegals = itemData.showIllegals();
		this.selectIllegals = itemData.selectIllegals();
	}

	protected final void initCommonGui(GUIItemData itemData)
	{
		this.setLayout(new DFXYLayout());
		combo = new CorrectSizedComboBox();
		combo.addActionListener(this);

		if (itemData.getItemType() == GuiItemType.TIO_COMBOBOX)
		{

			combo.setFont(itemData.getTIO_valueFont().getFont());
			txtColor = itemData.getTIO_valueFont().getColor();
			combo.setForeground(txtColor);
			combo.setEditable(itemData.isEditable());
		} else
		{

			combo.setFont(itemData.getFont().getFont());
			txtColor = itemData.getFont().getColor();
			combo.setForeground(txtColor);
		}

		combo.setRenderer(getStateValueRenderer(combo.getRenderer()));

		if (maxRows > 0)
		{
			combo.setMaximumRowCount(maxRows);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		JComboBox cb = (JComboBox) e.getSource();
		if (cb != combo)
		{
			logger.error("called for somebody else");
			return;
		}
		final StateValue stateValue;
		if (cb.getSelectedIndex() >= 0)
		{
			// The selected item carries the display unit, so it is converted back before the
			// legality test and before its ID is queued.
			stateValue = unitConversionController.removeUnitConversion((StateValue) cb.getSelectedItem());
			if (!selectIllegals)
			{
				// With selectIllegals off, an illegal pick snaps back to the last index set by
				// updateValueListWithValue and nothing is queued.
				if (!StateValueSet.isIn(stateValue, legalValues))
				{
					combo.setSelectedIndex(selectedIndex);
					return;
				}
			}
			queuedValues.add(stateValue.getID());
		} else
		{
			// A negative index means the text was typed into an editable combo, so the raw string
			// is queued as the value ID.
			queuedValues.add((String) cb.getSelectedItem());
		}

		if (doit == null)
		{
			doit = new SimpleSwingWorker()
			{
				@Override
				protected Void doInBackground()
				{
					// Each pass drains the whole queue but applies only the last value it sees, so
					// a burst of selections collapses to one setValue; a value queued after the
					// size check but before poll is still taken on the next loop turn.
					String val = queuedValues.poll();
					while (val != null)
					{
						if (queuedValues.size() == 0)
						{
							setValue(val);
						}
						val = queuedValues.poll();
					}
					// Clearing the field here lets the next actionPerformed start a fresh worker;
					// a value queued just before this line and after the final poll may wait until
					// the next selection starts a worker.
					doit = null;
					return null;
				}
			};
			doit.execute();
		}
	}

	private void setValue(String stateValue)
	{
		StateControl stateControl = getStateControl();
		if (stateControl == null)
			return;

		UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, this, getGenericComponent());
		fireUserActionEvent(ua);

		stateControl.setValue(stateValue);

		ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, this, getGenericComponent());
		fireUserActionEvent(ua);
	}

	private void updateValues(final StateControl stateControl)
	{
		List<StateValue> valuelist = calcValueList(stateControl);

		this.numberOfValuesInCombobox = valuelist.size();
		// An empty list leaves the combo model untouched; the count of zero still makes
		// shouldDisable return true.
		if (numberOfValuesInCombobox == 0)
		{
			return;
		}

		final List<StateValue> vl = valuelist;
		Runnable doit = new Runnable()
		{
			@Override
			public void run()
			{
				// first remove the ActionListener do prevent it from firing up the setValue.
				combo.removeActionListener(DfStateValueComboBox.this);

				StateValue value = stateControl.getValue();
				// Must run before updateModel because it sets selectedIndex and may append the
				// current value to the list.
				updateValueListWithValue(stateControl, value, vl);
				updateModel(vl.toArray(), value);

				combo.addActionListener(DfStateValueComboBox.this);
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	protected void updateModel(Object[] valueList, StateValue value)
	{
		StateValue[] styledValueList = applyValueStyle(valueList);
		ComboBoxModel model = new DefaultComboBoxModel<StateValue>(styledValueList);
		combo.setModel(model);

		// force selected item
		String current = ((Selectable) combo.getSelectedItem()).getID();

		if (!value.getID().equalsIgnoreCase(current))
		{
			combo.setSelectedIndex(selectedIndex);
		}
	}

	/**
     * Calculate or retrieve the list of values to be displayed in the combobox. The default is to use
     * the calculated legal values (which can be keept empty if the constraint does not let any value through)
     * unless the combobox is editable, then the preferred values are used. Then, if the showIllegals flag is
     * set, the whole domain is kept as combobox value list.
     * 
	 * @param stateControl
	 * @return
	 */
	private List<StateValue> calcValueList(StateControl stateControl)
	{
		List<StateValue> values;

		this.legalValues = stateControl.getLegalValues();
		List<StateValue> shownValues = legalValues;
		List<StateValue> preferredValues = getPreferredValues();

		// An editable combo shows the preferred values when present, but legality is still checked
		// against legalValues.
		if (combo.isEditable() && preferredValues != null)
			shownValues = preferredValues;

		if (showIllegals)
		{
			values = new ArrayList<StateValue>(stateControl.getDomain());
		} else
		{
			values = new ArrayList<StateValue>(shownValues);
		}
		// Only logged; an empty list goes on to updateValues, which then skips the model update.
		if (values.size() == 0)
		{
			logger.error("The control: {} had no legal value due to a constraint", stateControl);
		}
		return values;
	}
	
	private StateValue[] applyValueStyle(Object[] valueList){
		StateValue[] result = new StateValue[valueList.length];
		for (int i=0;i<valueList.length;i++){
			StateValue s = (StateValue) valueList[i];
			s = unitConversionController.applyUnitConversion(s);
			result[i] = s;
		}
		return result;
	}

    /**
     * Update the global value of selectedIndex to point to the correct value in the combobox.
     * Also, if the selected value is not in the list, insert it as an illegal (when showing illegals...).
     * @param stateControl
     * @param value
     * @param values
     */
    private void updateValueListWithValue(StateControl stateControl, StateValue value, List<StateValue> values) {
        String id = value.getID();
        boolean found = false;
        List<String> modelForDebug = new ArrayList<String>();
        // Starts at 0 so a value found at the head or missing from an empty scan still gives a
        // valid index before the append below.
        this.selectedIndex = 0;
        
        for (int i = 0; i < values.size(); i++) {
            String current = values.get(i).getID();
            modelForDebug.add(current);
            if (id.equalsIgnoreCase(current)) {
                this.selectedIndex = i;
                found = true;
                break;
            }
        }
        
        if (!found) {
            logger.warn("Value of Control='{}' is not among the legal list ({}), shown in combobox={}", stateControl,
                    modelForDebug, this);
            // The current value is appended even if it is illegal, so the combo can always show
            // it; e.g. three values plus a missing one gives selectedIndex 3.
            values.add(value);
            this.selectedIndex = values.size()-1;
        }
    }

	@Deprecated
	protected void updateSelectedItem(Object[] valuelist, StateControl stateControl)
	{
		String id = stateControl.getValue().getID();

		// check if it is the same already
        String current = ((Selectable) combo.getSelectedItem()).getID();
		if (id.equalsIgnoreCase(current))
			return;

		boolean found = false;

		List<String> modelForDebug = new ArrayList<String>();
		this.selectedIndex = 0;

		for (int i = 0; i < combo.getItemCount(); i++)
		{
            current = ((Selectable) combo.getItemAt(i)).getID();
			modelForDebug.add(current);

			if (id.equalsIgnoreCase(current))
			{
				this.selectedIndex = i;
				found = true;
				combo.setSelectedIndex(i);
				break;
			}
		}

		if (!found)
		{
			logger.warn("Value of Control='{}' is not among the legal list ({}), shown in combobox={}", stateControl,
					modelForDebug, this);
			List valuestemp;
			valuestemp = new ArrayList(Arrays.asList(valuelist));
			valuestemp.add(stateControl.getValue());
			valuelist = valuestemp.toArray();
			updateModel(valuelist, stateControl.getValue());
			// Recurses once; after the model includes the value the search finds it and stops.
			updateSelectedItem(valuelist, stateControl);
		}
	}

	public final void update()
	{
		StateControl stateControl = getStateControl();

		if (stateControl == null)
		{
			clearOut();
			updateStatus();
			updateEnabled();
 			return;
		}

		// Runs before updateValues so the foreground colour reflects legality before the list is
		// rebuilt.
		checkIllegal(stateControl);
		updateValues(stateControl);
		updateStatus();
		updateEnabled();
	}

	/**
	 * Update the enabled property according to the logic in shouldDisable(). 
	 */
	private void updateEnabled()
	{
		boolean flag = shouldDisable();
		this.setEnabledWrapper(!flag);
	}

	/**
	 * Should the combobox be disabled depending on the populated value list?
	 * true<->Disable;  false<->Enable
	 * The entry path for this method is the real update method, but as state machine: Disabled <-> Enabled
	 */
	protected boolean shouldDisable()
	{
		if (this.isLocked())
			return true;

		if (getStateControl() == null)
			return true;

		if (!hasMoreThanOne())
			return true;

		return false;
	}

	/**
	 * Does the combobox model have more than one value?
	 * @return <code>true</code> -> more than one; else, <code>false</code>.
	 */
	private boolean hasMoreThanOne()
	{
		// A single choice counts as nothing to pick, so such a combo is disabled.
		return numberOfValuesInCombobox > 1;
	}

	@Override
	public final void doSetEnabledOnItem(boolean flag)
	{
		combo.setEnabled(flag);
	}

	/**
	 * Clear out the remembered legalvalues (to null), empty the combobox model, and
	 * set state property to cleared.
	 */
	protected void clearOut()
	{
		removeAllWrapper();
		legalValues = null;
		this.setStateCleared();
	}

	/**
	 * Empty the combobox model structure
	 */
	protected void removeAllWrapper()
	{
		Runnable doit = new Runnable()
		{
			public void run()
			{
				// The listener is left off after clearing; the next updateValues run re-adds it
				// once the model is filled.
				combo.removeActionListener(DfStateValueComboBox.this);
				combo.removeAllItems();
			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	@Override
	protected void showIllegal(boolean illegal)
	{
		if (illegal)
		{
			combo.setForeground(Color.RED);
			wasIllegal = true;
		}
		else if (wasIllegal)
		{
            // last state was illegal
            // remove the illegal foreground
		    combo.setForeground(txtColor);
		    wasIllegal = false;
		}
	}

	@Override
	public void lock()
	{
		updateEnabled();
	}

	@Override
	public void unLock()
	{
		updateEnabled();
	}

	/**
     * Test legality using the old legal values list. If legspace changes before update, and the legal list is not
     * updated, but showIllegals is false, then the combobox may contain an item not containd in the legal list
     * any longer. To avoid this problem, the selected object must be prepared for test but not changed in
     * the combobox itself. Test on this value, never on the output from combobox.getSelectedItem().
     * 
	 * @param selectedObject
     *            The object tested against the legal values to check if it is legal or not.
	 * @return
	 */
	final protected boolean isLegal(StateValue selectedObject)
	{
		// Before the first update, or after clearOut, every value counts as illegal.
		if (this.legalValues == null)
		{
			logger.error("DEVERROR - isLegal - no set of legalvalues present yet.");
			return false;
		}
		StateValue value = unitConversionController.removeUnitConversion(selectedObject);
		boolean legal = StateValueSet.isIn(value, this.legalValues);
		return legal;
	}

}
