/*
 * Provides a rich-text input whose editor is an HTML page shown in a JavaFX WebView inside a Swing
 * JFXPanel. Construction builds a toolbar string from the editor data and queues the WebView setup
 * onto the Swing and then the JavaFX thread. Loading the page is asynchronous: until the page
 * raises the "status:loaded" alert, isLoaded is false and text goes to and from nonLoadedText.
 * After that, setReady runs the page's init function and reads and writes go through runScript,
 * which blocks the caller until the script has run on the JavaFX thread. Changing the enabled
 * state saves the content and reloads the page, which passes the new state to init.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.reader.WysiwygEditorData;
import com.milaren.core.api.StateControl;
import com.milaren.core.system.io.FileReader;
import com.milaren.util.gui.DFXYConstraints;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.Clipboard;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WYSIWYG text input based on a TinyMCE editor hosted in a JavaFX WebView.
 */
public class JavaScriptWYSIWYGInputArea extends CommonInput {

	/**
	 * Each constant pairs the name used in editor data with the space-separated button list put
	 * into the toolbar string. getByName looks up by that name rather than the constant name, and
	 * returns null for an unknown name.
	 */
	public static enum ButtonGroupType {

		HISTORY("history", "undo redo"),
		ALIGNMENT("alignment", "alignleft aligncenter alignright alignjustify"),
		LISTS("lists", "bullist numlist"),
		REMOVE_FORMATTING("remove_formatting", "removeformat"),
		FONT_STYLE("font_style", "bold italic underline strikethrough");

        private static final Map<String, ButtonGroupType> NAME_TO_ELEMENT;
        static
        {
            NAME_TO_ELEMENT = new HashMap<String, JavaScriptWYSIWYGInputArea.ButtonGroupType>();
            for(ButtonGroupType e : ButtonGroupType.values())
            {
                NAME_TO_ELEMENT.put(e.name, e);
            }
        }

        private String name;
        private String tinyMceConfiguration;

		ButtonGroupType(String name, String tinyMceConfiguration) {
            this.name = name;
            this.tinyMceConfiguration = tinyMceConfiguration;
        }

        public static ButtonGroupType getByName(String name)
        {
            return NAME_TO_ELEMENT.get(name);
        }
    }

	private static final Logger LOGGER = LoggerFactory.getLogger(JavaScriptWYSIWYGInputArea.class);
	private static final Color BORDER_COLOR = new Color(204, 204, 204);
	private static final String TINY_MCE_RESOUCE_FILE = "mce.html";
	private static final String TINY_MCE_RESOUCE_PATH_RELATIVE = "tinymce";
	/**
	 * Filled by the static block below; it is the URL that reload loads.
	 */
	private static final String TINY_MCE_RESOUCE_PATH_ACTUAL;
	private final JFXPanel fxPanel = new JFXPanel();
	private int width;
	private int height;
	private Color currentBackground;
	private boolean wasIllegal;
	private WebView webView;
	/**
	 * Content buffered while the page is not ready; setReady passes it to init, and getText
	 * returns it until then.
	 */
	private String nonLoadedText = "";
	private boolean editorEnabled = true;
	/**
	 * Set to false by reload and to true at the end of setReady; it decides whether text is read
	 * from the editor or from nonLoadedText.
	 */
	private boolean isLoaded = false;
	private String toolbarString;
	private WysiwygEditorData itemData;

	static {
		// Copies the resource directory to a temporary folder once, when the class loads, and
		// resolves mce.html against it. On failure the error is logged and the URL stays empty.
		String url = "";
		try {
			//Copy resources to temp folder
			URL resourceUrl = FileReader.copyResourceDirectoryToTemp(TINY_MCE_RESOUCE_PATH_RELATIVE, TINY_MCE_RESOUCE_FILE, JavaScriptWYSIWYGInputArea.class.getClassLoader());
			//Add file name
			url = new URL(resourceUrl, TINY_MCE_RESOUCE_FILE).toString();
		} catch (Exception e) {
			LOGGER.error("Could not copy required resources for WYSIWYG input area.");
			e.printStackTrace();
		}
		TINY_MCE_RESOUCE_PATH_ACTUAL = url;
	}

	public JavaScriptWYSIWYGInputArea(WysiwygEditorData itemData) {
		super(itemData);
		this.itemData = itemData;
		this.toolbarString = createToolbarConfiguration(itemData.getToolbars());
		LOGGER.debug("Initialized WYSIWYG with toolbar config: " + toolbarString);
		dataController.ignoreXmlBehavior();
		initGui();
		addListeners();
	}

	/**
	 * Toolbars are joined with "','" and button groups within a toolbar with " | ". For example, a
	 * toolbar with HISTORY and FONT_STYLE followed by one with LISTS gives ['undo redo | bold
	 * italic underline strikethrough','bullist numlist']; an empty list gives [''].
	 */
	private String createToolbarConfiguration(List<WysiwygEditorData.Toolbar> toolbars) {
		StringBuilder sb = new StringBuilder(50);
		sb.append("['");
		boolean appendComma = false;
		for (WysiwygEditorData.Toolbar bar : toolbars) {
			if (appendComma) {
				sb.append("','");
			} else {
				appendComma = true;
			}
			boolean appendPipe = false;
			for (WysiwygEditorData.ButtonGroup bg : bar) {
				if (appendPipe) {
					sb.append(" | ");
				} else {
					appendPipe = true;
				}
				sb.append(bg.getType().tinyMceConfiguration);
			}
		}
		sb.append("']");
		return sb.toString();
	}

	private void addListeners() {
		fxPanel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent aE) {
				// A temporary focus loss to another component is ignored. A permanent loss, or a
				// temporary one with no opposite component, commits the editor text.
				if (aE.isTemporary()) {
					if (aE.getOppositeComponent() != null) {
						return;
					}
				}
				updateFocusLost();
			}
		});
	}

	protected void updateFocusLost() {
		setTextFromInputOnVariable(false);
	}

	@Override
	public void update() {
		StateControl sc = getStateControl();
		// With no state control the field is cleared. While webView is null, the FX setup has not
		// run yet; initFX calls update itself once it exists.
		if (sc == null) {
			clearOut();
			return;
		}
		if (webView != null) {
			checkIllegal(sc);
			displayText(dataController.getDisplayValue());
			updateStatus();
		}
	}

	@Override
	public String getText() {
		if (isLoaded) {
			waitForReady();
			return runScript("getEditor().getContent();").getResultAsString();
		}
		return nonLoadedText;
	}

	/**
	 * Polls getEditor() until it returns something other than null or the string "null", with no
	 * pause between tries. After 5000 ms it logs and returns, so the caller then runs its script
	 * against an editor that may not exist.
	 */
	private void waitForReady() {
		String objId = Integer.toHexString(hashCode());
		long firstTry = System.currentTimeMillis();
		int count = 0;
		Object obj = runScript("getEditor();").getResultAsString();
		while (obj == null || obj.toString().equals("null")) {
			obj = runScript("getEditor();").getResultAsString();
			count++;
			long now = System.currentTimeMillis();
			long wait = 5000;
			if (firstTry + wait < now) {
				LOGGER.error("Reached timeout of " + wait + " ms while waiting for editor '" + objId + "' to be ready.");
				return;
			}
		}
		if (count > 0) {
			LOGGER.debug("Retried " + count + " time(s) before editor '" + objId + "' was ready.");
		}
	}

	private String fixEmptyParagraphs(String s) {
		if (s == null) {
			return s;
		}
		// Removes empty paragraph tags before the text reaches the editor or the buffer, so
		// "<p>a</p><p></p>" becomes "<p>a</p>".
		return s.replaceAll("<p></p>", "");
	}

	@Override
	protected void displayTextEDT(String text) {
		String textFixed = fixEmptyParagraphs(text);
		if (isLoaded) {
			waitForReady();
			// escapeEcmaScript makes quotes, backslashes and line breaks safe inside the
			// single-quoted JavaScript literal.
			runScript("getEditor().setContent('" + StringEscapeUtils.escapeEcmaScript(textFixed) + "');");
		} else {
			this.nonLoadedText = textFixed;
		}
	}

	@Override
	protected void showIllegal(boolean illegal) {
		// The original background is captured once, on the first call. It is restored only after a
		// red state, so repeated legal calls leave the background alone.
		if (currentBackground == null) {
			currentBackground = fxPanel.getBackground();
		}
		if (illegal) {
			fxPanel.setBackground(Color.RED);
			wasIllegal = true;
		} else if (wasIllegal) {
			fxPanel.setBackground(currentBackground);
			wasIllegal = false;
		}
	}

	@Override
	public void doSetEnabledOnItem(boolean enable) {
		// Only a real change reloads the page. The current editor content is saved first because
		// reload discards it, and init receives it again through nonLoadedText.
		if (enable != editorEnabled) {
			if (isLoaded) {
				nonLoadedText = getText();
			}
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					reload();
				}
			});

		}
		// This runs before the queued reload finishes loading, so setReady hands the new value to
		// init.
		editorEnabled = enable;
	}

	@Override
	protected void initGui() {
		this.width = canvasWidth;
		this.height = canvasHeigth;
		// The JavaFX scene is built on the JavaFX thread, reached by first hopping onto the Swing
		// thread. The panel itself is added to this component right away, filling the whole
		// canvas.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				initFXgui();
			}
		});
		this.add(fxPanel, new DFXYConstraints(0, 0, canvasWidth, canvasHeigth));
	}

	private void initFXgui() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				initFX(fxPanel);
			}
		});

	}

	/**
	 * This function is accessible for the JavaScript in WebView.
	 * Returns the clipboard content as HTML if available in the JavaFX clipboard,
	 * otherwise falls back to use AWT clipboard
	 *
	 * @return String
	 */
	public String getClipboardData() {

		// HTML from the JavaFX clipboard is preferred. Otherwise plain text is read from the AWT
		// clipboard and its line breaks are turned into <br /> tags. If the read throws, the error
		// is logged and the empty string is returned.
		Clipboard clipboardFx = Clipboard.getSystemClipboard();
		java.awt.datatransfer.Clipboard clipboardAwt = Toolkit.getDefaultToolkit().getSystemClipboard();

		LOGGER.debug("Clipboard MIME type(s): " + clipboardFx.getContentTypes());

		String s = "";
		try {
			if (clipboardFx.hasHtml()) {
				s = clipboardFx.getHtml();
			} else {
				s = (String) clipboardAwt.getData(DataFlavor.stringFlavor);
				// Replace all combinations of new-line characters with HTML linebreaks
				s = s.replaceAll("(\n|\r|\n\r|\r\n)", "<br />");
			}
		} catch (Exception e) {
			LOGGER.error("Failed getting clipboard data");
		}

		return s;
	}

	// DEBUG: Send console messages from JS to Java
	public void sendData(String s) {
		System.out.println(s);
	}

	private void initFX(JFXPanel jfxPanel) {
		jfxPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR, 1));
		webView = new WebView();
		webView.setPrefHeight(this.height);
		webView.setPrefWidth(this.width);
		webView.setContextMenuEnabled(false);
		// The page reports readiness through an alert whose text is "status:loaded"; any other
		// alert text is ignored.
		webView.getEngine().setOnAlert(new EventHandler<WebEvent<String>>() {
			@Override
			public void handle(WebEvent<String> event) {
				if ("status:loaded".equals(event.getData())) {
					setReady();
				}
			}
		});
		reload();
		Scene scene = new Scene(webView);
		jfxPanel.setScene(scene);
		// Catches up on display, because update calls made before webView existed skipped it.
		update();
	}

	private void reload() {
		this.isLoaded = false;
		webView.getEngine().load(TINY_MCE_RESOUCE_PATH_ACTUAL);
	}

	private void setReady() {
		//Escape the string
		String initText = StringEscapeUtils.escapeEcmaScript(this.nonLoadedText);
		//Initialize the editor
		runScript("init(" + toolbarString + "," + "'" + initText + "'" + "," + itemData.stripFormatOnPaste() + "," + itemData.useBr() + "," + this.editorEnabled + ");");
		JSObject window = (JSObject) runScript("window").getResult();
		// Exposes this object to page scripts as window.java, so they can call getClipboardData
		// and sendData.
		window.setMember("java", this);
		// Set last, so getText and displayTextEDT keep using the buffer until init has run.
		this.isLoaded = true;
	}

	private ResultRunnable<Object> runScript(final String script) {
		// Runs the script inline on the JavaFX thread; from any other thread it queues the job and
		// waits on the latch. A result is therefore available when this method returns, unless the
		// wait was interrupted.
		final CountDownLatch resultReady = new CountDownLatch(1);
		final ResultRunnable<Object> job = new ResultRunnable<Object>() {
			@Override
			public void run() {
				String prepend = "ID: " + getID() + " [" + Integer.toHexString(hashCode()) + "] - ";
				try {
					LOGGER.debug(prepend + " JS exec: " + script);
					Object result = webView.getEngine().executeScript(script);
					// A null result is replaced by the string "null", because setResult calls
					// toString on the result; waitForReady checks for that string.
					if (result == null) {
						result = new String("null");
					}
					setResult(result);
					LOGGER.debug(prepend + " JS result: " + result);
				} catch (Exception e) {
					LOGGER.error(prepend + " Error executing: " + script + " (" + e.getMessage() + ")");
					e.printStackTrace();
				}
				// Reached after both success and a caught exception, so a waiting caller is always
				// released. After an exception the result stays null.
				resultReady.countDown();
			}
		};
		if (Platform.isFxApplicationThread()) {
			job.run();
		} else {
			try {
				Platform.runLater(job);
				resultReady.await();
			} catch (InterruptedException e) {
				// On interrupt the job is returned without waiting, so getResult and
				// getResultAsString may still be null.
				resultReady.countDown();
				e.printStackTrace();
			}
		}
		return job;
	}

	/**
	 * Carries the script result out of the JavaFX job. The string form is taken once, in
	 * setResult.
	 */
	private abstract class ResultRunnable<T> implements Runnable {

		private T result;
		private String str;

		void setResult(T result) {
			this.result = result;
			this.str = result.toString();
		}

		T getResult() {
			return result;
		}

		String getResultAsString() {
			return str;
		}
	}
}
