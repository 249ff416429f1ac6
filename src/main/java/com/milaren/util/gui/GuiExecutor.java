package com.milaren.util.gui;

import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

/**
 * Runs tasks on the Swing event thread: at once when called there, else queued on it.
 */
public final class GuiExecutor implements Executor
{
	private static final GuiExecutor instance = new GuiExecutor();

	private GuiExecutor()
	{
	}

	public static GuiExecutor getInstance()
	{
		return instance;
	}

	@Override
	public void execute(Runnable r)
	{
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
