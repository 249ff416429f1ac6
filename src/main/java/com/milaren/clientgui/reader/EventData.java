/*
 * EventData holds one event binding read from XML: an event class, an id within that class, a
 * filter type and value, an optional extra Dataset and the ActionData to run. Class and id are
 * stored as ints but parsed from and printed as names through name tables in which the array index
 * is the code and index 0 is "not set". setEventID(String) picks its table from the current
 * eventclass, so the class has to be set before the id text is parsed. EVENTID and toString turn
 * the stored pair back into "class:id" text.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;
import com.milaren.core.event.SystemEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//
//    EventData read from the XML binds behaviour and actions to GUI elements.
//    Beware that getAction() can be null when no action is attached to the event.
//
public class EventData extends GUIProto
{

	/**
	 * One logger for the outer class, also used by every nested table class.
	 */
	static private final Logger logger		=	LoggerFactory.getLogger("com.milaren.clientgui.reader.EventData");
	
	public final static String PARAMETER_EVENTCLASS	=	"eventclass";
	public final static String PARAMETER_EVENTID	=	"eventid";
	public final static String PARAMETER_FILTERVALUE= 	"filtervalue";
	public final static String PARAMETER_FILTERTYPE	=	"filtertype"; 
	private final static  String DEFAULT_FILTERTYPE	=	"default"; 
	/**
	 * Filter type starts as "default" and filter value as null until the setters are called.
	 */
	private String filtertype					=	DEFAULT_FILTERTYPE;
	private String filtervalue					=	null;
	/**
	 * eventclass starts as core (1); an eventid of 0 matches the "not set" name in each table.
	 */
	private int eventclass	=	DEFAULT_EVENTCLASS;
	private int eventid		=	0;
	
	private ActionData action		=	null;
	
	public EventData(int eventclass)
	{
		super(GuiProtoType.GUI_EVENT);
		// No range check here: any int is stored, and out-of-range classes only show up later as
		// logged errors.
		setEventClass(eventclass);
	}
	public EventData()
	{
		this(DEFAULT_EVENTCLASS);
	}

	//	CORE - main eventclass
	public static final int EVENTCLASS_CORE		=	1;
	public static final int EVENTCLASS_SYSTEM	=	2;
	public static final int EVENTCLASS_GUI		=	3;
	public static final int EVENTCLASS_VBIS		=	4;
	public static final int EVENTCLASS_CUSTOM	=	5;
	public static final int DEFAULT_EVENTCLASS	=	EVENTCLASS_CORE;
	/**
	 * Index equals the class code, so EVENTCLASS_CORE (1) maps to "core" and 0 to "not set".
	 */
	private final static String[] EVENTCLASS_NAMES	=	{"not set",	"core","system","gui","vbis","custom"};
	
	/**
	 * Case-insensitive linear search. A null or unknown name matches nothing, logs an error and
	 * returns -1, because equalsIgnoreCase(null) is false.
	 */
	public final static int EVENTCLASS(String t)
	{
		for(int i=0;i<EVENTCLASS_NAMES.length;i++)
			if (EVENTCLASS_NAMES[i].equalsIgnoreCase(t))
				return i;
		logger.error("Unrecognized class : {}",t);
		return(-1);
	}
	public final static String EVENTCLASS(int n)
	{
		// Out-of-range codes such as the -1 from a failed parse give null rather than throwing.
		if (n<0||n>=EVENTCLASS_NAMES.length) { logger.error("out of bounds : {}",n);return(null);}
		return(EVENTCLASS_NAMES[n]);
	}

	void setEventClass(String eventclass)
	{
		// An unknown class name stores -1; a later setEventID(String) then falls into its default
		// branch and only logs.
		setEventClass(EventData.EVENTCLASS(eventclass));
	}
	private void setEventClass(int eventclass)
	{
		this.eventclass=eventclass;
	}
	
	public int getEventClass(){return(eventclass);}
	
	public static class COREEVENT
	{
		public final static int NEWCURRENT			=	1;
		public final static int NOCURRENT			=	2;
		public final static int PLUGPICKED			=	3;
		public final static int SENSORPICKED		=	4;
		public final static int SENSOR_MOUSEOVER	=	5;
		public final static int SENSOR_MOUSEOUT		=	6;
		/**
		 * Names do not always match the constant names: PLUGPICKED parses from "plugpick" and
		 * SENSOR_MOUSEOVER from "mouseover".
		 */
		private final static String[] TYPE_NAMES =	{"not set","newcurrent","nocurrent","plugpick","sensorpick","mouseover","mouseout"};
	
		public static final int eventid(String type)
		{
			for(int i=0;i<EventData.COREEVENT.TYPE_NAMES.length;i++)
				if (EventData.COREEVENT.TYPE_NAMES[i].equalsIgnoreCase(type))
					return i;
			logger.error("Unrecognized type : {}",type);
			// Unlike EVENTCLASS, an unknown name yields 0 ("not set"), not -1.
			return(0);
		}
		public final static String eventid(int n)
		{
			if (n<0||n>=EventData.COREEVENT.TYPE_NAMES.length) { logger.error("out of bounds : {}",n);return(null);}
			return(EventData.COREEVENT.TYPE_NAMES[n]);
		}
	}
	
	public static class SYSTEMEVENT
	{
		public final static int START			=	1;
		public final static int CLOSE			=	2;
		public final static int RESETCONFIGURATION	=	3;
		public final static int MODELLOAD	=	4;
		public final static int COREREADY	=	5;
		public final static int CONFIGURATIONLOAD	=	6;
		/**
		 * RESETCONFIGURATION is written "reset", COREREADY "ready" and CONFIGURATIONLOAD "load" in
		 * the XML.
		 */
		private final static String[] TYPE_NAMES =	{"not set","start","close","reset","modelload","ready","load"};
	
		public static final int eventid(String type)
		{
			for(int i=0;i<EventData.SYSTEMEVENT.TYPE_NAMES.length;i++)
				if (EventData.SYSTEMEVENT.TYPE_NAMES[i].equalsIgnoreCase(type))
					return i;
			logger.error("Unrecognized type : '{}'",type);
			return(0);
		}
		public final static String eventid(int n)
		{
			if (n<0||n>=EventData.SYSTEMEVENT.TYPE_NAMES.length) { logger.error("out of bounds : {}",n);return(null);}
			return(EventData.SYSTEMEVENT.TYPE_NAMES[n]);
		}
		// maps a core system event code to the matching SYSTEMEVENT id, 0 when there is none
		public static final int coreSystemEventToGUISystemEvent(
				int systemevent) {
			switch(systemevent)
			{
				case SystemEvent.TYPE_NONE:	return(0);
				case SystemEvent.TYPE_READY:	return(EventData.SYSTEMEVENT.COREREADY);
				case SystemEvent.TYPE_CLOSE:	return(EventData.SYSTEMEVENT.CLOSE);
				case SystemEvent.TYPE_RESET:	return(EventData.SYSTEMEVENT.RESETCONFIGURATION);
				case SystemEvent.TYPE_START:	return(EventData.SYSTEMEVENT.START);
				case 5:	return(0);
				case SystemEvent.TYPE_MODELLOAD:	return(EventData.SYSTEMEVENT.MODELLOAD);
				case SystemEvent.TYPE_CONFIGURATIONLOAD:	return(EventData.SYSTEMEVENT.CONFIGURATIONLOAD);
				// Close and shutdown both map to CLOSE, so this mapping cannot be reversed one to
				// one; codes not listed fall through to 0.
				case SystemEvent.TYPE_SHUTDOWN:	return(EventData.SYSTEMEVENT.CLOSE);
			}
			return(0);
		}
	}

	public static class VBISEVENT
	{
		public final static int SAVE		=	1;
		public final static int SAVE_AS		=	2;
		public final static int LOAD_BROWSE	=	3;
		public final static int LOAD_TEMPLATE	=	4;
		public final static int SAVE_NEW_TEMPLATE	=	5;
		public final static int SAVE_FULL			=	6;
		public final static int REFERENCE			=	7;

		/**
		 * SAVE_AS is spelled "saveasnew", and "save_full" keeps its underscore.
		 */
		private final static String[] TYPE_NAMES =	{"not set","save","saveasnew","browseload","loadtemplate","saveasnewtemplate","save_full", "reference"};

		public static final int eventid(String type)
		{
			for(int i=0;i<EventData.VBISEVENT.TYPE_NAMES.length;i++)
				if (EventData.VBISEVENT.TYPE_NAMES[i].equalsIgnoreCase(type))
					return i;
			logger.error("Unrecognized type : {}",type);
			return(0);
		}
		public final static String eventid(int n)
		{
			if (n<0||n>=EventData.VBISEVENT.TYPE_NAMES.length) { logger.error("out of bounds : {}",n);return(null);}
			return(EventData.VBISEVENT.TYPE_NAMES[n]);
		}
		
	}

	public static class GUIEVENT
	{
		public final static int DIALOG_CONFIRM		=	1;

		private final static String[] TYPE_NAMES =	{"not set","showconfirmdialog"};

		public static final int eventid(String type)
		{
			for(int i=0;i<EventData.GUIEVENT.TYPE_NAMES.length;i++)
				if (EventData.GUIEVENT.TYPE_NAMES[i].equalsIgnoreCase(type))
					return i;
			logger.error("Unrecognized type : {}",type);
			return(0);
		}
		public final static String eventid(int n)
		{
			if (n<0||n>=EventData.GUIEVENT.TYPE_NAMES.length) { logger.error("out of bounds : {}",n);return(null);}
			return(EventData.GUIEVENT.TYPE_NAMES[n]);
		}
		
	}
	
	private void setEventID(int eventid){this.eventid=eventid;}
	public int getEventID(){return(eventid);}
	
	protected void setEventID(String eventid){
		// The table is chosen by the current eventclass. For example, with class system,
		// "modelload" stores 4, but the same text under class core stores 0.
		switch(eventclass)
		{
		case EVENTCLASS_CORE:		setEventID(COREEVENT.eventid(eventid));break;
		case EVENTCLASS_SYSTEM:		setEventID(SYSTEMEVENT.eventid(eventid));break;
		case EVENTCLASS_VBIS:		setEventID(VBISEVENT.eventid(eventid));break;
		case EVENTCLASS_GUI:		setEventID(GUIEVENT.eventid(eventid));break;
		case EVENTCLASS_CUSTOM:		
			logger.warn("no eventid meaningfull for this eventclass '{}'. Ignoring : {}",
			EVENTCLASS(eventclass),eventid);
			// Custom events return here and leave eventid at its previous value.
			return;
		default:
			// Reached for classes outside 1–5, such as the -1 from an unknown class name; eventid
			// is left unchanged.
			logger.error("TESTERROR - unhandled actionclass : {}", eventclass);
		}
	}
	
	public void setFilterType(String filtertype) {this.filtertype=filtertype;}
	public String getFilterType(){ return(filtertype);}
	public void setFilterValue(String filtervalue) {this.filtervalue=filtervalue; }
	public String getFilterValue(){return(filtervalue);}
	
	/**
	 * Stays null until set by the package-private setter.
	 */
	private Dataset extraData	=	null;
	void setExtraData(Dataset ds) { this.extraData=ds;}
	public Dataset getExtraData() { return(extraData);}
	
	public void setAction	(ActionData action){this.action=action;}
	public ActionData getAction(){ return(action); }
	
	@Override
	public String toString() {
		// For example, class 2 with id 4 gives "onEvent(system:modelload)".
		return("onEvent("+     EVENTID(eventclass,getEventID())+")");
	}

	
	public final static String EVENTID(int evc,int evid)
	{
		String ac=EVENTCLASS(evc);
		String at=null;
		// Custom (5) has no case, so at stays null and only the class name is returned, for
		// example "custom". An id outside its table also leaves at null. A class outside the table
		// makes ac null, so toString shows "onEvent(null)".
		switch(evc)
		{
			case(EVENTCLASS_CORE):at=COREEVENT.eventid(evid);break;
			case(EVENTCLASS_SYSTEM):at=SYSTEMEVENT.eventid(evid);break;
			case(EVENTCLASS_GUI):at=GUIEVENT.eventid(evid);break;
			case(EVENTCLASS_VBIS):at=VBISEVENT.eventid(evid);break;
		}
		return( (at==null)?ac:(ac+":"+at) );		
	}
	
}
