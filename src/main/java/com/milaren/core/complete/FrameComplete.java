package com.milaren.core.complete;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.state.StateConstants;

/**
 * Completes the frame components (components with frame controllers, e.g. racks): doComplete
 * lets every completer of the model that can complete a frame (a frame.FrameComplete) complete
 * each of them; isComplete checks that the state of each frame component is ok.
 */
public class FrameComplete extends CheckCompleter {

	private static final String TEMPLATE_STATUS = "status";
	private static final String DEFAULT_STATUS = "The frame '{0}' is not correct: {1}";

	@Override
	public boolean isComplete() {
		boolean complete = true;
		for (Component each : getConfiguration().getAllComponents()) {
			if (!isFrame(each))
				continue;
			int status = each.checkState();
			if (status != 0) {
				complete = false;
				addMessage(Severity.ERROR, TEMPLATE_STATUS,
						new String[] { each.getName(), StateConstants.cfgStatus(status) }, DEFAULT_STATUS);
			}
		}
		return complete;
	}

	@Override
	public boolean doComplete() {
		boolean complete = true;
		for (Component each : getConfiguration().getAllComponents()) {
			if (!isFrame(each))
				continue;
			for (Complete completer : getManager().getCompleteController().getAllDoCompleters()) {
				if (completer != this && completer instanceof com.milaren.core.frame.FrameComplete) {
					complete &= ((com.milaren.core.frame.FrameComplete) completer).doComplete(each);
					addMessages(completer.getResult());
				}
			}
		}
		return complete;
	}

	private static boolean isFrame(Component component) {
		return component instanceof ComponentState && !((ComponentState) component).getFrameControllers().isEmpty();
	}

	@Override
	public boolean doCompleteSupported() {
		return true;
	}
}
