package com.milaren.core.complete;

import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Manager;
import com.milaren.substation.ExternalCalcValidComplete;
import com.milaren.util.MessageHandler;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for completers, which check a configuration (isComplete) or try to complete it
 * (doComplete). Each completer keeps its own list of messages, which is filled during a run and
 * reported through getResult.
 */
public abstract class Complete {

	/**
	 * This class describes all the Completer types that can be used in a Complete tag
	 * of the data model.
	 */
	public enum CompleterTypes {
		/**
		 * This is when a new completer has been added and not added to this alternative as well
		 */
		UNKNOWN,
		/**
		 * This is when a Completer defined in the model instantiate a new completer type unique to this model only, 
		 * note that these completers should be made available for use in other configuration as well by updating this enum
		 */
		CUSTOM,
		/**
		 * Ids used as the element text in the model. parse accepts either the enum name or this
		 * id, without regard to case.
		 */
		CompoundCompleter("compound"),
		/**
		 * The model uses a completer that validates the values of components
		 */
		FrameComplete("frame"),		
		/**
		 * The model uses a completer that validates State Variables of components
		 */
		TOACheckVarComplete("toacheckvar"),	
		/**
		 * The model uses a completer that validates status values of components
		 */
		VerifyStatusComplete("verifystatus"),
		/**
		 * The model uses a completer that validates that specific lists are empty 
		 */
		WorldEmptyComplete("worldempty"),
		/**
		 * The model uses a completer that validates that substation external calcualtion results is valid
		 * On doComplete this will calculate all external calculations and process their results
		 * On isComplete it checks whether it has been calculated new updatedResults are processed
		 */
		ExternalCalcValidComplete("externalcalcvalid"),
		/**
		 * The model uses a completer that validates that substation calculation results are valid
		 */
		CheckCalculationsComplete("checkcalcvalid"),
		/**
		 * The model uses a completer that validates values based on item table
		 */
		ItemTableComplete("itemiablecomplete");
		
		/**
		 * Lower-case lookup key. The no-argument constructor uses the enum name in lower case, so
		 * UNKNOWN gets "unknown".
		 */
		private String id;

		CompleterTypes(){
			this.id = this.name().toLowerCase();
		}
		
		CompleterTypes(String id){
			this.id = id;
		}
		
		/**
		 * Checks each constant against both its enum name and its id, and returns the first match.
		 * Null or unrecognized text is logged and returns UNKNOWN rather than null, so callers
		 * need not check for null.
		 */
		public final static CompleterTypes parse(String str){
			for ( CompleterTypes v : values() ){
				if ( v.name().equalsIgnoreCase( str ) ){
					return v;
				} else if ( v.id.equalsIgnoreCase(str)){
					return v;
				}
			}
			
			logger.error("Unrecognized completertype '{}'",str);
			
			return UNKNOWN;
		}
	}

	/**
	 * Used when no severity is given for a message, and also when stringToSeverity cannot parse
	 * its input.
	 */
	public static final Severity DEFAULT_SEVERITY = Severity.WARN;
	protected final static String DEFAULT_OK_MESSAGE = "Ok";
	protected final static String OK_TEXT_ID = "oktext";

	private final static String PROTO_MESSAGES = "messages";

	private static final Logger logger = LoggerFactory
			.getLogger(Complete.class.getCanonicalName());
	/**
	 * These three fields stay null until createComplete calls init. Calling getID or adding a
	 * message before then fails.
	 */
	private CompleteData data = null;
	private Manager manager = null;
	private MessageHandler msgGenerator = null;

	private List<MessageObject> messages = new ArrayList<MessageObject>();

	/**
	 * Order matters here. The data and manager must be set before the message generator, because
	 * initMsgGenerator reads the data. The subclass init runs last, so it can already add
	 * templates and messages.
	 */
	private void init(CompleteData data, Manager mgr) {
		this.data = data;
		manager = mgr;
		initMsgGenerator();
		init();
	}

	protected abstract void init();

	public abstract boolean isComplete();
	
	public abstract boolean doComplete();
	
	public abstract boolean isCompleteSupported();

	public abstract boolean doCompleteSupported();

	protected final Dataset getData() {
		return data;
	}

	public final String getID() {
		return data.getID();
	}

	/*
	 * Should be more efficient to use a standard dataset append constructor
	 */
	@Deprecated
	protected String getConstantValue(String id, String def) {
		// A null constant falls back to def. An empty string counts as found and is returned as it
		// is.
		String value = data.getConstantValue(id);
		if (value == null) {
			logger.error("unable to find data tag {} using default value: {}",
					id, def);
			return def;
		} else {
			return value;
		}
	}

	protected final ConfigAPI getAPI() {
		return manager.getConfigAPI();
	}

	protected final Manager getManager() {
		return manager;
	}

	protected final Configuration getConfiguration() {
		return manager.getConfiguration();
	}

	/**
	 * Factory for completers. Built-in types are created directly. A null type or CUSTOM uses the
	 * custom instance from the data. UNKNOWN produces null, so callers must skip a null result.
	 */
	final static Complete createComplete(CompleteData data, Manager mgr) {
		Complete complete = null;
		
		if ( data.getCompleterType() != null && data.getCompleterType() != CompleterTypes.CUSTOM){
			switch ( data.getCompleterType() ){
			case CompoundCompleter:
				complete = new CompoundCompleter();
				break;
			case ExternalCalcValidComplete:
				complete = new ExternalCalcValidComplete();
				break;
			case CheckCalculationsComplete:
				complete = new CheckCalculationsComplete();
				break;
			case FrameComplete:
				complete = new FrameComplete();
				break;
			case TOACheckVarComplete:
				complete = new TOACheckVarComplete();
				break;
			case VerifyStatusComplete:
				complete = new VerifyStatusComplete();
				break;
			case WorldEmptyComplete:
				complete = new WorldEmptyComplete();
				break;
			case ItemTableComplete:
				complete = new ItemTableCompleter();
				break;
			case UNKNOWN:
			case CUSTOM:
				logger.error("Unhandled completertype '{}'", data.getCompleterType());
				break;
			}
		} else {
			// The class name is only used in the error log; the instance itself comes from the
			// data.
			String className = data.getCustomClassName();
			complete = (Complete) data.getCustomInstance();
			if (complete == null) {
				logger.error("Not able to create custom completer class: {}",
						className);
				return null;
			}
		}

		// init runs exactly once per completer here, with no constructor argument, so subclasses
		// must set themselves up in init().
		if (complete != null) {
			complete.init(data, mgr);
		}

		return complete;
	}

	/*
	 * Returns the result as a MessageHolder. This makes it possible to register multiple messageholder to one result
	 */
	public MessageHolder getResult() {
		final String id = getID();
		// With no messages, an INFO "Ok" message is added to the list itself. After that,
		// noMessages returns false until resetMessages is called.
		if (messages.isEmpty()) {
			addMessage(Severity.INFO, OK_TEXT_ID, null, DEFAULT_OK_MESSAGE);
		}

		MessageHolder result = new MessageHolder(id);

		for (MessageObject message : messages) {
			result.add(message);
		}

		return result;
	}

	/**
	 * Parses a severity and falls back to DEFAULT_SEVERITY with an error log when the result is
	 * null, so it never returns null.
	 */
	final static protected Severity stringToSeverity(String str){
		Severity result = Severity.parse(str);
		
		if ( result == null ){
			logger.error("Could not create Severity from: {}",str);
			
			result = DEFAULT_SEVERITY;
		}
		
		return result;
	}
	
	/**
	 * Replaces the list instead of clearing it, so a collection returned earlier by getMessages
	 * keeps its old contents.
	 */
	void resetMessages() {
		messages = new ArrayList<MessageObject>();
	}

	protected void addMessages(MessageHolder holder) {
		for (MessageObject mes : holder.getMessages()) {
			addMessage(mes);
		}
	}

	private void initMsgGenerator() {
		// If the model has no "messages" proto, a default MessageHandler is used, so msgGenerator
		// is never null after init.
		if (!data.existProto(PROTO_MESSAGES)) {
			logger.debug(DebugController.NOTE,
					"no messages found in model file");
			msgGenerator = new MessageHandler();
			return;
		}

		MessageData messageData = (MessageData) data.getProto(PROTO_MESSAGES);

		msgGenerator = messageData.getMessageHandler();
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public Collection<MessageObject> getMessages() {
		return messages;
	}

	public boolean noMessages() {
		return messages.isEmpty();
	}

	protected final void addMessage(String id, String[] values,
			String defaultValue) {
		addMessage(msgGenerator.getMessage(id, values, defaultValue));
	}

	protected void addMessage(String msg) {
		addMessage(msg, DEFAULT_SEVERITY);
	}

	protected void addMessage(MessageObject message) {
		messages.add(message);
	}

	protected final void addMessage(Severity severity, String templateid,
			String[] values, String defaultTemplate) {
		addMessage(msgGenerator.getMessage(templateid, values, defaultTemplate),
				severity);
	}

	protected final void addMessage(String msg, Severity severity) {
		addMessage(new MessageObject(getID(), severity, msg));
	}

	protected final void addMessageTemplate(String id, String template) {
		// A non-null return means a template with this id already existed and has been replaced;
		// the old one is logged.
		Object ret = msgGenerator.addTemplate(id, template);

		if (ret != null) {
			logger.warn(
					"this template already defined. Overwriting : {}' instead of {}",
					(id + "=\'" + template), ret);
		}
	}

}
