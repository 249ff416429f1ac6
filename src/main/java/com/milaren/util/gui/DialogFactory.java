package com.milaren.util.gui;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates dialogs like warnings, messages of different severity and user choices. 
 * Can be used outside of the EDT thread (since it puts the request for a 
 * dialog on the queue and waits for the answer). The creation of different
 * dialogs is done by DialogContent, for TextArea and tables see the respective
 * classes.
 */
public class DialogFactory {
	private final static Logger logger = LoggerFactory.getLogger(DialogFactory.class.getName()); 
	
	private final Component parent;
	
	public DialogFactory(Component parent) {
		this.parent = parent;
	}
	
	/***********************************************************
	 * Main exported methods
	 ***********************************************************/	
	
	public void showMessage(DialogContent content, String title, int messageType) {
		createAndShowDialogOnEDT(content, title, messageType, JOptionPane.DEFAULT_OPTION); 
	}
	
	public boolean showWarningChoice(DialogContent content,
			String title) {
		return showChoice(content, title, JOptionPane.WARNING_MESSAGE);
	}	

	
	public boolean showChoice(final DialogContent content, final String title, final int messageType) {
		int result = createAndShowDialogOnEDT(content, title, messageType, JOptionPane.OK_CANCEL_OPTION);
		// Only OK counts as consent; Cancel or closing the window both return false.
		return result == JOptionPane.OK_OPTION;
	}

	
	/***********************************************************
	 * Dialogs
	 ***********************************************************/		
	private int createAndShowDialogOnEDT(final DialogContent content, final String title, final int messageType, final int optionType) {		
		// If we're already on the edt then don't invoke ourself!
		if (SwingUtilities.isEventDispatchThread()) {
			// Calling in place on the EDT avoids waiting on itself, which would deadlock.
			return content.createAndShowDialog(title, messageType, optionType, parent);
		}
		
		// Code is put into this callable
		Callable<Integer> doIt = new Callable<Integer>() {
			public Integer call() {
				return content.createAndShowDialog(title, messageType, optionType, parent);
			}
		};

		// Put that code into this runnable future
		RunnableFuture<Integer> future = new FutureTask<Integer>(doIt);
		
	    // Let the EDT make the decision through the dialog
		SwingUtilities.invokeLater(future);
		
		// Wait for the result
		try {
			return future.get();
		} catch (InterruptedException e) {
			logger.error("Got an interrupt. Rethrowing.", e);
			// The interrupt status is not restored before wrapping in a RuntimeException.
			throw new RuntimeException(e);
		} catch (ExecutionException e) {	
			logger.error("Execution failed. Rethrowing.", e);
			Throwable cause = e.getCause();
			// Unchecked exceptions and errors from the dialog are rethrown as they were; checked
			// ones are wrapped.
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			else if (cause instanceof Error)
				throw (Error) cause;
			else
				throw new RuntimeException(cause);
		}		
	}
}
