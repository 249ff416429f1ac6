package chart.render.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the panel which we use to display the charts on.
 */
public class ChartPanel extends JPanel {

	private static final Logger logger = LoggerFactory.getLogger("chart.render.ChartPanel");

	private IDeviceRenderer deviceRender = null;

	private transient GeneratedChartState gcState = null;

	private Chart chart;

	public ChartPanel() {
		this.initPlatform();
	}

	/**
	 * Runs once from the constructor; if the engine fails to start, deviceRender stays null and
	 * paint will fail on the first chart.
	 */
	private void initPlatform() {
		try {
			PlatformConfig config = new PlatformConfig();
			config.setProperty("STANDALONE", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			this.deviceRender = ChartEngine.instance(config).getRenderer("dv.SWING"); //$NON-NLS-1$
		} catch (BirtException e) {
			logger.error("Could not create chart render", e);
		}
	}

	public void setChart(Chart chart) {
		this.chart = chart;
	}

	public void paint(Graphics g) {
		super.paint(g);

		// Nothing is drawn beyond the panel background until a chart is set.
		if (chart != null) {
			Graphics2D g2d = (Graphics2D) g;

			// Set the display server to Graphics2D because we may use it to
			// resize the chart if we want to. We wouldn't need to do this if we
			// aren't going to resize the chart to fit the graphics.
			this.deviceRender.setProperty("device.output.context", g2d); //$NON-NLS-1$

			// Get the size of panel.
			Dimension dim = this.getSize();

			// Load bounds and scale (scale uses JVM resolution - looks best if
			// we use 72dpi).
			Bounds bounds = BoundsImpl.create(0, 0, dim.width, dim.height);
			// Scales the bounds by 72 over the display resolution, e.g. at 96 dpi a 960 pixel wide
			// panel becomes 720 points.
			bounds.scale(72d / this.deviceRender.getDisplayServer().getDpiResolution());

			// Generate and render chart.
			Generator gr = Generator.instance();
			try {
				// The chart is rebuilt on every paint so it always matches the current panel size;
				// the state is kept only from the last build.
				this.gcState = gr.build(this.deviceRender.getDisplayServer(), chart, bounds, null, null, null);
				gr.render(this.deviceRender, this.gcState);
			} catch (ChartException e) {
				logger.error("Could not paint chart", e);
			}
		}
	}
}
