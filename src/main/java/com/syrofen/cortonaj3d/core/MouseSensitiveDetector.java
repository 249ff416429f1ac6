package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.MouseSensitive;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.behaviours.Positionable;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.nodes.Anchor;
import com.syrofen.cortonaj3d.vrml.nodes.Panel;

/**
 * The type Mouse sensitive detector.
 */
public final class MouseSensitiveDetector
{
    private final Scene m_scene;
    private final View m_view;

    private final Picker m_picker = new Picker();
    private final float[] m_inCam = Pos.makeIdentity();
    private final PickInfo m_pickInfo = new PickInfo();
    private final ArrayT<MouseSensitive> m_sensors = new ArrayT<>();
    private final ArrayT<MouseSensitive> m_activeSensors = new ArrayT<>();
    private int m_bestSensor = 0;
    private boolean m_active = false;

    // priority per sensor type, lower value wins
    private static final int[] priorities = {
            0,
            20,
            30,
            40,
            50,
            60,
            70,
            10
    };

    /**
     * Instantiates a new Mouse sensitive detector.
     *
     * @param scene the scene
     * @param view  the view
     */
    public MouseSensitiveDetector(Scene scene, View view)
    {
        m_scene = scene;
        m_view = view;
    }

    /**
     * Has active sensor boolean.
     *
     * @return the boolean
     */
    public boolean hasActiveSensor()
    {
        return !m_activeSensors.isEmpty();
    }

    /**
     * Gets best sensor.
     *
     * @return the best sensor
     */
    public int getBestSensor()
    {
        return m_bestSensor;
    }

    private void updateBestSensor()
    {
        m_bestSensor = 0;
        // With no active sensors the loop never runs and the best sensor stays type 0.
        int priority = Integer.MAX_VALUE;
        int count = m_activeSensors.size();
        for (int i = 0; i < count; i++)
        {
            int sensorType = m_activeSensors.getAt(i).getSensorType();
            int n = priorities[sensorType];
            // Strict comparison keeps the first sensor found when priorities tie.
            if (priority > n)
            {
                priority = n;
                m_bestSensor = sensorType;
            }
        }
    }

    /**
     * Mouse down boolean.
     *
     * @param x the x
     * @param y the y
     * @return the boolean
     */
    public boolean mouseDown(int x, int y)
    {
        digMouseSensitiveNodes(x, y, true);
        // reset old sensors
        int i = m_activeSensors.size();
        while (--i >= 0)
        {
            // Before activation, each old active sensor is told whether it is still under the
            // pointer.
            boolean over = m_sensors.contains(m_activeSensors.getAt(i));
            m_activeSensors.getAt(i).mouseMove(m_pickInfo, over);
        }
        m_activeSensors.clear();
        // assign new active sensors
        int j = m_sensors.size();
        while (--j >= 0)
        {
            if (m_sensors.getAt(j).mouseDown(m_pickInfo))
            {
                m_activeSensors.add(m_sensors.getAt(j));
            }
        }
        updateBestSensor();
        m_active = !m_activeSensors.isEmpty();
        // The pick path is flushed after every event so node references are not held between
        // events.
        m_pickInfo.path.flush();
        return m_active;
    }

    /**
     * Mouse up boolean.
     *
     * @param x the x
     * @param y the y
     * @return the boolean
     */
    public boolean mouseUp(int x, int y)
    {
        digMouseSensitiveNodes(x, y, false);
        // deactivate current  sensors
        int i = m_activeSensors.size();
        while (--i >= 0)
        {
            m_activeSensors.getAt(i).mouseUp(m_pickInfo);
        }
        // reset the active sensor to current ones
        resetOvers();
        // Release always ends the drag and reports the event as not consumed.
        m_active = false;
        m_pickInfo.path.flush();
        return false;
    }

    /**
     * Mouse move boolean.
     *
     * @param x the x
     * @param y the y
     * @return the boolean
     */
    public boolean mouseMove(int x, int y)
    {
        digMouseSensitiveNodes(x, y, false);
        if (!m_active)
        {
            resetOvers();
            m_pickInfo.path.flush();
            return false;
        }
        else
        {
            // update active sensors
            int i = m_activeSensors.size();
            while (--i >= 0)
            {
                boolean over = m_sensors.contains(m_activeSensors.getAt(i));
                m_activeSensors.getAt(i).mouseMove(m_pickInfo, over);
            }
            m_pickInfo.path.flush();
            return true;
        }
    }

    /**
     * Mouse leave.
     */
    public void mouseLeave()
    {
        m_pickInfo.path.flush();
        int count = m_activeSensors.size();
        if (count > 0)
        {
            while (--count >= 0)
            {
                m_activeSensors.getAt(count).mouseLeave();
            }
            m_activeSensors.clear();
            updateBestSensor();
            m_active = false;
        }
    }

    /**
     * Sensors no longer under the pointer get a hover-off first, then the current set becomes
     * active and each gets a hover-on.
     */
    private void resetOvers()
    {
        // reset hover state
        int i = m_activeSensors.size();
        while (--i >= 0)
        {
            if (!m_sensors.contains(m_activeSensors.getAt(i)))
            {
                m_activeSensors.getAt(i).mouseMove(m_pickInfo, false);
            }
        }
        // set new active sensors
        m_activeSensors.assign(m_sensors);
        // update hover state for active sensors
        int j = m_activeSensors.size();
        while (--j >= 0)
        {
            m_activeSensors.getAt(j).mouseMove(m_pickInfo, true);
        }
        updateBestSensor();
    }

    /**
     * Pick pick info.
     *
     * @param x the x
     * @param y the y
     * @return the pick info
     */
    public PickInfo pick(int x, int y)
    {
        m_picker.pick(m_scene, m_view, x, y, m_pickInfo);
        return m_pickInfo;
    }

    private boolean digMouseSensitiveNodes(int x, int y, boolean isMouseDown)
    {
        m_sensors.flush();
        if (!m_scene.hasMouseSensitiveNodes())
        {
            m_pickInfo.path.flush();
            m_pickInfo.layer = null;
            return false;
        }
        // update pick info
        if (!isMouseDown && m_active)
        {
            // while a sensor is active the pointing device is being dragged.
            // Keep layer for pending active sensors.
            m_picker.pickLastSuccessfulLayer(m_scene, m_view, x, y, m_pickInfo);
        }
        else
        {
            m_picker.pick(m_scene, m_view, x, y, m_pickInfo);
        }
        // update active behaviors
        int level;
        PickInfo pi = m_pickInfo;
        // Walks the pick path from the deepest node toward the root and stops at the first level
        // that yields a sensor; level then marks that node, or is -1 when none was found.
        for (level = pi.path.size(); m_sensors.isEmpty() && --level >= 0; )
        {
            final Node node = pi.path.getAt(level);
            processNode(node);
            final Node n = node.unwrapProtos();
            if (n instanceof Anchor)
            {
                MouseSensitive sensor = (MouseSensitive) n;
                if (!m_sensors.contains(sensor))
                {
                    m_sensors.add(sensor);
                }
            }
        }
        if (m_sensors.isEmpty() && !pi.path.isEmpty())
        {
            if (m_pickInfo.layer == null || m_pickInfo.layer == m_scene.getLayer())
            {
                // Do processing for the scene root layer.
                processNode(m_scene.getLayer());
            }
        }
        // take hits and change to layer, path and active sensors coordinate systems
        Layer layer = m_pickInfo.layer != null ? m_pickInfo.layer : m_scene.getLayer();
        float[] camPos = layer.getCameraPositionI();
        float[][] inWorld = {Pos.makeIdentity(), new float[12]};
        float[][] inCam = {camPos.clone(), new float[12]};
        float[] pos = new float[12];
        int i = 0;
        int j = 1;
        // Accumulates transforms of Positionable nodes down to the sensor level, ping-ponging
        // between two buffers; i always names the buffer with the latest result.
        for (int k = 0; k <= level; k++)
        {
            Node node = pi.path.getAt(k);
            if (node instanceof Positionable)
            {
                ((Positionable) node).getPosition(inCam[i], pos);
                Pos.posToBas(inWorld[i], pos, inWorld[j]);
                Pos.posToBas(inCam[i], pos, inCam[j]);
                i ^= 1;
                j ^= 1;
            }
        }
        if (isMouseDown)
        {
            // The inverse camera transform is captured only at press, so a drag keeps reporting
            // relative to where it began.
            Pos.invert(inCam[i], m_inCam);
        }
        Pos.pntToBas(pi.worldPos, pi.coord);
        Pos.norToBas(pi.worldPos, pi.normal);
        Pos.invert(inWorld[i], inWorld[j]);
        Pos.pntToBas(inWorld[j], pi.coord);
        Pos.norToBas(inWorld[j], pi.normal);
        Vec3f.copy(m_inCam, pi.from);
        Pos.vecToBas(camPos, pi.dir);
        Pos.vecToBas(m_inCam, pi.dir);
        return !m_sensors.isEmpty();
    }

    private void processNode(final Node node)
    {
        if (!(node instanceof Panel))
        {
            if (!node.hasMouseSensitiveChild())
            {
                return;
            }
            if (node instanceof GroupingNode)
            {
                // check children
                ArrayT<Node> children = ((GroupingNode) node).children.value();
                for (int j = 0; j != children.size(); j++)
                {
                    // get a child node
                    Node child = children.getAt(j);
                    if (child == null)
                    {
                        continue;
                    }
                    child = child.unwrapProtos();
                    if (child instanceof MouseSensitive)
                    {
                        // it should be activated
                        MouseSensitive sensor = (MouseSensitive) child;
                        // Sensors of type 1 and disabled sensors are never activated by this
                        // search.
                        if (sensor.isEnabled() && sensor.getSensorType() != 1)
                        {
                            if (!m_sensors.contains(sensor))
                            {
                                m_sensors.add(sensor);
                            }
                        }
                    }
                }
            }
        }
    }
}
