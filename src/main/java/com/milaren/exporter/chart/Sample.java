/*
 * One chart sample as an (x, y) pair of doubles; of is a shorthand constructor.
 */
package com.milaren.exporter.chart;

import com.milaren.util.Pair;

public class Sample extends Pair<Double, Double> {
    public Sample(Double first, Double second) {
        super(first, second);
    }

    public static Sample of(Double f, Double s) {
        return new Sample(f, s);
    }
}
