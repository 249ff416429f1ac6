package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.renderer.api.RobSpotLight;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * 

<pre>
SpotLight : X3DLightNode {
  SFFloat  [in,out] ambientIntensity  0
  SFVec3f  [in,out] attenuation       1 0 0             [0,Inf)
  SFFloat  [in,out] beamWidth         1.570796         (0,PI/2]
  SFColor  [in,out] color             1 1 1            [0,1]
  SFFloat  [in,out] cutOffAngle       0.785398         (0,PI/2]
  SFVec3f  [in,out] direction         0 0 -1           (-Inf,Inf)
  SFFloat  [in,out] intensity         1                [0,1]
  SFVec3f  [in,out] location          0 0 0            (-Inf,Inf)
  SFBool   [in,out] on                TRUE
  SFFloat  [in,out] radius            100              [0,Inf)
}
</pre>
 */
public final class SpotLight
    extends Node
{
  /**
   * {@code
   * exposedField SFFloat ambientIntensity 0
   * }
   */
  public final SFFloat ambientIntensity = new SFFloat(3);
  /**
   * {@code
   * exposedField SFVec3f attenuation 1 0 0
   * }
   */
  public final SFVec3f attenuation = new SFVec3f(3, 1f, 0f, 0f);
  /**
   * {@code
   * exposedField SFFloat beamWidth 1.570796
   * }
   */
  public final SFFloat beamWidth = new SFFloat(3, 1.570796f);
  /**
   * {@code
   * exposedField SFColor color 1 1 1
   * }
   */
  public final SFColor color = new SFColor(3, 1f, 1f, 1f);
  /**
   * {@code
   * exposedField SFFloat cutOffAngle 0.785398
   * }
   */
  public final SFFloat cutOffAngle = new SFFloat(3, 0.785398f);
  /**
   * {@code
   * exposedField SFVec3f direction 0 0 -1
   * }
   */
  public final SFVec3f direction = new SFVec3f(3, 0f, 0f, -1f);
  /**
   * {@code
   * exposedField SFFloat intensity 1
   * }
   */
  public final SFFloat intensity = new SFFloat(3, 1f);
  /**
   * {@code
   * exposedField SFVec3f location 0 0 0
   * }
   */
  public final SFVec3f location = new SFVec3f(3);
  /**
   * {@code
   * exposedField SFBool on TRUE
   * }
   */
  public final SFBool on = new SFBool(3,  true);
  /**
   * {@code
   * exposedField SFFloat radius 100
   * }
   */
  public final SFFloat radius = new SFFloat(3, 100f);

  /**
   * Renderer-side light. It is null after a renderer change and is recreated lazily from the
   * current field values.
   */
  private RobSpotLight m_rob;

  // Fixed Type Information
  public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
  public NodeTypeInfo getTypeInfo() { return _ti; }
  private static NodeTypeInfo _ti;

  public SpotLight(Context context)
  {
    super(context);
    m_rob = context.getRenderWorkshop().newSpotLight();
  }

  /**
   * Pushes every field to the renderer light on each change rather than only the one that changed.
   */
  @Override
  protected void completeChanges()
  {
    if ( m_rob == null ) {
      m_rob = getRenderWorkshop().newSpotLight();
    }
    m_rob.setAmbientIntensity(ambientIntensity.value());
    m_rob.setAttenuation(attenuation.value());
    m_rob.setBeamWidth(beamWidth.value());
    m_rob.setColor(color.value());
    m_rob.setCutOffAngle(cutOffAngle.value());
    m_rob.setDirection(direction.value());
    m_rob.setIntensity(intensity.value());
    m_rob.setLocation(location.value());
    m_rob.enable(on.value());
    m_rob.setRadius(radius.value());
    setNeedRedraw();
  }


  @Override
  protected void whenSceneGraphChanged(GraphValidatorState state)
  {
    // The light may be null after whenRendererChanged; completeChanges recreates it and reloads
    // all fields before it is registered with the layer.
    if ( m_rob == null ) {
      completeChanges();
    }
    state.robLayer.addLight(m_rob);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void whenRendererChanged()
  {
    // Only drops the reference. The next completeChanges or graph validation builds a new light on
    // the new renderer.
    m_rob = null;
  }


  /**
   * {@inheritDoc}
   */
  public Field field(String name)
  {
    Field f = null;
    String X = null;
    int c;
    switch(name.length()) {
      case 2:
        // "on" is matched here in full, so X stays null and the equals check below is skipped.
        if ( name.charAt(0) == 'o' && name.charAt(1) == 'n' ) { f = on; break; }
        break;
      case  5: X = "color"; f = color; break;
      case  6: X = "radius"; f = radius; break;
      case  8: X = "location"; f = location; break;
      case  9:
        c = name.charAt(0);
        if ( c == 'b' ) { X= "beamWidth"; f = beamWidth; break; }
        if ( c == 'd' ) { X= "direction"; f = direction; break; }
        // No break is needed: the switch case ends with the break below.
        if ( c == 'i' ) { X = "intensity"; f = intensity; }
        break;
      case 11:
        c = name.charAt(0);
        if ( c == 'a' ) { X = "attenuation"; f = attenuation; break; }
        if ( c == 'c' ) { X = "cutOffAngle"; f = cutOffAngle; }
        break;
      case 16: X = "ambientIntensity"; f = ambientIntensity; break;
      default: break;
    }
    if ( X != null ) {
      if ( X != name ) {
        if ( !X.equals(name) ) {
          f = null;
        }
      }
    }
    return f;
  }

}
