package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.visual.VisualHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fits the view to component visuals through the visual controller. With action value "current"
 * (any case) it fits the selected components and excludes their visual children that are not
 * themselves selected; otherwise it fits every component in the configuration with nothing
 * excluded.
 */
public class FitComponentAction extends ItemAction {

	private static final Logger logger = LoggerFactory.getLogger(FitComponentAction.class);		
	private static final String CURRENT = "current";
	
	@Override
	public void init() {	
	}

	@Override
	public void execute() {	
		String actionValue = getActionValue();
		List<VisualHandle> include = new ArrayList<>();
		List<VisualHandle> exclude = new ArrayList<>();
		
		if(actionValue!=null && actionValue.equalsIgnoreCase(CURRENT)) {
			fitSelectedComponents(include,exclude);
		}
		else {
			fitAll(include);
		}
		
		// An empty include list, for example from an empty selection, skips the fit call entirely.
		if(include.isEmpty()) {
			logger.warn("There was nothing to fit");
			return;
		}
		
		//The fit function is located in VisualController
		GUIController.getInstance().getManager().getVisualController().fit(include, exclude);
	}

	
	private void fitSelectedComponents(Collection<VisualHandle> include, Collection<VisualHandle> exclude) {
		Collection<BaseComponent> components = GUIController.getInstance().getMultiSelectionController().getSelectedComponents();
		for (BaseComponent comp : components) {
			ComponentState component = (ComponentState) comp;
			//adding all selected components to include list
			include.add(component.getVisual().getRootHandle());

			//adding all children that are not in selection into exclude list
			for(ComponentState child : component.getVisualChildren()){
				// Example: selecting a parent but not its child puts the parent's root handle in
				// include and the child's root handle in exclude.
				if(!components.contains(child)){
					exclude.add(child.getVisual().getRootHandle());
				}
			}
		}
	}
	
	private void fitAll(Collection<VisualHandle> include) {
		//getting visuals of all components from ConfigurationAPI
		List<Component> components = GUIController.getInstance().getConfigurationAPI().getAllComponents();
		for(BaseComponent comp : components) {
			include.add(comp.getVisual().getRootHandle());
		}
	}

}
