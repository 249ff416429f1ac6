/*
 * Shows a ChartPanel in a new window: the panel fills the frame's content pane, and the frame
 * takes the panel's current size and is centred on the screen.
 */
package chart.render.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class ChartRender {

	private final ChartPanel chartPanel;
	
	public ChartRender(ChartPanel chartPanel) {
		this.chartPanel = chartPanel;
	}
	
	public void render() {
		JFrame frame = new JFrame();
		// Disposing closes only this window and does not end the application.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Container container = frame.getContentPane();
		container.setLayout(new BorderLayout());
		container.add(this.chartPanel, BorderLayout.CENTER);

		// Set the frame size to the prescribed chart size and center it.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// The panel must already have a size before render is called, because the frame copies it;
		// for example, an 800x600 panel on a 1920x1080 screen is placed at (560, 240).
		Dimension dim = this.chartPanel.getSize();
		frame.setSize(dim);
		frame.setLocation((d.width - dim.width) / 2, (d.height - dim.height) / 2);
		frame.setVisible(true);
	}
}
