package com.milaren.visual.debug;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows debug visuals of the components of a configuration: of all of them, of the current one
 * only, or of none. The visuals of a component are made the first time they are shown.
 */
public abstract class GeometryVisualizer<T> {

	public enum Visibility {
		HIDE, SHOW, SHOWCURRENT
	}

	private final Configuration configuration;
	private final Map<BaseComponent, List<T>> visuals = new HashMap<BaseComponent, List<T>>();

	protected GeometryVisualizer(Configuration configuration) {
		this.configuration = configuration;
	}

	public synchronized void setState(Visibility state, BaseComponent current) {
		List<BaseComponent> components = new ArrayList<BaseComponent>(configuration.getAllComponents());
		for (BaseComponent component : components) {
			boolean show = state == Visibility.SHOW || (state == Visibility.SHOWCURRENT && component == current);
			List<T> list = visuals.get(component);
			if (list == null) {
				if (!show) {
					continue;
				}
				list = create(component);
				visuals.put(component, list);
			}
			for (T visual : list) {
				show(visual, show);
			}
		}
	}

	/**
	 * @return the debug visuals of the component, hidden
	 */
	protected abstract List<T> create(BaseComponent component);

	protected abstract void show(T visual, boolean flag);
}
