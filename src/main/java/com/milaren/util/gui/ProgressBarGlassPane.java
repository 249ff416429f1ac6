/*
 * Shows an indeterminate progress bar on the glass pane once the inherited trigger delay has
 * passed. The tick timer fires once with no delay, so a single tick places the 100 by 20 bar at
 * the resolved centre and makes it visible. Stop hides the bar before the inherited hide step
 * stops the timers.
 */
package com.milaren.util.gui;

import com.milaren.clientgui.reader.ProgressIndicatorData;

import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Provides a Progress bar display as the Glass Pane.
 */
public class ProgressBarGlassPane extends WaitingCursorGlasspane {

    private JProgressBar progressBar = null;


    public ProgressBarGlassPane(ProgressIndicatorData data) {
        super(data);
        // A null layout lets the setBounds call in tick place the bar at absolute coordinates.
        setLayout(null);

        progressBar = new JProgressBar();
        // Always use indeterminate mode.
        // ------------------------------
        progressBar.setIndeterminate(true);

        add(progressBar);
        progressBar.setVisible(false);

        // This timer fires only once, because an indeterminate bar animates by itself and needs
        // only to be placed.
        tickTimer = new Timer(0, tickAction);
        tickTimer.setInitialDelay(0);
        tickTimer.setRepeats(false);

    }

    public void stop() {
        progressBar.setVisible(false);
        hideWait();
    }


    protected void tick() {
        final int width = 100;
        final int height = 20;
        textOffsetY = height / 2;
        progressBar.setBounds(centerX - width/2, centerY - height/2, width, height);
        progressBar.setVisible(true);
        revalidate();
        repaint();
    }


}
