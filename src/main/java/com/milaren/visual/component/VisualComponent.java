/*
 * Wraps a visual node in a transform root so the component can be positioned, rotated and centred
 * as one unit, and can shift the wrapped node by a fixed offset through an extra transform. The
 * constructor builds the node tree in a fixed order: the root transform, then the main node
 * (directly or under the offset transform), then an optional pick sensor, then the data's auto
 * handles. Position, rotation and center are written both into the shared CoordSys and onto the
 * root transform. cleanUp detaches and releases the sensor and the root node, clears the fields,
 * and then delegates to the superclass.
 */
package com.milaren.visual.component;

import com.milaren.core.proto.HandleData;
import com.milaren.core.proto.VisualData;
import com.milaren.util.Pickable;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.SensorNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.invisible.InvisibleNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualComponent extends VisualSourceImpl
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.visual.component.VisualComponent");
	private TransformNode rootNode = null;
	private VisualHandle rootNodeHandle = null;
	private SensorNode sensorNode = null;
	/**
	 * Handed to the root transform when it is created, and kept in step with it by the setters
	 * below.
	 */
	private CoordSys coord = new CoordSys();
	/**
	 * When non-null, an extra transform holding this position sits between the root and the main
	 * node; when null, the main node hangs directly under the root.
	 */
	private Vector3f offset = null;

	public VisualComponent(VisualNode mainNode, VisualController vizctr, VisualData data, String ownername, Pickable picker)
	{
		this(mainNode, vizctr, data, ownername, picker, null);
	}
	
	public VisualComponent(VisualNode mainNode, VisualController visualController, VisualData data, String ownername, Pickable picker, Vector3f offset)
	{
		super(mainNode, visualController, data, ownername);
		this.offset = offset;
		createNodes(mainNode, visualController, picker, data.getSensorID(), data.getAutoHandles());
	}

	private void createNodes(VisualNode mainNode, VisualController visualController, Pickable picker, String sensorId, Iterable<HandleData> autos)
	{
		// The root must exist first, because the offset and sensor steps add their children to it.
		createRootNode(visualController);
		createOffsetNode(mainNode, visualController);
		createSensorNode(visualController, picker, sensorId);
		createAuto(autos);
	}

	private void createRootNode(VisualController visualController)
	{
		rootNode = visualController.getNodeFactory().createTransform(coord, getName() + ":rootnode");
		rootNodeHandle = new VisualHandle(visualController, rootNode, "transform");
		cacheHandle(rootNodeHandle);
	}

	private void createOffsetNode(VisualNode mainNode, VisualController visualController)
	{
		if (offset == null)
		{
			rootNode.addChild(mainNode);
		}
		else
		{
			// The offset becomes the position of a new CoordSys with no rotation.
			CoordSys c = new CoordSys(offset, null);
			TransformNode offsetnode = visualController.getNodeFactory().createTransform(c, getName() + ":offsetnode");
			offsetnode.addChild(mainNode);
			rootNode.addChild(offsetnode);
		}
	}

	private void createSensorNode(VisualController visualController, Pickable picker, String sensorId)
	{
		if (picker == null)
			return;

		// A null or "auto" id creates a fresh sensor under the root, "none" means no sensor, and
		// any other value is looked up as a handle id.
		if (sensorId == null || sensorId.equals("auto"))
		{
			SensorNode sensor = visualController.getNodeFactory().createSensor(getName() + ":sensornode");
			rootNode.addChild(sensor);
			setupSensor(sensor, picker);
			return;
		}

		if (sensorId.equals("none"))
			return;

		// otherwise the sensor id names an existing handle
		VisualHandle sensorHandle = getHandle(sensorId, false);
		if (sensorHandle == null)
		{
			logger.error("PROTOTYPE CONCEPT 'predefined sensor'. Specified handle '{}' not found.", sensorId);
			return;
		}
		
		logger.trace(DebugController.TEST, "PROTOTYPE CONCEPT 'predefined sensor'. Encountered a 'sensor' handle on {}", this);
		if (!(sensorHandle.getNode() instanceof SensorNode))
		{
			logger.error("PROTOTYPE CONCEPT - Specified handle '{}' was not a Sensornode", sensorId);
			return;
		}

		SensorNode node = (SensorNode) sensorHandle.getNode();

		// A handle that resolves to the root itself is accepted silently only when the root is an
		// InvisibleNode; otherwise an error is logged. In both cases no listeners are attached.
		if (rootNode.equals(node))
		{
			if (rootNode instanceof InvisibleNode)
				return;

			logger.error(DebugController.MODEL, "Sensor={} is not allowed on {}", sensorId, this);
			return;
		}

		setupSensor(node, picker);
	}

	private void setupSensor(SensorNode sensor, Pickable pickOwner)
	{
		if (sensor == null)
			return;

		// Stored so cleanUp can detach and release the sensor; a sensor is only stored after it
		// has passed the checks above.
		sensorNode = sensor;
		sensor.observeTouchTime(pickOwner);
		sensor.observeIsOver(pickOwner);
	}

	/**
	 * get a Handle; "transform" yields the root handle
	 */
	@Override
	public VisualHandle getHandle(String id, boolean required)
	{
		// A null id throws NullPointerException here, before the superclass lookup is reached.
		if (id.equals("transform"))
			return getRootHandle();

		return super.getHandle(id, required);
	}

	@Override
	public VisualHandle getRootHandle()
	{
		return rootNodeHandle;
	}

	public CoordSys getCoordinates()
	{
		return coord;
	}

	public void setPosition(Vector3f pos)
	{
		if (pos == null)
			return; // don't touch

		// The first call stores the given vector; later calls copy values into the stored vector
		// instead of replacing it.
		if (coord.getPosition() == null)
			coord.setPosition(pos);  // set reference
		else
			coord.getPosition().set(pos); // copy values

		rootNode.setTranslation(coord.getPosition());
	}

	public void setRotation(Rotation rot)
	{
		if (rot == null)
			return; // don't touch

		coord.setRotation(rot);
	
		rootNode.setRotation(rot);
	}

	/**
	 * Private and only reached through setCoordinates.
	 */
	private void setCenter(Vector3f center)
	{
		if (center == null)
			return; // don't touch

		coord.setCenter(center);

		rootNode.setCenter(center);
	}

	@Override
	public void setCoordinates(CoordSys c)
	{
		if (c == null)
			return; // don't touch

		// Each part is skipped on its own when null, so a CoordSys holding only a position changes
		// only the translation.
		setPosition(c.getPosition());
		setRotation(c.getRotation());
		setCenter(c.getCenter());
	}

	@Override
	public void cleanUp()
	{
		// remove sensor if present
		if (sensorNode != null)
		{
			// The sensor is detached from the root before it is released, while rootNode is still
			// non-null.
			rootNode.removeChild(sensorNode);
			sensorNode.removeListening();
			sensorNode.release();
			sensorNode = null;
		}
		
		// After this, the setters throw NullPointerException because coord and rootNode are null.
		rootNode.release();
		rootNode = null;
		
		coord = null;
		offset = null;
		rootNodeHandle = null;
		super.cleanUp();
	}

	/** creates a hidden component without sensor and attaches it to the given handle */
	public static final VisualComponent createVisualComponent(VisualController visualController, VisualData vd, String owner, CoordSys coordinates, VisualHandle geoUnitHandle)
	{
		VisualNode main = visualController.getVisualNode(vd, owner + ":mainnode");

		// A null picker makes createSensorNode return early, so no sensor is created, and no
		// offset is used.
		VisualComponent visualComponent = new VisualComponent(main, visualController, vd, owner, null);

		visualComponent.setCoordinates(coordinates);

		visualComponent.addToNode(geoUnitHandle);

		// Hidden only after it has been attached to the handle.
		visualComponent.hide();

		return visualComponent;
	}
}
