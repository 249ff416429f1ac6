/*
 * Collects EventData entries in a HashMap keyed by each event's getID(), so adding a second event
 * with the same id replaces the first, and getEventHandle returns null for an unknown id.
 */
package com.milaren.clientgui.reader;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Set of event handlers, keyed by the id of each event.
 */
public class EventHandlerData extends GUIProto
{

	
	final private HashMap<String,EventData> events=new HashMap<String,EventData>();
	
	EventHandlerData(String id){super(GuiProtoType.GUI_EVENTSET,id,id);}
	
	void addEvent(EventData evt)
	{
		this.events.put(evt.getID(),evt);
	}
	
	public EventData getEventHandle(String id)
	{ 
		return(this.events.get(id));
	}

	public Iterator<EventData> getEventHandlers() {
		return(events.values().iterator());
	}
	
}
