/*
 * Builds one Complete per entry of the model's "completer" proto when constructed, keyed by the
 * entry id, then runs completeness checks (isComplete) and completion (doComplete) on one
 * completer by id or on all of them. Single-id runs clear that completer's messages first. The
 * *All runs keep messages so they pile up, so callers reset first; the deprecated no-argument
 * forms do that. Results come back as MessageHolders or as an XML summary. Unknown ids are logged
 * and answered with an empty holder or a CompleterSkeleton.
 */
package com.milaren.core.complete;

import com.milaren.core.api.Manager;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompleteController {

	private static final Logger logger = LoggerFactory
			.getLogger(CompleteController.class.getCanonicalName());

	private final Map<String, Complete> completers = new HashMap<String, Complete>();

	public CompleteController(Manager manager) {
		instantiateCompleters(manager);
	}

	private void instantiateCompleters(Manager manager) {

		// Without the "completer" proto the map stays empty, and every id lookup takes the
		// fallback path in getCompleter.
		if (!manager.getDatamgr().getModel().existProto("completer")) {
			logger.trace(DebugController.MARK,
					"no completers. Dataset 'completer' not found");
			return;
		}

		CompleterData data = (CompleterData) manager.getDatamgr().getModel()
				.getProto("completer");

		List<CompleteData> completeEntries = data.getCompleteEntries();

		for (CompleteData completeData : completeEntries) {
			Complete complete = Complete.createComplete(completeData, manager);
			// createComplete returns null for UNKNOWN or CUSTOM types and for custom classes it
			// cannot build, so those entries are dropped; a repeated id replaces the earlier
			// completer.
			if (complete != null) {
				completers.put(completeData.getID(), complete);
			}
		}

	}

	public void resetMessages() {
		for (Complete completer : completers.values()) {
			completer.resetMessages();
		}
	}

	public MessageHolder getResult(String id) {
		Complete completer = completers.get(id);

		if (null == completer) {
			logger.error("no completer class found with id {}", id);
			// An unknown id gives a holder named "Empty" instead of null.
			return new MessageHolder("Empty");
		}

		return completer.getResult();
	}

	// gets results from all completers
	public MessageHolder getResult() {
		// Each Complete.getResult adds an info "Ok" message to a completer that has none, so
		// calling this also changes the completers' message lists.
		CompositeMessageHolder result = new CompositeMessageHolder("All");

		for (Complete completer : completers.values()) {
			result.add(completer.getResult());
		}

		return result;
	}

	// gets messages (not results) for the completers as xml:
	public String getMessagesXML() {

		Tag roottag = Tag.createTag("completers");

		for (Complete completer : completers.values()) {
			Tag completeTag = Tag.createTag("complete");

			// The id attribute is the dataset name, which may differ from the key this completer
			// is stored under.
			completeTag.setParameter("id", completer.getData().getName());

			// True only when the completer holds no messages from earlier runs; no check is run
			// here.
			completeTag.setParameter("iscomplete",
					Boolean.toString(completer.noMessages()));

			for (Object element : completer.getMessages()) {

				MessageObject message = (MessageObject) element;
				Tag msg = Tag.createTag("message");
				msg.setParameter("msg", message.getMessage());
				msg.setParameter("severity", message.getSeverity().toString());
				completeTag.addSubTag(msg);
			}

			roottag.addSubTag(completeTag);

		}

		return roottag.toUnifiedXML();
	}

	public boolean isCompleteSupported(String id) {
		return getCompleter(id).isCompleteSupported();
	}
	
	public boolean doCompleteSupported(String id) {
		return getCompleter(id).doCompleteSupported();
	}	

	/**
	 * A fresh CompleterSkeleton is returned instead of null, so callers can use the result without
	 * a null check.
	 */
	private Complete getCompleter(String id) {
		if (completers.isEmpty()) {
			logger.error("no completer available");
			return new CompleterSkeleton();
		} else if (!completers.containsKey(id)) {
			logger.error("no completer class found with id {}", id);
			return new CompleterSkeleton();
		} else {
			return completers.get(id);
		}
	}

	public boolean isComplete(String id) {
		return isComplete(getCompleter(id), false);
	}

	private boolean isComplete(Complete complete, boolean keepMessages) {
		// An unsupported completer returns false before any messages are cleared.
		if (!complete.isCompleteSupported()) {
			logger.error("isComplete not supported for {}", complete.getClass().getSimpleName());
			return false;
		}

		if (!keepMessages) {
			complete.resetMessages();
		}

		return complete.isComplete();
	}

	/*
	 * @deprecated use {@link isCompleteAll()} instead
	 */
	@Deprecated
	public boolean isComplete() {
		
		logger.trace(DebugController.TEST, "running all");
		
		resetMessages();
		return isCompleteAll();
	}

	public boolean isCompleteAll() {
		boolean result = true;

		for (Complete completer : completers.values()) {
			// The non-short-circuit &= runs every completer even after a failure, e.g. true,
			// false, true gives false with all three run; keepMessages is true, so messages from
			// earlier runs stay.
			result &= isComplete(completer, true);
		}

		return result;
	}

	public boolean doComplete(String id) {
		return doComplete(getCompleter(id), false);
	}

	private boolean doComplete(Complete complete, boolean keepMessages) {
		if (!complete.doCompleteSupported()) {
			logger.error("doComplete not supported for {}", complete.getClass().getSimpleName());
			return false;
		}

		if (!keepMessages) {
			complete.resetMessages();
		}

		return complete.doComplete();
	}

	/*
	 * @deprecated use {@link doCompleteAll()} instead
	 */
	@Deprecated
	public boolean doComplete() {
		logger.trace(DebugController.TEST, "running all");
		resetMessages();
		return doCompleteAll();
	}

	public boolean doCompleteAll() {
		boolean result = true;

		for (Complete completer : completers.values()) {
			// Same accumulation as isCompleteAll: every completer runs, and one false or
			// unsupported completer makes the overall result false.
			result &= doComplete(completer, true);
		}

		return result;
	}

	public Collection<String> getCompleterIDs() {
		// The map's own key view is returned, not a copy.
		return completers.keySet();
	}

	public List<Complete> getAllDoCompleters() {
		List<Complete> doCompleters = new ArrayList<Complete>();
		
		for (Complete completer : completers.values()) {
			if (completer.doCompleteSupported()){
				doCompleters.add(completer);
			}
		}
		
		return doCompleters;
	}

	public List<Complete> getAllIsCompleters() {
		List<Complete> isCompleters = new ArrayList<Complete>();
		
		for (Complete completer : completers.values()) {
			if (completer.isCompleteSupported()){
				isCompleters.add(completer);
			}
		}
		
		return isCompleters;
	}	
		
	public boolean exist(String completeid) {
		return completers.containsKey(completeid);
	}

}
