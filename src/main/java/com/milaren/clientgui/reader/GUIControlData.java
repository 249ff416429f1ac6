package com.milaren.clientgui.reader;

/**
 * Holds the data of the GUI control section.
 */
public class GUIControlData extends GUIProto {
	/** Component translator data */
	private ComponentTranslatorData data = null;
	/** Dialog data */
	private DialogSelectorData selectorData = null;
	/** Event handling */
	private EventHandlerData eventhandling = null;
	/** Function handling */
	private GUIFunctionHandlingData functionhandling = null;
	/** Selection group data */
	private SelectionGroupsData selectionGroupsData = null;

	/**
	 * Constructor
	 */
	public GUIControlData() {
		// Every section below starts as null until its setter is called.
		super(GuiProtoType.GUI_GUICONTROL);
	}

	/**
	 * Method setEventModifyData()
	 * 
	 * @param fd
	 */
	public void setEventModifyData(ComponentTranslatorData fd) {
		// The translator data is named "event modify" data by these accessors.
		data = fd;
	}

	/**
	 * Method getEventModifyData()
	 * 
	 * @return
	 */
	public ComponentTranslatorData getEventModifyData() {
		return data;
	}

	/**
	 * Method setDialogSelectorData()
	 * 
	 * @param fd
	 */
	public void setDialogSelectorData(DialogSelectorData fd) {
		selectorData = fd;
	}

	/**
	 * Method getDialogSelectorData()
	 * 
	 * @return
	 */
	public DialogSelectorData getDialogSelectorData() {
		return selectorData;
	}

	/**
	 * Method setEventHandlers()
	 * 
	 * @param ehd
	 */
	public void setEventHandlers(EventHandlerData ehd) {
		eventhandling = ehd;
	}

	/**
	 * Method getEventHandlers()
	 * 
	 * @return
	 */
	public EventHandlerData getEventHandlers() {
		return eventhandling;
	}

	/**
	 * Method getFunctionhandling()
	 * 
	 * @return
	 */
	public GUIFunctionHandlingData getFunctionhandling() {
		return functionhandling;
	}

	/**
	 * Method setFunctionhandling()
	 * 
	 * @param functionhandling
	 */
	public void setFunctionhandling(GUIFunctionHandlingData functionhandling) {
		this.functionhandling = functionhandling;
	}

	/**
	 * Method setSelectionGroupData()
	 * 
	 * @param sgData
	 */
	public void setSelectionGroupData(SelectionGroupsData sgData) {
		this.selectionGroupsData = sgData;
	}

	/**
	 * Method getSelectionGroupsData()
	 * 
	 * @return
	 */
	public SelectionGroupsData getSelectionGroupsData() {
		return selectionGroupsData;
	}

}
