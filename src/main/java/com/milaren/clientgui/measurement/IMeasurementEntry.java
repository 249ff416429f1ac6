/*
 * Contract for one row of the measurement editor. An entry wraps a Measurement and exposes a
 * signed distance (getDist) and a length (getLength). It shows or hides its 3D visual between two
 * coordinate systems, and its from point, to point and plane can be replaced before it is
 * recalculated.
 */
package com.milaren.clientgui.measurement;

import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.geometry.CoordSys;

public interface IMeasurementEntry {

    public Measurement getMeasurement();

    public Double getLength();

    public Double getDist();

    public void hide();

    public void show(CoordSys from, CoordSys to);

    /**
     * Paired with setOffsetExport; together they read and write whether the measurement's offset
     * is exported.
     */
    public boolean isExported();

    public void setOffsetExport(boolean export);

    public void setPlaneSelection(MeasurementPlaneSelection plane);

    public void setFromSelection(MeasurementPointSelection from);

    public void setToSelection(MeasurementPointSelection to);

    public void recalculate();
}
