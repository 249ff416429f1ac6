/*
 * Copies the context's current component to the clipboard supplied at construction. The action
 * reports not ready while the GUI controller is in multi-selection mode.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.saveload.clipboard.ComponentClipboard;

public class CopyAction extends SystemAction {
	private final ComponentClipboard clipboard;

	public CopyAction(ComponentClipboard clipboard) {
		this.clipboard = clipboard;
	}

	@Override
	public void execute()
	{
		final BaseComponent component = this.getContext().getComponent();
		clipboard.copy(component);
	}
	

	@Override
	public boolean isReady()
	{
		// Multi-selection mode overrides the inherited readiness check.
		if(GUIController.getInstance().isInMultiSelectionMode())
		{
			return false;
		}else
		{
			return super.isReady();
		}
	}
	
}
