package com.milaren.visual.sensor;

import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.proto.Feature;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.TouchSensorData;
import com.milaren.util.Pickable;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.FeatureEffectSetter;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.component.VisualComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TouchSensor is an interaction object. It has a group and is linked to a
 * certain mechanical component. TouchSensor is used to show wich part of the
 * mechanical component can be selected (and used to change the role value). One
 * of the sensors of a group can be selected by pickEvent. The selected sensor
 * is shown in a different color (it is highlighted).
 */
public class TouchSensor implements Pickable
{
    private static final Logger logger = LoggerFactory.getLogger(TouchSensor.class);

    private static final String VISUALNODE_ID = "sensorcolor";

    private final GenericComponent source;
    private final String id;
    private final String roleId;
    private VisualComponent visualComponent = null;
    private FeatureEffectSetter colorEffect = null;
    private Feature selectedFeature = null;
    private Feature errorFeature = null;
    private Feature standardFeature = null;
    private SensorGroup group = null;
    private boolean showing = true;
    private boolean error = false;
    private boolean picked = false;

    /**
     * Each color is optional; a name the model cannot resolve is logged and left null.
     */
    public TouchSensor(TouchSensorData data, ModelData model, ComponentState source)
    {
        this.source = source;
        this.id = data.getID();
        this.roleId = data.roleId;
        if (data.standardColor != null) {
            this.standardFeature = model.getFeature(data.standardColor);
            if (standardFeature == null) {
                logger.error("MODELERROR - Standard Color '{}' is not available.", data.standardColor);
            }
        }
        if (data.selectedColor != null) {
            this.selectedFeature = model.getFeature(data.selectedColor);
            if (selectedFeature == null) {
                logger.error("MODELERROR - Selected Color '{}' is not available.", data.selectedColor);
            }
        }
        if (data.errorColor != null) {
            this.errorFeature = model.getFeature(data.errorColor);
            if (errorFeature == null) {
                logger.error("MODELERROR - Error Color '{}' is not available.", data.errorColor);
            }
        }
    }

    public void setVisualComponent(VisualComponent visualComp)
    {
        this.visualComponent = visualComp;

        // Find the color node for the sensor
        VisualHandle colorHandle = visualComponent.getHandle(VISUALNODE_ID, false);
        if (colorHandle != null && colorHandle.getNode() != null) {
            colorEffect = new FeatureEffectSetter(colorHandle);
        }
        else {
            logger.warn("No color node available on touch sensor : {}", this);
        }

        updateVisual();
    }

    public void setGroup(SensorGroup group)
    {
        this.group = group;
    }

    @Override
    public String toString()
    {
        return id;
    }

    @Override
    public void pick(double time)
    {
        // The group is told first so the previously picked sensor is cleared before this one is
        // highlighted.
        if (group != null) {
            group.setCurrent(this);
        }
        showPicked(true);
        // The pick event carries the role id so listeners can tell which role the sensor belongs
        // to.
        source.getWorld().sendPickEvent(new PickEvent(PickType.SENSOR, source, roleId));
    }

    @Override
    public void mouseOver(boolean isover, double time)
    {
        source.getWorld().sendPickEvent(new PickEvent(isover ? PickType.MOUSEOVER_IN : PickType.MOUSEOVER_OUT, source,
                roleId));
    }

    @Override
    public void mousePressed(boolean isDown, double time)
    {
    }

    /**
     * Switch on or off the sensor. If a flag is set on true, but the role of
     * the sensor has no choices left, then the sensor is shown deactivated.
     * 
     * @param flag true to show the touch sensor, false otherwise
     */
    public void show(boolean flag)
    {
        StateControl role = source.getStateVector().getControl(roleId);
        if (role == null) {
            logger.warn(DebugController.MODEL, "Touchsensor={} points to non-existant role={} on {}",
                    VarargHelper.va(id, roleId, source));
        }
        // A role counts as active only while it has no value and more than one legal value
        // remains.
        boolean active = role != null && role.isNone() && role.getLegalValues().size() > 1;
        // A null role is not a Role either, so this branch also settles the missing-role case as
        // inactive.
        if (!(role instanceof Role)) {
            // controls other than roles are active whenever they exist
            active = role != null;
        }
        this.showing = flag && active;
        // Hiding drops picked and error so a later show starts from the standard color.
        if (!showing) {
            setFeature(standardFeature);
            picked = false;
            error = false;
        }
        updateVisual();
    }

    /**
     * Switch on or off the feature "selected".
     * 
     * @param flag true to show the feature selected, false otherwise
     */
    public void showPicked(boolean flag)
    {
        this.picked = flag;
        updateVisual();
    }

    /**
     * Switch on or off the feature "error".
     * 
     * @param flag true to show the feature error, false otherwise
     */
    public void showError(boolean flag)
    {
        this.error = flag;
        updateVisual();
    }

    private void updateVisual()
    {
        // Requires setVisualComponent to have run first, otherwise visualComponent is null here.
        visualComponent.show(showing);

        if (!showing) {
            return;
        }

        // Error wins over picked, and picked over standard, when several flags are set.
        if (error) {
            setFeature(errorFeature);
        }
        else if (picked) {
            setFeature(selectedFeature);
        }
        else {
            setFeature(standardFeature);
        }
    }

    private void setFeature(Feature feature)
    {
        // Without a color node the sensor still shows and hides, it just never changes color.
        if (colorEffect == null) {
            return;
        }

        // A color missing from the model was already logged in the constructor; the current color
        // is kept.
        if (feature == null) {
            logger.warn("called with null. " + "The color is not available");

            return;
        }

        colorEffect.setFeature(feature);
    }

    boolean notShown()
    {
        return !showing;
    }

    boolean error()
    {
        return error;
    }

    boolean picked()
    {
        return picked;
    }

    public void cleanUp()
    {
        visualComponent.cleanUp();
    }
}
