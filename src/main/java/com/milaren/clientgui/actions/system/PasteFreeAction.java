/*
 * Pastes the clipboard with pasteFree, not tied to the context component, and is ready only when
 * the clipboard holds a copy and the base readiness check passes.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.core.saveload.clipboard.ComponentClipboard;

public class PasteFreeAction extends SystemAction {
	private final ComponentClipboard clipboard;
	
	
	public PasteFreeAction(ComponentClipboard clipboard) {
		this.clipboard = clipboard;
	}
	
	@Override
	public boolean isReady() {
		if (!clipboard.hasCopy()) {
			return false;
		}
		return super.isReady();
	}
	
	@Override
	public void execute() {
		clipboard.pasteFree();
	}
}
