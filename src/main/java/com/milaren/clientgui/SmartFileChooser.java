/*
 * Extends the Swing file chooser in two ways. Save dialogs ask for confirmation before overwriting
 * an existing file, and the returned file always ends with the configured extension. Because
 * approveSelection calls the overridden getSelectedFile, the existence check and the prompt use
 * the extended name.
 */
package com.milaren.clientgui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Just like file chooser picks, but overrides the default so that it asks for
 * overwrite confirmation.
 *
 */
class SmartFileChooser extends JFileChooser {

    /**
     * Extension given without the leading dot; null turns off appending.
     */
    private String currentExtension;

    @Override
    public void approveSelection() {
        // Only a save dialog asks before overwriting
        boolean isSaveDialog = getDialogType() == SAVE_DIALOG;

        if (isSaveDialog && getSelectedFile().exists()) {
            int tmp = JOptionPane.showConfirmDialog(this,
                    "Do you want to overwrite " + getSelectedFile().getName() + "?", "File exists",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Closing the prompt counts as No, so the chooser stays open.
            if (tmp == JOptionPane.NO_OPTION || tmp == JOptionPane.CLOSED_OPTION) {
                return;
            }
        }
        super.approveSelection();
    }

    public void setCurrentExtension(String currentExtension) {
        this.currentExtension = currentExtension;
    }

    @Override
    public File getSelectedFile() {
        File file = super.getSelectedFile();

        if (file != null && currentExtension != null) {
            // The check ignores case, so report.XML with extension xml is kept, while report
            // becomes report.xml.
            if (!file.getPath().toLowerCase().endsWith("." + currentExtension.toLowerCase())) {
                file = new File(file.getPath() + "." + currentExtension);
            }
        }

        return file;
    }
}
