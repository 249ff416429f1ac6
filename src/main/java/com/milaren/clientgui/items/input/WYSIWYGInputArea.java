/*
 * Embeds a JavaFX HTMLEditor in a Swing JFXPanel so it can serve as an input item. The constructor
 * adds the panel at once, but the editor is built later: first on the Swing event thread, then on
 * the JavaFX thread, which creates the editor and calls update. Until then htmlEditor is null, and
 * update does nothing beyond handling a missing state control. update reads the display value and
 * sends it to the editor on the JavaFX thread. A permanent focus loss writes the text back, and an
 * illegal value turns the panel red.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.core.api.StateControl;
import com.milaren.util.gui.DFXYConstraints;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.HTMLEditor;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WYSIWYGInputArea extends CommonInput {

	private static final Logger logger = LoggerFactory.getLogger(WYSIWYGInputArea.class.getName());

	private static final String DEFAULT_FONT = "Segoe UI";

	/**
	 * Created at field initialisation, so the panel exists and can be added to the layout before
	 * any JavaFX content is ready.
	 */
	private final JFXPanel fxPanel = new JFXPanel();

	private int Width;

	private int Heigth;
	private Color currentBackground;

	private boolean wasIllegal;

	private HTMLEditor htmlEditor;

	public WYSIWYGInputArea(final GUIItemData itemData) {
		super(itemData);
		// Runs before initGui, so the controller is set up before any deferred update reads its
		// display value.
		dataController.ignoreXmlBehavior();

		initGui();

		addListeners();
	}

	private void addListeners() {
		fxPanel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (e.isTemporary() && e.getOppositeComponent() != null) {
					// Temporary focus loss to another component: don't write the value back.
					return;
				}
				// Passes false to setTextFromInputOnVariable when focus is lost for good, storing
				// the editor's HTML on the variable.
				updateFocusLost();
			}
		});
	}

	protected void updateFocusLost() {
		setTextFromInputOnVariable(false);
	}

	@Override
	public void update() {
		final StateControl sc = getStateControl();
		if (sc == null) {
			clearOut();
			return;
		}
		// The editor is created asynchronously; an update that arrives earlier skips the display,
		// and initFX calls update again once the editor exists.
		if (htmlEditor != null) {
			checkIllegal(sc);
			displayText(dataController.getDisplayValue());
			updateStatus();
		}
	}

	@Override
	public String getText() {
		return htmlEditor.getHtmlText();
	}

	@Override
	protected void displayTextEDT(final String text) {
		// HTMLEditor must be touched on the JavaFX thread, so the text is set through
		// Platform.runLater and not on the calling thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				String fontFixed = setDefaultFont(text);
				htmlEditor.setHtmlText(fontFixed);
			}

			private String setDefaultFont(String text) {
				if (text != null) {
					// Only fragments without an "<html" tag get wrapped. For example "Hi" becomes
					// a paragraph whose span uses the Segoe UI font; full documents and null pass
					// through unchanged.
					boolean applyHack = !text.contains("<html");
					if (applyHack) {
						String fontFace = DEFAULT_FONT;
						return "<p><span style=\"font-family: " + fontFace + " \">" + text + "</span></p>";
					}
				}
				return text;
			}
		});
	}

	@Override
	protected void showIllegal(final boolean illegal) {
		// The first call saves the panel's own background so it can be restored later.
		if (currentBackground == null) {
			currentBackground = fxPanel.getBackground();
		}
		if (illegal) {
			fxPanel.setBackground(Color.RED);
			wasIllegal = true;
		} else {
			// The background is restored only after an illegal state, so it is not reset again on
			// every legal update.
			if (wasIllegal) {
				fxPanel.setBackground(currentBackground);
				wasIllegal = false;
			}
		}
	}

	@Override
	public void doSetEnabledOnItem(final boolean enable) {
		fxPanel.setEnabled(enable);
	}

	@Override
	protected void initGui() {
		// Sizes are copied now because initFX reads them later, on the JavaFX thread.
		Width = canvasWidth;
		Heigth = canvasHeigth;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				initFXgui();
			}
		});
		add(fxPanel, new DFXYConstraints(0, 0, canvasWidth, canvasHeigth));
	}

	private void initFXgui() {
		// initialize JavaFX support
		Double version = Double.parseDouble(System.getProperty("java.specification.version"));
		if (version < 1.78) {
			logger.debug("Added Java version fix for HTMLEditor/WYSIWYGInputArea. User is running " + version);
			// We had to add this KeyListener to be able to press the Return key
			fxPanel.addKeyListener(new KeyListener() {

			public void keyTyped(final KeyEvent e) {
				// detect newline and replace with carriage return
				if (e.getKeyChar() == '\n') {
					e.setKeyChar('\r');
					// push newly modified event back to queue
					Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
				}
			}

			public void keyReleased(final KeyEvent arg0) { }
			public void keyPressed(final KeyEvent arg0) { }
		});
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				initFX(fxPanel);
			}
		});
	}

	private void initFX(final JFXPanel fxPanel) {
		htmlEditor = new HTMLEditor();
		htmlEditor.setPrefHeight(Heigth);
		htmlEditor.setPrefWidth(Width);
		Scene scene = new Scene(htmlEditor);
		fxPanel.setScene(scene);
		// Fills the new editor with the current value, which any earlier update skipped while
		// htmlEditor was null.
		update();
	}
}
