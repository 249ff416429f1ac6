package chart.builder.io;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.impl.SerializerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a chart model from a BIRT chart file.
 */
public class ChartLoader {

	private static final Logger logger = LoggerFactory.getLogger(ChartLoader.class);

	/**
	 * @return the chart of the file, or null if there is no file or it can't be read
	 */
	public Chart loadChart(URL chartFile) {
		if (chartFile == null) {
			logger.error("No chart file given");
			return null;
		}
		try (InputStream in = chartFile.openStream()) {
			return SerializerImpl.instance().read(in);
		} catch (Exception e) {
			logger.error("Could not read chart file {}", chartFile, e);
			return null;
		}
	}
}
