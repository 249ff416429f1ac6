/*
 * Turns product-model actions into server requests and dialogs for saving, loading and server-side
 * calculation. The constructor reads the ServerDataSet from the manager's system data and builds
 * one shared CommonProperties. Every later request goes through that object, and the current
 * VbisState is stored in it. The execute, executeWithDialog and calculateOnServer methods each
 * look up an ActionData by id, derive custom data and property fields from it, and then hand the
 * work to a handler or a RemoteGUI. Save-as-new actions reset the state before any handler or
 * dialog is built.
 */
package com.milaren.vbis.client;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.core.api.Manager;
import com.milaren.core.proto.GlobalSystemData;
import com.milaren.core.proto.SystemData;
import com.milaren.core.saveload.SaveLoadManager;
import com.milaren.core.system.CustomDataHandler;
import com.milaren.core.system.ResultReporter;
import com.milaren.core.system.io.ActionContext;
import com.milaren.core.system.io.RemoteIO;
import com.milaren.exceptions.ModelErrorException;
import com.milaren.utils.browse.BrowserLauncher;
import com.milaren.vbis.client.gui.ActionFieldObject;
import com.milaren.vbis.client.gui.BrowseLoadRemoteGUI;
import com.milaren.vbis.client.gui.RemoteCompoundProcessGUI;
import com.milaren.vbis.client.gui.RemoteGUI;
import com.milaren.vbis.client.gui.SaveRemoteGUI;
import com.milaren.vbis.client.handlers.CompoundHandler;
import com.milaren.vbis.client.handlers.LoadHandler;
import com.milaren.vbis.client.handlers.SaveHandler;
import com.milaren.vbis.client.handlers.ServerCalculationHandler;
import com.milaren.vbis.client.properties.CalculationProperties;
import com.milaren.vbis.client.properties.CommonProperties;
import com.milaren.vbis.client.properties.CompoundProperties;
import com.milaren.vbis.client.properties.LoadProperties;
import com.milaren.vbis.client.properties.SaveProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.proto.data.ServerDataSet;
import com.milaren.vbis.client.state.VbisConfig;
import com.milaren.vbis.client.state.VbisState;
import com.milaren.vbis.client.utils.CustomDataGenerator;

import defacto.vbis.common.net.CustomDatum;

import java.awt.Component;
import java.awt.Dialog;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VbisSaveLoadController implements RemoteIO {

	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.vbis.client.VbisSaveLoadController");

	/**
	 * Fully qualified dialog class names that getDialogClassForDefaultAction returns when an
	 * action's class string is "default"; they are loaded by reflection.
	 */
	private static final String DEFAULT_SAVE_CLASS = "com.milaren.vbis.client.gui.SaveRemoteGUI";

	private static final String DEFAULT_BROWSELOAD_CLASS = "com.milaren.vbis.client.gui.BrowseLoadRemoteGUI";

	private static final String DEFAULT_COMPOUND_CLASS = "com.milaren.vbis.client.gui.RemoteCompoundProcessGUI";

	/**
	 * Standard action ids; the isSave/isBrowseLoad helpers compare incoming action ids to these
	 * ignoring case.
	 */
	public static final String STANDARD_ACTION_SAVE = "save";

	public static final String STANDARD_ACTION_SAVE_AS_NEW = "saveasnew";

	public static final String STANDARD_ACTION_SAVE_AS_NEW_TEMPLATE = "saveasnewtemplate";

	private static final String STANDARD_ACTION_SAVE_FULL = "save_full";

	private static final String STANDARD_ACTION_BROWSELOAD = "browseload";
	/**
	 * Stands in for any action id that is not a standard save or browse-load id when choosing a
	 * dialog.
	 */
	private static final String STANDARD_ACTION_CUSTOM = "custom";

	private static final String CONFIGURATORTITLE_NORMALMODE = "VBIS Configuration - Normal mode.";
	private static final String CONFIGURATORTITLE_TEMPLATEMODE = "VBIS Configuration - Template mode.";


	private final Manager manager;
	/**
	 * Shared with every handler and dialog built here; the current VbisState lives in it, so
	 * setting it before creating a handler is what passes the state on.
	 */
	private CommonProperties common;

	private CustomDataGenerator customDataGenerator;


	/**
	 * Short ids that an action's class string may name instead of a full class name;
	 * executeWithDialog constructs these dialogs directly rather than by reflection.
	 */
	private enum GuiType {

		SaveRemoteGUI("saveremotegui"),
		BrowseLoadRemoteGUI("browseloadremotegui"),
		RemoteCompoundProcessGUI("remotecompoundprocessgui");

		private String id;

		GuiType(String id) {
			this.id = id;
		}

		/**
		 * Matches ignoring case, so "SaveRemoteGUI" and "saveremotegui" give the same constant; an
		 * unknown or null name logs an error and returns null.
		 */
		public static final GuiType parse(String name) {
			for (GuiType v : GuiType.values()) {
				if (v.id.equalsIgnoreCase(name)) {
					return v;
				}
			}

			logger.error("Unrecognized GuiType '{}'", name);
			return null;
		}
	}

	public VbisSaveLoadController(final Manager manager, Boolean offline) {
		super();
		this.manager = manager;

		// A null ServerDataSet makes the constructor return early, leaving common and
		// customDataGenerator unset, so every other method relies on a ServerDataSet being present
		// at construction.
		ServerDataSet serverData = getServerDataSet();
		
		if (serverData == null) {
			logger.error("No ServerDataSet defined - model file error !!!!");
			return;
		}
		
		// Must run before CommonProperties is built so the properties see the changed host.
		hackOfflineData(serverData, offline);
		
		common = new CommonProperties(
				serverData,
				getGlobalSystemData(),
				getSaveLoadManager()
		);


		customDataGenerator = new CustomDataGenerator(getCustomDataHandler());

		String copyright = BuildInfoProvider.instance("vbisClient").getShortBanner();
		logger.info(copyright);
	}


	/**
	 * When offline is true, points the server host at localhost on the ServerDataSet object
	 * itself, not on a copy.
	 */
	private void hackOfflineData(ServerDataSet serverData, Boolean offline) {
		if (offline) {
			serverData.setHostIpString("localhost");
		}
	}



	private final Manager getManager() {
		return manager;
	}

	private final CustomDataHandler getCustomDataHandler() {
		return getManager().getCustomDataHandler();
	}

	private final SaveLoadManager getSaveLoadManager() {
		return getManager().getSaveLoadManager();
	}


	@Override
	public void calculateOnServer(ResultReporter reporter, String actionId, String xmlInput) {

		// With no reporter there is nobody to tell, so this exit returns silently, while every
		// later exit calls reportResult(null) so the caller still gets an answer.
		if (reporter == null) {
			logger.warn("reporter null: no calculation undertaken");
			return;
		}
		if (actionId == null) {
			logger.warn("actionId null: no calculation undertaken");
			reporter.reportResult(null);
			return;
		}

		ActionData actionData = getActionData(actionId);
		if (actionData == null) {
			logger.warn("Request is incorrectly specified in product model: Action {} does not exist", actionId);
			reporter.reportResult(null);
			return;
		}

		// An action without a server scenario id cannot be calculated; the scenario id picks the
		// server-side calculation.
		String scenarioId = actionData.getServerScenarioid();
		if (scenarioId == null) {
			logger.warn("serverId null: no calculation undertaken");
			reporter.reportResult(null);
			return;
		}

		if (xmlInput == null) {
			logger.warn("The input to the calculation is empty: no calculation undertaken");
			reporter.reportResult(null);
			return;
		}

		Map<String, String> propertyFields = customDataGenerator.getPropertyFieldsFrom(actionData);
		Set<CustomDatum> customData = customDataGenerator.getCustomDatumsFrom(actionData);

		CalculationProperties properties = new CalculationProperties(common, propertyFields);

		// The calculation handler receives a fresh browser launcher on each call.
		BrowserLauncher browser = new BrowserLauncher();

		ServerCalculationHandler calc = new ServerCalculationHandler(
				getManager(),
				properties,
				customData,
				reporter,
				browser
		);
		calc.calculate(actionData, xmlInput);
	}

	@Override
	public final void loadOnStart(String configId, String versionStamp, boolean loadAsCopy) {
		// loadAsCopy is carried in the LoadProperties and the config is identified by id plus
		// version stamp.
		LoadHandler loader = new LoadHandler(getManager(), new LoadProperties(common, loadAsCopy));
		loader.createAndSend(new VbisConfig(configId, versionStamp));
	}

	@Override
	public void execute(String actionId, ActionContext context) {

		if (actionId == null) {
			logger.warn("actionId==null. No action taken.");
			return;
		}

		ActionData actionData = getActionData(actionId);
		if (actionData == null) {
			logger.warn("Request is incorrectly specified in product model: Action {} does not exist.", actionId);
			return;
		}

		// Computed and stored in common before any handler is built, because handlers read the
		// state through the shared properties.
		VbisState vbisState = detectSaveRequestAndEstablishVbisState(actionData);

				
		common.setVbisState(vbisState);

		Set<CustomDatum> customData = customDataGenerator.getCustomDatumsFrom(actionData);
		Map<String, String> propertyFields = customDataGenerator.getPropertyFieldsFrom(actionData);


		// Composite actions go to CompoundHandler whatever their scenario id; non-composite ones
		// are accepted only when the scenario id equals "save" exactly, case included, unlike the
		// case-insensitive isSave helpers.
		if (actionData.isComposite()) {

			CompoundProperties properties = new CompoundProperties(common, propertyFields);

			CompoundHandler compound = new CompoundHandler(getManager(), properties, context);
			compound.createAndSend(actionData, customData);
		} else {

			if (!STANDARD_ACTION_SAVE.equals(actionData.getServerScenarioid())) {
				logger.error("Sorry, we can only handle non-compound save-scenarios for now.");
				return;
			}

			SaveProperties properties = new SaveProperties(common, propertyFields);

			SaveHandler save = new SaveHandler(getManager(), properties, context);
			save.createAndSend(actionData, customData);

		}
	}


	@Override
	public void executeWithDialog(Component parent, String actionId, ActionContext context) {

		if (actionId == null) {
			logger.warn("actionId==null. No action taken.");
			return;
		}

		ActionData actionData = getActionData(actionId);
		if (actionData == null) {
			logger.warn("Request is incorrectly specified in product model: Action {} does not exist.", actionId);
			return;
		}
		
		VbisState vbisState = detectSaveRequestAndEstablishVbisState(actionData);

		common.setVbisState(vbisState);

		Collection<ActionFieldObject> actionFields = customDataGenerator.getActionFieldsFrom(actionData);

		// Example: id "SaveAsNew" matches isSaveAsNew ignoring case, so actiontype stays
		// "SaveAsNew"; an id such as "export" becomes "custom".
		String actiontype = isStandardActionForDialog(actionId) ? actionId : STANDARD_ACTION_CUSTOM;

		String guiClassName = actionData.getActionClassString();




		// Start with the GUI type ids that can be handled directly by the client
		try {
			// If the class string names no GuiType, parse returns null and the switch throws
			// NullPointerException; the catch below then logs it and control falls through to the
			// reflective path.
			GuiType guiType = GuiType.parse(guiClassName);

			RemoteGUI gui = null;

			switch (guiType) {
				case BrowseLoadRemoteGUI:
					gui = new BrowseLoadRemoteGUI(getManager(), common, actionFields, actionData);
					break;
				case RemoteCompoundProcessGUI:
					// The compound and save dialogs get the ActionContext, the browse-load dialog
					// does not.
					gui = new RemoteCompoundProcessGUI(getManager(), common, actionFields, actionData, context);
					break;
				case SaveRemoteGUI:
					gui = new SaveRemoteGUI(getManager(), common, actionFields, actionData, context);
					break;
				default:
					throw new ModelErrorException("Something went very wrong while making a dialog for "+guiClassName);
			}

			// Default modality makes setVisible block until the dialog closes, and the method then
			// returns without trying the reflective path.
			gui.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
			gui.setLocationRelativeTo(parent);
			gui.setVisible(true);

			return;
		} catch (Exception e) {
			logger.warn("Could not map: '{}' to a class", guiClassName);
		}


		// DEPRECATED!!!!
		// If the mapping failed above, treat the string as a class name; old
		// defacto.vbis.client.gui names are moved to com.milaren.vbis.client.gui
		if (guiClassName.startsWith("defacto.vbis.client.gui.")) {
			// Only the package prefix is rewritten, so "defacto.vbis.client.gui.SaveRemoteGUI"
			// becomes "com.milaren.vbis.client.gui.SaveRemoteGUI".
			String newguiClassName = guiClassName.replace("defacto.vbis.client.gui.", "com.milaren.vbis.client.gui.");
			logger.warn("DEPRECATED: the use of '{}' should be changed to eg. {}", guiClassName, GuiType.values());
			guiClassName = newguiClassName;
		}

		
		// A "default" class string picks the dialog from the action id
		if (guiClassName.equalsIgnoreCase("default")) {
			// A custom action has no standard dialog to fall back on, so the user is told and
			// nothing is opened.
			if (actiontype.equals(STANDARD_ACTION_CUSTOM)) {
				logger.error("No handler class registered for this vbis_action.");
				JOptionPane.showMessageDialog(null,
						"Cannot execute this action. Action is incorrectly registered in model file",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
				
			} else {
				// This branch is reached only for standard ids, for which
				// getDialogClassForDefaultAction always returns one of the three default class
				// names.
				guiClassName = getDialogClassForDefaultAction(actionId);
			}
		}

		try {
			Class<?> guiClass = Class.forName(guiClassName);

			if (RemoteGUI.class.isAssignableFrom(guiClass)) {

				// A reflectively loaded dialog needs a public constructor taking exactly (Manager,
				// CommonProperties, Collection, ActionData); unlike the direct path, no
				// ActionContext is passed.
				Constructor<?> constructor = guiClass.getConstructor(
						Manager.class, CommonProperties.class, Collection.class, ActionData.class);

				RemoteGUI gui = (RemoteGUI) constructor.newInstance(
						getManager(), common, actionFields, actionData);

				gui.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
				gui.setLocationRelativeTo(parent);
				gui.setVisible(true);

			} else {
				logger.error("The class does not implement RemoteGui: {}", guiClassName);
			}
		} catch (ClassNotFoundException ex) {
			logger.error("The class could not be found: " + guiClassName, ex);
		} catch (NoSuchMethodException ex) {
			logger.error("The class does not implement the corrent constructor: " + guiClassName, ex);
		} catch (SecurityException ex) {
			logger.error("The class is not signed: " + guiClassName, ex);
		} catch (InvocationTargetException ex) {
			logger.error("Something is wrong with the class: " + guiClassName, ex);
			JOptionPane.showMessageDialog(null, "Cannot execute this action. Action is incorrectly registered in model file", "Error", JOptionPane.ERROR_MESSAGE);
		} catch (IllegalArgumentException ex) {
			logger.error("Something is wrong with the class: " + guiClassName, ex);
		} catch (InstantiationException ex) {
			logger.error("Something is wrong with the class: " + guiClassName, ex);
		} catch (IllegalAccessException ex) {
			logger.error("Something is wrong with the class: " + guiClassName, ex);
		}
	}

	/**
	 * Starts from the current state, checks the action's own id and then each subaction in order,
	 * so a later match overrides an earlier one. Example: a composite whose subactions are "save"
	 * then "saveasnewtemplate" ends as VbisState(null, true).
	 */
	private VbisState detectSaveRequestAndEstablishVbisState(ActionData actionData) {
		VbisState vbisState = common.getState();
		vbisState = detectSaveRequestAndEstablishVbisStateFor(actionData.getID(), vbisState);

		if (actionData.isComposite()) {
			for (ActionData each : actionData.getSubactions()) {
				vbisState = detectSaveRequestAndEstablishVbisStateFor(each.getID(), vbisState);
			}
		}

		return vbisState;
	}

	private VbisState detectSaveRequestAndEstablishVbisStateFor(String actionId, VbisState currentState) {

		// Save-as-new ids drop the current config (null) and set the template flag: true for a new
		// template, false for a plain new save. Every other id keeps the state unchanged.
		if (isSaveAsNewTemplate(actionId)) {
			return new VbisState(null, true);

		} else if (isSaveAsNew(actionId)) {
			return new VbisState(null, false);

		}

		return currentState;
	}

	/**
	 * True for the four save ids and browse-load; used to decide whether the "default" class
	 * string can be resolved.
	 */
	private boolean isStandardActionForDialog(String actionId) {
		return isSaveType(actionId) || isBrowseLoad(actionId);
	}

	private boolean isSaveType(String actionId) {
		return isSave(actionId)
				|| isSaveAsNew(actionId)
				|| isSaveAsNewTemplate(actionId)
				|| isSaveFull(actionId);
	}

	private boolean isSave(String actionId) {
		return actionId.equalsIgnoreCase(STANDARD_ACTION_SAVE);
	}

	private boolean isSaveAsNew(String actionId) {
		return actionId.equalsIgnoreCase(STANDARD_ACTION_SAVE_AS_NEW);
	}

	private boolean isSaveAsNewTemplate(String actionId) {
		return actionId.equalsIgnoreCase(STANDARD_ACTION_SAVE_AS_NEW_TEMPLATE);
	}

	private boolean isSaveFull(String actionId) {
		return actionId.equalsIgnoreCase(STANDARD_ACTION_SAVE_FULL);
	}

	private boolean isBrowseLoad(String actionId) {
		return actionId.equalsIgnoreCase(STANDARD_ACTION_BROWSELOAD);
	}

	/**
	 * "save_full" maps to the compound dialog, the three other save ids to the save dialog and
	 * browse-load to its dialog; any other id logs an error and returns null.
	 */
	private String getDialogClassForDefaultAction(String actionId) {

		if (isSaveFull(actionId)) {

			return DEFAULT_COMPOUND_CLASS;
		} else if (isSave(actionId) || isSaveAsNew(actionId) || isSaveAsNewTemplate(actionId)) {

			return DEFAULT_SAVE_CLASS;
		} else if (isBrowseLoad(actionId)) {

			return DEFAULT_BROWSELOAD_CLASS;
		} else {
			logger.error("No handler class registered for this vbis_action.");
			return null;
		}
	}



	@Override
	public String getConfigurationTitle() {
		// The title only reflects whether the current state is in template mode.
		return common.getState().isTemplate()
				? CONFIGURATORTITLE_TEMPLATEMODE
				: CONFIGURATORTITLE_NORMALMODE;
	}

	private SystemData getSystemData() {
		return getManager().getDatamgr().getSystemData();
	}

	private ServerDataSet getServerDataSet() {

		SystemData sys = getSystemData();

		// Returns null when no system data exists; the cast assumes the server data is a
		// ServerDataSet.
		return sys == null ? null : (ServerDataSet) sys.getServerData();
	}

	private GlobalSystemData getGlobalSystemData() {

		GlobalSystemData sys = getSystemData().getGlobalSystemData();

		// A missing GlobalSystemData is replaced by a new empty instance, so CommonProperties
		// never receives null for it.
		return sys == null ? new GlobalSystemData() : sys;
	}


	/**
	 * Returns null when either the ServerDataSet or the action id is missing; every caller above
	 * checks for null before use.
	 */
	public ActionData getActionData(String actionId) {

		ServerDataSet vbisProto = getServerDataSet();

		return vbisProto == null ? null : vbisProto.getAction(actionId);
	}


	@Override
	public void clearVbisState() {
		// Keeps the template flag but drops the current config, so later saves start without a
		// config while template mode is unchanged.
		boolean template = common.getState().isTemplate();
		common.setVbisState(new VbisState(null, template));
	}


	@Override
	public String getConfigurationId() {
		// Reads the id of the config held in the current state in common.
		return common.getState().getConfig().getId();
	}

}
