/*
 * GUI unit that hosts six debug tabs and keeps them in step with the client's current component.
 * From init until cleanUp it listens to GUIController events; while it is showing, new-current,
 * drag-end, no-current and reset-world events push a component to every panel through updateGui.
 * Between a user action's start and stop it holds back updates, remembers the last announced
 * current component, and applies it when the action stops. selectComponent, called from panels on
 * a worker thread, updates the panels and then picks the component, setting a flag that swallows
 * the next update.
 */
package com.milaren.debuggui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.units.GUIUnit;
import com.milaren.core.ComponentBase;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.debug.DebugController;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugUnit extends GUIUnit { 
	final static Logger logger = LoggerFactory
			.getLogger("com.milaren.debuggui.DebugUnit");

	private JTabbedPane tabs;
	private DebugPanel insertPanel;
	private DebugPanel statePanel;
	private DebugPanel exportPanel;
	private DebugPanel scriptPanel;
	private DebugPanel rulesPanel;
	private DebugPanel generalPanel;
	@SuppressWarnings("unused")
	private DebugPanel aboutPanel;

	private List<DebugPanel> panels;
	
	/**
	 * The component last handed to the panels; updateGui sets it only after all its guards pass.
	 */
	private BaseComponent debugComponent = null;
	
	/**
	 * This component will become the selected component once the dust settles (we're not waiting)
	 */
	private BaseComponent newCurrent;
	/**
	 * Set just before pick in selectComponent; the next updateGui call clears it and returns
	 * without updating, so the update triggered by the pick does not select the component again.
	 */
	private volatile boolean debugPicked = false;
	private volatile boolean waiting;


	private final DebugController debugController;

	private final ActionListener showComponentBoundariesAction;

	private static final boolean DISABLE_ABOUTPANEL = true;

	
	public DebugUnit(DebugController debugController,
			ActionListener showComponentBoundariesAction) {
		this.debugController = debugController;
		this.showComponentBoundariesAction = showComponentBoundariesAction;
	}
	
	@Override
	public void init() {
		setLayout(new GridLayout(1, 1));
		tabs = new JTabbedPane();

		insertPanel = new InsertPanel(this);
		statePanel = new StatePanel(this);
		exportPanel = new ExporterPanel(this);
		scriptPanel = new ScriptPanel(this);
		generalPanel = new DebugGeneralPanel(this, debugController,
				showComponentBoundariesAction);
		rulesPanel = new RulesPanel(this);

		// The list order is both the init order and the order in which panels receive updates;
		// aboutPanel is never created or listed.
		panels = Arrays.asList(insertPanel,statePanel, exportPanel, scriptPanel, rulesPanel, generalPanel);

		for (DebugPanel panel : panels) {
			panel.init();
		}

		tabs.addTab("Insert", insertPanel);
		tabs.addTab("State", statePanel);
		tabs.addTab("Export", exportPanel);
		tabs.addTab("Script", scriptPanel);
		tabs.addTab("Rulesystems", rulesPanel);
		tabs.addTab("General", generalPanel);
		add(tabs);
		validate();
		// The panels are filled from GUIController's current component before this unit registers
		// for events.
		updateGui();
		GUIController.getInstance().addGUIListener(this);
	}

	@Override
	public void cleanUp() {
		GUIController.getInstance().removeGUIListener(this);
		for (DebugPanel panel : panels) {
			panel.cleanUp();
		}
		panels = null;

	}

	protected final BaseComponent getDebugComponent() {
		return debugComponent;
	}
	
	@Override
	public void eventFired(int event, Object data) {
		// While hidden or not showing, every event is dropped, including user-action start and
		// stop, so the waiting state is unchanged by anything fired in that time.
		if (!isVisible()) {
			return;
		}
		if (!isShowing()) {
			// not our active tab.
			return;
		}
		
		// user action: wait between its start and its end or cancel
		if (event == DFGUI.DFGUI_USERACTION) {
			UserAction ua = (UserAction)data;
			if (ua.state == UserAction.STATE_START) {
				startWaiting();
			} else if (ua.state == UserAction.STATE_STOP || ua.state == UserAction.STATE_INSTANT) {
				stopWaiting();
			}
			return;
		}

		// While waiting, only the latest new-current or no-current data is kept; no-current data
		// may be null, which later makes stopWaiting fall back to GUIController's current
		// component.
		if (waiting) {
			if (event == DFGUI.DFGUI_NO_CURRENT || event == DFGUI.DFGUI_NEW_CURRENT) {
				newCurrent = (BaseComponent) data;
			}

			return;
		}

		// control only changes when not currently picking debug stuff, and not waiting.

		if (event == DFGUI.DFGUI_NEW_CURRENT || event == DFGUI.DFGUI_DRAG_END) {
			if (data == null) {
				logger.error("GenericComponent is null");
				return;
			}
			updateGui((BaseComponent)data);

		} else if (event == DFGUI.DFGUI_RESET_WORLD) {
			updateGui();

		} else if (event == DFGUI.DFGUI_NO_CURRENT) {
			updateGui();
		}

		// in case of other events we do nothing

	}

	protected void startWaiting() {
		waiting = true;
	}

	/**
	 * The remembered component wins; with none, the panels refresh from GUIController's current
	 * component.
	 */
	protected void stopWaiting() {
		waiting = false;
		if (newCurrent != null) {
			updateGui(newCurrent);
			newCurrent = null;
		} else {
			updateGui();
		}
	}

	private void updateGui() {
		updateGui(GUIController.getInstance().getCurrentComponent());
	}

	/**
	 * Updates are skipped after a pick, for null, for a resetting component and for one not yet
	 * ready; the readiness check requires a GenericComponent. Any Throwable from a panel is logged
	 * and the panels after it are skipped for this update.
	 */
	private void updateGui(final BaseComponent comp) {
		if (debugPicked) {
			// this is nonsense : at pick -> general update -> selectComponent -> pick -> hanging in
			debugPicked = false;
			return;
		}
		if (comp == null) {
			return;
		}
		if(comp.isResetting()){
			return;
		}
		if (!((GenericComponent)comp).isReady()){
			return;
		}
		try {
			debugComponent = comp;	
			for (DebugPanel panel : panels) {
				panel.updateIfVisible(comp);
			}
		} catch (Throwable th) {
			logger.error("unhandled crash while updating panels.",
					th);
		}
	}
	
	/**
	 * Every holder updates the panels, but only an actual component is picked; groups and other
	 * holders stop after the update.
	 */
	void selectComponent(BaseComponent holder) {
		debugPicked = false;
		updateGui(holder);
		if (holder != null && holder.isComponent()) {
			ComponentBase f = (ComponentBase) holder;
			debugPicked = true;
			f.pick();
		}
	}

}
