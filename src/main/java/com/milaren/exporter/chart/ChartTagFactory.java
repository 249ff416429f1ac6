/*
 * Builds the tags of a chart from item records. A settings tag copies the axis labels and range, a
 * point tag copies label, template and x/y from the record's functionConstants group, and a line
 * tag evaluates a named function on the shared sampler and writes the resulting samples. Every
 * value ends up as an attribute of a property, sample or named wrapper tag.
 */
package com.milaren.exporter.chart;

import com.milaren.exporter.chart.sampler.DataSampler;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.reader.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTagFactory {
    private static final Logger logger = LoggerFactory.getLogger(ChartTagFactory.class);

    //chart_settings
    private static final String CHART_X_LABEL = "x_label";
    private static final String CHART_Y_LABEL = "y_label";
    private static final String CHART_MIN_VALUE = "minValue";
    private static final String CHART_MAX_VALUE = "maxValue";
    private static final String CHART_STEP = "stepSize";
    //line
    private static final String LINE_FUNCTION_ID = "functionID";
    private static final String LINE_LABEL = "label";
    private static final String LINE_STRING_PARAMETERS= "functionConstants";
    //point
    private static final String POINT_GROUP = "functionConstants";
    private static final String POINT_LABEL = "label";
    private static final String POINT_X_COORD = "x";
    private static final String POINT_Y_COORD = "y";
    //generic
    private static final String SAMPLE = "sample";
    private static final String SAMPLES = "samples";
    private static final String LABEL = "label";
    private static final String PROPERTY = "property";
    private static final String TEMPLATE = "template";

    private final DataSampler sampler;

    public ChartTagFactory(DataSampler sampler) {
        this.sampler = sampler;
    }

    /**
     * Range values are copied as the record's strings without parsing, while the sampler receives
     * the parsed numbers from ChartExporter.
     */
    public Tag createChartSettingsTag(ItemRecord r, String name) {

        String xLabel =  r.getPropertyValue(CHART_X_LABEL);
        String yLabel = r.getPropertyValue(CHART_Y_LABEL);

        String start = r.getPropertyValue(CHART_MIN_VALUE);
        String end = r.getPropertyValue(CHART_MAX_VALUE);
        String step = r.getPropertyValue(CHART_STEP);

        Tag axisLabelTag = Tag.createTag(PROPERTY);
        axisLabelTag.setParameter("xLabel", xLabel);
        axisLabelTag.setParameter("yLabel", yLabel);

        Tag axisRangeTag = Tag.createTag(PROPERTY);
        axisRangeTag.setParameter("minValue", start);
        axisRangeTag.setParameter("maxValue", end);
        axisRangeTag.setParameter("stepSize", step);

        Tag chartTag = Tag.createTag(name);
        chartTag.addSubTag(axisLabelTag);
        chartTag.addSubTag(axisRangeTag);

        return chartTag;
    }

    /**
     * Coordinates are taken from the first functionConstants group and written as the strings
     * found there.
     */
    public Tag createPointTag(ItemRecord r, String name) {
        String label = r.getPropertyValue(LABEL);
        String template = r.getPropertyValue(TEMPLATE);
        Map<String, String>  groupProperties = r.getFirstGroup(POINT_GROUP);
        String xCoord = groupProperties.get(POINT_X_COORD);
        String yCoord = groupProperties.get(POINT_Y_COORD);

        Tag labelTag = createPropertyTag(LABEL, label);
        Tag templateTag = createPropertyTag(TEMPLATE, template);
        Tag sampleTag = Tag.createTag(PROPERTY);
        sampleTag.setParameter("x", xCoord);
        sampleTag.setParameter("y", yCoord);

        Tag pointTag = Tag.createTag(name);
        pointTag.addSubTag(labelTag);
        pointTag.addSubTag(templateTag);
        pointTag.addSubTag(sampleTag);

        return pointTag;
    }

    /**
     * Each function constant is bound as a Double when it parses, otherwise as its original
     * string. For example, "2.5" binds 2.5 and "abc" binds "abc". The bindings are passed to the
     * shared sampler before the function is evaluated, so evaluation sees them.
     */
    public Tag createLineTag(ItemRecord r, String name) {
        String function = r.getPropertyValue(LINE_FUNCTION_ID);
        String label = r.getPropertyValue(LABEL);
        String template = r.getPropertyValue(TEMPLATE);
        Map<String, String> stringProperties = r.getFirstGroup(LINE_STRING_PARAMETERS);
        Map<String, Object> bindings = new HashMap<String, Object>();
        for (Map.Entry<String, String> entry : stringProperties.entrySet()) {
            String param = entry.getKey();
            String value = entry.getValue();
            try {
                Double dvalue = Double.valueOf(value);
                bindings.put(param, dvalue);
                logger.debug("Added parameter {}, with double value {}", param, dvalue);
            } catch (NumberFormatException nfe) {
                bindings.put(param, value);
                logger.debug("Added parameter {}, with string value {}", param, value);
            }
        }

        sampler.addParameterBindings(bindings);
        Tag labelTag = createPropertyTag(LABEL, label);
        Tag templateTag = createPropertyTag(TEMPLATE, template);
        // The sampler evaluates the function named by functionID over the x-axis range set in
        // ChartExporter.
        List<Sample> samples = sampler.evalFunction(function);
        Tag samplesTag = createSampleTags(samples);

        Tag lineTag = Tag.createTag(name);
        lineTag.addSubTag(labelTag);
        lineTag.addSubTag(templateTag);
        lineTag.addSubTag(samplesTag);

        return lineTag;
    }

    /**
     * Numbers samples from 0 in list order through the order attribute, so three samples get
     * orders 0, 1 and 2. An empty list gives an empty samples tag.
     */
    Tag createSampleTags(List<Sample> points) {
        Tag samples = Tag.createTag(SAMPLES);

        int i=0;
        for (Sample s : points) {
            Double x = s.first();
            Double y = s.second();
            Tag sample = Tag.createTag(SAMPLE);
            sample.setParameter("order", String.valueOf(i++));
            sample.setParameter("x", x.toString());
            sample.setParameter("y", y.toString());
            samples.addSubTag(sample);
        }

        return samples;
    }

    /**
     * Wraps a single named value as an attribute on a property tag, for example label="A" on a
     * property element.
     */
    public Tag createPropertyTag(String type, String value) {
        Tag tag = Tag.createTag(PROPERTY);
        tag.setParameter(type, value);
        return tag;
    }
}
