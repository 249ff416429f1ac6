package com.milaren.core.system.io;

import com.milaren.core.api.BaseComponent;

import java.util.List;

/**
 * The components an action works on.
 */
public interface ActionContext {

	/**
	 * @return the component the action was started on, or null
	 */
	public BaseComponent getComponent();

	public List<? extends BaseComponent> getComponentList();
}
