package com.milaren.clientgui;

import com.milaren.clientgui.reader.FunctionalGUI;
import com.milaren.clientgui.reader.GUIControlData;
import com.milaren.clientgui.reader.GUIFunctionHandlingData;
import com.milaren.core.api.Dataset;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GUIFunctionController is used to handle dynamic visibility of
 * FunctionalGUI elements. Right now only the static viewmode - behaviour is
 * handled, the dynamic viewmodebehavior will be handled in the view
 */
public class GUIFunctionController {

	private static final Logger logger =
			LoggerFactory.getLogger("com.milaren.clientgui.GUIFunctionController");

	//NOTE: If you add/change viewmodes here, you must change the VIEWMODENAMES
	// accordingly

	/**
	 * Nothing set. Although this value is set by default, the user must ensure,
	 * that in each case handled one mode is set. If you get this value,
	 * something is wrong.
	 */
	private static final int VIEWMODE_UNDETERMINED = 0;

	/** The function will not be shown. */
	private static final int VIEWMODE_STATIC_HIDDEN = 1;

	/** The function exists, but is readonly (e.g. disabled) */
	private static final int VIEWMODE_STATIC_READONLY = 2;

	/** The function exists, but is disabled (e.g. readonly) */
	private static final int VIEWMODE_STATIC_DISABLED = 3;

	/** The function will be shown. */
	private static final int VIEWMODE_STATIC_SHOWN = 4;

	/** The function can be shown or not. */
	private static final int VIEWMODE_DYNAMIC = 5;

	/** The function is treated as a custom function. Can be also set to
	 * show/hide depending on the model state. In this case it is added
	 * from an external plugin.
	 */
	private static final int VIEWMODE_CUSTOM = 6;
	
	/**
	 * for internal use only. The inner representations of the guifunctions.
	 */
	private enum FunctionType {
	  /** Nothing set. NOTE: do not update. this is the same as VIEWMODE_UNDETERMINED ! */
	  VIEWMODE_UNDETERMINED,
	  /** The function will not be shown. */
	  VIEWMODE_STATIC_HIDDEN, 
	  /** The function exists, but is readonly (e.g. disabled) */
	  VIEWMODE_STATIC_READONLY,
	  /** The function exists, but is disabled (e.g. readonly) */
	  VIEWMODE_STATIC_DISABLED,
	  /** The function will be shown. */
	  VIEWMODE_STATIC_SHOWN, 
  	/** The function can be shown or not. */
	  VIEWMODE_DYNAMIC,
	  /** The function is treated as a custom function. Can be also set to
	   * show/hide depending on the model state. In this case it is added
	   * from an external plugin.
	   */
	  VIEWMODE_CUSTOM
	}

	/**
	 * The corresponding names of the viewmodes (in xml). They must have the
	 * exact order as the defined int values.
	 */
	private static final String[] VIEWMODENAMES =
			{"Not set", "hide", "readonly", "disable", "show", "dynamic", "custom"};   

	/**
	 * The instance of the guifunctioncontroller.
	 */
	private static GUIFunctionController guiFunctionController = null;
	
	/** The default viewmode, when not set anywhere. */
	private static final int DEFAULT_VIEWMODE_STATIC = VIEWMODE_STATIC_SHOWN;

	/** The defaultmapper, used as default mapper and as supplemental mapper. */
	private ViewModeMapper defaults = null;

	/**
	 * A manager for the different viewmode - static mappers. Will be filled
	 * up with ViewModeMappers. When accessed, one can loop through the
	 * mappers and join them according to their own join - rules.
	 */
	private final List mappers = new ArrayList();

	/**
	 * private constructor. Thus must be a singleton.
	 */
	private GUIFunctionController(GUIFunctionHandlingData data) {
		//-----------------------------------------------------
		// read data from file
		//-----------------------------------------------------
		createViewModeMappers(data);
	}

	private GUIFunctionController() {}
	

	/**
	 * Get the instance of the GUIFunctionController.
	 */
	public static GUIFunctionController getInstance() {
		// Lazy creation without synchronisation, so the first call decides the instance for the
		// process and must happen once GUIController has its GUI data loaded.
		if (guiFunctionController == null) {
			GUIControlData gd = GUIController.getInstance().getGUIData().getGUIControlData();
			if ((gd != null) && (gd.getFunctionhandling() != null)) {
				guiFunctionController = new GUIFunctionController(gd.getFunctionhandling());
			}
			else {
				// Without function-handling data no mappers exist, so every function falls back to
				// DEFAULT_VIEWMODE_STATIC and is shown.
				guiFunctionController = new GUIFunctionController();
			}
		}
		return guiFunctionController;
	}

	/**
	 * Get the integer value of the viewmode
	 */
	private static final int viewmode(String viewmodeStr) {
		// Starts at 1 so that "Not set" can never match an XML value; an unknown or null name
		// yields VIEWMODE_UNDETERMINED, which the join treats as "no opinion".
		for (int i = 1; i < GUIFunctionController.VIEWMODENAMES.length; i++) {
			if (GUIFunctionController.VIEWMODENAMES[i].equals(viewmodeStr))
				return i;
		}
		return VIEWMODE_UNDETERMINED;
	}

	/**
	 * Get the name of the viewmode. The viewmode values are the integer values
	 * as defined
	 * 
	 * @param viewmode
	 *            the viewmode as defined as internal static values
	 * @return the name of the viewmode in the xml data
	 */
	private static final String viewmode(int viewmode) {
		// Guards the array index; an out-of-range value is logged and mapped to a text that
		// matches no XML name, so it never round-trips back to a valid mode.
		if ((viewmode < 0) || (viewmode >= GUIFunctionController.VIEWMODENAMES.length)) {
			logger.error("out of bounds : {}", Integer.valueOf(viewmode));
			return "Wrong Viewmode";
		}
		return GUIFunctionController.VIEWMODENAMES[viewmode];
	}

	/**
	 * Fill up the mapper - list with the handlers from the xml-file.
	 * This method must only be called once, after initilisation (if even)
	 */
	private void createViewModeMappers(GUIFunctionHandlingData data) {
		// --------------------------------------
		// init the handlers from the xml-data
		// the tabledefaults handler becomes the default mapper
		// --------------------------------------
		for (Iterator iterator = data.getHandlers(); iterator.hasNext();) {
			// The iterator is untyped, so a handler entry of another type fails here with a
			// ClassCastException and stops reading the rest.
			GUIFunctionHandlingData.GUIFunctionHandlerData mapperdata =
					(GUIFunctionHandlingData.GUIFunctionHandlerData) iterator.next();
			ViewModeMapper mapper = createViewModeMapper(mapperdata);
			if (mapper != null) {
				mappers.add(mapper);
				// Behaviour 1 is the defaults mapper; if several handlers have it, the last one
				// read becomes the fallback in getStaticBehaviourDefault.
				if (mapper.getViewmodeBehaviour() == GUIFunctionHandlingData.VIEWMODETYPE_DEFAULT) {
					defaults = mapper;
				}
			}
			else {
				// A handler whose behaviour has no mapper is skipped, so it has no effect on any
				// viewmode.
				logger.error("not able to create viewmodemapper : {}", mapperdata);
			}
		}
	}

	/**
	 * Create the viewmodemapper, depending on the viewmode behaviour. Right now,
	 * there are only the table defaults and the usergroup one.
	 */
	private static ViewModeMapper createViewModeMapper(GUIFunctionHandlingData.GUIFunctionHandlerData data) {
		ViewModeMapper mapper = null;
		// Only behaviours 1 and 3 build a mapper; ViewModeMapperAccesslevel is never chosen here.
		switch (data.getViewmodeBehaviour()) {
		case GUIFunctionHandlingData.VIEWMODETYPE_DEFAULT:
			mapper = new ViewModeMapperDefaults(data);
			break;
		case GUIFunctionHandlingData.VIEWMODETYPE_USERGROUP:
			mapper = new ViewModeMapperUsergroup(data);
			break;
		default:
			logger.error("unhandled viewmodebehaviour : {}",GUIFunctionHandlingData.viewmodeType(data.getViewmodeBehaviour()));
			return null;
		}
		// init runs once, right after construction, so later lookups see the tables read at this
		// point.
		mapper.init();
		return mapper;
	}

	/**
	 * The static viewmode for the given GUI function. The viewmodes of all
	 * mappers are joined according to their join - rules.
	 * @param function
	 *            the function
	 * @return the joined viewmode of the mappers or the default, if none
	 *         of the mappers determined one
	 */
	private int getStaticBehaviour(String function) {
		// Starts undetermined so the first mapper's own viewmode wins the first join.
		int behaviour = VIEWMODE_UNDETERMINED;
		
		for (Iterator iter = this.mappers.iterator(); iter.hasNext();) {
	    ViewModeMapper map =
	        (ViewModeMapper) iter.next();
	    // Mappers are joined in the order the handlers were read; with the min rule the order does
	    // not change the result, e.g. hide(1) and show(4) join to hide(1).
	    behaviour = map.join(function, behaviour);
		}
		//------------------------------------
		// revert to default, if non found
		//------------------------------------
		if (behaviour == VIEWMODE_UNDETERMINED)
			return getStaticBehaviourDefault(function);
		return behaviour;
	}

	/**
	 * Get the default behaviour in case no mapper has provided a
	 * behaviour.
	 */
	private int getStaticBehaviourDefault(String function) {
		if (defaults != null)
			return defaults.getStaticViewmode(function);
		return DEFAULT_VIEWMODE_STATIC;
	}

	/**
	 * Checks, if this function should be shown according to the viewmode
	 * - object.
	 * @return true, if no function is set at all or the function is not
	 * hidden
	 */
	public boolean show(FunctionalGUI funGUI) {
		// A GUI element without a function is never hidden by this controller.
		if (funGUI.getFunction() == null)
			return true;

		int behaviour = getStaticBehaviour(funGUI.getFunction());

		// ----------------------------------------------------
		// Right now only static behaviour. The dynamic is managed
		// in the views
		// ----------------------------------------------------
		switch (behaviour) {
		// Only hide suppresses the element; readonly, disable, dynamic and custom all return true
		// here.
		case VIEWMODE_STATIC_HIDDEN:
			return false;
		}
		return true;
	}


	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// ///////////// S T R A T E G I E S /////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Base for a Strategy of Mapping certain GUI functions to a viewmode. The
	 * different mappers (implentations) must be registered in the guiFunctionController.
	 */
	private static abstract class ViewModeMapper {

		/**
		 * detailed data of the handler
		 */
		private final GUIFunctionHandlingData.GUIFunctionHandlerData data;
		
		protected final GUIFunctionHandlingData.GUIFunctionHandlerData getData() {
			return data;
		}

		private static final int JOIN_PREVENT=1;
		private static final int JOIN_ALLOW=2;
		private static final int DEFAULT_JOIN_BEHAVIOUR = JOIN_PREVENT;

		/** The name of the table with the default behaviours. */
		protected static final String TABLE_DEFAULTS = "tabledefaults";
		
		/**
		 * If the join behaviour is preventing (the lower viewmode wins).
		 * Must be overwritten if it allows. Default is prevent
		 */
		protected boolean joinPrevent() {return true;}
		
		/**
		 * Unused; the join rule comes from joinPrevent, not from this field.
		 */
		private final int joinbehaviour = GUIFunctionController.ViewModeMapper.DEFAULT_JOIN_BEHAVIOUR;
		
		
		/**
		 * Joins two viewmodes. An undetermined viewmode yields the other one.
		 * @param b1
		 * @param b2
		 * @return the joined viewmode
		 */
		protected int join(int b1, int b2) {
			//-------------------------------------
			// to null
			//-------------------------------------
			if (b1 == VIEWMODE_UNDETERMINED)
				return b2;
			// Undetermined acts as a neutral element, so a mapper that knows nothing about a
			// function leaves the other result unchanged.
			if (b2 == VIEWMODE_UNDETERMINED)
				return b1;
			
			// With prevent, the lower number wins, so the more restrictive mode in the constant
			// order (hide < readonly < disable < show) takes effect; e.g. readonly(2) and show(4)
			// give readonly(2).
			if (joinPrevent()) return Math.min(b1, b2);
			return Math.max(b1, b2);
		}
		
		/**
		 * Join the target behaviour to the current (by using
		 * the strategy of the particular mapper)
		 * @param function
		 * @param defaultbehaviour
		 * @return the joined viewmode
		 */
		protected int join(String function, int defaultbehaviour) {
			// b1 is never undetermined for the shown mappers unless the table holds an unknown
			// name, since the lookups fall back to DEFAULT_VIEWMODE_STATIC.
			int b1 = getStaticViewmode(function);
			return join(b1,defaultbehaviour);
		}

		/** The viewmodes, which have been loaded from the defaultlist in the
		 * xml-file. */
		private Map defaultBehaviours = null;

		public final int getViewmodeBehaviour() {
			return data.getViewmodeBehaviour();
		}

		ViewModeMapper(GUIFunctionHandlingData.GUIFunctionHandlerData data) {
			this.data = data;
		}


		/**
		 * Init the mapper. Especially setting of the maps and fields,
		 * which can be shared, without any flaws. This method is
		 * and must be only called once.
		 */
		void init() {
			initDefault();
		}

		/**
		 * Init, when there is a given default functionbehaviour set.
		 */
		private void initDefault() {
			// Without a tabledefaults table defaultBehaviours stays null and every default lookup
			// yields shown.
			if (getData().existTable(TABLE_DEFAULTS)) {
				defaultBehaviours = getData().getTableAsMap(TABLE_DEFAULTS);
			}
			else {
        logger.debug(DebugController.NOTE, "no defaultbehaviour table found : {}", this);
			}
		}
		

		/**
		 * The absolute viewmode. Must be the inner value - representation.
		 * @return the viewmode as setable in the xml-file
		 */
		protected abstract int getStaticViewmode(String function);

		/**
		 * The default viewmode of the function, taken from the default map.
		 * 
		 * @param function the function in question
		 * @return the viewmode from the default map, or shown, if not set there
		 */
		protected final int getStaticViewmodeDefault(String function) {
			//----------------------------------------------------
			// the default values
			//----------------------------------------------------
			if (defaultBehaviours != null) {
				// A function missing from the table returns -1; an entry with an unknown name
				// returns 0, which passes this check and is returned as undetermined.
				int beh = lookupFunction(defaultBehaviours, function);
				if (beh >= 0)
					return beh;
			}
			//----------------------------------------------------
			// revert. If this does not match, than return the default viewmode
			//----------------------------------------------------
			return DEFAULT_VIEWMODE_STATIC;
		} 


		/**
		 * Lookup the function in the behaviours.
		 * @param behaviours
		 *            the behaviours fetched from the table
		 * @param function
		 *            the function to check
		 * @return the viewmode, or -1 if the function is not set
		 */
		protected static final int lookupFunction(Map behaviours, String function) {
			// The map values must be Strings; any other type makes this cast fail.
			String behstr = (String) behaviours.get(function);
			if (behstr != null) {
				return GUIFunctionController.viewmode(behstr);
			}
			return -1;
		}
	}

	/**
	 * The implementation class, for direct default overwrites (the so called
	 * exclusive maps).
	 */
	private static class ViewModeMapperDefaults extends ViewModeMapper {

		ViewModeMapperDefaults(GUIFunctionHandlingData.GUIFunctionHandlerData data) {
			super(data);
		}

		/**
		 * Requires the defaults table. Without it, the mapper is not
		 * initialised.
		 */
		@Override
		void init() {
			// The error is logged but the mapper is still added to the list, and then always
			// answers shown.
			if (!getData().existTable(TABLE_DEFAULTS)) {
				logger.error("no defaultbehaviour table found : {}", getData().printOverview());
				return;
			}
			super.init();
		}

		@Override
		protected int getStaticViewmode(String function) {
			return getStaticViewmodeDefault(function);
		}
	}

	/**
	 * The implementation class, for usergroup dependend viewmode This handler
	 * always contains a default behaviour.
	 */
	private static class ViewModeMapperUsergroup extends ViewModeMapper {

		private static final Logger logger =
				LoggerFactory.getLogger("com.milaren.clientgui.GUIFunctionController");
		
		private static final String PARAM_LAUNCHDATA_CONSTANTID = "launchfield";
		private static final String PARAM_DEFAULT_USERGROUP = "defaultusergroup";
		private static final String TABLE_USERROLE_TO_VIEWMODEMAP = "usergroups";
		
		/**
		 * The id, what launching field to use to find the parameter in the
		 * launchingdata-field (e.g. invitedby)
		 */
		private String launchdataid = null;

		/**
		 * The userrole found in the launchdata.
		 */
		private String userrole = null;

		/**
		 * The found usergroup-map. Is only allowed to contain real settings plus
		 * default.
		 */
		private Map usergroupmap = null;
		
		ViewModeMapperUsergroup(GUIFunctionHandlingData.GUIFunctionHandlerData data) {
			super(data);
		}

		/**
		 * From the base-class the following steps are done :<br>
		 * <ul>
		 * <li> Base is called. That means that always the default table is filled up, if there is one</li></p>
		 * <li> The parameter for calling is set.</li>
		 * <li> The usergroup map is looked up.</li>
		 * </ul>
		 */
		@Override
		void init() {
			super.init();
			// Order matters: launchdataid must be read before initMapper looks up the custom
			// field.
			initData(getData());
			this.initMapper();
		}
		
		private void initData(Dataset data) {
			if (data.existConstant(PARAM_LAUNCHDATA_CONSTANTID)) {
				launchdataid =
					data.getConstantValue(PARAM_LAUNCHDATA_CONSTANTID);
				
				//----------------------------------------------------
				// if nothing found, than nothing works
				//----------------------------------------------------
				if (!data.existTable(TABLE_USERROLE_TO_VIEWMODEMAP)) {
					logger.error(
						"required table '{}' was not supplied. Disable this viewmodemapper : {}",TABLE_USERROLE_TO_VIEWMODEMAP,this);
					return;
				}
			}
			else
				logger.error("required parameter '{}' was not supplied. Disable this viewmodemapper : {}",PARAM_LAUNCHDATA_CONSTANTID,this);
		}

		/**
		 * Init the internal parameters to 
		 * <ul>
		 * <li>get the right parameter (launchfield)</li>
		 * <li>find the viewmode table of the usergroup</li>
		 * </ul></p>
		 * @return false, if nothing found.
		 */
		private boolean initMapper() {

			Dataset data = getData();
			
			//----------------------------------------------------
			// where the data is set
			//----------------------------------------------------
			userrole = GUIController.getInstance().getManager().getCustomDataHandler().getCustomField(launchdataid);
			
			// No value in the launch data: the constant defaultusergroup is used, otherwise the
			// mapper keeps no usergroup map and only uses the defaults table.
			if (userrole == null) {
				if (!this.getData().existConstant(PARAM_DEFAULT_USERGROUP)) {
					logger.error(
						"Neither default usergroup, nor specific usergroup supplied. Expected in launchfield: '"
								+ launchdataid + "'");
					return false;
				}
				userrole = this.getData().getConstantValue(PARAM_DEFAULT_USERGROUP);
				logger.debug(DebugController.NOTE,"no usergroup specified (launchdata={}). Using default instead : {}",launchdataid,userrole);
			} 
			//----------------------------------------------------
			// first find the usergroup
			//----------------------------------------------------
			if (data.existTable(TABLE_USERROLE_TO_VIEWMODEMAP)) {
				String usergroupmapid = data.lookupInTable(TABLE_USERROLE_TO_VIEWMODEMAP, userrole);
				//-----------------------------------
				// if no usergroupmap found, take the default behaviour
				//-----------------------------------
				if (usergroupmapid == null) {
					logger.error(DebugController.MODEL,"The userrole '{}' was not found in the table '{}'. Taking default behaviour.",userrole,TABLE_USERROLE_TO_VIEWMODEMAP);
					return true;
				}
				else {
					if (data.existTable(usergroupmapid)) {
						usergroupmap = data.getTableAsMap(usergroupmapid);
						return true;
					}
					else {
						logger.error(DebugController.MODEL,"Table '{}' not found. Check your spelling : {}",usergroupmapid,getData().printOverview());
						return false;
					}
				}
			}
			return false;
		}
		
		@Override
		protected int getStaticViewmode(String function) {
			//-----------------------------------
			// if nothing found, take the default
			//-----------------------------------
			if (usergroupmap == null) {
        logger.debug(DebugController.NOTE, "no viewmode-table. Using default");
				return getStaticViewmodeDefault(function);
			}

			// The usergroup table overrides the defaults table; a function absent from it still
			// gets its default viewmode.
			int behahviour = lookupFunction(usergroupmap, function);

			if (behahviour >= 0) return behahviour;
			
			return getStaticViewmodeDefault(function);
		}
		
	}
	
	/**
	 * The private class to map functions to static viewmodes. This is done via the
	 * accesslevel taken from the launchdata.
	 */
	private static class ViewModeMapperAccesslevel extends ViewModeMapper {

		private static final Logger logger =
			LoggerFactory.getLogger("com.milaren.clientgui.GUIFunctionController");
		
		private static final String PARAM_LAUNCHDATA_CONSTANTID = "launchfield";
		private static final String PARAM_DEFAULT_ACCESSLEVEL = "defaultaccesslevel";
		private static final String TABLE_ACCESSLEVELS = "accesslevels";
		
		
		/**
		 * The id, what launching field to use to find the parameter in the
		 * launchingdata-field (e.g. accesslevelid)
		 */
		private String launchdataid = null;

		/**
		 * The parameter for the accesslevel
		 */
		private Integer accesslevel = null;

		private final Map accesslevelmap = null;
		
		ViewModeMapperAccesslevel(GUIFunctionHandlingData.GUIFunctionHandlerData data) {
			super(data);
		}

		/**
		 * From the base-class the following steps are done :<br>
		 * <ul>
		 * <li> Base is called. That means that always the default table is filled up, if there is one</li></p>
		 * <li> The parameter for calling is set.</li>
		 * <li> The accesslevels are read.</li>
		 * </ul>
		 */
		@Override
		void init() {
			super.init();
			initData(getData());
			this.initMapper();
		}
		
		private void initData(Dataset data) {
			if (data.existConstant(PARAM_LAUNCHDATA_CONSTANTID)) {
				launchdataid =
						data.getConstantValue(PARAM_LAUNCHDATA_CONSTANTID);
				
				//----------------------------------------------------
				// if nothing found, than nothing works
				//----------------------------------------------------
				if (!data.existTable(TABLE_ACCESSLEVELS)) {
					logger.error(
						"required table '{}' was not supplied. Disable this viewmodemapper : {}",TABLE_ACCESSLEVELS,this);
					return;
				}
			}
			else
				logger.error("required parameter '{}' was not supplied. Disable this viewmodemapper : {}",PARAM_LAUNCHDATA_CONSTANTID,this);
		}

		/**
		 * Init the internal parameters to 
		 * <ul>
		 * <li>get the right parameter (launchfield)</li>
		 * <li>read the accesslevels of the functions</li>
		 * </ul></p>
		 * @return false, if nothing found.
		 */
		private boolean initMapper() {

			Dataset data = getData();
			
			//----------------------------------------------------
			// get the data from the custom-Fields
			//----------------------------------------------------
			String accesslevelstr =
				GUIController.getInstance().getManager().getCustomDataHandler().
				getCustomField(launchdataid);
			
			if (accesslevelstr == null) {
				if (!this.getData().existConstant(PARAM_DEFAULT_ACCESSLEVEL)) {
					logger.error(
						"required parameter for setting usergroup, not supplied in the launchdata : '"
								+ launchdataid + "'");
					return false;
				}
				accesslevelstr =
					this.getData().getConstantValue(PARAM_DEFAULT_ACCESSLEVEL);
        logger.debug(DebugController.NOTE, "no accesslevel specified (launchdata={}). Using default instead : {}",launchdataid,accesslevelstr);
			} 
			try {
				// Integer.getInteger reads a system property of that name instead of parsing the
				// text, so it does not throw NumberFormatException for non-numeric input.
				accesslevel = Integer.getInteger(accesslevelstr);
			} catch (NumberFormatException nfe) {
				logger.error("the accesslevel must be a number. Was : {}",accesslevelstr);
			}
			//----------------------------------------------------
			// read the accesslevels of the functions
			//----------------------------------------------------
			if (data.existTable(TABLE_ACCESSLEVELS)) {
				for (Iterator iter = data.getTableAsMap(TABLE_ACCESSLEVELS).keySet().iterator(); iter.hasNext();) {
					String function = (String) iter.next();
					String accstr = data.lookupInTable(TABLE_ACCESSLEVELS, function);
					try {
						Integer alevel = Integer.getInteger(accstr);
						accesslevelmap.put(function, alevel);
					}
					catch (NumberFormatException nfe) {
						logger.error("the accesslevel must be a number. Was : {}. Ignoring the guifunction {}/{}",accstr,function,accstr);
					}
				}
				return true;
			}
			else {
				return false;
			}
		}


		@Override
		protected int getStaticViewmode(String function) {

			//-----------------------------------
			// if nothing found, take the default
			//-----------------------------------
			if ((accesslevelmap == null)||(accesslevelmap.size() == 0)) {
        logger.debug(DebugController.NOTE, "no viewmode-table. Using default");
				return getStaticViewmodeDefault(function);
			}
			Integer functionAccesslevel = (Integer) accesslevelmap.get(function);

			if (functionAccesslevel == null) return getStaticViewmodeDefault(function);

			// A function whose required level is above the user's level yields no opinion, any
			// other level hides it.
			if (functionAccesslevel.intValue() > accesslevel.intValue()) return VIEWMODE_UNDETERMINED;
			
			return VIEWMODE_STATIC_HIDDEN;
		}
	}
}
