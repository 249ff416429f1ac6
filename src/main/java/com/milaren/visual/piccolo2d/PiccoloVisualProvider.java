/*
 * Hosts a Piccolo2D canvas with a white background and hands out the same canvas both as the
 * controller and as the Swing component to display. The constructor replaces the canvas's zoom
 * handler so the mouse wheel scales the camera about the cursor. A keyboard handler given keyboard
 * focus pans with the arrow keys and zooms about the canvas centre with Control plus Up or Down.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.visual.VisualProvider;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PZoomEventHandler;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PiccoloVisualProvider implements VisualProvider {
	private final static Logger logger = LoggerFactory.getLogger(PiccoloVisualProvider.class.getName());
	public static final String VIEWERTYPE = "piccolo";
	private PCanvas canvas = null;

	public PiccoloVisualProvider() {
		canvas = new PCanvas();
		canvas.setBackground(new Color(255, 255, 255));
		canvas.setZoomEventHandler(new PZoomEventHandler() {
			public void mouseWheelRotated(PInputEvent event) {
				int wheelRotation = event.getWheelRotation();
				// Each wheel notch changes scale by 25%: -1 zooms to 1.25, +1 to 0.75; several
				// notches at once compound, so the scale stays positive.
				double s = wheelRotation < 0 ? Math.pow(1.25, -wheelRotation) : Math.pow(0.75, wheelRotation);
				Point2D p = event.getPosition();
				event.getCamera().scaleViewAboutPoint(s, p.getX(), p.getY());
			}
		});
		// keyHandler is set by an instance field initializer, which runs before this constructor
		// body, so it is already assigned here even though it is declared below.
		canvas.getRoot().getDefaultInputManager().setKeyboardFocus(keyHandler);
	}

	private final PBasicInputEventHandler keyHandler = new PBasicInputEventHandler() {
		public void keyPressed(PInputEvent event) {
			// Only action keys reach the pan and zoom logic, and the arrow keys are action keys;
			// all other keys are ignored.
			if (event.isActionKey()) {
				int keyCode = event.getKeyCode();
				// Control with UP/DOWN zooms, arrow keys alone pan
				if (event.isControlDown()) {
					handleZoom(keyCode);
				} else {
					hadlePan(keyCode);
				}
			}
		}

		private void hadlePan(int keyCode) {
			if (keyCode == KeyEvent.VK_UP) {
				// Each arrow press translates the camera view by 10 units along one axis.
				panView(0, -10);
			} else if (keyCode == KeyEvent.VK_DOWN) {
				panView(0, 10);
			} else if (keyCode == KeyEvent.VK_LEFT) {
				panView(-10, 0);
			} else if (keyCode == KeyEvent.VK_RIGHT) {
				panView(10, 0);
			}
		}

		private void panView(int x, int y) {
			canvas.getCamera().translateView(x, y);
		}

		private void handleZoom(int keyCode) {
			if (keyCode == KeyEvent.VK_UP) {
				scaleView(-1);
			} else if (keyCode == KeyEvent.VK_DOWN) {
				scaleView(1);
			}
		}

		private void scaleView(int scale) {
			// A scale of -1 (Control+Up) gives 1 + 0.25 = 1.25 and +1 (Control+Down) gives 0.75,
			// matching one wheel notch, but the zoom is about the canvas centre instead of the
			// cursor.
			double s = 1 - 0.25 * scale;
			int x = canvas.getWidth() / 2;
			int y = canvas.getHeight() / 2;
			canvas.getCamera().scaleViewAboutPoint(s, x, y);
		}
	};

	@Override
	public Object getController() {
		return canvas;
	}

	@Override
	public JComponent getVisualizer() {
		return canvas;
	}
}
