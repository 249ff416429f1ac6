/*
 * Converts a list of item records into chart XML. formatDTE first finds the chart_settings record
 * and uses its range, step and script name to build a sampler, then hands every record to a
 * ChartTagFactory that makes settings, line or point tags. Line and point tags go into lines and
 * points containers, and tagToXml joins settings, points and lines under one chart root. The tag
 * fields are shared state that resetTags rebuilds on each call.
 */
package com.milaren.exporter.chart;

import com.milaren.exporter.DTEFormater;
import com.milaren.exporter.chart.sampler.DataSampler;
import com.milaren.exporter.chart.sampler.JavaScriptDataSampler;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;

import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartExporter extends DTEFormater {
    private static final Logger logger = LoggerFactory.getLogger(ChartExporter.class);

    private static final String CHART_SETTINGS = "chart_settings";

    // chart data
    private static final String CHART_MIN_VALUE = "minValue";
    private static final String CHART_MAX_VALUE = "maxValue";
    private static final String CHART_STEP = "stepSize";
    private static final String CHART_SCRIPT = "functionFileName";
    private static final String LINES = "lines";
    private static final String LINE = "line";
    private static final String POINTS = "points";
    private static final String POINT = "point";

    private static final String TYPE = "type";

    private ChartTagFactory chartTagFactory;
    private Tag root;
    private Tag lines;
    private Tag points;
    private Tag chartSettings;

    @Override
    protected String formatDTE(List<ItemRecord> itemRecords) {
        // An empty list produces an empty string before any tags or sampler are built.
        if (itemRecords.isEmpty()) {
            logger.warn("No items found, returning empty string");
            return "";
        }
        resetTags();
        // The sampler must exist before the loop, because line records are evaluated against it
        // while being parsed.
        setupTagFactory(itemRecords);
        for(ItemRecord r: itemRecords) {
            parseRecordsIntoTags(r);
        }
        return tagToXml();
    }

    private void resetTags() {
        root = Tag.createTag("chart");
        lines = Tag.createTag("lines");
        points = Tag.createTag("points");
    }

    private void setupTagFactory(List<ItemRecord> itemRecords) {
        ItemRecord chartRecord = findChartSettings(itemRecords);
        DataSampler sampler = createSampler(chartRecord);
        chartTagFactory = new ChartTagFactory(sampler);
    }

    /**
     * A chart_settings record becomes the settings tag, replacing any earlier one, so the last
     * such record wins, whereas the sampler uses the first. Other records are sorted by their type
     * property, and types other than line or point are skipped.
     */
    private void parseRecordsIntoTags(ItemRecord r) {
        if(r.getItemNumber().equals(CHART_SETTINGS)) {
            chartSettings = chartTagFactory.createChartSettingsTag(r, "chartsettings");
        } else if(r.getPropertyValue(TYPE).equals("line")) {
            Tag line = chartTagFactory.createLineTag(r, "line");
            lines.addSubTag(line);
        } else if(r.getPropertyValue(TYPE).equals("point")) {
            Tag pointTag = chartTagFactory.createPointTag(r, "point");
            points.addSubTag(pointTag);
        }
    }

    private String tagToXml() {
        // Output order is settings, then points, then lines, whatever the order of the input
        // records.
        root.addSubTag(chartSettings);
        root.addSubTag(points);
        root.addSubTag(lines);
        return root.toUnifiedXML();
    }

    /**
     * Returns the first record whose item number is chart_settings, or null when none matches.
     */
    private ItemRecord findChartSettings(List<ItemRecord> itemRecords) {
        for(ItemRecord record: itemRecords) {
            if(record.getItemNumber().equals(CHART_SETTINGS)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Reads minimum, maximum and step as doubles from the settings record, resolves the script
     * name to a URL through the manager's system, and initialises the sampler before setting its
     * x-axis range. For example, min 0, max 10 and step 1 give the sampler a 0 to 10 range in
     * steps of 1.
     */
    private DataSampler createSampler(ItemRecord chartRecord) {
        Double minValue = Double.valueOf(chartRecord.getPropertyValue(CHART_MIN_VALUE));
        Double maxValue = Double.valueOf(chartRecord.getPropertyValue(CHART_MAX_VALUE));
        Double step = Double.valueOf(chartRecord.getPropertyValue(CHART_STEP));
        String scriptName = chartRecord.getPropertyValue(CHART_SCRIPT);

        URL url = getManager().getSystem().getURL(scriptName);
        DataSampler sampler = new JavaScriptDataSampler(url);
        sampler.init();
        sampler.setXAxisRange(minValue, maxValue, step);
        return sampler;
    }
}
