/*
 * Runs completeness checks through the manager's CompleteController and keeps the controller's
 * messages as XML, which getDataString returns. getDataString returns null until prepareData has
 * run.
 */
package com.milaren.exporter;

import com.milaren.core.Exporter;
import com.milaren.core.complete.CompleteController;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CompleterExporter extends Exporter{

	// Lists
	private static final String COMPLETE_LIST = "completers";

	// Exporter data results
	private String exporterData = null;
	
	public CompleterExporter() {
	}
	
	@Override
	public void prepareData(Collection<String> notUsed) {
		List completerIDs = getData().getListAsStrings(COMPLETE_LIST);
		CompleteController completeController = getManager().getCompleteController();
		// Clearing the messages first makes the XML cover only this run's checks.
		completeController.resetMessages();
		// With no "completers" list every completer is checked; otherwise each listed ID is
		// checked in list order.
		if(completerIDs == null){
			completeController.isCompleteAll();
		}
		else{
			for(Iterator iterator = completerIDs.iterator(); iterator.hasNext();){
				String completeId = (String) iterator.next();
				completeController.isComplete(completeId);
			}
		}
		exporterData = completeController.getMessagesXML();
	}


	@Override
	public String getDataString() {
		return exporterData;
	}

	
}
