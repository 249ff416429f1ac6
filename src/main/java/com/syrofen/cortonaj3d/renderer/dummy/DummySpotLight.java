package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobSpotLight;

/**
 * The DummySpotLight class.
 */
class DummySpotLight implements RobSpotLight {
    /**
     * Setters store the caller's arrays by reference, so later changes to an array passed in show
     * through the matching getter.
     */
    private float[] direction_;
    private float[] location_;
    private float[] attenuation_;
    private float radius_;
    private float cutOffAngle_;
    private float beamWidth_;
    private float intensity_;
    private float ambientIntensity_;
    private float[] color_;

    /**
     * Defaults to false until enable is called; nothing here is used for drawing, the object only
     * holds values.
     */
    private boolean isEnabled_;

    /**
     * Sets the direction.
     *
     * @param direction the direction.
     */
    public void setDirection(float[] direction) {
        // The array is kept as given, with no length check and no copy; null is stored as is.
        direction_ = direction;
    }

    /**
     * Gets the direction.
     *
     * @return the direction.
     */
    public float[] direction() {
        return direction_;
    }

    /**
     * Sets the location.
     *
     * @param location the location.
     */
    public void setLocation(float[] location) {
        location_ = location;
    }

    /**
     * Gets the location.
     *
     * @return the location.
     */
    public float[] location() {
        return location_;
    }

    /**
     * Sets the attenuation.
     *
     * @param attenuation the attenuation.
     */
    public void setAttenuation(float[] attenuation) {
        attenuation_ = attenuation;
    }

    /**
     * Gets the attenuation.
     *
     * @return the attenuation.
     */
    public float[] attenuation() {
        return attenuation_;
    }

    /**
     * Sets the radius.
     *
     * @param radius the radius.
     */
    public void setRadius(float radius) {
        radius_ = radius;
    }

    /**
     * Gets the radius.
     *
     * @return the radius.
     */
    public float radius() {
        return radius_;
    }

    /**
     * Sets the cutoffAngle.
     *
     * @param angle the cutoffAngle.
     */
    public void setCutOffAngle(float angle) {
        // Stored without range checks; the cut-off and beam width angles are not compared with
        // each other.
        cutOffAngle_ = angle;
    }

    /**
     * Gets the cutoffAngle.
     *
     * @return the cutoffAngle.
     */
    public float cutOffAngle() {
        return cutOffAngle_;
    }

    /**
     * Sets the beamWidth.
     *
     * @param angle the beamWidth.
     */
    public void setBeamWidth(float angle) {
        beamWidth_ = angle;
    }

    /**
     * Gets the beamWidth.
     *
     * @return the beamWidth.
     */
    public float beamWidth() {
        return beamWidth_;
    }

    /**
     * Sets the intensity.
     *
     * @param intensity the intensity.
     */
    public void setIntensity(float intensity) {
        intensity_ = intensity;
    }

    /**
     * Gets the intensity.
     *
     * @return the intensity.
     */
    public float intensity() {
        return intensity_;
    }

    /**
     * Sets the ambientIntensity.
     *
     * @param intensity the ambientIntensity.
     */
    public void setAmbientIntensity(float intensity) {
        ambientIntensity_ = intensity;
    }

    /**
     * Gets the ambientIntensity.
     *
     * @return the ambientIntensity.
     */
    public float ambientIntensity() {
        return ambientIntensity_;
    }

    /**
     * Sets the color.
     *
     * @param color the color.
     */
    public void setColor(float[] color) {
        color_ = color;
    }

    /**
     * Gets the color.
     *
     * @return the color.
     */
    public float[] color() {
        return color_;
    }

    /**
     * Enable or disable for lighting calculations.
     *
     * @param on the incoming value.
     */
    public void enable(boolean on) {
        isEnabled_ = on;
    }

    /**
     * Gets the on value.
     *
     * @return the on value.
     */
    public boolean isEnabled() {
        return isEnabled_;
    }
}
