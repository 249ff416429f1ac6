/*
 * Rewrites component and sensor pick events by passing their component through a
 * ComponentTranslator built from the given translator data. Any other pick type is passed on
 * unchanged, and so is any pick whose component comes back as the very same object.
 */
package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.reader.ComponentTranslatorData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.util.gui.ComponentTranslator;

/**
 * Modifies the component in a pick-event.
 */
public class ModifyPick
{
	private final ComponentTranslator componentTranslator;

	public ModifyPick(ComponentTranslatorData d)
	{
		componentTranslator = new ComponentTranslator(d);
	}

	public PickEvent modifyEvent(PickEvent event)
	{
		if (event.getType() == PickType.COMPONENT
				|| event.getType() == PickType.SENSOR)
		{
			final BaseComponent sourceComponent = event.getComponent();
			final BaseComponent translatedComponent = componentTranslator.getModifiedComponent(sourceComponent);

			if (sourceComponent == translatedComponent) {
				// nothing modified, return original event
				return event;
			} else {
				// The event is rebuilt, not changed: the type and sensor ID are kept and only the
				// component is swapped for the translated one.
				return new PickEvent(
						event.getType(),
						translatedComponent,
						event.getSensorID());
			}
		}

		return event;
	}
}
