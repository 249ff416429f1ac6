/*
 * Lays prev and next scroll buttons over an outlook bar in a layered pane and moves the bar's
 * content when they are used. A wheel turn on a button goes to the model's dispatchScrollEvent, a
 * click scrolls four units, and holding scrolls repeatedly, all through ScrollOnClick. A scroll
 * listener on the model records whether the bar is at its minimum or maximum and hides the
 * matching overlay. The shared overNext and overPrev flags postpone that hiding while the pointer
 * is over a button, and mouseExited applies it on leave.
 */
package com.milaren.clientgui.items.selectionbar;

import com.l2fprod.common.swing.JOutlookBar;
import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.items.selectionbar.buttons.BarButton;
import com.milaren.clientgui.reader.ComponentBarData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

/**
 * Transparent Layer for scroll indicators. It forwards scroll events away from
 * the scroll indicators and to the outlook bar.
 */
public class ScrollIndicatorLayer extends JLayeredPane {

	private final ISelectionBarModel componentBarModel;

	private final Icon nextIcon;

	private final Icon prevIcon;

	private boolean isMin;

	private boolean isMax;
	
	private boolean overNext = false;
	private boolean overPrev = false;

	public ScrollIndicatorLayer(final JOutlookBar outlook,
			final ComponentBarData barData, final ISelectionBarModel componentBarModel)
			{
		final int buttonSize = 40;
		final int margin = 1;
		
		final int orientation = barData.getStyleNew().getOrientation();
		final int barWidth = barData.getLength();
		final int barHeight = barData.getHeight();
		
		this.componentBarModel = componentBarModel;

		// JLayeredPane has no layout manager, so the overlays are placed by explicit bounds; the
		// bar sits on DEFAULT_LAYER (0) and the overlays on layer 2, above it.
		add(outlook, new Integer(DEFAULT_LAYER), 0);
		setPreferredSize(new Dimension(barWidth, barHeight));

		final Rectangle nextBounds;
		final Rectangle prevBounds;
		// Horizontal bars put the buttons at the left and right ends, vertical ones at top and
		// bottom, each inset by margin; for example, a 300x50 horizontal bar gives next
		// (259,1,40,48) and prev (1,1,39,48).
		if (orientation == SwingConstants.HORIZONTAL) {
			nextBounds = new Rectangle(barWidth - buttonSize - margin, 0 + margin,
					buttonSize, barHeight - (2 * margin));
			prevBounds = new Rectangle(0 + margin, 0 + margin, buttonSize - margin,
					barHeight - 2 * margin);
			
			this.nextIcon= GUIController.getInstance().getImageIcon("images/forward.png");
			this.prevIcon= GUIController.getInstance().getImageIcon("images/backward.png");
		
		} else {
			nextBounds = new Rectangle(0 + margin, barHeight - buttonSize - margin,
					 barWidth - 2 * margin, buttonSize);
			prevBounds = new Rectangle(0 + margin, 0 + margin, 
					barWidth - 2 * margin, buttonSize);
			
			this.nextIcon= GUIController.getInstance().getImageIcon("images/down.png");
			this.prevIcon= GUIController.getInstance().getImageIcon("images/up.png");
		}

		final JPanel nextOverlay = new JPanel(new GridBagLayout());
		nextOverlay.setBackground(new Color(0,true));
		nextOverlay.setOpaque(false);
		nextOverlay.add(createNextButton(nextOverlay));
		nextOverlay.setBounds(nextBounds);
		add(nextOverlay, new Integer(2), 0);
		
		final JPanel prevOverlay = new JPanel(new GridBagLayout());
		prevOverlay.setBackground(new Color(0,true));
		prevOverlay.setOpaque(false);
		prevOverlay.add(createPrevButton(prevOverlay));
		prevOverlay.setBounds(prevBounds);
		add(prevOverlay, new Integer(2), 0);

		componentBarModel.addScrollListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent e) {
				JScrollBar b = (JScrollBar) e.getSource();
				// At the far end value plus extent equals the maximum, for example max 100, extent
				// 20, value 80; an overlay under the pointer keeps its state until mouseExited
				// re-applies it.
				isMin = b.getMinimum() == b.getValue();
				isMax = b.getMaximum() == b.getValue() + b.getModel().getExtent();
				if(!overNext) nextOverlay.setVisible(!isMax);
				if(!overPrev) prevOverlay.setVisible(!isMin);
			}
		});
	}

	private Component createNextButton(final JPanel nextOverlay) {
		final JButton next = new JButton();
		next.setIcon(nextIcon);
		next.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Clearing the hover flag lets the next scroll adjustment hide this overlay if the
				// wheel reaches the end while the pointer is still on it.
				overNext = false;
				componentBarModel.dispatchScrollEvent(e);
			}
		});
		next.addMouseListener(new ScrollOnClick(true, nextOverlay));
		styleButton(next);
		return next;
	}

	private JButton createPrevButton(final JPanel component) {
		final JButton prev = new JButton();
		prev.setIcon(prevIcon);
		prev.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				overPrev = false;
				componentBarModel.dispatchScrollEvent(e);
			}
		});
		prev.addMouseListener(new ScrollOnClick(false, component));
		styleButton(prev);
		return prev;
	}

	private void styleButton(JButton b) {
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setContentAreaFilled(false);
		b.setFocusable(false);
	}

	private class ScrollOnClick implements MouseListener {
		private int direction;
		private boolean forward;
		private Component layer;
		private boolean didContinuousScroll = false;

		public ScrollOnClick(boolean forward, Component layer) {
			direction = forward ? 1 : -1;
			this.forward = forward;
			this.layer = layer;
		}

		public void mouseClicked(final MouseEvent event) {
			// A click that ends a press-and-hold scroll is consumed here so the hold does not add
			// an extra four-step jump.
			if(didContinuousScroll)
				didContinuousScroll = false;
			else scroll(event, 4);
			if(forward) overNext = true;
			else overPrev = true;
		}

		private void scroll(final MouseEvent event, final int steps) {
			try {
				// Scrolling works by dispatching a synthetic wheel event of steps units in
				// direction to the first button of the first tab; a wrong tab type or an empty tab
				// list ends in the catch, and an empty button list does nothing.
				List<BarButton> buttons = ((SelectionBarComponentTab) componentBarModel.getTabs().get(0)).getButtons();
				if (buttons.size() > 0) {
					buttons.get(0).dispatchEvent(
							new MouseWheelEvent((Component) event.getSource(),
									MouseEvent.MOUSE_WHEEL, event.getWhen(), event
											.getModifiers(), 1, 40, 1, false, MouseWheelEvent.WHEEL_UNIT_SCROLL,
									steps, direction));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		boolean isMousePressed = false;
		@SuppressWarnings("deprecation")
		public void mousePressed(final MouseEvent e) {
			 isMousePressed = true;
			 doScrolling(e);
		}
		
		public void mouseReleased(final MouseEvent e) {
			 isMousePressed = false;
		}
		
		private void doScrolling(final MouseEvent e) {
			doScrolling(e, 250);
		}

		/**
		 * Each tick cancels its own java.util.Timer and, while the button is still held, schedules
		 * a fresh one, so holding scrolls one unit after 250 ms and then every 25 ms; these
		 * scrolls run on the timer thread.
		 */
		private void doScrolling(final MouseEvent e, final int delayMs) {
			final Timer continuousScrolling = new Timer();
			continuousScrolling.schedule(new TimerTask() {
				public void run() {
					 continuousScrolling.cancel();
					 if (isMousePressed) {
						 didContinuousScroll = true;
						 scroll(e, 1);
						 doScrolling(e, 25);
					 }
				}
			}, delayMs);
		}
		
		public void mouseEntered(final MouseEvent e) {
			 if(forward) overNext = true;
			 else overPrev = true;
		}

		/**
		 * Visibility changes from adjustments were skipped while the pointer was here, so leaving
		 * applies the current end state.
		 */
		public void mouseExited(final MouseEvent e) {
			if(forward) {
				layer.setVisible(!isMax);
				overNext = false;
			}
			else {
				layer.setVisible(!isMin);
				overPrev = false;
			}
		}
	};
}
