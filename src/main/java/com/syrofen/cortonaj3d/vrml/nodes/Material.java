/*
 * Holds the six surface parameters of a material and copies them onto a renderer appearance on
 * request. completeChanges stamps the frame number of the latest change, which lets a holder of an
 * appearance compare getLastModified with its own stored value and call updateRobThing only when
 * the two differ. whenRendererChanged resets the stamp to zero.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

public final class Material extends Node {

    public final SFFloat ambientIntensity = new SFFloat(3, 0.2f);
    public final SFColor diffuseColor = new SFColor(3, 0.8f, 0.8f, 0.8f);
    public final SFColor emissiveColor = new SFColor(3);
    public final SFFloat shininess = new SFFloat(3, 0.2f);
    public final SFColor specularColor = new SFColor(3);
    public final SFFloat transparency = new SFFloat(3);

    /**
     * Frame number of the last completed change; 0 after construction and after a renderer change.
     */
    private int m_lastModified = 0;

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public Material(Context context) {
        super(context);
    }

    @Override
    protected void completeChanges() {
        m_lastModified = getCurrentFrameNumber();
        // Requests a redraw, since any field change alters how surfaces using this material look.
        setNeedRedraw();
    }

    @Override
    public void whenRendererChanged() {
        m_lastModified = 0;
    }

    public final int getLastModified() {
        return m_lastModified;
    }

    /**
     * Copies all six fields on every call, whatever has changed.
     */
    public void updateRobThing(RobAppearance thing){
        thing.setAmbientIntensity(ambientIntensity.value());
        thing.setDiffuseColor(diffuseColor.value());
        thing.setEmissiveColor(emissiveColor.value());
        thing.setShininess(shininess.value());
        thing.setSpecularColor(specularColor.value());
        thing.setTransparency(transparency.value());
    }

    /**
     * Dispatches on length, then on the first letter for the lengths shared by two fields. The
     * final comparison rejects near misses such as "shininexx".
     */
    @Override
    public Field field(String name) {
        Field result = null;
        String fieldName = null;

        switch (name.length()) {

        case 9:

            fieldName = "shininess";
            result = shininess;

            break;

        case 12:


            switch (name.charAt(0)) {

            case 'd':

                fieldName = "diffuseColor";
                result = diffuseColor;

                break;

            case 't':

                fieldName = "transparency";
                result = transparency;

                break;


            }

            break;

        case 13:


            switch (name.charAt(0)) {

            case 'e':

                fieldName = "emissiveColor";
                result = emissiveColor;

                break;

            case 's':

                fieldName = "specularColor";
                result = specularColor;

                break;


            }

            break;

        case 16:

            fieldName = "ambientIntensity";
            result = ambientIntensity;

            break;

        }

        if (fieldName != null && fieldName != name && !fieldName.equals(name)) result = null;
        return result;
    }
}
