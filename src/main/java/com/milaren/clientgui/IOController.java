package com.milaren.clientgui;

import com.milaren.core.Manager;
import com.milaren.core.messagesystem.MessageReport;
import com.milaren.core.saveload.SaveLoadManager;
import com.milaren.core.system.io.LocalIO;
import com.milaren.core.system.io.LocalIOImplementation;
import com.milaren.util.debug.DebugController;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves and loads a configuration. Reads and saves files.
 */
public class IOController {
	private static final Logger logger =
			LoggerFactory.getLogger("com.milaren.clientgui.IOController");
	/**
	 * The guiController, to handle the data.
	 */
	private GUIController guiControl = null;

	/**
	 * The GUI - Implementation used for this class.
	 */
	private LocalIOGUI ioGUI = null;
	private LocalIO localIO = null;
	private String lastOpenedFileName = null;
	private String lastOpenedFileWithPath = null;
  /**
   * Decides whether load problems are shown in a dialog; they are always traced in the log.
   */
  private final boolean showLoadErrors;
  private final boolean ignoreValueStatusLoadErrors;

	public IOController(boolean showLoadErrors, boolean ignoreValueStatusLoadErrors) {
		this.guiControl = GUIController.getInstance();
	    this.ioGUI = guiControl.getDialogController().getLocalIOGUI();
		// Files are read and written relative to the manager's save path.
		this.localIO = new LocalIOImplementation(((Manager) guiControl.getManager()).getSavePath());
		this.showLoadErrors = showLoadErrors;
		this.ignoreValueStatusLoadErrors = ignoreValueStatusLoadErrors;
	}

	/**
	 * allow garbage collection
	 */
	public void cleanUp() {
		this.guiControl = null;
		this.ioGUI = null;
		this.localIO = null;
	}

	/**
	 *Save data and let the user decide the file name
	 */
	public void saveConfiguration(boolean isTemplate) {
		SaveLoadManager slm = guiControl.getManager().getSaveLoadManager();
		String configuration = slm.getSaveData(isTemplate);
		writeFileWithDialog("Configuration file", "3dc", configuration);
	}

	/**
	 *Save data to a known file
	 */
	public void saveConfiguration(String filename, boolean isTemplate) {
		SaveLoadManager slm = guiControl.getManager().getSaveLoadManager();
		String configuration = slm.getSaveData(isTemplate);
		File file = new File(filename);
		saveToFile(file, configuration);
	}

	/**
	 * Save the Content into a file chosen in a save dialog.
	 */
	public void saveExporterWithDialog(String extension, String content) {
		writeFileWithDialog("Exporter Data", extension, content);
	}
    /**
	 * Let the user choose a file in a save dialog and
	 * return it, or null if none was chosen.
	 */
    public File getFilePathWithDialog(String extension) {
        // An empty description is passed to the filter, so the dialog shows only the extension.
        return getFileFromSaveDialog("", extension);
    }

	/**
	 * Save the image as png into a file selected from the FileDialog.
	 */
	public void saveImageWithDialog(String extension, RenderedImage img) {
		File file = getFileFromSaveDialog("Save Screenshot", extension);
		if (file == null)
			return;
		saveImage(img, file);
	}

    /**
	 * Save the image as png into a known file, replacing an existing one.
	 */
	public void saveImage(RenderedImage img, String fileName) {
		File file = new File(fileName);
		// The delete result is ignored; if the file cannot be removed ImageIO.write still tries to
		// overwrite it.
		if (file.exists())
			file.delete();
		saveImage(img, file);
	}

	private void saveImage(RenderedImage img, File file) {
		try {
			ImageIO.write(img, "png", file);
		} catch (IOException e) {
			// Failures are only logged, the user gets no dialog, unlike saveToFile.
			logger.error("Cannot save to file: " + file, e);
		}
	}

	/**
	 * Save the Content into a known file.
	 */
	public void saveExporter(String content, String fileName) {
		File file = new File(fileName);
		saveToFile(file, content);
	}

	/**
	 * Save the datas and let the user choose the file name with a dialog.
	 */
	public void writeFileWithDialog(String description, String extension,
			String data) {
		File file = getFileFromSaveDialog(description, extension);
		if (file == null)
			return;
		saveToFile(file, data);
	}

	private void saveToFile(File file, String data) {
		try {
			localIO.save(file, data);
		} catch (IOException e) {
			logger.error("error saving file: " + file, e);
			this.guiControl.getDialogController().showStandardErrorMessage(
					"Error saving file", e.getMessage());
		}
	}

	private File getFileFromSaveDialog(String description, String extension) {
		// The filter is added for this one dialog and removed right after, so filters do not pile
		// up across calls.
		ioGUI.addFilter(description, extension);
		File file = ioGUI.getFileFromSaveDialog();
		ioGUI.removeFilter();
		return file;
	}

	/**
	 * Loads the configuration from a URL.
	 */
	public void loadConfiguration(URL url, boolean asTemplate) {
		String configuration = null;
		try {
			configuration = localIO.load(url);
		} catch (IOException e) {
			logger.error("error opening url: " + url, e);
			this.guiControl.getDialogController().showStandardErrorMessage(
					"Error opening file", e.getMessage());
		}
		// On a failed read configuration is null and is still passed on, so the load manager
		// decides what happens with null.
		loadConfiguration(configuration, asTemplate);
	}

	/**
	 * Loads the configuration from a selected file.
	 */
	public boolean loadConfigurationWithDialog(boolean asTemplate) {
		String configuration = openFileFromDialog("Configuration files", "3dc");
		if (null == configuration)
			return false;
		loadConfiguration(configuration, asTemplate);
		return true;
	}

	private void loadConfiguration(String configuration, boolean asTemplate) {
		SaveLoadManager slm = guiControl.getManager().getSaveLoadManager();
		MessageReport report = slm.load(configuration, asTemplate);
        if (ignoreValueStatusLoadErrors) {
            // Messages about status differences are dropped before deciding whether to report, so
            // they never show in the log or dialog.
            report = report.filter("Status difference");
        }
		if (report.hasMessages()) {
			String s =
					"Error in load - The loaded configuration is not correct:\n";
			s = s + report.getReport();
			logger.trace(DebugController.MARK, "Error : {}",s);
            if (showLoadErrors) {
                this.guiControl.getDialogController().showStandardErrorMessage("Load local errors", s);
            }
		}

		// reset the customdatahandler (load as Template)
        if (asTemplate) {
            guiControl.getManager().getCustomDataHandler().reset();
        }
		// Show the file name in the title bar
        String title = asTemplate ? "Template" : lastOpenedFileName;
		guiControl.setTitle(title);
	}

	/**
	 * Open a file in a dialog, return its content.
	 */
	public String openFileFromDialog(String description, String extension) {
		File file = ioGUI.getFileFromOpenDialog(description, extension);
		if (file == null)
			return null;
		return readFile(file);
	}
    /**
	 * Open a file from the dialog and return its absolute path.
	 */
    public String openFileNameFromDialog(String description, String extension) {
        File file = ioGUI.getFileFromOpenDialog(description, extension);
        if (file == null)
            return null;
        return file.getAbsolutePath();
    }
	private String readFile(File file) {
		String data = null;
		try {
			data = localIO.load(file);
			// Both names are set only after a successful read, so a failed open keeps the previous
			// values.
			lastOpenedFileName = file.getName();
			lastOpenedFileWithPath = file.getCanonicalPath();
		} catch (IOException e) {
			logger.error("error opening file: " + file, e);
			this.guiControl.getDialogController().showStandardErrorMessage(
					"Error opening file", e.getMessage());
		}
		return data;
	}

	/**
	 *Return the canonical path of the file, last opened by the IOController
	 *@return the path of the file, or null
	 */
	public String getLastOpenedFile() {
		return this.lastOpenedFileWithPath;
	}
}
