/*
 * Point-set geometry that reads its points and optional colours from child Coordinate and Color
 * nodes and hands them to a renderer point set. Bit flags in m_state record whether each child is
 * present and whether its set must be handed over again. Field changes, initialization and
 * renderer changes set those bits, and composeGeometry, run from validate or getRobThing, pushes
 * whatever is pending. The children are also polled through their last-modified values, and a
 * coordinate change recomputes the bounding box, which is zeroed when there are no points.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.api.RobPointSet;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

public final class PointSet extends Node
    implements
    Geometry,
    Geometrical
{
  public final SFNode color = new SFNode(0x3);
  public final SFNode coord = new SFNode(0x3);
  private RobPointSet m_rob;
  private final float[] m_bbox = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
  /**
   * The Has bits mean the field holds a node of the expected type. The Push bits mean that child's
   * set must be handed to the renderer object on the next compose.
   */
  private static final int HasColor  = 1;
  private static final int HasCoord  = 2;
  private static final int PushColor = 4;
  private static final int PushCoord = 8;
  private static final int _ColdStart = 16;
  private int m_state = _ColdStart;
  /**
   * Last-modified values seen from the colour and coordinate nodes. A different value counts as a
   * change.
   */
  private int m_labelColor = 0;
  private int m_labelCoord = 0;
  private static NodeTypeInfo _ti;


  @Override
  public void initFixedTypeInfo()
  {
    _ti = new NodeTypeInfo(this);
  }

  @Override
  public NodeTypeInfo getTypeInfo()
  {
    return _ti;
  }


  public PointSet(final Context context)
  {
    super(context);
    m_rob = context.getRenderWorkshop().newPointSet3D();
  }


  //- Internals

  private void whenColorChanged()
  {
    // Anything other than a Color node, including an empty field, counts as no colour. The push
    // bit is set either way so that the renderer object is updated.
    if (color.getUnwrappedValue() instanceof Color)
      m_state |= HasColor;
    else
      m_state &= ~HasColor;
    m_state |= PushColor;
  }


  private void whenCoordChanged()
  {
    if (coord.getUnwrappedValue() instanceof Coordinate)
      m_state |= HasCoord;
    else
      m_state &= ~HasCoord;
    m_state |= PushCoord;
  }


  //- Node interface

  @Override
  protected void whenFieldChanged(final Field field)
  {
    if (field == color)
      whenColorChanged();
    else if (field == this.coord)
      whenCoordChanged();
    setNeedRedraw();
  }


  @Override
  public void initialize()
  {
    // Both push bits are set before the fields are read, so the first compose hands over every
    // set.
    m_state |= PushAnything;
    whenColorChanged();
    whenCoordChanged();
    super.initialize();
  }


  @Override
  public void whenRendererChanged()
  {
    // Invalidate RobThing
    m_rob = null;
    // If traversal can't be entered, the method returns with m_rob already null. composeGeometry
    // then creates a new one and sets the push bits itself.
    if (!enterTraverse0())
      return;
    try
    {
      color.whenRendererChanged();
      coord.whenRendererChanged();
    }
    finally
    {
      // The finally block keeps traversal state balanced even if a child throws.
      exitTraverse();
    }
    m_state |= PushAnything;
  }


  //- Geometrical interface

  public int getGeometryType()
  {
    return Geometry.PointSet;
  }


  public FloatArray getCoords()
  {
    // Returns null unless coord holds a Coordinate node.
    if ((m_state & HasCoord) == 0)
      return null;
    return ((Coordinate) coord.getUnwrappedValue()).point.value();
  }


  public IntArray getCoordIndices()
  {
    // PointSet does not have indices
    return null;
  }


  public FloatArray getTexCoords()
  {
    return null;
  }


  public IntArray getTexCoordIndices()
  {
    return null;
  }


  public FloatArray getNormals()
  {
    return null;
  }


  public IntArray getNormalIndices()
  {
    return null;
  }


  public FloatArray getColors()
  {
    if ((m_state & HasColor) == 0)
      return null;
    return ((Color) color.getUnwrappedValue()).color.value();
  }


  public IntArray getColorIndices()
  {
    // PointSet does not have indices
    return null;
  }


  public boolean isCCW()
  {
    return true;
  }


  public boolean isSolid()
  {
    return false;
  }


	public boolean is2D(){
		return false;
	}


	@Override
	public boolean isNPV(){
		return false;
	}

	@Override
	public boolean isCPV(){
		return false;
	}

  	/**
  	 * Returns the live array, laid out as min x, y, z then max x, y, z, so callers see later
  	 * recomputations.
  	 */
  	public float[] getBoundingBox()
	{
		return m_bbox;
	}

  public RobGeometry getRobThing()
  {
    if (m_rob == null)
      composeGeometry();
    return m_rob;
  }


  //- Geometry

  private static int PushAnything = PushColor | PushCoord;


  public boolean composeGeometry()
  {
    // May be it was moved to another renderer
    if (m_rob == null)
    {
      m_rob = getRenderWorkshop().newPointSet3D();
      m_state |= PushAnything;
    }

    // Both checks run before the snapshot and update the stored labels as they go, so each child
    // modification is reported once.
    final boolean hasColorChanged = hasColorChanged();
    final boolean hasCoordChanged = hasCoordChanged();
    final int state = this.m_state;

    // Nothing is pending and no child was modified since the last call, so there is nothing to
    // push.
    if ((state & PushAnything) == 0 && !hasColorChanged && !hasCoordChanged)
      return true;
    m_state &= ~PushAnything;

    // With no points the coord set is cleared and false is returned, and the push bits are set
    // again so that the coord and colour sets are pushed once points arrive.
    if (hasCoordChanged)
      if (!validatePointSet())
      {
        m_state |= (state & PushColor) | PushCoord;
        return false;
      }

    // Reaching here with PushCoord set means validation ran and found points, so coord holds a
    // Coordinate. A coordinate node whose contents changed, with no push pending, only gets its
    // box recomputed and is not handed over again.
    if ((state & PushCoord) != 0)
    {
      final Coordinate c = (Coordinate) coord.getUnwrappedValue();
      m_rob.setCoordSet(c.getRobThing());
    }

    // A pending colour push hands over the Color node's set, or null when the field holds no
    // Color.
    if ((state & PushColor) != 0)
      if ((state & HasColor) != 0)
      {
        final Color c = (Color) color.getUnwrappedValue();
        m_rob.setColorSet(c.getRobThing());
      }
      else
        m_rob.setColorSet(null);

    return true;
  }


  /**
   * Example: with a stored label of 0 and a Color modified at 7, this returns true and stores 7. A
   * second call with no change returns only the PushColor bit.
   */
  private boolean hasColorChanged()
  {
    if ((m_state & HasColor) != 0)
    {
      final Color c = (Color) color.getUnwrappedValue();
      if (m_labelColor != c.getLastModified())
      {
        m_labelColor = c.getLastModified();
        return true;
      }
    }
    return (m_state & PushColor) != 0;
  }

  private boolean hasCoordChanged()
  {
    if ((m_state & HasCoord) != 0)
    {
      final Coordinate c = (Coordinate) coord.getUnwrappedValue();
      if (m_labelCoord != c.getLastModified())
      {
        m_labelCoord = c.getLastModified();
        return true;
      }
    }
    return (m_state & PushCoord) != 0;
  }


  private void resetPointSet()
  {
    int i;
    for (i = 0; i < 6; i++)
      m_bbox[i] = 0;
		m_rob.setCoordSet(null); 
  }

  private boolean validatePointSet()
  {
    final FloatArray coordArray = this.getCoords();
		// Points are counted as whole triples, so 7 floats give 2 points and the last float is
		// ignored.
		final int coordCount = coordArray != null ? coordArray.size()/3 : 0;
    if (coordCount == 0)
    {
      resetPointSet();
			return false;
    }

    boolean validMinMax = false;
    float v;
		final float[] coords = coordArray.data();

    for (int i = 0; i < coordCount * 3; i += 3)
    {
      // The first point seeds both corners and later points widen them. The else-if holds because
      // min never exceeds max once seeded. Points (1,2,3) and (-1,5,0) give (-1,2,0,1,5,3).
      if (validMinMax)
      {
				v = coords[i];
        if (v < m_bbox[0])
          m_bbox[ 0] = v;
        else if (v > m_bbox[3])
          m_bbox[3] = v;

				v = coords[i+1];
        if (v < m_bbox[1])
          m_bbox[ 1] = v;
        else if (v > m_bbox[4])
          m_bbox[4] = v;

				v = coords[i+2];
        if (v < m_bbox[2])
          m_bbox[ 2] = v;
        else if (v > m_bbox[5])
          m_bbox[5] = v;
      }
      else
      {
				m_bbox[0] = m_bbox[3] = coords[i];
				m_bbox[1] = m_bbox[4] = coords[i+1];
				m_bbox[2] = m_bbox[5] = coords[i+2];
        validMinMax = true;
      }
    }
		return true;
  }
  
	@Override
  public Field field(final String name){
		Field f = null;
		String fieldName = null;
		// Both names have length 5, so the third character tells them apart, and the exact
		// comparison rejects any other name.
		if (name.length() == 5){
			int c = (int) name.charAt(2);
			{
				if (c == 108){
					fieldName = "color";
					f = color;
				}else if (c == 111){
					fieldName = "coord";
					f = coord;
				}
			}
		}
		if (fieldName != null && fieldName != name && !fieldName.equals(name)){
			f = null;
		}
		return f;
	}

	@Override
	public void validate(){
    super.validate();
		composeGeometry();
	}
}
