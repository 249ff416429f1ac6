package com.milaren.clientgui.measurement;

import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.geometry.CoordSys;

import java.awt.Color;
import java.awt.Font;

/**
 * A measurement entry that holds a measurement that is currently edited.
 */
public class TemporaryMeasurementEntry implements IMeasurementEntry {

    // the measurement is initialized with the current selections
    private final Measurement measurement;

    /**
     * Holds a measurement being built from the current selections; it has no visual counterpart
     * and reports zero length and distance.
     */
    public TemporaryMeasurementEntry(MeasurementPointSelection from, MeasurementPointSelection to, MeasurementPlaneSelection plane) {
        measurement = new Measurement(from, to, plane);
    }

    @Override
    public Measurement getMeasurement() {
        return measurement;
    }

    @Override
    public Double getLength() {
        // No distance is computed until the measurement is finalised, so the table shows 0.0.
        return 0.0;
    }

    @Override
    public Double getDist() {
        return 0.0;
    }

    @Override
    public void hide() {
        // a temporary measurement is never part of the visual 3D visualization
    }

    @Override
    public void show(CoordSys from, CoordSys to) {
        // a temporary measurement is never part of the visual 3D visualization
    }

    @Override
    public boolean isExported() {
        // Export and automatic offset are kept as opposites: exported means the offset is not
        // automatic.
        return !measurement.isOffsetAutomatic();
    }

    @Override
    public void setOffsetExport(boolean export) {
        measurement.setAutoOffset(!export);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[measurement=" + getMeasurement() + ", dist=" + getDist() + "]";
    }

    @Override
    public void setPlaneSelection(MeasurementPlaneSelection plane) {
        measurement.setPlaneSelection(plane);
    }

    @Override
    public void setFromSelection(MeasurementPointSelection from) {
        measurement.setFromSelection(from);
    }

    @Override
    public void setToSelection(MeasurementPointSelection to) {
        measurement.setToSelection(to);
    }

    @Override
    public void recalculate() {
        // nothing to do in this case. The visual measurement is not seen and the measurement itself also does not contain any other values that need to be recalculated
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    // Colors
    private Color standard = new Color(255, 255, 173);
    private Color active = new Color(255, 255, 85);

    public Color getBackground() {
        return standard;
    }

    public Color getFromPointBackground() {
        // From is highlighted while its point is unset, and To once From has a point.
        if (getMeasurement().getFromSelection().getPoint() != null)
            return standard;
        return active;
    }

    public Color getToPointBackground() {
        if (getMeasurement().getFromSelection().getPoint() != null)
            return active;
        return standard;
    }

    public Font getFromPointFont(Font f) {
        // An unset point is shown in bold so the missing end stands out.
        if (getMeasurement().getFromSelection().getPoint() == null)
            return new Font(f.getFontName(), Font.BOLD, f.getSize());
        return f;
    }

    public Font getToPointFont(Font f) {
        if (getMeasurement().getToSelection().getPoint() == null)
            return new Font(f.getFontName(), Font.BOLD, f.getSize());
        return f;
    }
}
