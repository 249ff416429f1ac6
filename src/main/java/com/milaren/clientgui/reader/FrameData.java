/*
 * Holds the frame settings read from the GUI description: one layout whose rectangle gives the
 * frame size, plus background color, icon, title, the close dialog and the progress indicator
 * data. getCloseDialog builds a default close dialog on first use and keeps it. getProgressData
 * falls back to ProgressIndicatorData.getDefault() when none was set. SystemDialogData and
 * DialogButton describe a dialog whose buttons are returned in ascending order.
 */
package com.milaren.clientgui.reader;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data of the main frame: size, colors, icon, title and the close dialog.
 */
public class FrameData extends GUIProto
{
	
	static private final Logger logger		=	LoggerFactory.getLogger("com.milaren.clientgui.reader.FrameData");
	private GUIUnitData.UnitLayoutData layout=null;
		
	FrameData(String id){super(GuiProtoType.GUI_FRAME,id,id);}

	/**
	 * Only the first layout is kept; any later one is logged as an error and dropped.
	 */
	void addLayout(GUIUnitData.UnitLayoutData layoutdata)
	{
		if (this.layout==null)
		{
			this.layout=layoutdata;
			return;
		}
		logger.error("named layouts not implemented for Frame");
	}

	/**
	 * Null until a layout has been added; after that it is the size of the layout's rectangle.
	 */
	public Dimension getSize() {
		if (layout==null)
			return null;
		return layout.getRectangle().getSize();
	}

	private Color backgroundcolor	=	null;
	void setBackgroundColor(Color c) { backgroundcolor=c;}
	public Color getBackgroundColor() {return(backgroundcolor);}
	
	private String icon	=	null;
	void setIcon(String icon) {this.icon=icon; }
	public String getIcon() {return(icon);}

	private String title	=	null;
	public final static String DEFAULT_CLOSEDIALOGTITLE	=	"Exit Warning";
	public final static  String DEFAULT_CLOSEDIALOGTEXT		=	"Please remember to save your configuration. Click cancel to return to application.";
	public final static boolean DEFAULT_ISCLOSEDDIALOGENABLED= true;
	public String getFrameTitle() {return title;}
	void setTitle(String title) {this.title=title; }

	public static class SystemDialogData
	{
		private String text=DEFAULT_CLOSEDIALOGTEXT;
		private String title=DEFAULT_CLOSEDIALOGTITLE;
		private boolean dialogEnabled=DEFAULT_ISCLOSEDDIALOGENABLED;
		private String dialogtype=null;
		private List<DialogButton> buttons=new ArrayList<DialogButton>();
		/**
		 * Tracks whether buttons is in order; addButton clears it and getButtons sets it.
		 */
		private boolean buttonsSorted=false;
		

		public String getText() {return text;}
		public void setText(String text) { this.text = text;}
		public void setTitle(String title) {this.title=title;}
		public String getTitle() {return(title);}
		public boolean isDialogEnabled() {return dialogEnabled; }
		public void setDialogEnabled(boolean enabled) { dialogEnabled=enabled;}
		public void setDialogType(String dialog) {this.dialogtype=dialog; }

		/**
		 * Sorts on the first call after an addition, and Collections.sort is stable, so buttons
		 * with equal order keep the order they were added in; the internal list itself is
		 * returned, so changes made through it do not reset the flag.
		 */
		public List<DialogButton> getButtons(){ 
			if(!buttonsSorted)
				Collections.sort(buttons);
			buttonsSorted=true;
			return(buttons); 
		}
		
		public void addButton(DialogButton button){
			buttonsSorted=false;
			buttons.add(button);
		}
		
		public boolean hasButtons(){return(!buttons.isEmpty());}
	}
	
	public static class DialogButton implements Comparable<DialogButton>{
		private int order=0;
		private String text;
		private ActionData actionData;
		
		/**
		 * Ascending by order, using comparisons rather than subtraction, so extreme order values
		 * cannot overflow.
		 */
		public int compareTo(DialogButton other){
			return((order<other.order)?-1:((order==other.order)?0:1));
		}

		public String toString(){
			return("DialogButton[text="+text+",order="+order+",action="+actionData+"]");
		}
		
		public int getOrder() {	return order; }
		public void setOrder(int order) { this.order = order; }
		
		public String getText() { return text;	}
		public void setText(String text) { this.text = text; }
		
		public ActionData getActionData() {	return actionData; }
		public void setActionData(ActionData actionData) { this.actionData = actionData; }
	}
	
	/**
	 * Passing null makes the next getCloseDialog call build the default dialog again.
	 */
	public void setCloseDialog(SystemDialogData dialog) { closedialog=dialog; }
	private SystemDialogData closedialog=null; 
	/**
	 * Creates the default dialog once and keeps it, so changes made to the returned object persist
	 * across calls.
	 */
	public SystemDialogData getCloseDialog(){
		if (closedialog==null)
			closedialog=createDefaultCloseDialog();
		return(closedialog);
	}
	
	/**
	 * Returns a new instance on each call; its setters repeat the field defaults and it has no
	 * buttons.
	 */
	public static SystemDialogData createDefaultCloseDialog(){
		SystemDialogData closedialog=new SystemDialogData();
		closedialog.setText(DEFAULT_CLOSEDIALOGTEXT);
		closedialog.setTitle(DEFAULT_CLOSEDIALOGTITLE);
		closedialog.setDialogEnabled(DEFAULT_ISCLOSEDDIALOGENABLED);
		return(closedialog);
	}
	

	private ProgressIndicatorData progressData=null;
	public void setProgressData(ProgressIndicatorData data) {progressData =data;}
	/**
	 * The default is not stored here, so each call without setProgressData asks
	 * ProgressIndicatorData.getDefault() again.
	 */
	public ProgressIndicatorData getProgressData() { 
		if(progressData==null)
			return(ProgressIndicatorData.getDefault());
		return(progressData);
	}

}
