/*
 * One measurement row: it keeps a Measurement, the VisualMeasurement drawn for it and the signed
 * distance from MeasurementHelper. Every change to the from point, to point or plane, and every
 * recalculate, goes through refreshMeasurement. That method hides the old visual, builds a new
 * one, recomputes the distance and labels it. show converts the length through the helper's unit
 * converter before drawing.
 */
package com.milaren.clientgui.measurement;

import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.VisualMeasurement;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.geometry.CoordSys;

public class MeasurementEntry implements IMeasurementEntry {

    private final Measurement measurement;

    private VisualMeasurement visualMeasurement;

    /**
     * Signed distance from the helper; getLength returns its absolute value, so a dist of -2.5
     * gives a length of 2.5.
     */
    private Double dist;

    private final MeasurementHelper mHelper;

    public MeasurementEntry(Measurement measurement, MeasurementHelper helper) {
        this.mHelper = helper;
        this.measurement = measurement;
        // Both constructors refresh at once so the visual and dist exist before any getter;
        // getLength unboxes dist and relies on it being set.
        refreshMeasurement();
    }

    public MeasurementEntry(MeasurementPointSelection from, MeasurementPointSelection to,
            MeasurementPlaneSelection plane, MeasurementHelper helper) {
        this.mHelper = helper;
        this.measurement = mHelper.createMeasurement(from, to, plane);
        refreshMeasurement();
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    public Double getLength() {
        return Math.abs(dist);
    }

    public Double getDist() {
        return dist;
    }

    @Override
    public void hide() {
        visualMeasurement.hide();
    }

    @Override
    public void show(CoordSys from, CoordSys to) {
        // The shown label is the length passed through the current unit converter, for example
        // "2.5" in meters turned into the chosen unit; the plain label set in refreshMeasurement
        // is replaced by this text.
        String text = mHelper.getUnitConverter().applyUnitConversion(getLength().toString());
        visualMeasurement.show(measurement, dist, from, to, text);
    }

    public boolean isExported() {
        // Exported means the offset is not automatic, so setOffsetExport(true) stores
        // setAutoOffset(false) and the reverse.
        return !measurement.isOffsetAutomatic();
    }

    public void setOffsetExport(boolean export) {
        measurement.setAutoOffset(!export);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[measurement=" + getMeasurement() + ", dist="
                + getDist() + "]";
    }

    @Override
    public void setPlaneSelection(MeasurementPlaneSelection plane) {
        measurement.setPlaneSelection(plane);
        refreshMeasurement();
    }

    private void refreshMeasurement() {
        // The old visual is hidden before it is replaced so it does not stay on screen; on the
        // first call from a constructor there is none yet.
        if (visualMeasurement != null)
            visualMeasurement.hide();
        this.visualMeasurement = mHelper.createVisualMeasurement(measurement);
        this.dist = mHelper.calculateDist(measurement);
        // The initial label is the raw length toString with no unit conversion; show supplies the
        // converted text.
        visualMeasurement.setLabelText(getLength().toString());
    }

    @Override
    public void setFromSelection(MeasurementPointSelection from) {
        measurement.setFromSelection(from);
        refreshMeasurement();
    }

    @Override
    public void setToSelection(MeasurementPointSelection to) {
        measurement.setToSelection(to);
        refreshMeasurement();
    }

    @Override
    public void recalculate() {
        refreshMeasurement();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
