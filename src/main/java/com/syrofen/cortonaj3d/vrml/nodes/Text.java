/*
 * Builds text geometry on demand: string, length and maxExtent, plus an optional FontStyle, go
 * through TextBuilder into flat coordinate and index arrays. completeChanges only marks the node
 * dirty; composeGeometry, called from validate, rebuilds once per change, checks the face set,
 * makes planar texture coordinates scaled by font size, and uploads everything to the render face
 * set unless performTessellation takes over. The coordinate accessors return the tessellated
 * geometry when there is one and the node's own arrays otherwise. A renderer change drops the
 * render objects and marks the node dirty so the next compose recreates them.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.TessellatedFaceSetNode;
import com.syrofen.cortonaj3d.core.TextBuilder;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

/**
 * 

<pre>
Text : X3DGeometryNode {
  MFString  [in,out] string  []
  SFNode    [in,out] fontStyle  NULL             [X3DFontStyleNode?]
  MFFloat   [in,out] length  []              	 [0,Inf)
  SFFloat   [in,out] maxExtent  0              	 [0,Inf)
}
</pre>
 */
public final class Text
    extends    TessellatedFaceSetNode
    implements Geometrical
{

  /**
   * {@code
   * exposedField MFString string []
   * }
   */
  public final MFString string = new MFString(3);
  /**
   * {@code
   * exposedField SFNode fontStyle NULL [X3DFontStyleNode]
   * }
   */
  public final SFNode fontStyle = new SFNode(3);
  /**
   * {@code
   * exposedField MFFloat length []			  [0,Inf)
   * }
   */
  public final MFFloat length = new MFFloat(3);
  /**
   * {@code
   * exposedField SFFloat maxExtent 0		      [0,Inf)
   * }
   */
  public final SFFloat maxExtent = new SFFloat(3);

  /**
   * Flat x,y,z triples filled by TextBuilder and cleared on each rebuild.
   */
  private final FloatArray m_coords = new FloatArray();
  private final IntArray m_coordIndices = new IntArray();
  private RobCoordSet m_robCoord;
  private FloatArray m_defaultTexCoords;
  private IntArray m_defaultTexCoordIndices;
  private RobTexCoordSet m_defaultRobTexCoord;
  /**
   * Starts true so the first composeGeometry builds the text.
   */
  private boolean m_dirty = true;

  // Fixed Type Information
  public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
  public NodeTypeInfo getTypeInfo() { return _ti; }

  private static NodeTypeInfo _ti;

  public Text(Context context)
  {
    super(context);
  }

  @Override
  protected void completeChanges()
  {
    m_dirty = true;
    setNeedRedraw();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void whenRendererChanged()
  {
    // The superclass is updated first; fontStyle is then told under the traversal guard.
    super.whenRendererChanged();

    if ( !enterTraverse0() ) {
      // On this early return the dirty flag and render objects below are left as they were.
      return;
    }
    try {
      fontStyle.whenRendererChanged();
    } finally {
      exitTraverse();
    }
    m_dirty = true;
    m_robCoord = null;
    m_defaultRobTexCoord = null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean composeGeometry()
  {
    if ( !m_dirty ) {
      return true;
    }
    // Cleared before building, so a rebuild that fails validation is not retried until the next
    // change.
    m_dirty = false;
    Node fsNode = fontStyle.getUnwrappedValue();
    // A fontStyle holding any other node type is handled as if none were set.
    FontStyle fs = (fsNode instanceof FontStyle) ? (FontStyle)fsNode : null;
    if ( m_robCoord == null ) {
      m_robCoord = getContext().getRenderWorkshop().newCoordSet3D();
    }
    m_coords.clear();
    m_coordIndices.clear();
    // This drops the texture render object too, so createDefaultTextureMapping allocates a fresh
    // one on every rebuild.
    clearDefaultTexCoords();
    if ( fs != null ) {
      TextBuilder.buildShape(
          string.value(),
          length.value(),
          maxExtent.value(),
          fs.family.value(),
          fs.horizontal.value(),
          fs.justify.value(),
          fs.language.value(),
          fs.leftToRight.value(),
          fs.size.value(),
          fs.spacing.value(),
          fs.style.value(),
          fs.topToBottom.value(),
          m_coords,
          m_coordIndices
          );
    } else {
      TextBuilder.buildShape(
          string.value(),
          length.value(),
          maxExtent.value(),
          m_coords,
          m_coordIndices);
    }

    // An invalid face set returns false before texture coordinates or render data are touched.
    if ( !validateFaceSet(m_coords, m_coordIndices) ) {
      return false;
    }

    // Without a font style the scale is 1, so texture coordinates equal the x and y of the
    // vertices.
    createDefaultTextureMapping(fs != null? fs.size.value(): 1);

    RobFaceSet rob = (RobFaceSet) getRobThing();
    // When performTessellation returns true, the direct upload below is skipped.
    if ( !performTessellation() ) {
      // The vertex count is the float count divided by 3, one x,y,z triple per vertex.
      m_robCoord.setCoords(m_coords.data(), m_coords.size()/3);
      rob.setCoordSet(m_robCoord);
      rob.setCoordIndex(m_coordIndices.data(), m_coordIndices.size());
      rob.setTexCoordSet(m_defaultRobTexCoord);
      rob.setTexCoordIndex(null, 0);
    }
    rob.setHints(2);
    return true;
  }

  /**
   * Planar mapping that drops z and divides x and y by the font size; with size 2 the vertex
   * (3,1,0) maps to (1.5,0.5).
   */
  private void createDefaultTextureMapping(float fontSize)
  {
    float[] coords = m_coords.data();
    int coordCount = m_coords.size()/3;
    if ( m_defaultTexCoords == null ) {
      m_defaultTexCoords = new FloatArray();
    }
    m_defaultTexCoords.resize(2 * coordCount);
    float rcpSize = 1.0f / fontSize;
    float[] texCoords = m_defaultTexCoords.data();
    for ( int i = 0; i < coordCount; i++ ) {
      texCoords[2*i+0] = rcpSize*coords[3*i+0];
      texCoords[2*i+1] = rcpSize*coords[3*i+1];
    }
    if ( m_defaultRobTexCoord == null ) {
      m_defaultRobTexCoord = getRenderWorkshop().newTexCoordSet();
    }
    m_defaultRobTexCoord.setTexCoords(texCoords, texCoords.length/2);
    // Left null, so getTexCoordIndices returns null for untessellated text.
    m_defaultTexCoordIndices = null;
  }

  private void clearDefaultTexCoords()
  {
    m_defaultRobTexCoord = null;
    m_defaultTexCoords = null;
    m_defaultTexCoordIndices = null;
  }

  @Override
  public FloatArray getCoords()
  {
    // A non-null tessellated geometry takes precedence over the arrays built here, for this and
    // the other three accessors.
    TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
    return g == null?  m_coords: g.getCoords();
  }

  @Override
  public IntArray getCoordIndices()
  {
    TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
    return g == null? m_coordIndices: g.getCoordIndices();
  }

  @Override
  public FloatArray getTexCoords()
  {
    TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
    return g == null? m_defaultTexCoords: g.getTexCoords();
  }

  @Override
  public IntArray getTexCoordIndices()
  {
    TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
    return g == null?  m_defaultTexCoordIndices: g.getTexCoordIndices();
  }

  @Override
  public FloatArray getNormals()
  {
    // Text supplies no normals or colours of its own; these four accessors always return null.
    return null;
  }

  @Override
  public IntArray getNormalIndices()
  {
    return null;
  }

  @Override
  public FloatArray getColors()
  {
    return null;
  }
  @Override
  public IntArray getColorIndices()
  {
    return null;
  }

  @Override
  public boolean isCCW()
  {
    return true;
  }

  @Override
  public boolean isSolid()
  {
    return false;
  }

  @Override
  public boolean is2D()
  {
    return false;
  }

  @Override
  public boolean isNPV()
  {
    return true;
  }

  @Override
  public boolean isCPV()
  {
    return true;
  }

  @Override
  public float getCreaseAngle()
  {
    // A zero crease angle, together with the constant flags above, describes the text surface to
    // whatever consumes this geometry.
    return 0f;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Field field(String name)
  {
    Field f = null;
    String X = null;
    int name_length = name.length();
    switch(name_length) {
      // Two fields share each length, so the first letter chooses between them before the full
      // name is compared.
      case 6: {
        int c = name.charAt(0);
        if ( c == 'l' ) {
          X = "length"; f = length;
        } else if ( c == 's' ) {
          X = "string"; f = string;
        }
      } break;
      case 9: {
        int c = name.charAt(0);
        if ( c == 'f' ) {
          X = "fontStyle"; f = fontStyle;
        } else if ( c == 'm' ) {
          X = "maxExtent"; f = maxExtent;
        }
      } break;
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


  @Override
  public void validate()
  {
    super.validate();
    // Composing after the superclass validation means geometry is rebuilt only if a change marked
    // it dirty.
    composeGeometry();
  }
}
