package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GlobalTransform;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.ImageWorkshop;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.MouseSensitive;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.behaviours.Textural;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.Rect;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobBitmap;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobShapeSite;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFString;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A Panel node resembles an Anchor node for drawing inline html text (e.g. with the HTMLText node) or a texture over a Viewpoint.
 * *<P>
 *
 * Input event list:
 * <TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3>
 *
 * <TBODY>
 * <TR BGCOLOR="#f0f0f0">
 * <TD><IMG SRC="../../../images/ev_in.gif"><BR>
 * set_enabled</TD>
 *
 * <TD><IMG SRC="../../../images/f_bool.gif"></TD>
 *
 * <TD>Enable or disable the panel. When a panel is disabled the MouseDown events are not generated.
 * The panel is rendered regardless the value of this field.
 * </TD>
 *
 * <TD>Default is TRUE</TD>
 *
 * </TR>
 * </TBODY>
 *
 * <TBODY>
 * <TR><TD ALIGN=CENTER COLSPAN=4><STRONG>Definition Exposed Fields Summary
 * </STRONG></TD>
 *
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_node.gif"></TD>
 * <TD NOWRAP><A HREF="#source"><B>source</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">NULL</TD>
 * <TD>Image texture or HTMLText node.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#top"><B>top</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">"0"</TD>
 * <TD>Specifies the panel top edge position in the viewport space coordinate system.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#left"><B>left</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">"0"</TD>
 * <TD>Specifies the panel left edge position in the viewport space coordinate system.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#bottom"><B>bottom</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">""</TD>
 * <TD>Specifies the panel bottom edge position in the viewport space coordinate system.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#right"><B>right</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">""</TD>
 * <TD>Specifies the panel right edge position in the viewport space coordinate system.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#width"><B>width</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">""</TD>
 * <TD>Specifies the panel width.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#height"><B>height</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">""</TD>
 * <TD>Specifies the panel height.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#offsetLeft"><B>offsetLeft</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">""</TD>
 * <TD>Specifies panel anchor point.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD NOWRAP><A HREF="#offsetTop"><B>offsetTop</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">""</TD>
 * <TD>Specifies panel anchor point.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_bool.gif"></TD>
 * <TD NOWRAP><A HREF="#sticky"><B>sticky</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">FALSE</TD>
 * <TD>If TRUE the panel is attached to its position in the scene and follows it when the viewpoint moves; it is hidden while that position is behind the viewer. If FALSE the panel is placed within the viewport rectangle.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_bool.gif"></TD>
 * <TD NOWRAP><A HREF="#enabled">
 * <B>enabled</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">TRUE</TD>
 * <TD>Enable or disable the panel. When a panel is disabled the MouseDown events are not generated.
 * The panel is rendered regardless the value of this field.
 * </TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_float.gif"></TD>
 * <TD NOWRAP><A HREF="#backgroundTransparency">
 * <B>backgroundTransparency</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">1.0</TD>
 * <TD>Slider to adjust the background transparency.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_color.gif"></TD>
 * <TD NOWRAP><A HREF="#backgroundColor">
 * <B>backgroundColor</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">1.0 1.0 1.0</TD>
 * <TD>Background color.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_int32.gif"></TD>
 * <TD NOWRAP><A HREF="#borderSize">
 * <B>borderSize</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">0</TD>
 * <TD>Border thickness in pixels.</TD>
 * </TR>
 *
 * <TR>
 * <TD>
 * <P><IMG SRC="../../../images/ef.gif"></P></TD>
 * <TD><IMG SRC="../../../images/f_color.gif"></TD>
 * <TD NOWRAP><A HREF="#borderColor">
 * <B>borderColor</B></A>
 * <IMG SRC="../../../images/default_exposed_field.gif">1.0 1.0 1.0</TD>
 * <TD>Border color.</TD>
 * </TR>
 *
 * </TBODY>
 *
 * <TBODY>
 * <TR>
 * <TD COLSPAN=4>
 * <P><HR WIDTH="100%"></P></TD>
 * </TR>
 *
 * <TR>
 * <TD ALIGN=CENTER COLSPAN=4><STRONG>Definition Event Out Summary
 * </STRONG></TD>
 * </TR>
 *
 * <TR BGCOLOR="#f0f0f0">
 * <TD><IMG SRC="../../../images/ev_out.gif"><BR>
 * <B>contentSize</B></TD>
 * <TD><IMG SRC="../../../images/f_int32.gif"></TD>
 * <TD>Event out when the texture dimensions is known.</TD>
 * <TD>&nbsp;</TD>
 * </TR>
 *
 * <TR BGCOLOR="#f0f0f0">
 * <TD><IMG SRC="../../../images/ev_out.gif"><BR>
 * <B>touchTime</B></TD>
 * <TD><IMG SRC="../../../images/f_time.gif"></TD>
 * <TD>If the clicked point is in the panel bounds, the touchPoint event is emitted.
 * If a hotspot is processed, the touchPoint event and the hotspot message and timestamp (hotspotTime) are emitted.</TD>
 * <TD>&nbsp;</TD>
 * </TR>
 *
 * <TR BGCOLOR="#f0f0f0">
 * <TD><IMG SRC="../../../images/ev_out.gif"><BR>
 * <B>touchPoint</B></TD>
 * <TD><IMG SRC="../../../images/f_vec2f.gif"></TD>
 * <TD>Texture coordinates of clicked point.</TD>
 * <TD>&nbsp;</TD>
 * </TR>
 *
 * <TR BGCOLOR="#f0f0f0">
 * <TD><IMG SRC="../../../images/ev_out.gif"><BR>
 * <B>hotspot</B></TD>
 * <TD><IMG SRC="../../../images/f_string.gif"></TD>
 * <TD>Message name.</TD>
 * <TD>&nbsp;</TD>
 * </TR>
 *
 * <TR BGCOLOR="#f0f0f0">
 * <TD><IMG SRC="../../../images/ev_out.gif"><BR>
 * <B>hotspotTime</B></TD>
 * <TD><IMG SRC="../../../images/f_time.gif"></TD>
 * <TD>Hotspot message <EM>timestamp</EM></TD>
 * <TD>&nbsp;</TD>
 * </TR>
 *
 * </TABLE>
 */
public final class Panel extends Node implements PositionAware, MouseSensitive, RobShapeSite {

  public final SFNode source = new SFNode(3);
  public final SFString top = new SFString(3, "0");
  public final SFString left = new SFString(3, "0");
  public final SFString right = new SFString(3);
  public final SFString bottom = new SFString(3);
  public final SFString width = new SFString(3);
  public final SFString height = new SFString(3);
  public final SFString offsetLeft = new SFString(3);
  public final SFString offsetTop = new SFString(3);
  public final SFBool sticky = new SFBool(3);
  public final SFBool enabled = new SFBool(3, true);
  public final SFFloat backgroundTransparency = new SFFloat(3, 1);
  public final SFColor backgroundColor = new SFColor(3, 1, 1, 1);
  public final SFInt32 borderSize = new SFInt32(3);
  public final SFColor borderColor = new SFColor(3, 1, 1, 1);
  public final MFInt32 contentSize = new MFInt32(2);
  public final SFTime touchTime = new SFTime(2);
  public final SFVec2f touchPoint = new SFVec2f(2);
  public final SFString hotspot = new SFString(2);
  public final SFTime hotspotTime = new SFTime(2);

  private RobShape m_shape;
  private RobShape m_backShape;
  private RobAppearance m_material;
  private RobAppearance m_backMaterial;
  private RobBitmap m_bitmap;
  private int  m_viewWidth;
  private int  m_viewHeight;
  private int[] m_rect = new int[4];
  private int m_graphVersion = 0;
  private GlobalTransform m_globalTransform;

  private static NodeTypeInfo _ti;

  @Override
  public void initFixedTypeInfo() {
    _ti = new NodeTypeInfo(this);
  }

  @Override
  public NodeTypeInfo getTypeInfo() {
    return _ti;
  }

  private static final class Value {
    private static final byte kValueType_None = 0;
    private static final byte kValueType_Absolute = 1;
    private static final byte kValueType_Percent = 2;
    private float m_value;
    private byte m_type = kValueType_None;

    Value() {
    }

    Value(SFString field) {
      parse(field.value());
    }

    Value(String s) {
      parse(s);
    }

    boolean isValid() {
      return m_type != kValueType_None;
    }

    boolean isAbsolute() {
      return m_type == kValueType_Absolute;
    }

    boolean isPercent() {
      return m_type == kValueType_Percent;
    }

    float value() {
      return m_value;
    }

    int get(int maxValue) {
      // Percent values scale by maxValue and everything rounds half up: 25% of 801 is 200.25,
      // giving 200; absolute 10.5 gives 11.
      float f = m_type == kValueType_Absolute ? m_value : m_value * 0.01f * maxValue;
      return (int) (f + 0.5f);
    }

    void parse(SFString field) {
      parse(field.value());
    }

    void parse(String sz) {
      m_type = kValueType_None;

      // An empty string means "unset", which the layout treats as auto or default rather than
      // zero.
      if ("".equals(sz))
        return;

      ParsePosition pp = new ParsePosition(0);
      NumberFormat parser = NumberFormat.getNumberInstance(Locale.ENGLISH);
      Number n = parser.parse(sz, pp);
      // If no leading number can be parsed the index stays at 0 and the value remains invalid, so
      // garbage text behaves like an empty field.
      if (pp.getIndex() > 0) {
        m_value = n.floatValue();
        // A number followed directly by '%' is a percentage of the view size, anything else after
        // the number is ignored and the value is absolute. "50%" gives Percent 50, "50px" gives
        // Absolute 50.
        m_type = pp.getIndex() < sz.length() && sz.charAt(pp.getIndex()) == '%' ? kValueType_Percent : kValueType_Absolute;
      }
    }
  }

  /**
   * Indices of the left, top, right and bottom edges in a {@link com.syrofen.cortonaj3d.core.util.Rect}[4] array.
   */
  private static final int
    kRect_Left = 0,
    kRect_Top = 1,
    kRect_Right = 2,
    kRect_Bottom = 3
  ;

  private boolean m_changed = true;
  private boolean m_redraw = true;
  private boolean m_visible = true;
  private static final int
    HasHtmlSource = 1,
    HasTexturalSource = 2,
    PushSource = 4,
    SourceMask = HasHtmlSource | HasTexturalSource
  ;
  private int m_state = 0;

  private int m_labelSource = 0;
  private final Value m_left = new Value();
  private final Value m_top = new Value();
  private final Value m_right = new Value();
  private final Value m_bottom = new Value();
  private final Value m_width = new Value();
  private final Value m_height = new Value();
  private final Value m_offsetLeft = new Value();
  private final Value m_offsetTop = new Value();

  @SuppressWarnings("WeakerAccess")
  public Panel(Context context) {
    super(context);
  }

  /**
   * The renderer objects are created lazily here and again after a renderer change clears them.
   * Both shapes share one bitmap so the background always matches the content rectangle.
   */
  private void validateState() {
    if (m_shape == null) {
      RenderKit workshop = getContext().getRenderWorkshop();
      m_shape = workshop.newShape();
      m_backShape = workshop.newShape();
      m_material = workshop.newAppearance();
      m_backMaterial = workshop.newAppearance();
      m_bitmap = getContext().getRenderWorkshop().newBitmap();
      m_bitmap.setCoordSystem(1);
      m_shape.setGeometry(m_bitmap);
      m_shape.setAppearance(m_material);
      m_backShape.setGeometry(m_bitmap);
      m_backShape.setAppearance(m_backMaterial);
      m_backShape.setSite(this);

      m_backMaterial.setTransparency(backgroundTransparency.value());
      m_backMaterial.setEmissiveColor(backgroundColor.value());
    }

    boolean hasSourceChanged = hasSourceChanged();
    if (hasSourceChanged) {
      m_state &= ~PushSource;
      m_redraw = true;
      m_changed = true;
    }
  }

  private boolean hasSourceChanged() {
    if ((m_state & HasTexturalSource) != 0) {
      Textural imageProvider = (Textural) source.getUnwrappedValue();
      // A textural source reports a modification stamp; a change in it means the panel must redraw
      // even though the source node itself was not replaced.
      if (m_labelSource != imageProvider.getLastModified()) {
        m_labelSource = imageProvider.getLastModified();
        return true;
      }
    }

    return (m_state & PushSource) != 0;
  }

  private void whenSourceChanged() {
    Node suspect = source.getUnwrappedValue();
    if (suspect instanceof HTMLText) {
      // HTMLText sets both bits because it is also Textural; checking HasHtmlSource alone tells
      // the two kinds apart.
      m_state = m_state & ~SourceMask | HasHtmlSource | HasTexturalSource;
    } else if (suspect instanceof Textural) {
      m_state = m_state & ~SourceMask | HasTexturalSource;
    } else {
      m_state &= ~SourceMask;
    }

    // PushSource makes the next validateState force a full relayout and redraw. It is cleared
    // there.
    m_state |= PushSource;
    m_changed = true;
    m_redraw = true;
  }

  @Override
  public void initialize() {
    m_changed = true;
    m_redraw = true;
    m_left.parse(left);
    m_top.parse(top);
    m_right.parse(right);
    m_bottom.parse(bottom);
    m_width.parse(width);
    m_height.parse(height);
    m_offsetLeft.parse(offsetLeft);
    m_offsetTop.parse(offsetTop);

    whenSourceChanged();

    super.initialize();
  }

  @Override
  protected void whenFieldChanged(Field field) {
    if (backgroundTransparency == field) {
      if (m_backMaterial != null)
        m_backMaterial.setTransparency(backgroundTransparency.value());

    } else if (backgroundColor == field) {
      if (m_backMaterial != null)
        m_backMaterial.setEmissiveColor(backgroundColor.value());

    } else if (source == field) {
      whenSourceChanged();

    } else {
      m_changed = true;
      if (left == field)
        m_left.parse(left);
      else if (top == field)
        m_top.parse(top);
      else if (right == field)
        m_right.parse(right);
      else if (bottom == field)
        m_bottom.parse(bottom);
      else if (width == field)
        m_width.parse(width);
      else if (height == field)
        m_height.parse(height);
      else if (offsetLeft == field)
        m_offsetLeft.parse(offsetLeft);
      else if (offsetTop == field)
        m_offsetTop.parse(offsetTop);

      // Only border changes need the content redrawn; position and size fields just mark the
      // layout as changed.
      m_redraw |= borderSize == field || borderColor == field;
    }

    setNeedRedraw();
    enqueueCompleteChanges();
  }

  @Override
  protected void completeChanges() {
    validateState();
    super.completeChanges();
  }

  @Override
  protected void whenSceneGraphChanged(GraphValidatorState state) {
    // The global transform is cached per graph version so that sticky projection uses the
    // transform of the current graph.
    if (m_graphVersion != state.graphVersion) {
      m_graphVersion = state.graphVersion;
      m_globalTransform = state.getGlobalTransform();
    }
    state.collectPanel(this);
    validateState();
    state.robLayer.addShape(m_backShape);
    state.robLayer.addShape(m_shape);
    state.collectPositionAware(this, 0);
  }

  @Override
  public void whenRendererChanged() {
    if (!enterTraverse0())
      return;

    try {
      if (m_shape != null) {
        // Dropping the shapes makes the next validateState build fresh objects for the new
        // renderer, and m_changed forces a relayout for them.
        m_shape.setSite(null);
        m_shape = null;
        m_backShape = null;
        m_bitmap = null;

        m_changed = true;
      }
      source.whenRendererChanged();
    } finally {
      exitTraverse();
    }
  }

  // MouseSensitive Support

  @Override
  public boolean isEnabled() {
    // A panel hidden because its sticky point is behind the viewer takes no mouse input even when
    // enabled.
    return m_visible && enabled.value();
  }

  @Override
  public void mouseMove(PickInfo pi, boolean over) {
  }

  @Override
  public boolean mouseDown(PickInfo pi) {
    Object target = hitTest(pi.pointer[0], pi.pointer[1]);
    if (target == null)
      return false;

    touchTime.setValue(getContext().getTimestamp());
    touchPoint.setValue(pi.texCoord);

    // Any hit other than the client marker is the anchor text from the HTML source, which is sent
    // as the hotspot message.
    if (target != kHitTest_Client) {
      hotspotTime.setValue(getContext().getTimestamp());
      hotspot.setValue((String) target);
    }

    return true;
  }

  @Override
  public void mouseUp(PickInfo pi) {
  }

  @Override
  public void mouseLeave() {
  }

  public static final Object kHitTest_Client = new Object();

  public Object hitTest(int x, int y) {
    if (!m_visible)
      return null;

    if (!Rect.isEmpty(m_rect) && Rect.containsPoint(m_rect, x, y)) {
      // A texture-only source counts as a hit anywhere inside the rectangle. HTML content is hit
      // on anchors, on pixels whose value is negative, or anywhere if the background is not fully
      // transparent.
      if ((m_state & SourceMask) == HasTexturalSource)
        return kHitTest_Client;

      // translate to panel space
      x -= m_rect[kRect_Left];
      y -= m_rect[kRect_Top];

      boolean hit = backgroundTransparency.getValue() < 1;
      if ((m_state & HasHtmlSource) != 0) {
        HTMLText imageProvider = (HTMLText) source.getUnwrappedValue();
        String anchorText = imageProvider.hitTest(x, y);
        if (anchorText != null)
          return anchorText;
        // Negative pixel values count as opaque in this test; the sign is what is checked, not the
        // colour.
        hit |= imageProvider.getPixel(x, y) < 0;
      }

      return hit ? kHitTest_Client : null;

    } else
      return null;
  }

  // PositionAware Support

  @Override
  public int getSensorType() {
    return 7;
  }

  @Override
  public void update(Frustum frustum, float[] cameraI, int occurrence) {
    // Only the first occurrence is laid out; a panel used several times in the graph is drawn
    // once.
    if (occurrence != 0)
      return;

    validateState();

    boolean appearanceChanged = false;
    boolean isSticky = sticky.getValue();
    int[] stickPoint = new int[2];

    if (isSticky) {
      // A positive view-space z means the anchor point is behind the camera, so the panel is
      // hidden by dropping its geometry and stays hidden until the point comes back in front.
      float[] pos = m_globalTransform.getViewPosition(cameraI);
      if (pos[2] > 0) {
        if (m_visible) {
          m_visible = false;
          m_shape.setGeometry(null);
          m_backShape.setGeometry(null);
          setNeedRedraw();
        }
        return;
      }

      if (!m_visible) {
        appearanceChanged = true;
        m_visible = true;
        m_shape.setGeometry(m_bitmap);
        m_backShape.setGeometry(m_bitmap);
      }

      frustum.getPointProjection(pos, stickPoint);

      int x = stickPoint[0];
      int y = stickPoint[1];
      // The size of the previous rectangle is used for the offsets because the new size is only
      // known after the content pass below.
      if (m_offsetLeft.isValid())
        x -= m_offsetLeft.get(m_rect[kRect_Right] - m_rect[kRect_Left]); // shift the image rectangle
      if (m_offsetTop.isValid())
        y -= m_offsetTop.get(m_rect[kRect_Bottom] - m_rect[kRect_Top]); // shift the image rectangle

      int[] rect = new int[]{
        x, y,
        x + m_rect[kRect_Right] - m_rect[kRect_Left],
        y + m_rect[kRect_Bottom] - m_rect[kRect_Top]
      };
      if (!Rect.equals(rect, m_rect)) {
        appearanceChanged = true;
        m_rect = rect;
      }

    } else if (!m_visible) {
      appearanceChanged = true;
      m_visible = true;
      m_shape.setGeometry(m_bitmap);
      m_backShape.setGeometry(m_bitmap);
    }

    int viewWidth = (int) frustum.getWidth();
    int viewHeight = (int) frustum.getHeight();
    boolean viewSizeChanged = m_viewWidth != viewWidth || m_viewHeight != viewHeight;

    if (m_changed || viewSizeChanged) {
      m_changed = false;
      m_viewWidth = viewWidth;
      m_viewHeight = viewHeight;

      int offsetx = 0;
      int offsety = 0;
      int[] rect = new int[4];
      // A non-zero flags value means width or height must come from the content, so the anchor
      // offsets can only be applied after layout; when flags is zero they are applied here
      // instead.
      long flags = getRect(viewWidth, viewHeight, rect);
      if (flags == 0) {
        if (m_offsetLeft.isValid()) {
          offsetx = -m_offsetLeft.get(rect[kRect_Right] - rect[kRect_Left]);
        }
        if (m_offsetTop.isValid()) {
          offsety = -m_offsetTop.get(rect[kRect_Bottom] - rect[kRect_Top]);
        }
        Rect.moveBy(rect, offsetx, offsety);
      }

      // Content is only re-laid out when a source exists and something that affects its size
      // changed. m_rect is compared so a moved but unchanged panel is not redrawn needlessly.
      if ((m_state & SourceMask) != 0 && (m_redraw || flags != 0 || viewSizeChanged || !Rect.equals(rect, m_rect))) {
        int[] contentRect = new int[4];
        contentRect[0] = 0;
        contentRect[1] = 0;
        // For an auto width the layout gets the space still available: the whole view when sticky,
        // the room to the right of the left edge normally, or the room left of the right edge when
        // right-anchored.
        contentRect[2] = (flags & kRectFlags_AutoWidth) == 0
          ? rect[kRect_Right] - rect[kRect_Left]
          : (isSticky
          ? viewWidth
          : ((flags & kRectFlags_RightPlacement) == 0
          ? viewWidth - rect[0]
          : rect[2])
        );
        contentRect[3] = (flags & kRectFlags_AutoHeight) == 0
          ? rect[kRect_Bottom] - rect[kRect_Top]
          : (isSticky
          ? viewHeight
          : ((flags & kRectFlags_BottomPlacement) == 0
          ? viewHeight - rect[1]
          : rect[kRect_Bottom])
        );

        HTMLText imageProvider = null;
        Textural textural = (Textural) source.getUnwrappedValue();
        if ((m_state & HasHtmlSource) != 0) {
          imageProvider = (HTMLText) textural;
          imageProvider.calcLayout(contentRect);
        } else {
          // A plain texture is never laid out; its rectangle is just its native pixel size.
          contentRect[2] = contentRect[0] + textural.getOriginalWidth();
          contentRect[3] = contentRect[1] + textural.getOriginalHeight();
        }

        if (!isSticky)
          Rect.moveBy(contentRect, rect[kRect_Left], rect[kRect_Top]);

        if ((flags & kRectFlags_AutoWidth) != 0) {
          if ((flags & kRectFlags_RightPlacement) == 0) {
            rect[kRect_Left] = contentRect[kRect_Left];
            rect[kRect_Right] = contentRect[kRect_Right];
          } else {
            // Right-placed auto width keeps the right edge fixed and grows leftwards by the
            // content width.
            rect[kRect_Left] = rect[kRect_Right] - contentRect[kRect_Right] + contentRect[kRect_Left];
          }
        }
        if ((flags & kRectFlags_AutoHeight) != 0) {
          if ((flags & kRectFlags_BottomPlacement) == 0) {
            rect[kRect_Top] = contentRect[kRect_Top];
            rect[kRect_Bottom] = contentRect[kRect_Bottom];
          } else {
            rect[kRect_Top] = rect[kRect_Bottom] - contentRect[kRect_Bottom] + contentRect[kRect_Top];
          }
        }

        // Offsets are a fraction of the final size, so with auto sizing they are recomputed here.
        // With offsetLeft "50%" and a content width of 120, the panel shifts left by 60.
        if (flags != 0) {
          if (m_offsetLeft.isValid()) {
            offsetx = -m_offsetLeft.get(rect[kRect_Right] - rect[kRect_Left]);
          }
          if (m_offsetTop.isValid()) {
            offsety = -m_offsetTop.get(rect[kRect_Bottom] - rect[kRect_Top]);
          }
          Rect.moveBy(rect, offsetx, offsety);
        }

        // Sticky rectangles are built at the origin and only now moved to the projected scene
        // point.
        if (isSticky)
          Rect.moveBy(rect, stickPoint[0], stickPoint[1]);

        int cwidth = rect[kRect_Right] - rect[kRect_Left];
        int cheight = rect[kRect_Bottom] - rect[kRect_Top];
        // contentSize is emitted only when the pixel size differs from the previous rectangle, not
        // on every relayout.
        if (m_rect[kRect_Right] - m_rect[kRect_Left] != cwidth
          || m_rect[kRect_Bottom] - m_rect[kRect_Top] != cheight) {
          contentSize.setValue(new int[]{cwidth, cheight});
        }

        if (imageProvider != null) {
          imageProvider.updateLayout(rect);

          boolean wasResized = imageProvider.resizeImage(cwidth, cheight);
          if (wasResized || m_redraw) {
            imageProvider.drawContent(borderSize.value(), borderColor.value(), true);
            m_material.setTextureTransform(null);
          }
        } else {
          // The texture sits in a power-of-two image, so the transform scales it to show only the
          // used part: a 100-wide image stored in 128 pixels drawn at 100 gives scaleX 1.28.
          float scaleX = (float) ImageWorkshop.ceilPowerOfTwo(textural.getOriginalWidth()) / cwidth;
          float scaleY = (float) ImageWorkshop.ceilPowerOfTwo(textural.getOriginalHeight()) / cheight;
          m_material.setTextureTransform(new float[]{0, 1, scaleX, 0, 0, -scaleY});
        }
        m_material.setTexture(textural.getRobThing());

        m_redraw = false;
        m_rect = rect;

        appearanceChanged = true;
      }
    }

    if (appearanceChanged) {
      alignInView();
      setNeedRedraw();
    }
  }

  @Override
  public void willReject(RobShape shape) {
    validateState();
  }

  @Override
  public void willDraw(RobShape shape) {
  }

  public int getPixelLeft() {
    return m_rect[kRect_Left];
  }

  public int getPixelTop() {
    return m_rect[kRect_Top];
  }

  public int getPixelWidth() {
    return m_rect[kRect_Right] - m_rect[kRect_Left];
  }

  public int getPixelHeight() {
    return m_rect[kRect_Bottom] - m_rect[kRect_Top];
  }

  private static final int
    kRectFlags_AutoWidth = 1,
    kRectFlags_AutoHeight = 2,
    kRectFlags_BottomPlacement = 4,
    kRectFlags_RightPlacement = 8
  ;
  private int getRect(int viewWidth, int viewHeight, int[] rect) {
    int flags = 0;

    // Sticky panels have no view edges: the rectangle starts at the origin and only width and
    // height matter, each falling back to auto size.
    if (sticky.value()) {
      Rect.empty(rect);
      if (m_width.isValid()) {
        rect[kRect_Right] = m_width.get(viewWidth);
      } else {
        flags |= kRectFlags_AutoWidth;
      }
      if (m_height.isValid()) {
        rect[kRect_Bottom] = m_height.get(viewHeight);
      } else {
        flags |= kRectFlags_AutoHeight;
      }
      return flags;
    }

    int contentWidth = -1;
    int contentHeight = -1;
    if (m_width.isValid()) {
      contentWidth = Math.max(0, m_width.get(viewWidth));
    } else if (m_left.isValid() && m_right.isValid()) {
      // Without a width, left and right together give it, clamped so overlapping insets yield 0
      // rather than a negative size.
      contentWidth = Math.max(0, viewWidth - m_right.get(viewWidth) - m_left.get(viewWidth));
    }
    if (m_height.isValid()) {
      contentHeight = Math.max(0, m_height.get(viewHeight));
    } else if (m_top.isValid() && m_bottom.isValid()) {
      contentHeight = Math.max(0, viewHeight - m_bottom.get(viewHeight) - m_top.get(viewHeight));
    }
    if (contentWidth < 0) {
      contentWidth = 0;
      flags |= kRectFlags_AutoWidth;
    }
    if (contentHeight < 0) {
      contentHeight = 0;
      flags |= kRectFlags_AutoHeight;
    }

    if (m_right.isValid()) {
      rect[kRect_Right] = viewWidth - m_right.get(viewWidth);
      rect[kRect_Left] = rect[kRect_Right] - contentWidth;
      // Only right set, with no width and no size from the edges, means the panel grows leftwards
      // from the right inset.
      if (!m_left.isValid() && contentWidth == 0) {
        flags |= kRectFlags_RightPlacement;
      }
    } else {
      rect[kRect_Left] = m_left.isValid() ? m_left.get(viewWidth) : 0;
      rect[kRect_Right] = rect[kRect_Left] + contentWidth;
    }

    if (m_bottom.isValid()) {
      rect[kRect_Bottom] = viewHeight - m_bottom.get(viewHeight);
      rect[kRect_Top] = rect[kRect_Bottom] - contentHeight;
      if (!m_top.isValid() && contentHeight == 0) {
        flags |= kRectFlags_BottomPlacement;
      }
    } else {
      rect[kRect_Top] = m_top.isValid() ? m_top.get(viewHeight) : 0;
      rect[kRect_Bottom] = rect[kRect_Top] + contentHeight;
    }
    return flags;
  }

  private void alignInView() {
    float hw = 0.5f * m_viewWidth, hh = 0.5f * m_viewHeight;
    float x1 = (m_rect[kRect_Left] - hw) / hw;
    // Both axes are divided by the half width, so y is in units of the view width and keeps the
    // aspect ratio. For an 800x600 view, top 0 gives y1 = 300/400 = 0.75.
    float y1 = (hh - m_rect[kRect_Top]) / hw;
    m_bitmap.setPosition(new float[]{x1, y1});
    m_bitmap.resize(m_rect[kRect_Right] - m_rect[kRect_Left], m_rect[kRect_Bottom] - m_rect[kRect_Top]);
  }

  @Override
  public Field field(String name) {
    Field f = null;
    String expectedName = null;
    int ch;

    switch (name.length()) {

      case 3:
        expectedName = "top";
        f = top;
        break;

      case 4:
        expectedName = "left";
        f = left;
        break;

      case 5:
        ch = name.charAt(0);
        if (ch == 'r') {
          expectedName = "right";
          f = right;
        } else if (ch == 'w') {
          expectedName = "width";
          f = width;
        }
        break;

      case 6:
        ch = name.charAt(3);
        if (ch == 't') {
          expectedName = "bottom";
          f = bottom;
        } else if (ch == 'r') {
          expectedName = "source";
          f = source;
        } else if (ch == 'g') {
          expectedName = "height";
          f = height;
        } else if (ch == 'c') {
          expectedName = "sticky";
          f = sticky;
        }
        break;

      case 7:
        ch = name.charAt(0);
        if (ch == 'e') {
          expectedName = "enabled";
          f = enabled;
        } else if (ch == 'h') {
          expectedName = "hotspot";
          f = hotspot;
        }
        break;

      case 9:
        ch = name.charAt(0);
        if (ch == 'o') {
          expectedName = "offsetTop";
          f = offsetTop;
        } else if (ch == 't') {
          expectedName = "touchTime";
          f = touchTime;
        }
        break;

      case 10:
        ch = name.charAt(0);
        if (ch == 'o') {
          expectedName = "offsetLeft";
          f = offsetLeft;
        } else if (ch == 'b') {
          expectedName = "borderSize";
          f = borderSize;
        } else if (ch == 't') {
          expectedName = "touchPoint";
          f = touchPoint;
        }
        break;

      case 11:
        ch = name.charAt(0);
        if (ch == 'b') {
          expectedName = "borderColor";
          f = borderColor;
        } else if (ch == 'c') {
          expectedName = "contentSize";
          f = contentSize;
        } else if (ch == 'h') {
          expectedName = "hotspotTime";
          f = hotspotTime;
        }
        break;

      case 15:
        expectedName = "backgroundColor";
        f = backgroundColor;
        break;

      case 22:
        expectedName = "backgroundTransparency";
        f = backgroundTransparency;
        break;
    }

    // The length switch only picks a candidate field; this full-name check rejects names that
    // share a length and key letter, so "tap" or "lefty"-like misses return null. The identity
    // test is a fast path for interned names, equals is the real check.
    if (expectedName != null && expectedName != name && !expectedName.equals(name))
      f = null;

    return f;
  }
}
