/*
 * Declares a sampler contract: initialise, set an x-axis range with a step, bind named parameters,
 * and evaluate a named function into a list of samples.
 */
package com.milaren.exporter.chart.sampler;

import com.milaren.exporter.chart.Sample;

import java.util.List;
import java.util.Map;

public interface DataSampler {

    void init();

    void setXAxisRange(Double min, Double max, Double step);

    List<Sample> evalFunction(String functionName);

    void addParameterBindings(Map<String, Object> params);

}
