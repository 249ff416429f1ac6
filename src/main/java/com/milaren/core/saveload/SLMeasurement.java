/*
 * Stores a measurement as a "measurement" tag. The public constructor writes the tag from a live
 * Measurement, fromTag keeps a tag already read, and toTag returns that same tag in both cases.
 * toMeasurement builds a new Measurement from the tag and looks up its plane by id in the given
 * planes. Each point is written under a "from" or "to" prefix, e.g. "fromcomponent" or "topoint",
 * and read back with the same prefixes.
 */
package com.milaren.core.saveload;

import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.PointElement;
import com.milaren.core.state.measurement.plane.MeasurementPlane;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.core.state.measurement.plane.MeasurementPlanes;
import com.milaren.reader.Tag;

/**
 * A saved measurement: its two points, plane, orientation, offset and groups.
 */
public class SLMeasurement {
	static final String TAG = "measurement";

	/**
	 * The tag is the only state; the Measurement itself is never kept.
	 */
	private final Tag tag;

	public SLMeasurement(Measurement measurement) {
		tag = Tag.createTag(TAG);
		writePoint("from", measurement.getFromSelection());
		writePoint("to", measurement.getToSelection());
		MeasurementPlaneSelection plane = measurement.getPlaneSelection();
		if (plane != null) {
			if (plane.getPlane() != null)
				tag.setParameter("plane", plane.getPlane().getId());
			if (plane.getOrientation() != null)
				tag.setParameter("orientation", plane.getOrientation().getId());
			if (plane.getOffset() != null)
				tag.setParameter("offset", plane.getOffset().toString());
		}
		tag.setParameter("autooffset", Boolean.toString(measurement.isOffsetAutomatic()));
		for (String group : measurement.getGroups()) {
			Tag g = Tag.createTag("group");
			g.setParameter("id", group);
			tag.addSubTag(g);
		}
	}

	private SLMeasurement(Tag tag) {
		this.tag = tag;
	}

	private void writePoint(String prefix, MeasurementPointSelection s) {
		// A missing selection writes nothing, and readPoint then gives a selection whose three
		// parts are all null.
		if (s == null)
			return;
		if (s.getComponent() != null)
			tag.setParameter(prefix + "component", s.getComponent().getId());
		if (s.getPath() != null)
			tag.setParameter(prefix + "path", s.getPath().getId());
		if (s.getPoint() != null)
			tag.setParameter(prefix + "point", s.getPoint().getId());
	}

	private MeasurementPointSelection readPoint(String prefix) {
		String c = tag.getParameter(prefix + "component");
		String path = tag.getParameter(prefix + "path");
		String point = tag.getParameter(prefix + "point");
		return new MeasurementPointSelection(c == null ? null : new ComponentElement(c),
				path == null ? null : new PathElement(path), point == null ? null : new PointElement(point));
	}

	/** The measurement again, its plane found among the given planes. */
	public Measurement toMeasurement(MeasurementPlanes planes) {
		// With null planes the plane is null; otherwise the stored plane id is looked up there.
		MeasurementPlane plane = planes == null ? null : planes.getPlane(tag.getParameter("plane", ""));
		// A missing orientation defaults to "horizontal", which goes to OrientationElement.valueOf
		// like a stored id.
		OrientationElement orientation = OrientationElement.valueOf(tag.getParameter("orientation", "horizontal"));
		String offset = tag.getParameter("offset");
		Measurement m = new Measurement(readPoint("from"), readPoint("to"), new MeasurementPlaneSelection(plane,
				orientation, offset == null ? null : Double.valueOf(offset)));
		// Auto offset defaults to true when the parameter is missing.
		m.setAutoOffset(Boolean.parseBoolean(tag.getParameter("autooffset", "true")));
		// Every subtag is read as a group, and its id is added to the new measurement's groups.
		for (Tag g : tag) {
			m.getGroups().add(g.getParameter("id"));
		}
		return m;
	}

	public Tag toTag() {
		return tag;
	}

	static SLMeasurement fromTag(Tag t) {
		return new SLMeasurement(t);
	}
}
