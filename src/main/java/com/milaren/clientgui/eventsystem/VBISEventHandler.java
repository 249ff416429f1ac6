/*
 * Turns VBIS events into GUI reactions: calculation stop and load start/stop become user-action
 * GUI events, and load stop and type 23 refresh the window title from the VBIS controller's
 * configuration title. A false event flag brings up an error dialog through checkVBISStatus. After
 * a load, that dialog appears only when the show_loaderrors parameter is true, which is the
 * default.
 */
package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.GUIController;
import com.milaren.remote.event.vbis.VBISEvent;
import com.milaren.remote.event.vbis.VBISListener;

public class VBISEventHandler implements VBISListener
{
	private final GUIController gControl;
	private final boolean showLoadErrors;

	public VBISEventHandler(GUIController g)
	{
		gControl = g;
		String showLoadErrorsString = gControl.getRuntimeEnvironment().getParameter("show_loaderrors", "true");
		// parseBoolean gives true only for "true" in any letter case, so any other value turns
		// load error dialogs off.
		showLoadErrors = Boolean.parseBoolean(showLoadErrorsString);
	}

	@Override
	public void eventFired(int type, VBISEvent parm)
	{
		switch (type)
		{
		case 17:
			// calculation has stopped
			checkVBISStatus(parm);

			UserAction tmp2 = new UserAction(UserAction.TYPE_NOTDEFINED,
					UserAction.STATE_STOP,
					this,
					"vbis_calculation_stop");
			gControl.fireGUIEvent(DFGUI.DFGUI_USERACTION, tmp2);
			break;
		case 24:
			// loading has started
			UserAction load = new UserAction(UserAction.TYPE_SET_VALUE,
					UserAction.STATE_START,
					this,
					"vbis_load_start");
			gControl.fireGUIEvent(DFGUI.DFGUI_USERACTION, load);
			break;
		case 25:
			// loading has stopped
			if (showLoadErrors) {
				// With load errors hidden, the title update and the stop action still run.
				checkVBISStatus(parm);
			}
			// update window title
			gControl.setTitle(gControl.getVbisController().getConfigurationTitle());

			UserAction load2= new UserAction(UserAction.TYPE_SET_VALUE,
					UserAction.STATE_STOP,
					this,
					"vbis_load_stop");
			gControl.fireGUIEvent(DFGUI.DFGUI_USERACTION, load2);

			break;
		case 23:
			// The title is refreshed only on a true flag; a false flag shows the error dialog
			// instead.
			if (checkVBISStatus(parm) == true) {
				// update window title
				gControl.setTitle(gControl.getVbisController().getConfigurationTitle());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the event's flag, and shows the event's message in an error dialog when the flag is
	 * false.
	 */
	public boolean checkVBISStatus(VBISEvent vEvent)
	{
		// if false, then show error!!!
		boolean status = vEvent.getFlag();

		if (!status) {
			gControl.getDialogController().showStandardErrorMessage("Vbis error", vEvent.getMessage());
		}

		return status;
	}

}
