/*
 * Generates a document with a named exporter and writes it to disk. init reads an optional
 * "filename" constant as a path pattern. execute takes the exporter id from the action value, gets
 * the target file from getPath, runs the exporter against the "viewer" and hands the bytes to
 * saveFiles. With no pattern, the user picks a PDF path in a dialog, and a dialog that yields no
 * file ends the action before anything is generated.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.core.system.io.DynamicPatternResolver;
import com.milaren.exporter.ExporterController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateAction extends IOLocalAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(GenerateAction.class);
	//key for the file name definition in supdata constants 
	private static final String CONST_SAVE_PATH = "filename";
	private static final String FILE_TYPE = "pdf";
	
	/**
	 * Null or empty means the path is asked for at execute time; it is set only in init.
	 */
	private String savePath;
	
	@Override
	public void init() {
		// Runs first so the inherited astemplate flag is read before this class reads its own
		// constant.
		super.init();
		if (hasSupData()) {
			savePath = getSupData().getConstantValue(CONST_SAVE_PATH);
		}
	}

	private ExporterController getExporterController() {
		return GUIController.getInstance().getManager().getExporterController(); 
	} 

	@Override
	public void execute() {
		//actionvalue = exporter name 
		final String exporterId = getActionValue();
		if (isNullOrEmpty(exporterId)) {
			LOGGER.error("Generate action '" + getID() + "' has no action value. The action value must be the name of an exporter.");
			return;
		}
		
		//get file path
		final File file = getPath();
		// Null when the dialog gives no file, so the exporter is never run.
		if (file == null) {
			LOGGER.info("Exiting action.");
			return;
		}
		
		LOGGER.info("Starting generation of file '" + file + "' using exporter '" + exporterId + "'");
		//run exporter using the cortona viewer 
		final List<byte[]> generateFiles = getExporterController().generateFiles("viewer", exporterId);
		
		//save generated files
		if (generateFiles.isEmpty()) 
			LOGGER.warn("Won't save " + file + " because nothing was generated.");
		else
			saveFiles(file, generateFiles);
	}

	/**
	 * Writes only the first byte array, so the caller must pass a non-empty list. Errors are
	 * logged rather than thrown, and the finally block closes the stream whether or not the write
	 * succeeded.
	 */
	private void saveFiles(final File file, final List<byte[]> generateFiles) {

		//write the file
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			//NOTE: when we use the viewer, only one file should be generated
			final byte[] fileBytes = generateFiles.get(0);
			fos.write(fileBytes);
			fos.flush();
			LOGGER.info("Saved file: " + file);
		} catch (FileNotFoundException e) { 
			// A FileNotFoundException for a file that already exists means it could not be opened
			// for writing, so the log names another process holding it.
			if (file.exists())
				LOGGER.error("Could not save generated data because the existing file '" + file + "' was most likely used by another process.");
			else 
				LOGGER.error("Failed writing file " + file);
		} catch (Exception e) {
			LOGGER.error("Failed writing file " + file);
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no pattern, a dialog supplies the file; otherwise the pattern is expanded against the
	 * GUI's current component. Missing parent directories are then created so that
	 * FileOutputStream can open the file.
	 */
	private File getPath() {
		File file; 
		
		if (isNullOrEmpty(savePath)) {
			file = getIOController().getFilePathWithDialog(FILE_TYPE); 
		}
		else {
			DynamicPatternResolver resolver = new DynamicPatternResolver(getSystem(), savePath);
			resolver.resolve(getGUIController().getCurrentComponent());
			file = new File(resolver.getResolved());
			
			// Logs only when resolution changed the text, compared case-insensitively.
			if (!savePath.equalsIgnoreCase(resolver.getResolved())) 
				LOGGER.info("Resolved " + savePath + " to " + resolver.getResolved());
		}
		
		if (file == null) {
			LOGGER.info("No document will be saved, since no valid path was specifed.");
			return null;
		} 
		
		//check if file directory exists; if not, create it.
		//a bare file name has no parent directory
		String parent = file.getParent();
		if (parent != null) {
			File parentFile = new File(parent);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}
		
		return file;
	}
	
	private boolean isNullOrEmpty(String s) {
		return (s == null || s.isEmpty()); 
	}
}
