package com.milaren.clientgui.items;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.ext.StateControlCompound;
import com.milaren.clientgui.items.util.unit.IdentityConverter;
import com.milaren.clientgui.items.util.unit.ItemUnitConversionController;
import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.clientgui.locks.ILock;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.clientgui.reader.UnitConversionData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.util.debug.DebugController;
import com.milaren.util.gui.GuiExecutor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Super class for all "panel" items with a variable control. Those items that extend this class are bound to a
 * {@link StateControl}, that is, the attached variable. Those items that do not contain a StateControl should extend the
 * {@link DFPanelGUIItem} instead. The super class gives fast access to the attached variablecontrol.
 * 
 * <p>
 * In multiselection mode a compound control of the selected components may be returned, depending on the panel's
 * selection mode and {@link #getControlResolveBehavior()}.
 */
public abstract class DFPanelVarItem extends DFPanelGUIItem implements ILock {

	/**
	 * This logger is separate from the one in DFPanelGUIItem, whose field is private there.
	 */
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.DFPanelVarItem");

	// for setting custom fields :
	private static final String ITEMMODEL_CUSTOMDATA = "custom:";

	// if used as a file, it is also possible to control the world object.
	private static final String ITEMMODEL_WORLD = "world:";

	// -- Optimizing stuff, no need to fetch variables each time....
	private String varName;

	// contains all data about the state button.
	private DFStateShower stateShower = null;

	/**
	 * Never null for items built from item data: either a unit conversion controller or an
	 * identity converter.
	 */
	protected final UnitConverter unitConversionController;

	public DFPanelVarItem() {
		unitConversionController = null;
	}

	/**
	 * User controlled, i.e will set values on a {@link StateControl} . Some user components are not controlling a state
	 * control at all, and they need to extend the {@link DFPanelGUIItem} instead.
	 */
	public DFPanelVarItem(GUIItemData itemData) {
		// setVarName may set isWorldScope here, before the component resolver is built on the
		// first resolve, so scope is fixed at construction.
		super(itemData);
		String varId = itemData.getVariable();
		if (varId != null) {
			setVarName(varId);
		}
		// The converter is created after the variable name is parsed, since the controller
		// receives this item.
		unitConversionController = initUnitConversion(itemData);
		// set default lock id
		String lock = itemData.getLock();
		if (lock != null) {
			setLockId(lock);
		}
	}

	// ----------------- getters / setters -------------

	/**
	 * Creates a unit converter if the item defines a unit conversion variable, otherwise an identity converter.
	 */
	private UnitConverter initUnitConversion(GUIItemData itemData) {
		if (itemData.getUnitConversionVarId() != null) {
			return createUnitConverter(itemData.getUnitConversionVarId(), itemData.getUnitConversions());
		}
		else {
			return new IdentityConverter();
		}
	}

	/**
	 * Check item if it belong to the data domain custom or world.
	 * 
	 * @param name is of the text syntax custom:xxx or world:xxx. If none of the prefixes match, it will be
	 *          considered to be a component variable name.
	 */
	public final void setVarName(String name) {
		// The name is stored before the null check, so a null call also clears any earlier name.
		varName = name;
		if (name == null) {
			logger.error("set with null on : {}", this);
			return;
		}
		// detect if world, custom or componenttype
		if (name.startsWith(ITEMMODEL_WORLD)) {
			varName = name.substring(ITEMMODEL_WORLD.length(), name.length());
			isWorldScope = true;
		}
		else if (name.toLowerCase().startsWith(ITEMMODEL_CUSTOMDATA)) {
			varName = name.substring(ITEMMODEL_CUSTOMDATA.length(), name.length());
			isCustomDataModel = true;
		}
	}

	/** Convenience method for fetching a custom field with the default name. */
	protected final String getCustomDataValue() {
		// Without a variable an empty string is returned, the same value used when the field is
		// missing.
		if (varName == null) {
			return "";
		}
		return getCustomDataValue(varName);
	}

	/** Convenience method for fetching custom field. */
	protected final String getCustomDataValue(String id) {
		// this is a custom data field!
		String val = GUIController.getInstance().getManager().getCustomDataHandler().getCustomField(id);
		// A missing field is logged and mapped to an empty string, so callers never receive null.
		if (val == null) {
			logger.error("The customfield {} not found on the item {}", id, getID());
			val = "";
		}
		return val;
	}

	// -------------------------- Hook methods -----------

	/** Controls how an item handles multicomponent. This only has effect on real components, not on world. */
	public static enum ControlResolveBehavior {
		/** Default. Will use the multiselect statecontrol if applicable */
		DEFAULT, //
		/**
		 * Item will always use the StateControl belonging to the basecomponent.
		 * */
		ALWAYS_BASE, //
		/**
		 * Item will show no value in multiselection mode. Does nothing otherwise.
		 * */
		NEVER_MULTI,
	}

	/**
	 * Hook method for controlling how an item deal with multicomponents. Mainly to be overriden by built-in items, as the
	 * result is not very interesting for external items.
	 * 
	 * @see ControlResolveBehavior
	 */
	protected ControlResolveBehavior getControlResolveBehavior() {
		return ControlResolveBehavior.DEFAULT;
	}

	// ------------------ model stuff ----------------------------------------------------

	/**
	 * Get the statecontrol of the attached variable.
	 * 
	 * <p>
	 * If the multiselection is on and the panel allows it, a compound control of the selected components will be returned.
	 * 
	 * <p>
	 * If the current component is a single component, the current statecontrol is returned.
	 */
	public final StateControl getStateControl() {
		StateControl sc;
		// ALWAYS_BASE bypasses every multiselection check, including the world test below.
		if (getControlResolveBehavior() == ControlResolveBehavior.ALWAYS_BASE) {
			String controlType = "single (special)";
			sc = findStateControl();
		}
		else {
			// A non-component, such as the world component used when no context is set, always
			// gets its own single control.
			if (!getGenericComponent().isComponent()) {
				// Not a group and activecomponent is missing.
				String controlType = "single (world var)";
				sc = findStateControl();
			}
			else if (GUIController.getInstance().isInMultiSelectionMode()
					&& getControlResolveBehavior() == ControlResolveBehavior.NEVER_MULTI) {
				// NEVER_MULTI yields null only while multiselection is on; callers must handle a
				// null control.
				String controlType = "NONE";
				sc = null;
			}
			else if (useMultipleComponentControl()) {
				String controlType = "multi";
				// The compound is built from the selected components, while the attached component
				// is only passed as the finished pick.
				Collection<BaseComponent> components = GUIController.getInstance().getMultiSelectionController()
						.getSelectedComponents();
				sc = findStateControl(components);
			}
			else {
				String controlType = "single";
				sc = findStateControl();
			}
		}

		return sc;

	}

	/**
	 * Find the legal values of the preferred variable defined in xml.
	 * 
	 * @return the legal values, or null if no preferred control is found.
	 */
	public final List<StateValue> getPreferredValues() {
		StateControl sc = findPreferredStateControl();
		if (sc == null) {
			return null;
		}
		return sc.getLegalValues();
	}

	/** Override this in sub-item if it doesn't want to get values in least amount of clicks mode. */
	protected boolean usableInMultiSelectionMode() {
		return true;
	}

	/**
	 * Checks if item should use a multistatecontrol.
	 * 
	 * @return true if the attached component is a component, multiselection mode is on and the panel allows multi
	 *         selection.
	 */
	private boolean useMultipleComponentControl() {
		// Without a panel no selection mode can be read, so a single control is used.
		if (getPanel() != null) {
			boolean inMsMode = GUIController.getInstance().isInMultiSelectionMode();
			PanelData.SelectionMode panelMode = getPanel().getSelectionMode();
			return getGenericComponent().isComponent()
					&& inMsMode
					&& (panelMode == PanelData.SelectionMode.BOTH || 
							panelMode == PanelData.SelectionMode.MULTI); 
		}
		return false;
	}

	/**
	 * Collect the controls of the given components into a compound control.
	 * 
	 * @param components the components to collect controls from
	 * @return the compound control, or null if no control is found.
	 */
	private StateControl findStateControl(Collection<BaseComponent> components) {
		// The compound is rebuilt on every call, so it reflects the current selection.
		StateControlCompound compound = new StateControlCompound();
		compound.setFinishedComponentPick(getGenericComponent());
		for (BaseComponent component : components) {
			StateControl sc = getStateControl(component);
			if(sc!= null){
				compound.add(sc);
			}
		}
		
		// When no selected component has the variable, null is returned rather than an empty
		// compound.
		if(compound.isEmpty()){
			return null;
		}
		
		return compound;
	}
	
	/**
	 * Find the preferred state control, based on the preferredvariable.
	 * 
	 * @return the control found, or null.
	 */
	private StateControl findPreferredStateControl() {
		String pvarid = getItemData().getPreferredVariable();
		if (pvarid == null) {
			return null;
		}

		return findStateControl(pvarid);

	}

	/**
	 * Fetch the control of the attached variable. Also available with direct varname see
	 * {@link #findStateControl(String)}.
	 * 
	 * @return the control found, or null.
	 */
	private StateControl findStateControl() {
		if (varName == null) {
			logger.trace(DebugController.TEST, "no variable attached to : {}", this);
			return null;
		}
		// The raw name may carry no prefix any more; "world:" and "custom:" were stripped in
		// setVarName.
		return findStateControl(varName);
	}

	private StateControl findStateControl(String varName) {
		BaseComponent cs = getGenericComponent();
		if (cs == null) {
			logger.warn("No component presently attached to item {}. Was looking for variable {}", this, varName);
			return null;
		}

		// -- If states is loaded and if control is present in control.
		if (cs.getStateVector() != null && cs.getStateVector().isAvailable(varName)) {
			return cs.getStateVector().getControl(varName);
		}
		else {
			logger.warn("No variable found : {} on {} for item : {}", varName, cs, this);
			return null;
		}
	}

	private StateControl getStateControl(BaseComponent comp) {
		boolean hasStateVector = comp.getStateVector() != null;
		// Uses the item's own varName; a null varName here depends on what isAvailable does with
		// null.
		boolean isStateVectorReady = hasStateVector && comp.getStateVector().isAvailable(varName);
		if (isStateVectorReady) {
			return comp.getStateVector().getControl(varName);
		}

		logger.debug("Could not get a statecontrol for component '" + comp + "'. Component state vector: exist=" + hasStateVector
				+ ", ready=" + isStateVectorReady);
		return null;
	}
	

	/**
	 * Check control and show lightning to user if sc incorrect. Determine if a var is illegaly set or not.
	 */
	public final void checkIllegal(StateControl sc) {
		// Both invalid and illegal values show the lightning; only a value that is neither clears
		// it.
		if ((!sc.isInvalid()) && (!sc.isIllegal())) {
			showIllegalWrapper(false);
		}
		else {
			showIllegalWrapper(true);
		}
	}

	// --------------------------------- status handling

	protected final void updateStatus() {

		if (stateShower != null) {
			// fetched value could be multiple if a group is selected.
			StateControl sc = getStateControl();
			// The shower receives the multiselection compound when one applies, or null when no
			// control is found.
			stateShower.setState(sc, isLocked());
		}
	}

	protected final void setStateCleared() {
		if (stateShower != null) {
			stateShower.setState(null, isLocked());
		}
	}

	// ---------------------- var item stuff -----------------------------

	public final void setStateShower(DFStateShower stateShower) {
		this.stateShower = stateShower;
	}

	@Override
	public void reset() {
		// reset visual feedback.
		clearOut(); // hook method
		// A world-scoped item with a control keeps its illegal marking across resets.
		if (isWorldScope && getStateControl() != null) {
			// do not clear gray the world objects.
			return;
		}
		showIllegalWrapper(false);
		repaint();
	}

	// -------------------- LOCK ( LOCKED ) stuff ---------------------------

	private boolean locked = false;

	private String lockId = null;

	@Override
	public final void setLockId(String id) {
		lockId = id;
	}

	/**
	 * Lock this item if it has locktag = id or id = system_lock.
	 * 
	 * @param id could be the magic key system_lock, this key locks items whatever their id is.
	 */
	@Override
	public final void lock(String id) {
		// Items without a lock id never lock, not even for system_lock.
		if (lockId == null) {
			return;
		}
		// The lock id is compared without case, but "system_lock" must match exactly.
		if (id.equalsIgnoreCase(lockId) || id.equals("system_lock")) {
			locked = true;
			// The lock hook already calls updateStatus, so the status is refreshed twice unless a
			// subclass overrides it.
			lock(); // hook method
			updateStatus();
		}
	}

	/**
	 * Unlock this item if it has locktag = id or id = system_lock.
	 * 
	 * @param id could be the magic key system_lock, this key unlocks items whatever their id is.
	 */
	@Override
	public final void unLock(String id) {
		if (lockId == null) {
			return;
		}
		if (id.equalsIgnoreCase(lockId) || id.equals("system_lock")) {
			locked = false;
			unLock();
			updateStatus();

		}
	}

	protected final boolean isLocked() {
		return locked;
	}

	/** Hook method for subclasses. Called on Locking mechanism. */
	protected void lock() {
		// on where we enable a lock on a item we set the item to disabled, thus
		// making button update their image to correctly disabled.
		setEnabledWrapper(false);
		updateStatus();
	}

	/** Hook method for subclasses. Called on UnLocking mechanism. */
	protected void unLock() {
		// need to reenable varItems on unlock.
		setEnabledWrapper(true);
		updateStatus();
	}

	/** empties old states. Hook method. */
	protected void clearOut() {
	}

	/**
	 * Unlike setEnabled, this only changes the item content through the gui executor and leaves
	 * the panel's own enabled flag unchanged.
	 */
	protected final void setEnabledWrapper(final boolean flag) {
		// enabling/disabling is run through the gui executor.
		Runnable doit = new Runnable() {
			@Override
			public void run() {
				doSetEnabledOnItem(flag);

			}
		};
		GuiExecutor.getInstance().execute(doit);
	}

	/**
	 * Enables or disables the item through {@link #doSetEnabledOnItem(boolean)} and the panel itself.
	 */
	@Override
	public final void setEnabled(final boolean flag) {
		// Logged at error level on the DEV marker so direct calls show up in development logs.
		logger.error(DebugController.DEV, "called with '{}' on : {}", flag, this);
		doSetEnabledOnItem(flag);
		super.setEnabled(flag);
	}

	public abstract void doSetEnabledOnItem(boolean flag);

	/**
	 * Implement update here.
	 */
	@Override
	public void update() {
	}

	// ------------------------- unit converters ---------------------

	/**
	 * create a new unitconverter.
	 * 
	 * @param id is the id for the real control used by the converter
	 * @param map is a table with the conversionunits.
	 */
	private final UnitConverter createUnitConverter(String id, Map<String, UnitConversionData> map) {
		return new ItemUnitConversionController(this, id, map);
	}
}
