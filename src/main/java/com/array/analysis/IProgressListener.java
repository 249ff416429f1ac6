/*
 * Callback for long tasks: progressStart with a task id, then repeated progress calls, then
 * progressEnd.
 */
package com.array.analysis;

public interface IProgressListener {
	static final int TASKID_COMPRESS=0;
	static final int TASKID_EXPAND=1;
	static final int TASKID_DERIVERELATION=2;
	static final int TASKID_USER=1000;

	void progressStart(int taskidentifier);
	void progressEnd();
	/**
	 * The callers shown stop the task when this returns false.
	 */
	boolean progress(int completed, int total);
}
