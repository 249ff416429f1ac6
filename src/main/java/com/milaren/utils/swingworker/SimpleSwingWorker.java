package com.milaren.utils.swingworker;

import javax.swing.SwingWorker;

/**
 * A SwingWorker for work that hands back no result and publishes no steps.
 */
public abstract class SimpleSwingWorker extends SwingWorker<Void, Void>
{
}
