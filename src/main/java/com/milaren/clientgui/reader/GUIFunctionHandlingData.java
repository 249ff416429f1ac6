/*
 * Describes a GUI proto of kind GUI_GUIFUNCTION that holds an ordered list of handler datasets,
 * each carrying a view mode. The static viewmodeType pair converts between view mode names and int
 * codes through VIEWMODETYPE_NAMES, where each name's index equals its constant. Handlers are
 * added within the package and read back in insertion order.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoDataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GUIFunctionHandlingData extends GUIProto {

	private static final Logger logger = LoggerFactory.getLogger(GUIFunctionHandlingData.class);

	public static final int VIEWMODETYPE_UNKNOWN = 0;
	public static final int VIEWMODETYPE_DEFAULT = 1;
	public static final int VIEWMODETYPE_ACCESSLEVEL =2;
	public static final int VIEWMODETYPE_USERGROUP = 3;
	public static final int VIEWMODETYPE_GUIMODE = 4;
	public static final int VIEWMODETYPE_CUSTOM = 5;

	/**
	 * Each index must stay equal to its VIEWMODETYPE_ constant: index 0 holds "not set" for
	 * VIEWMODETYPE_UNKNOWN, and index 3 holds "usergroup" for VIEWMODETYPE_USERGROUP.
	 */
	private static final String[] VIEWMODETYPE_NAMES = new String[] { "not set", "default", "accesslevel", "usergroup", "guimode", "custom"};
	
	public static final int viewmodeType(String valueTypeStr) {
		// The search starts at 1 so that "not set" never matches. Unknown text or null falls
		// through to 0. For example, "guimode" returns 4 and "Guimode" returns 0, because the
		// match is case-sensitive.
		for(int i = 1; i < VIEWMODETYPE_NAMES.length; i++)
			if (VIEWMODETYPE_NAMES[i].equals(valueTypeStr)) return i;

		return 0;
	}
	
	public static final String viewmodeType(int type) {
		if (type >= 0 && type < VIEWMODETYPE_NAMES.length)
			return VIEWMODETYPE_NAMES[type];
		// Codes outside 0 to 5, such as 6 or -1, are logged and get this fixed text instead of a
		// name.
		logger.error("out of bounds : {}", type);
		return "Wrong Viewmode CellType";
	}

	/**
	 * The Class GUIFunctionHandlerData.
	 */
	public static class GUIFunctionHandlerData extends ProtoDataset {

		/** default viewmode behaviour **/
		private int viewmode = 1;
		public int getViewmodeBehaviour() { return viewmode; }

		public void setViewmodeBehaviour(String viewmode) {
			this.viewmode = viewmodeType(viewmode);
			// On an unrecognized name, the field is left at 0, replacing the default of 1.
			if (this.viewmode == 0) {
				logger.error("unrecognized viewmode : {}", viewmode);
			}
		}

		/**
		 * Instantiates a new GUIFunctionHandlerData.
		 * 
		 * @param parser the parser
		 * @param type the type
		 */
		GUIFunctionHandlerData(ProtoReaderGUI parser, DataSetType type) {
			super(parser, type);
		}
	}

	/**
	 * This raw list holds the GUIFunctionHandlerData instances given to addHandler. getHandlers
	 * returns a raw Iterator, so callers must cast each element.
	 */
	private final List handlers = new ArrayList();

	/**
	 * Instantiates a new GUIFunction GUI Proto.
	 */
	public GUIFunctionHandlingData() {
		super(GuiProtoType.GUI_GUIFUNCTION);
	}

	/**
	 * Adds the handler.
	 * 
	 * @param handler the handler
	 */
	void addHandler(GUIFunctionHandlerData handler) {
		handlers.add(handler);
	}

	public Iterator getHandlers() {
		return handlers.iterator();
	}
}
