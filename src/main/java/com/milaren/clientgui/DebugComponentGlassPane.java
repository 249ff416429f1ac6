package com.milaren.clientgui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Overlay that outlines every component in the frame and labels the one under the mouse; a click
 * restores the frame's previous glass pane.
 */
public class DebugComponentGlassPane extends JComponent {
	/**
	 * The frame which we are analyzing.
	 */
	protected final JFrame frame;
	
	/**
	 * The current location of the mouse on the glasspane.
	 */
	private Point cursor;
	
    /**
     * Stored reference to the original glass pane for the frame.
     */
	private final Component orgGlassPane;
	
	/**
	 * Construct a new debug glass pane component. The component
	 * works as a layer on top of the specified frame.
	 * @param frame the frame to analyze
	 */
	public DebugComponentGlassPane(JFrame frame) {
		super();
		
		this.frame=frame;
		
		// Kept so a click can put the original glass pane back.
		orgGlassPane=frame.getGlassPane();
		cursor = new Point();
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent evt) {
				cursor =new Point(evt.getPoint());
				repaint();
			}
		});
		
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				setVisible(false);
				frame.setGlassPane(orgGlassPane);
			}
		});
	}
	
	public void paint(Graphics g) {
		Container root = frame.getContentPane();

		Point saved = new Point(cursor);
		adjustForMenu(g);
		rPaint(0, root, g);
		cursor = saved;
	}
	
	/**
	 * Adjust the paint coordinates to compensate for the menu etc.
	 */
	private void adjustForMenu(Graphics g) {
		int h1=getHeight();
		int h3=frame.getContentPane().getHeight();
		// Height difference between this pane and the content pane that is not already covered by
		// the content pane's own location, which rPaint applies.
		int h =h1-h3-frame.getContentPane().getY();
		g.translate(0, h);
		// The cursor shift is undone by paint once drawing is done.
		cursor.translate(0,-h);
	}
	
	/**
	 * Graphics and cursor are both moved into the component's coordinates and must be restored on
	 * every exit path, or siblings paint displaced.
	 */
	private void rPaint(int offset,Component comp, Graphics g) {
		int x = comp.getX();
		int y = comp.getY();		
		g.translate(x, y);
		
		// We cannot translate the graphics and the cursor
		// at the same time. So we choose to translate the cursor
		// back when translating the graphics.
		cursor.translate(-x, -y);
		if (!comp.isVisible()) {
			cursor.translate(x, y);
			g.translate(-x, -y); // reset translation		
			return;
		}
		
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		// Draw a rectange around the component
		g.setColor(new Color(1.0f,0.5f,0.5f,0.3f));
		g.fillRect(0,0,w,h);
		g.setColor(Color.red);
		g.drawRect(0,0,w,h);
		
		// Add text on top of the components, but we need to make sure
		// the mouse is actually there.
		int text_height=0;
		if (comp.contains(cursor)) {
			Point pos = comp.getLocation();
			// Components not near the top of their parent restart labels at the top instead of
			// stacking below the parent's label.
			if (pos.y>5) {
				offset=0;
			}			

		    String className = comp.getClass().getName();
		    className=className.substring(className.lastIndexOf(".")+1);
		    String display=className+String.format("[%s,%d,%d,%d,%d]"
					,comp.getName(),pos.x,pos.y,w,h);
			
			FontMetrics fm = g.getFontMetrics();
			int text_width=fm.stringWidth(display);
			text_height = fm.getHeight();
			int text_ascent=fm.getAscent();
            
			g.setColor(new Color(1.0f, 1.0f, 1.0f, 0.7f));
			g.fillRect(0, offset, text_width, text_height);
			g.setColor(Color.white);
			g.drawRect(0, offset, text_width, text_height);
			g.setColor(Color.black);
			g.drawString(display, 0, offset+text_ascent);
		}
		
		
		if (comp instanceof Container) {
			Container cont = (Container)comp;
			
			for (int i = 0; i < cont.getComponentCount(); i++) {
				Component child = cont.getComponent(i);

				// Children's labels are pushed down by this label's height so they do not overlap
				// it.
				rPaint(offset+text_height,child, g);
			}
		}
		cursor.translate(x, y);
		g.translate(-x, -y); // reset translation
	}
}
