/*
 * Mirrors the material, texture and texture transform fields into a renderer appearance object.
 * Field changes only update bit flags: Has bits record whether a field holds the expected node
 * type, and Push bits record that the renderer side must change. validateState, reached through
 * getRobThing, creates the renderer object if there is none, copies each present component whose
 * last-modified stamp differs from the stored label, clears components that were removed, then
 * drops the Push bits. initialize runs the three change handlers so the flags match the initial
 * field values.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Textural;
import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

/**
 * 3D Graphics Node: Appearance
 */
public final class Appearance extends Node
{
public final SFNode material = new SFNode(3);
public final SFNode texture = new SFNode(3);
public final SFNode textureTransform = new SFNode(3);

    private RobAppearance m_rob;

    /**
     * Each label holds the getLastModified value last copied into the renderer object; -1 forces
     * the next copy.
     */
    private int m_labelMaterial = -1;private int m_labelTextureTransform = -1;private int m_labelTexture = -1; // resource labels
    /**
     * Has bits (1, 2, 4) and Push bits (8, 16, 32) use separate bits of m_state, so they can be
     * set and cleared independently.
     */
    private static int HasMaterial = 1;private static int HasTexture = 2;private static int HasTextureTransform=4;
private static int PushMaterial = 8;private static int PushTexture = 16;private static int PushTextureTransform = 32;
private int m_state;

    private static NodeTypeInfo _ti;
    public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
    public NodeTypeInfo getTypeInfo() { return _ti; }

   /**
    * Constructor
    */
    public Appearance(final Context context) {
        super(context);

        m_rob = context.getRenderWorkshop().newAppearance();
    }

private void whenMaterialChanged() {
// A node of another type or an empty field clears HasMaterial, because instanceof is false for
// null.
if (material.getUnwrappedValue() instanceof Material) {

m_state |= HasMaterial;
        }
        else
m_state &= ~ HasMaterial;

// Push is set in both cases, so validateState either copies the new material or resets the old
// one.
m_state |= PushMaterial;

// Resetting the label forces a copy even when the new material's stamp equals the stored one.
m_labelMaterial = -1;}

private void whenTextureChanged() {
if (texture.getUnwrappedValue() instanceof Textural) {

m_state|=HasTexture;
        }
        else
m_state&=~HasTexture;

m_state |= PushTexture;

m_labelTexture = -1;}

private void whenTextureTransformChanged() {
if (textureTransform.getUnwrappedValue() instanceof TextureTransform) {

m_state |= HasTextureTransform;
        }
        else
m_state &= ~HasTextureTransform;

m_state |= PushTextureTransform;

m_labelTextureTransform = -1;}

   /**
    * Initialize
    */
    public void initialize() {
        // Flags are computed before super.initialize so that they reflect the initial field
        // values.
        whenMaterialChanged();
        whenTextureChanged();
        whenTextureTransformChanged();

        super.initialize();
    }

   /**
    * when a field changed
    */
    protected void whenFieldChanged(final Field field)
    {
if (field == material)
            whenMaterialChanged();
        else if (field == texture)
            whenTextureChanged();
        else if (field == textureTransform)
            whenTextureTransformChanged();

        // Runs for every field change, including fields other than these three.
        enqueueCompleteChanges();
    }

    public void whenRendererChanged() {
// When entry is refused, the method returns before the try, so exitTraverse runs only after a
// successful enter.
if (!enterTraverse0())
            return;
        try {
            // Dropping the object makes the next validateState build a new one and push all three
            // components.
            if (m_rob != null) {
                // reset on renderer changed
                m_rob = null;

                material.whenRendererChanged();
                texture.whenRendererChanged();
                textureTransform.whenRendererChanged();

                // Labels go back to -1 so every component is copied again into the new object.
                m_labelMaterial = - 1;
                m_labelTexture = - 1;
                m_labelTextureTransform = -1; // reset all components
            }
        }
        finally {

            exitTraverse();
        }
    }

    protected void completeChanges() {

setNeedRedraw();

}

public void validateState()
    {
      	  if (m_rob == null)
      	  {
            	m_rob = getRenderWorkshop().newAppearance();

            // A fresh object holds none of the components, so all three are marked for pushing.
            m_state|=  PushMaterial | PushTexture | PushTextureTransform;
        }

      	  // The block runs if a material is present or its removal is still pending.
      	  if ((m_state & (HasMaterial | PushMaterial)) != 0)
      	  {
      	  	  if ((m_state & HasMaterial) != 0)
            	{
                	Material mat = (Material)material.getUnwrappedValue();
              	// Example: label 5 and stamp 5 skip the copy; once the stamp becomes 6 the
              	// material is written and the label becomes 6.
              	if (m_labelMaterial != mat.getLastModified()){
                    	mat.updateRobThing(m_rob);
                      	m_labelMaterial = mat.getLastModified();
                }
            }
else if ((m_state & PushMaterial) != 0)
            m_rob.resetMaterial();
    }

// Same scheme as the material, except the texture is passed as its own renderer object.
if ((m_state & (HasTexture | PushTexture)) != 0)
        {
            if ((m_state & HasTexture) != 0) {

            	Textural tex = (Textural)texture.getUnwrappedValue();
                if (m_labelTexture != tex.getLastModified()){
                    m_rob.setTexture(tex.getRobThing());
                        m_labelTexture = tex.getLastModified();
                }
            }
            else if ((m_state & PushTexture) != 0)
            	m_rob.setTexture(null);
    }

if ((m_state & (HasTextureTransform | PushTextureTransform)) != 0)	  {

            if ((m_state & HasTextureTransform) != 0){
                TextureTransform tt = (TextureTransform)textureTransform.getUnwrappedValue();
                if (m_labelTextureTransform != tt.getLastModified())
                {
                    m_rob.setTextureTransform(tt.getPosition());
                      	m_labelTextureTransform = tt.getLastModified();
                }
            }
            else if ((m_state & PushTextureTransform) != 0)
                    m_rob.setTextureTransform(null);
        }

// Only the Push bits are cleared; the Has bits stay until the next field change.
m_state &= ~(PushMaterial | PushTexture | PushTextureTransform);
    }

public final RobAppearance getRobThing()
    {
// Validating on every call means callers always get an object brought up to date with the fields.
validateState();

        return m_rob;
    }

// picks a candidate by name length, then checks the exact name
/* override */ public Field field(final String name) {
int h=name.length();Field result=null;String n=null;switch(h){
case 7:n="texture";result=texture;break;
case 8:n="material";result=material;break;
case 16:n="textureTransform";result=textureTransform;break;
}
if (n!=null && n!=name &&!n.equals(name))result=null;return result;
    }
}
