package com.milaren.clientgui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The file dialogs of the local IO: lets the user choose a file to save to or to open.
 */
public class LocalIOGUI {

    private final Component parentframe;
    private final SmartFileChooser chooser = new SmartFileChooser();
    private FileFilter filter = null;

    public LocalIOGUI(Component parentframe) {
        this.parentframe = parentframe;
    }

    /**
     * Sets the filter (and the extension added to a typed name) for the next save dialog.
     */
    public void addFilter(String description, String extension) {
        removeFilter();
        filter = createFilter(description, extension);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.setCurrentExtension(extension);
    }

    public void removeFilter() {
        if (filter != null) {
            chooser.removeChoosableFileFilter(filter);
            filter = null;
        }
        chooser.setCurrentExtension(null);
    }

    /**
     * @return the file chosen in a save dialog, or null if the dialog was cancelled
     */
    public File getFileFromSaveDialog() {
        if (chooser.showSaveDialog(parentframe) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    /**
     * @return the file chosen in an open dialog showing the given extension, or null if the
     *         dialog was cancelled
     */
    public File getFileFromOpenDialog(String description, String extension) {
        FileFilter openFilter = createFilter(description, extension);
        chooser.addChoosableFileFilter(openFilter);
        chooser.setFileFilter(openFilter);
        try {
            if (chooser.showOpenDialog(parentframe) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            return chooser.getSelectedFile();
        } finally {
            chooser.removeChoosableFileFilter(openFilter);
        }
    }

    private static FileFilter createFilter(String description, String extension) {
        String text = "*." + extension;
        if (description != null && description.length() > 0) {
            text = description + " (" + text + ")";
        }
        return new FileNameExtensionFilter(text, extension);
    }
}
