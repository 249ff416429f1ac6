package com.milaren.clientgui.panels;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.items.GUIItemFactory;
import com.milaren.clientgui.locks.LockController;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Color;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Contains most of the common code for panels consisting of guiitems.
 * 
 * Known implementors are:
 * DFXYPanel, TabPanel
 * 
 */
@SuppressWarnings("serial")
public abstract class CommonItemPanel extends PanelGUI {
	   /**
	    * The logger is named by a fixed string, so subclasses log under this class's name.
	    */
	   private final static Logger logger = LoggerFactory
               .getLogger("com.milaren.clientgui.panels.CommonItemPanel");

	private final PanelData panelData;
	protected Color defaultBGColor = Color.white;

	private LockController lockcontroller;
	private BaseComponent contextComponent;
	private boolean hasBorder = false;
	private String lock = null;
	private List<GUIItem> guiItems;
	
	//volatile to make sure changes to this value are visible over the threads.
	private volatile boolean isReady = false;
	private boolean shouldNotBeShowing;
	private DFGUI guiListener;


	/**
	 * Only the settings from panelData are copied here. Items, layout, border and background are
	 * built later, in panelInitItems.
	 */
	public CommonItemPanel(PanelData panelData) {
		this.panelData = panelData;
		initSetupData();
	}

	private void initSetupData() {
		if (panelData.getBorder() != null) {
			hasBorder = true;
		}
		
	    lock = panelData.getLock();
	    setTOA(panelData.getTOA());
	    setSelectionMode(panelData.getSelectionMode());
	}

	/**
	 * Called when the program is not up yet. All setup that needs the 
	 * program up is added to panelInitItems.
	 */
	@Override
	public final void init() {
		//Listen to events: Add itself as GUIListener
		guiListener = new DFGUI() {

			@Override
			public void eventFired(int type, Object data) {
				CommonItemPanel.this.eventFired(type, data);				
			}
		};
		GUIController.getInstance().addGUIListener(guiListener);
	}

	/**
	 * Called by the client-module.
	 */
	protected final void panelInitItems() {
		// Items come first, then border and background. isReady is set last, so lock events stay
		// ignored until guiItems and lockcontroller exist.
		this.setLayout(new DFXYLayout());
		setupItems();
		setupBorder();
		setupBackground();
		isReady = true;
	}

	private void setupBorder() {
		if (hasBorder && panelData != null) {
			int w = this.getWidth();
			int h = this.getHeight();
			// A border needs at least 3 pixels in each direction. A smaller panel logs an error
			// and gets no border.
			if (w < 3 || h < 3) {
	   			logger.error("Size (" + w + "," + h + ") too small for border on " + this);
				return;
			}
			this.setBorder(getSize(), panelData.getBorder());
		}
	}

	private void setupBackground() {
		String BGstring = panelData.getBackgroundImageId();
		if (BGstring != null) {
			this.setBackgroundImage(BGstring);
		} else {
			this.setBackground(panelData.getBGColor());
		}
	}

	protected boolean isReady() {
		return isReady;
	}

	protected final PanelData getData() {
		return panelData;
	}

	/**
	 * Allows outer access to the contextComponent, needed for the lockcontrollers.
	 * 
	 * @param cs
	 *            the component
	 */
	@Override
	public void setPanelComponent(BaseComponent cs) {
		// This is cleared on every call. Only the wrong-TOA branch sets it again, and that makes
		// update() skip the panel.
		this.shouldNotBeShowing = false;
		String toa = this.getToa();
		// A null, empty or "all" TOA accepts any component, null included.
		if (toa == null || toa.equals("") || toa.equalsIgnoreCase("all")) {
			this.contextComponent = cs;
			return;
		}
		// World panels ignore cs and always bind to the world component.
		if (toa.equalsIgnoreCase("world")) {
			this.contextComponent = GUIController.getInstance().getConfigurationAPI().getWorldComponent();
			return;
		}
		// Any other TOA needs a non-null component of that actor type. Otherwise the panel has no
		// context and stops updating.
		if (cs != null && cs.isTypeOfActor(toa)) {
			this.contextComponent = cs;
		} else {
			this.contextComponent = null;
			this.shouldNotBeShowing = true;
			logger.debug(
					"Known DEV timing ERROR with no consequences- The component ("+cs+") attached to the panel '{}' has the wrong toa('"+(cs != null ? cs.getFullTypeOfActor() : null)+"'). It should be '{}'. The panel will not be updated.",
					this, toa);
			return;
		}
	}
	
	/**
	 * Receives an event form the LockController and performs the given action
	 * 
	 * @param event
	 * @param arg
	 */
	private final void eventFired(int event, Object arg) {
		// Events that arrive before panelInitItems has finished are dropped, because guiItems and
		// lockcontroller may still be null.
		if( ! isReady ) return ;

		// 7 requests a lock, 8 requests an unlock
		if (event == DFGUI.DFGUI_LOCK) {
			// For events 7 and 8, arg must be a String lock id.
			String lockid = (String)arg;
			lockcontroller.globalLock(lockid, guiItems);
		} else if (event == DFGUI.DFGUI_UNLOCK) {
			String lockid = (String)arg;
			lockcontroller.globalUnlock(lockid);
		}
	}


	/**
	 * Creates a new LockController for the panel.
	 */
	private void setupLockController() {
		lockcontroller = new LockController();
		if (panelData.getBehaviours() != null) {
			lockcontroller.createBehaviours(panelData.getBehaviours().getGroupLocks());
		}
	}

	/**
	 * Adds a GUI item to the panel at the given position and size.
	 * 
	 * @param guiItem
	 * @param data
	 * @param positionX
	 * @param positionY
	 * @param width
	 * @param height
	 */
	protected void addItem(DFPanelGUIItem guiItem, GUIItemData data,
			int positionX, int positionY, int width, int height) {
		add(guiItem, new DFXYConstraints(positionX, positionY, width, height));
	}

	/**
	 * If the panel is showing, the GUI items will be updated by calling the
	 * update method of all the items.
	 */
	@Override
	public void update() {
		if (shouldNotBeShowing) {
			return;
		}
		if ( ! isShowing() ) {
			return;
		}
		updatePanelItems();
	}

	private void updatePanelItems() {
		//Reasons for early return:
		//The items may have been removed if the panel no longer shows
		//or multi-threaded jumble.
		if (guiItems == null) {return;}
		
		// A null component goes through setPanelComponent. For a TOA-restricted panel this sets
		// shouldNotBeShowing, so later updates skip it until a matching component is set.
		if (contextComponent == null || contextComponent.isResetting()) {
			//Send a null to be true blank-slate.
			this.setPanelComponent(null);
		}
		if (lockcontroller != null) {
			lockcontroller.updateBehaviours(contextComponent);
		}
		// Items update in list order. A failing item is logged and the loop goes on with the rest.
		for (GUIItem guiItem : guiItems) {
			try {
				guiItem.update();
			} catch (Exception e) {
				//Catch all unthrown errors that may happen when the test sends in bad data.
				//TODO: catching all exceptions from balderdash code is not good style. Fix this
				//when we know in which spots these will occur
				String myId = toString();
				GUIItemData data = guiItem.getItemData();
				if (data == null) {
		            logger.error("Unknown error occured while trying to update a gui item on the panel "+ myId+". The item has no data and therefore no ID. The error is likely to be a nested error.",e);
		            continue;
				}
				String id = data.getID();
	            logger.error("Unknown error occured while trying to update the item '"+id+"' on the panel "+ myId+". The error is likely to be a nested error.",e);				
			}
		}
	}

	/**
	 * Destroys all guiItems, removes all links and resets all pointers. Calls
	 * super.destroy().
	 */
	@Override
	public void destroy() {
		isReady = false;
		GUIController.getInstance().removeGUIListener(guiListener);
		//Cleanup the guiItems if any exist.
		if (guiItems != null) {
			for (GUIItem guiItem : guiItems) {
				guiItem.cleanUp();
				guiItem = null;
			}
		}
		lockcontroller = null;
		guiItems = null;
		contextComponent = null;
		
		// The parent is destroyed only after this panel's items are cleaned up and its references
		// cleared.
		super.destroy();
	}

	/**
	 * Construct the panel GUI items. This method will create all items and
	 * methods in the item factory, that calls the constructors of the labels and
	 * buttons; change all pointers from the unassigned dummy item to the 
	 * actual object and activate all items for actions.
	 */
	private final void setupItems() {
		try {
			GUIItemFactory factory = new GUIItemFactory();
			guiItems = factory.createItems(panelData);
			// TODO Do we need to have an owner panel for GUIItems?
			setOwner(guiItems);
			// Subclasses get the same list that update() and eventFired use, so reordering it here
			// also changes update and lock order.
			placeItems(guiItems);

			//TODO if lockcontroller is removed, remove here as well
			setupLockController();

		} catch (Exception e) {
			// If setup fails, panelInitItems still marks the panel ready, and lockcontroller may
			// remain null.
			logger.error("Exception in setting up items for the panel : "+panelData.getID(), e);
		}
	}

	private void setOwner(List<GUIItem> items) {
		for(GUIItem each : items) {
			each.setPanel(this);
		}
	}

	/**
	 * @param guiItems
	 *            the list of items that should be placed on the panel
	 */
	protected abstract void placeItems(List<GUIItem> guiItems);
	
	/**
	 * ToString() for a CommonItemPanel.
	 * 
	 * @return a string containing the panel's ID (or an identifier if no ID
	 *         exists)
	 */
	@Override
	public String toString() {
		// Log messages use this as the panel's name. It falls back to the default identity when
		// there is no data.
		if (panelData != null) {
			return panelData.getID();
		} else {
			return "Panel.Noname: " + super.toString();
		}
	}

	public BaseComponent getContextComponent() {
		return contextComponent;
	}

	@Override
	public void requestFocusForFirstItem() {
		// This needs panelInitItems to have run, since guiItems is null before then. The first
		// item must be a DFPanelGUIItem.
		if (guiItems.size() > 0 ) {
			DFPanelGUIItem first = (DFPanelGUIItem) guiItems.get(0);
			first.requestFocusInWindow();
		}
	}
}
