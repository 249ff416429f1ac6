/*
 * Samples a named JavaScript function at evenly spaced x values. init loads the script from the
 * URL into a JsConnector, and addParameterBindings exposes values to that script. setXAxisRange
 * must run before evalFunction because it fills sampleRange. evalFunction then calls the function
 * once per point and pairs each x with its result.
 */
package com.milaren.exporter.chart.sampler;

import com.milaren.exporter.chart.Sample;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaScriptDataSampler implements DataSampler {

    private final URL url;
    private final JsConnector javascript;
    /**
     * Null until setXAxisRange succeeds; it holds every x value from start up to and including
     * end.
     */
    private List<Double> sampleRange;

    public JavaScriptDataSampler(URL url) {
        super();
        this.url = url;
        javascript = new JsConnector();
    }

    @Override
    public void init() {
        javascript.loadScript(url);
    }

    @Override
    public void setXAxisRange(Double start, Double end, Double step) {
        // Rejects an empty or reversed range and a non-positive step, so the loop in
        // computeSampleRange always ends and yields at least one point.
        if (start.compareTo(end) >= 0) {
            throw new IndexOutOfBoundsException("start >= end");
        }

        if (step.compareTo(0.0) <= 0) {
            throw new IndexOutOfBoundsException("Step <=0");
        }
        sampleRange = computeSampleRange(start, end, step);
    }

    List<Double> computeSampleRange(Double start, Double end, Double step) {
        List<Double> samples = new ArrayList<Double>();
        // Repeatedly adds step to the previous value, and the end is included when reached: start
        // 0, end 1, step 0.5 gives 0.0, 0.5 and 1.0.
        for (Double current = start; current.compareTo(end) <= 0; current += step) {
            samples.add(current);
        }
        return samples;
    }

    @Override
    public void addParameterBindings(Map<String, Object> params) {
        javascript.addBindings(params);
    }

    @Override
    public List<Sample> evalFunction(String function) {
        List<Sample> result = new ArrayList<Sample>();
        // Keeps the order of sampleRange, so the samples come out in ascending x.
        for (Double samplePoint : sampleRange) {
            Double value = javascript.evaluate(function, samplePoint);
            result.add(new Sample(samplePoint, value));
        }
        return result;
    }
}
