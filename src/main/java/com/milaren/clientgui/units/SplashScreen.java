/*
 * Shows an undecorated startup window, centred on screen, with a splash image, a status text and a
 * progress bar. The constructor picks the image URL and posts the window's construction to the
 * Swing event thread. kill, setToMax and both increment methods also post their work there and
 * return at once. setSteps sets how many increments fill the bar.
 */
package com.milaren.clientgui.units;

import com.milaren.core.system.io.ResourceLocator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SplashScreen extends JWindow 
{
    private static final String DEFAULT_SPLASH = "com/milaren/customization/splash.png";
    private static final String RESOURCE_SPLASH = "customization/splash.png";
    private static final String RESOURCE_OLD_SPLASH = "images/splash.png";
    
    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel textLabel = new JLabel();
    private int progressSteps = 10;
    
    public SplashScreen(ResourceLocator locator) {
        // Looks up the image in order: the customization path, then the older images path, then
        // the packaged default; a null URL after all three shows a text placeholder instead.
        URL fileUrl = locator.getResource(RESOURCE_SPLASH);
        if (fileUrl == null) {
            fileUrl = locator.getResource(RESOURCE_OLD_SPLASH);
        }
        if (fileUrl == null) {
            fileUrl = locator.getResource(DEFAULT_SPLASH);
        }
        
        initSplash(fileUrl);
    }
    
    private void initSplash(final URL fileUrl) {
        // Deferred to the event thread, so the window may not yet exist or be visible when the
        // constructor returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (fileUrl != null) {
                    ImageIcon splash = new ImageIcon(fileUrl);
                    init(splash);
                    
                } else {
                    init(null);
                }
            }
        });
    }
    
    private void init(ImageIcon splash) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                dispose();
            }
            
        });
        JLabel iconLabel = null;
        if (splash != null) {
            iconLabel = new JLabel(splash);
        } else {
            iconLabel = new JLabel("Missing graphics");
        }
        textLabel.setText("loading...");
        textLabel.setBorder( BorderFactory.createEmptyBorder() );
        // Nested vertical split panes stack the image over the text, and that pair over the
        // progress bar.
        JSplitPane labelSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        labelSplitPane.setTopComponent(iconLabel);
        labelSplitPane.setBottomComponent(textLabel);
        
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(labelSplitPane);
        splitPane.setBottomComponent(progressBar);
        

        JPanel rootPanel = new JPanel();
        rootPanel.add(splitPane);
        
        getContentPane().add(rootPanel);
        
        // pack runs first so getBounds holds the packed size; centring then uses half the leftover
        // space, e.g. a 400x300 window on a 1920x1080 screen lands at 760,390.
        pack();
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frameDim = this.getBounds();
        setLocation((screenDim.width - frameDim.width)/2, (screenDim.height - frameDim.height)/2);
        setVisible(true);
    }
    
    public void kill() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                killSU();
            }
        });
    }
    
    private void killSU() {
        dispose();
    }

    public void setToMax() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setToMaxSU();
            }});
    }

    private void setToMaxSU() {
        textLabel.setText("done");
        progressBar.setValue(progressBar.getMaximum());
    }

    /**
     * Not posted to the event thread; the new count applies to increments that run after it.
     */
    public void setSteps(int value) {
        progressSteps = value;
    }
    
    public void increment() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                incrementSU();
            }});
    }
    
    private void incrementSU() {
        // Adds maximum/steps to the value and truncates: with the default maximum of 100 and 3
        // steps, values go 33, 66, 99, so setToMax is what reaches the full bar.
        progressBar.setValue((int) (progressBar.getValue() + (float)progressBar.getMaximum()/(float)progressSteps));
    }
    
    public void increment(final String txt) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                incrementSU(txt);
            }});
    }
    
    /**
     * Runs on the event thread: the text changes now, while increment() queues the bar step as a
     * later event.
     */
    private void incrementSU(final String txt) {
        textLabel.setText(txt);
        increment();
    }
    
}
