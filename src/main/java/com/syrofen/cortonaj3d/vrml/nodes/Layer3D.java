/*
 * Implements a 3D layer that keeps the bound Background, Fog, NavigationInfo and Viewpoint nodes
 * in SFNode fields, and owns the camera and headlight render objects that follow them. Bindable
 * stacks write those fields through whenBindableStackChanged; whenFieldChanged then refreshes the
 * cached node references and resets modification labels. processBindables then calls
 * updateViewpoint and updateNavigationInfo, which push the transform, field of view, clip range
 * and headlight state to the renderer. The camera is the Viewpoint position composed with a
 * navigation offset, and that offset can be animated between viewpoints. Graph validation opens
 * the render layer, adds the headlight and regathers Collision nodes. overrideViewpoint saves a
 * CameraState and freezes updateViewpoint until that state's restore is called.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.BindableStack;
import com.syrofen.cortonaj3d.core.Collider;
import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Layer;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.View;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Rotation;
import com.syrofen.cortonaj3d.core.util.Vec2f;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobCamera;
import com.syrofen.cortonaj3d.renderer.api.RobDirectionalLight;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.renderer.api.RobOrthogonalCamera;
import com.syrofen.cortonaj3d.renderer.api.RobPerspectiveCamera;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;

public final class Layer3D extends Layer
{
  // public fields
  public final SFVec2f size = new SFVec2f(3, -1, -1);
  /**
   * The bindable fields can hold any node, so each reader checks the node's type with instanceof
   * before using it.
   */
  public final SFNode background = new SFNode(3);
  public final SFNode fog = new SFNode(3);
  public final SFNode navigationInfo = new SFNode(3);
  public final SFNode viewpoint = new SFNode(3);

  // others
  private static NodeTypeInfo _ti;

  /**
   * Created together with the camera by validateState, and set to null again when the renderer
   * changes.
   */
  private RobDirectionalLight m_robHeadlight; // headlight
  private RobCamera m_robCamera;
  private boolean m_orthogonalCamera = false; // whether an orthogonal camera is active
  private boolean m_headlight = true; // whether the headlight is enabled
  private float m_cameraScale = 1; // scale for orthogonal camera
  private float m_cameraFov = 0.785398f; // field of view
  /**
   * A 12-float position: indices 0..2 are the origin, and 3..5, 6..8 and 9..11 are the x, y and z
   * axes, as the pointing-ray code reads them.
   */
  private final float[] m_cameraPos = new float[12]; // camera position
  /**
   * Every write of m_cameraPos recomputes this array, so the two always match.
   */
  private final float[] m_cameraPosI = new float[12]; // camera position inverted
  /**
   * Composed with the Viewpoint position in updateViewpoint to give m_cameraPos, and derived back
   * from it in setCameraPosition.
   */
  private final float[] m_navigationPos = Pos.makeIdentity(); // navigation position (represents current Viewpoint)
  /**
   * False makes the next updateViewpoint recompute and push the camera transform.
   */
  private boolean m_validCameraPos = false; // whether camera position is valid

  // saved camera state while the Viewpoint position is overridden
  private CameraState m_savedCameraState;

  private NavigationInfo m_navigationInfo = null; // bound NavigationInfo node
  private final float[] m_avatarSize = { 0.25f, 1.6f, 0.75f }; // avatar size

  private Viewpoint m_viewpoint = null; // bound Viewpoint node
  private final float[] m_viewpointPos = new float[12]; // last known position of Viewpoint
  /**
   * -1 differs from the 0 used for an absent node, so setting a label to -1 forces the next update
   * to run.
   */
  private int m_labelNavigationInfo = -1, m_labelViewpoint = -1; // times of last modification of NavigationInfo and Viewpoint
  private final Frustum m_frustum = new Frustum();
  /**
   * Filled by collect() during graph traversal and flushed before each validation pass and in
   * clearLayer.
   */
  private final ArrayT<Collision> m_collisions = new ArrayT<>();
  private Viewpoint m_collisionViewpoint = null;
  // actual position pos of camera from a previous collision test. It may differs from the actual camera position (m_cameraPos)
  private float[] m_collisionCamera = Pos.makeIdentity();

  // camera animation data
  private final float[] m_animCameraOrig1 = new float[3];
  private final float[] m_animCameraOrig2 = new float[3];
  private final float[] m_animCameraRot1 = new float[4];
  private final float[] m_animCameraDRot = new float[4];
  private double m_animCameraFOVX, m_animCameraFOVY = 0;
  private double m_animCameraStartTime = 0;

  // flag of initialization. The first Viewpoint is jumped to without animation
  private boolean m_firstViewpoint = true;

  @Override
  public void initFixedTypeInfo()
  {
    // The type info is static, so every instance shares the one created here.
    _ti = new NodeTypeInfo(this);
  }

  @Override
  public NodeTypeInfo getTypeInfo()
  {
    return _ti;
  }

  /**
   * The camera starts at the default Viewpoint position and is marked valid; validateState then
   * builds the render objects.
   */
  public Layer3D(Context context)
  {
    super(context);

    Viewpoint.getDefaultPosition(m_cameraPos);
    Viewpoint.getDefaultPositionI(m_cameraPosI);
    m_validCameraPos = true;

    validateState();
  }

  /**
   * Replaces the camera object; the scale factor is reapplied for an orthogonal camera, and the
   * label reset makes updateViewpoint set the field of view on the new object.
   */
  private void createCamera()
  {
    RenderKit workshop = getRenderWorkshop();
    m_robCamera = m_orthogonalCamera ? workshop.newOrthogonalCamera() : workshop.newPerspectiveCamera();
    if (m_orthogonalCamera)
    {
      ((RobOrthogonalCamera)m_robCamera).setScaleFactor(m_cameraScale);
    }

    getRobThing().setCamera(m_robCamera);
    m_labelViewpoint = -1; // respecifie a projectionMatrix by updateViewpoint.
  }

  /**
   * Snapshot of the camera taken when constructed; the position is cloned, so later camera moves
   * do not change it.
   */
  public final class CameraState
  {
    private boolean m_isOrthogonal;
    private float[] m_cameraPos;
    private float m_cameraFov;
    private float m_cameraScale;

    private CameraState()
    {
      m_isOrthogonal = isOrthogonalCameraEnabled();
      m_cameraPos = getCameraPosition().clone();
      m_cameraFov = getCameraFieldOfView();
      m_cameraScale = getScaleFactor();
    }

    /**
     * The camera kind must be restored first, since it may recreate the camera object that the
     * scale and field-of-view setters cast.
     */
    public void restore()
    {
      // To avoid the updateViewpoint() creating new instance
      m_savedCameraState = null;

      enableOrthogonalCamera(m_isOrthogonal);
      setScaleFactor(m_cameraScale);
      setCameraFieldOfView(m_cameraFov);
      setCameraPosition(m_cameraPos);
      updateHeadlightDirection();
    }
  }

  /**
   * The snapshot is only taken by the first override, so nested overrides return the same state
   * and restore goes back to the camera as it was before any override. A fieldOfView of 0 or below
   * keeps the current value; for example, (true, null, 2) switches to an orthogonal camera with
   * scale 2 and leaves the position unchanged.
   */
  public CameraState overrideViewpoint(boolean isOrthogonal, float[] cameraPosition, float fieldOfView)
  {
    if (m_savedCameraState == null)
    {
      m_savedCameraState = new CameraState();
    }

    enableOrthogonalCamera(isOrthogonal);
    if (fieldOfView > 0)
    {
      if (isOrthogonal)
      {
        setScaleFactor(fieldOfView);
      }
      else
      {
        setCameraFieldOfView(fieldOfView);
      }
    }

    // camera position may be null
    if (cameraPosition != null)
    {
      setCameraPosition(cameraPosition);
    }

    updateHeadlightDirection();

    return m_savedCameraState;
  }

  /**
   * Builds the render objects only when the camera is null, that is at construction and after
   * whenRendererChanged dropped them; background and fog are then reapplied, and navigation
   * settings are marked for re-processing.
   */
  private void validateState()
  {
    if (m_robCamera == null)
    {
      m_robHeadlight = getRenderWorkshop().newDirectionalLight();

      createCamera();
      whenFieldChanged(background);
      whenFieldChanged(fog);
      m_labelNavigationInfo = -1; // react again at next processBindables()
    }
  }

  /**
   * Does nothing before render objects exist. Otherwise it forwards the change to the bindable
   * fields, reapplies size, background and fog to the layer's render object, and drops camera and
   * headlight so validateState rebuilds them; it returns early if traversal cannot be entered.
   */
  @Override
  public void whenRendererChanged()
  {
    if (m_robCamera == null)
    {
      return;
    }

    super.whenRendererChanged();

    if (!enterTraverse0())
    {
      return;
    }
    try
    {
      background.whenRendererChanged();
      fog.whenRendererChanged();
      navigationInfo.whenRendererChanged();
      viewpoint.whenRendererChanged();
    }
    finally
    {
      exitTraverse();
    }

    whenSizeChanged();
    whenBackgroundChanged();
    whenFogChanged();

    m_robHeadlight = null;
    m_robCamera = null;
  }

  /**
   * Returns null when the field is empty or holds a node of another type.
   */
  public final Background getBoundBackground()
  {
    Node node = background.getUnwrappedValue();
    return node instanceof Background ? (Background) node : null;
  }


  public final Fog getBoundFog()
  {
    Node node = fog.getUnwrappedValue();
    return node instanceof Fog ? (Fog) node : null;
  }


  public final NavigationInfo getBoundNavigationInfo()
  {
    return m_navigationInfo;
  }

  public final Viewpoint getBoundViewpoint()
  {
    return m_viewpoint;
  }

  /**
   * Resets all bindables and collected collisions, resets the scale factor and pushes default
   * viewpoint and navigation settings; with m_firstViewpoint set again, the next bound Viewpoint
   * is jumped to.
   */
  @Override
  public void clearLayer(boolean deep)
  {
    super.clearLayer(deep);
    // The typed local makes the Node overload of setValue the one that is chosen.
    Node nullNode = null;
    background.setValue(nullNode);
    fog.setValue(nullNode);
    navigationInfo.setValue(nullNode);
    viewpoint.setValue(nullNode);

    m_collisions.flush(); // clear collision nodes
    m_firstViewpoint = true; // start again
    setScaleFactor(1.0f);
    updateViewpoint();
    updateNavigationInfo();

    completeChanges();
  }

  private void whenSizeChanged()
  {
    float[] s = size.value();
    getRobThing().resize(s[0], s[1]);
  }

  private void whenBackgroundChanged()
  {
    Node node = background.getUnwrappedValue();
    if (node instanceof Background)
    {
      getRobThing().setBackground(((Background) node).getRobThing());
    }
    else
    {
      getRobThing().setBackground(null);
    }
  }

  private void whenFogChanged()
  {
    Node node = fog.getUnwrappedValue();
    if (node instanceof Fog)
    {
      getRobThing().setFog(((Fog) node).getRobThing());
    }
    else
    {
      getRobThing().setFog(null);
    }
  }

  /**
   * Caches the node as a NavigationInfo, or null when it is absent or of another type.
   */
  private void whenNavigationInfoChanged()
  {
    Node node = navigationInfo.getUnwrappedValue();
    if (node instanceof NavigationInfo)
    {
      m_navigationInfo = (NavigationInfo) node;
    }
    else
    {
      m_navigationInfo = null;
    }

    m_labelNavigationInfo = -1; // react again at next processBindables()
  }

  /**
   * Switches the cached Viewpoint. The first one, or any with jump set, is entered directly by
   * clearing the navigation offset; otherwise the camera is animated from where it is to the new
   * Viewpoint.
   */
  private void whenViewpointChanged()
  {
    Node node = viewpoint.getUnwrappedValue();
    if (node instanceof Viewpoint)
    {
      // Read before m_viewpoint is replaced, so fov1 is the outgoing field of view.
      float fov1 = (m_viewpoint == null) ? 0.785398f : m_viewpoint.fieldOfView.getValue();
      m_viewpoint = (Viewpoint) node;

      // animate Vewpoint change if the new Viewpoint is not "jump"ing
      if (m_firstViewpoint || m_viewpoint.jump.value())
      {
        Pos.makeIdentity(m_navigationPos);
        m_animCameraStartTime = 0; // turn off Viewpoint animation
      }
      else
      {
        // anim1 is the current camera expressed relative to the new Viewpoint; animating it
        // towards identity moves the camera onto the Viewpoint itself.
        float[] vpPos = Viewpoint.getPosition(m_viewpoint);
        float[] anim1 = new float[12];
        Pos.posToObj(vpPos, m_cameraPos, anim1);
        startCameraAnimation(anim1, Pos.identity);

        // startCameraAnimation clears m_animCameraFOVY, so the coefficients must be set after it.
        // The animated value is 2*atan(FOVY/(FOVX-t)); for example, tan halves of 0.5 and 1 give
        // FOVX=2 and FOVY=1, so t=0 yields tangent 0.5 and t=1 yields tangent 1.
        float fov2 = m_viewpoint.fieldOfView.getValue();
        if (Math.abs(fov1 / fov2 - 1) > 1.e-5)
        {
          double tg1 = Math.tan(fov1 / 2);
          double tg2 = Math.tan(fov2 / 2);
          m_animCameraFOVX = 1.0 / (1 - tg1 / tg2);
          m_animCameraFOVY = m_animCameraFOVX * tg1;
        }
      }

      m_firstViewpoint = false;
    }
    else
    {
      m_viewpoint = null;

      // reset navigation position on "null" Viewpoint
      Pos.makeIdentity(m_navigationPos);
      m_animCameraStartTime = 0; // turn off Viewpoint animation
    }

    m_labelViewpoint = -1; // react again at next processBindables()
  }

  /**
   * Every field handler runs once before the base initialization, so cached references and render
   * settings match the field values.
   */
  @Override
  public void initialize()
  {
    whenSizeChanged();
    whenBackgroundChanged();
    whenFogChanged();
    whenNavigationInfoChanged();
    whenViewpointChanged();
    super.initialize();
  }

  @Override
  protected void completeChanges()
  {
    setNeedRedraw();
    super.completeChanges();
  }

  /**
   * Only the fields handled here enqueue completeChanges; any other field goes to the base class.
   */
  @Override
  protected void whenFieldChanged(Field field)
  {
    if (field == size)
    {
      whenSizeChanged();
    }
    else if (field == background)
    {
      whenBackgroundChanged();
    }
    else if (field == fog)
    {
      whenFogChanged();
    }
    else if (field == navigationInfo)
    {
      whenNavigationInfoChanged();
    }
    else if (field == viewpoint)
    {
      whenViewpointChanged();
    }
    else
    {
      super.whenFieldChanged(field);
      return;
    }
    enqueueCompleteChanges();
    return;
  }

  /**
   * Stack types 0 to 3 select background, fog, navigationInfo and viewpoint, and any other type is
   * ignored; the field then takes the stack's bound node.
   */
  @Override
  public void whenBindableStackChanged(int type, BindableStack stack)
  {
    SFNode field;
    switch (type)
    {
      case 0: // background
        field = background;
        break;
      case 1: // fog
        field = fog;
        break;
      case 2: // navigation info
        field = navigationInfo;
        break;
      case 3: // viewpoint
        field = viewpoint;
        break;
      default:
        return;
    }
    Node boundNode = stack.getBoundNode();
    field.setValue(boundNode);
  }

  @Override
  protected void willValidateGraph(GraphValidatorState state)
  {
    // Must run before addLight, so the headlight exists even after a renderer change.
    validateState();

    // background pseudo-node
    if (collectBindable(background, 0))
    {
      try
      {
        // A background value that is not PositionAware is skipped without error.
        state.collectPositionAware((PositionAware) background.value(), 0);
      }
      catch (ClassCastException ignored)
      {
      }
    }

    // Emptied here so that traversal collects the current Collision nodes again.
    m_collisions.flush();

    // Get content
    RobLayer rob = getRobThing();
    rob.startLayer();

    // The headlight is added right after the layer is started, ahead of the content.
    rob.addLight(m_robHeadlight);
  }

  @Override
  protected void didValidateGraph(GraphValidatorState state)
  {
    // Closes the render layer that willValidateGraph opened, then records the remaining bindables.
    getRobThing().finishLayer();

    // additional pseudo-nodes
    collectBindable(fog, 1);
    collectBindable(navigationInfo, 2);
    collectBindable(viewpoint, 3);

    completeChanges();
  }

  public boolean isHeadlightEnalbed()
  {
    return m_headlight;
  }

  /**
   * validateState ensures the headlight exists. A later change of the NavigationInfo overwrites
   * m_headlight in updateNavigationInfo.
   */
  public void enableHeadlight(boolean enable)
  {
    validateState();
    setNeedRedraw();
    m_headlight = enable;
    m_robHeadlight.enable(enable);
    updateHeadlightDirection();
  }

  public float[] getViewpointPosition()
  {
    return Viewpoint.getPosition(m_viewpoint);
  }

  public float[] getViewpointPositionI()
  {
    return Pos.invert(Viewpoint.getPosition(m_viewpoint));
  }

  /**
   * Copies the y axis (elements 6..8) of the Viewpoint's global transform, or a default axis when
   * there is no transform.
   */
  public void getViewpointUpDirection(float[] dir)
  {
    float[] pos = (m_viewpoint != null) ? m_viewpoint.getGlobalTransform() : null;
    if (pos != null)
    {
      Vec3f.copy(pos, 6, dir, 0);
    }
    else
    {
      Vec3f.copy(Vec3f.orty, dir);
    }
  }

  public float getViewpointFieldOfView()
  {
    return (m_viewpoint != null) ? m_viewpoint.fieldOfView.value() : 0.785398f;
  }

  /**
   * Returns the internal array itself, which updateNavigationInfo overwrites in place.
   */
  public float[] getAvatarSize()
  {
    return m_avatarSize;
  }

  /**
   * Runs only when the node's modification label differs from the one last applied. For example,
   * avatarSize [0.3, 1.8] gives an avatar size of 0.3, 1.8, 0.75 and a near clip of -1, since
   * fewer than seven entries exist.
   */
  public void updateNavigationInfo()
  {
    // 0 is reserved value for non-existing NavigationInfo node
    int lastModified = (m_navigationInfo != null) ? m_navigationInfo.getLastModified() : 0;

    if (m_labelNavigationInfo == lastModified)
    {
      return;
    }
    setNeedRedraw();
    validateState();

    m_labelNavigationInfo = lastModified;
    if (m_navigationInfo != null)
    {
      // If a NavigationInfo node is being rebound, its values are used immediately
      // without regard to prior NavigationInfo settings.
      FloatArray avatarSize = m_navigationInfo.avatarSize.value();
      int count = avatarSize.size();
      // The seventh avatarSize entry, when present, becomes the near clip distance; -1 is passed
      // otherwise, as in the no-node case.
      m_robCamera.setMinZ((count > 6) ? avatarSize.getAt(6) : -1);
      m_robCamera.setMaxZ(m_navigationInfo.visibilityLimit.value());
      m_avatarSize[0] = (count > 0) ? avatarSize.getAt(0) : 0.25f;
      m_avatarSize[1] = (count > 1) ? avatarSize.getAt(1) : 1.6f;
      m_avatarSize[2] = (count > 2) ? avatarSize.getAt(2) : 0.75f;
      m_headlight = m_navigationInfo.headlight.value();
    }
    else
    {
      // no navigation information available
      m_robCamera.setMinZ(-1);
      m_robCamera.setMaxZ(-1);
      Vec3f.set(0.25f, 1.6f, 0.75f, m_avatarSize); // defaults
      m_headlight = true;
    }

    // The render light is switched after the flag is set, so updateHeadlightDirection sees the new
    // state.
    m_robHeadlight.enable(m_headlight);
    updateHeadlightDirection();
  }

  public boolean isOrthogonalCameraEnabled()
  {
    return m_orthogonalCamera;
  }

  /**
   * The camera object is only recreated on an actual change, since createCamera also resets the
   * viewpoint label.
   */
  public void enableOrthogonalCamera(boolean value)
  {
    if (m_orthogonalCamera != value)
    {
      m_orthogonalCamera = value;
      createCamera();
    }
  }

  /**
   * For an orthogonal camera the value is read from the camera object; otherwise the cached value
   * is returned.
   */
  public float getScaleFactor()
  {
    return m_orthogonalCamera ? ((RobOrthogonalCamera)m_robCamera).scaleFactor() : m_cameraScale;
  }

  /**
   * Cached even for a perspective camera, so createCamera can apply it when the camera becomes
   * orthogonal.
   */
  public void setScaleFactor(float value)
  {
    if (m_orthogonalCamera)
    {
      ((RobOrthogonalCamera)m_robCamera).setScaleFactor(value);
    }
    m_cameraScale = value;
    setNeedRedraw();
  }

  @Override
  public boolean isOpaque()
  {
    return getBoundBackground() != null;
  }

  @Override
  public boolean isPickerDisabled()
  {
    return false;
  }

  /**
   * Dispatches on the camera kind, and this overload always reports success.
   */
  @Override
  public boolean getPointingRay(View view, int x, int y, float[] from, float[] dir)
  {
    if (m_orthogonalCamera)
    {
      getOrthogonalPointingRay(view, x, y, from, dir);
    }
    else
    {
      getPerspectivePointingRay(view, x, y, from, dir);
    }

    return true;
  }


  /**
   * Works in units where the view's width spans -1..1 and y is scaled by the same factor; for
   * example, w=200, h=100, x=150, y=25 gives a pointer at (0.5, 0.25). The ancestor path narrows a
   * visible rectangle, and the point must lie inside it unless skipHitTest is set.
   */
  @Override
  public boolean getPointingRay(Node[] path, View view, int x, int y, boolean skipHitTest, float[] from, float[] dir)
  {
    // disable ray casting for orthogonal camera
    if(m_orthogonalCamera)
      return false;

    float w = view.getWidth();
    float h = view.getHeight();
    float pointerX = (2 * x - w) / w;
    float pointerY = (h - 2 * y) / w;

    float originX = 0;
    float originY = 0;
    float scaleX = 1;
    float scaleY = 1;
    float sizeX = 1;
    float sizeY = h / w;

    float topRightX = +sizeX, topRightY = +sizeY;
    float bottomLeftX = -sizeX, bottomLeftY = -sizeY;

    if(path != null)
    {
      //Calculate anchor pos & size of parent layers.
      //Ensure that clicked point is inside all ancestor layers starting from top.
      // Otherwise return false even if user clicked inside the last layer.
      boolean boundTestFailed = false;

      for (int j = 0; !boundTestFailed && j < path.length; j++)
      {
        if ((path[j] instanceof Transform2D))
        {
          float[] pos = ((Transform2D)path[j]).getPos();

          // Calculate top\bottom by scaleY
          // LeftTop, left, right, top, bottom of current part
          originX += sizeX * scaleX * pos[0];
          originY += sizeX * scaleY * pos[1];

          scaleX *= Vec2f.length(pos, 2);
          scaleY *= Vec2f.length(pos, 4);
        }
        else
        {
          if (path[j] instanceof Layer)
          {
            Layer l = (Layer)path[j];
            float layerSizeX = l.getLayerWidth();
            float layerSizeY = l.getLayerHeight();

            // A Layer with a positive size intersects the rectangle with its own extent, centred
            // on the current origin; a non-positive size inherits the parent's extent.
            if (layerSizeY > 0) // trivial size
            {
              sizeY = sizeX * scaleY * layerSizeY * 0.5f;
              bottomLeftY = Math.max(bottomLeftY, originY - sizeY);
              topRightY = Math.min(topRightY, originY + sizeY);
            }
            else
            {
              sizeY *= scaleY; // LeftTop, left, right, top, bottom of parent
            }

            if (layerSizeX > 0) // trivial size
            {
              sizeX = sizeX * scaleX * layerSizeX * 0.5f;
              bottomLeftX = Math.max(bottomLeftX, originX - sizeX); // left
              topRightX = Math.min(topRightX, originX + sizeX); // right
            }
            else
            {
              sizeX *= scaleX; // LeftTop, left, right, top, bottom of parent
            }

            // Restore ratio
            scaleY /= scaleX;
            scaleX = 1;
          }

          // Ensure TopRight > BottomLeft
          if ((bottomLeftX >= topRightX) || (bottomLeftY >= topRightY))
          {
            boundTestFailed = false;
            break;
          }

          // With skipHitTest the rectangle is still narrowed, but the pointer is not checked
          // against it.
          if (skipHitTest)
          {
            continue;
          }

          if ((pointerX < (bottomLeftX)) || (pointerY < (bottomLeftY)) || (pointerX > (topRightX)) ||(pointerY > (topRightY)))
          {
            boundTestFailed = true;
          }
        }
      }

      if (boundTestFailed)
      {
        return false;
      }
    }

    // This layer's own size is applied last, in the same way as an ancestor Layer.
    float layerSizeX = getLayerWidth();
    float layerSizeY = getLayerHeight();

    if(layerSizeY > 0)
    {
      sizeY = sizeX * scaleY * layerSizeY * 0.5f;
      bottomLeftY = Math.max(bottomLeftY, originY - sizeY);
      topRightY = Math.min(topRightY, originY + sizeY);
    }
    else
    {
      sizeY *= scaleY;
    }

    if(layerSizeX > 0)
    {
      sizeX = sizeX * scaleX * layerSizeX * 0.5f;
      bottomLeftX = Math.max(bottomLeftX, originX - sizeX);
      topRightX = Math.min(topRightX, originX + sizeX);
    }
    else
    {
      sizeX *= scaleX;
    }

    float localX = pointerX - originX;
    float localY = pointerY - originY;

    if(!skipHitTest && ((pointerX < (bottomLeftX)) || (pointerY < (bottomLeftY)) || (pointerX > (topRightX)) ||(pointerY > (topRightY))))
    {
      return false;
    }

    // equalize left/right top/bottom
    if (sizeX < sizeY)
    {
      sizeY *= scaleX / scaleY;
      localY *= scaleX / scaleY;
    }
    else
    {
      sizeX *= scaleY / scaleX;
      localX *= scaleY / scaleX;
    }

    // direction from current layer to infinitesimal point
    dir[0] = localX;
    dir[1] = localY;
    // The depth is chosen so that the smaller half-extent corresponds to half the camera field of
    // view.
    dir[2] = -Math.min(sizeX, sizeY)/((float)Math.tan(getCameraFieldOfView() * 0.5f));

    // Hit ray.
    float[] cam = getCameraPosition();
    // Converts the camera-space direction into world space with the camera's axes; the ray starts
    // at the camera origin.
    Pos.vecToBas(cam, dir);

    from[0] = cam[0];
    from[1] = cam[1];
    from[2] = cam[2];
    return true;
  }

  /**
   * Pixel offsets from the view centre form a camera-space vector whose depth comes from the
   * frustum's view tangent over the shorter side. For example, w=200, h=100, x=150, y=50 gives
   * fx=50, fy=0, and fz=-100 divided by the view tangent; this vector is then turned into world
   * space by the camera axes and normalized.
   */
  private void getPerspectivePointingRay(View view, int x, int y, float[] from, float[] dir)
  {
    float w = view.getWidth();
    float h = view.getHeight();
    Frustum frustum = getFrustum(view);

    float[] pos = getCameraPosition();
    from[0] = pos[0];
    from[1] = pos[1];
    from[2] = pos[2];

    float fx = x - w / 2;
    float fy = -(y - h / 2);
    float fz = -Math.min(h, w) / frustum.getViewTan();
    dir[0] = pos[3] * fx + pos[6] * fy + pos[9] * fz;
    dir[1] = pos[4] * fx + pos[7] * fy + pos[10] * fz;
    dir[2] = pos[5] * fx + pos[8] * fy + pos[11] * fz;
    Vec3f.normalize(dir);
  }

  /**
   * The ray starts on the camera's z=0 plane, in units of half the shorter view side, and points
   * along the negative camera z axis. For example, w=200, h=100, x=150, y=50 gives the
   * camera-space point (1, 0, 0).
   */
  private void getOrthogonalPointingRay(View view, int x, int y, float[] from, float[] dir)
  {
    float w = view.getWidth() * 0.5f;
    float h = view.getHeight() * 0.5f;
    float l = Math.min(w, h);
    from[0] = (x - w) / l;
    from[1] = (h - y) / l;
    from[2] = 0;

    float[] camPos = getCameraPosition();
    Pos.pntToBas(camPos, from);

    dir[0] = -camPos[9];
    dir[1] = -camPos[10];
    dir[2] = -camPos[11];
    Vec3f.normalize(dir);
  }

  @Override
  public int processBindables()
  {
    // The base pass runs first so that the bindable fields are current before the camera and
    // navigation settings are derived from them.
    int mask = super.processBindables();
    updateViewpoint();
    updateNavigationInfo();
    return mask;
  }

  /**
   * Returns false only when the camera needed no update; while an override is active it returns
   * true without changing anything.
   */
  public boolean updateViewpoint()
  {
    validateState();

    if (m_savedCameraState != null)
    {
      return true;
    }

    // 0 is reserved value for non-existing Viewpoint node
    int lastModified = (m_viewpoint != null) ? m_viewpoint.getLastModified() : 0;

    float[] vpPos = Viewpoint.getPosition(m_viewpoint);
    // A changed label, or a moved Viewpoint, reapplies the field of view and invalidates the
    // camera; an orthogonal camera keeps its scale instead.
    if (m_labelViewpoint != lastModified || !Pos.equal(vpPos, m_viewpointPos))
    {
      Pos.copy(vpPos, m_viewpointPos);
      m_labelViewpoint = lastModified;
      if (!m_orthogonalCamera)
      {
        setCameraFieldOfView((m_viewpoint != null) ? m_viewpoint.fieldOfView.value() : 0.785398f);
      }

      m_validCameraPos = false;
    }

    // Process Viewpoint animation
    if (m_animCameraStartTime > 0)
    {
      float t = (float)(getCurrentTimestamp() - m_animCameraStartTime);
      // Progress is clamped at 1, which also ends the animation after this step.
      if (t > 1)
      {
        t = 1;
        m_animCameraStartTime = 0;
      }
      // For example, t=0.25 eases to 0.15625 and t=0.5 stays 0.5.
      t = (3 - 2 * t) * t * t; // smoothstep easing
      // Scales only the angle of the delta rotation, then applies it to the start rotation.
      float[] rot = {m_animCameraDRot[0], m_animCameraDRot[1], m_animCameraDRot[2], m_animCameraDRot[3] * t};
      float[] result = new float[4];
      Rotation.rotate(rot, m_animCameraRot1, result);
      Pos.rotToPos(result, m_navigationPos);
      // The origin is interpolated into the navigation position after the rotation is written, so
      // it is not lost.
      Vec3f.interpolate(m_animCameraOrig1, m_animCameraOrig2, t, m_navigationPos);

      if (!m_orthogonalCamera && m_animCameraFOVY != 0)
      {
        float fov = 2 * (float)Math.atan(m_animCameraFOVY / (m_animCameraFOVX - t));
        ((RobPerspectiveCamera)m_robCamera).setViewAngle(fov);
        m_frustum.setFieldOfView(fov);
        setNeedRedraw();
      }

      m_validCameraPos = false;
    }

    // Update camera transform
    if (m_validCameraPos)
    {
      return false;
    }
    else
    {
      setNeedRedraw();
      m_validCameraPos = true;
    }

    // Camera = Viewpoint position composed with the navigation offset; the inverse is refreshed
    // straight after.
    Pos.posToBas(vpPos, m_navigationPos, m_cameraPos);
    Pos.invert(m_cameraPos, m_cameraPosI);

    m_robCamera.setTransform(m_cameraPos);
    updateHeadlightDirection();
    return true;
  }

  @Override
  public float[] navigationPosition()
  {
    return m_navigationPos;
  }

  @Override
  public void invalidateCameraPosition()
  {
    setNeedRedraw();
    m_validCameraPos = false;
  }

  @Override
  public float[] getCameraPosition()
  {
    return m_cameraPos;
  }

  @Override
  public float[] getCameraPositionI()
  {
    return m_cameraPosI;
  }

  /**
   * A null value means the default Viewpoint position, and no change is made when the camera
   * already equals the target.
   */
  @Override
  public void setCameraPosition(float[] value)
  {
    if (Pos.equal(m_cameraPos, (value != null) ? value : Viewpoint.defaultPos))
    {
      return;
    }

    setNeedRedraw();
    if (value != null)
    {
      Pos.copy(value, m_cameraPos);
      Pos.invert(m_cameraPos, m_cameraPosI);
    }
    else
    {
      Viewpoint.getDefaultPosition(m_cameraPos);
      Viewpoint.getDefaultPositionI(m_cameraPosI);
    }
    // Derives the navigation offset back from the new camera, so a later updateViewpoint with the
    // same Viewpoint reproduces this camera.
    Pos.posToBas(getViewpointPositionI(), m_cameraPos, m_navigationPos);

    m_robCamera.setTransform(m_cameraPos);
    // Marked valid, so the next updateViewpoint does not recompute over this position.
    m_validCameraPos = true;
    updateHeadlightDirection();
  }

  public float getCameraFieldOfView()
  {
    return m_cameraFov;
  }

  /**
   * The frustum and the cached value are updated for both camera kinds; only a perspective camera
   * receives the angle itself.
   */
  public void setCameraFieldOfView(float value)
  {
    if (!m_orthogonalCamera)
    {
      ((RobPerspectiveCamera)m_robCamera).setViewAngle(value);
    }
    m_frustum.setFieldOfView(value);
    m_cameraFov = value;
    setNeedRedraw();
  }

  @Override
  public Frustum getFrustum()
  {
    return m_frustum;
  }

  private boolean m_firstResize = false;

  public void activateFirstResizeJ3DHack()
  {
    m_firstResize = true;
  }

  /**
   * Sizes of zero or below are clamped to 1; when the frustum reports a change, a redraw is
   * requested, and a first change after activateFirstResizeJ3DHack also notifies the context once.
   */
  @Override
  public Frustum getFrustum(View view)
  {
    float w = view.getWidth(), h = view.getHeight();
    if (w <= 0)
    {
      w = 1;
    }
    if (h <= 0)
    {
      h = 1;
    }
    float fov = getViewpointFieldOfView();
    if (m_frustum.set(w, h, fov))
    {
      setNeedRedraw();

      // J3D workaround
      if (m_firstResize)
      {
        m_firstResize = false;
        getContext().setNeedRedrawForJ3DHack();
      }
    }
    return m_frustum;
  }

  /**
   * Computes the layer's sub-rectangle in pixels, centred in the view, by walking the path with
   * the same Transform2D and Layer rules as the pointing ray; the result is rounded to whole
   * pixels.
   */
  @Override
  public Frustum getFrustum(View view, Node[] path)
  {
    float w = view.getWidth(), h = view.getHeight();
    if (w <= 0)
    {
      w = 1;
    }
    if (h <= 0)
    {
      h = 1;
    }

    // LeftTop, left, right, top, bottom of current part.
    // We should calculate top\bottom by scaleY.
    float originX = w*0.5f;
    float originY = h*0.5f;
    float scaleX = 1, scaleY = 1;
    float sizeX = w, sizeY = h;

    if(path != null) // count on that path excludes current node
    {
      for (int j = 0; j < path.length; j++)
      {
        if ((path[j] instanceof Transform2D))
        {
          float[] pos = ((Transform2D)path[j]).getPos();
          originX += sizeX * pos[0];
          // Vertical offsets use the width-based size corrected by the scale ratio, so x and y
          // share one unit.
          originY += sizeX * scaleY / scaleX * pos[1];
          scaleX *= Vec2f.length(pos, 2);
          scaleY *= Vec2f.length(pos, 4);
        }
        else if (path[j] instanceof Layer)
        {
          Layer l = (Layer)path[j];
          float layerSizeX = l.getLayerWidth();
          float layerSizeY = l.getLayerHeight();

          if(layerSizeY > 0)
          {
            sizeY = sizeX * scaleY / scaleX * layerSizeY * 0.5f;
          }

          if(layerSizeX > 0)
          {
            sizeX = sizeX * layerSizeX * 0.5f;
          }
        }
      }
    }

    float[] layerSize = size.value();
    if(layerSize[1] > 0)
    {
      sizeY = sizeX * scaleY / scaleX * layerSize[1] * 0.5f;
    }

    if(layerSize[0] > 0)
    {
      sizeX = sizeX * layerSize[0] * 0.5f;
    }

    float fov = getViewpointFieldOfView();
    m_frustum.set(Math.round(originX), Math.round(originY), Math.round(sizeX), Math.round(sizeY), fov);

    return m_frustum;
  }

  private void updateHeadlightDirection()
  {
    // A disabled headlight keeps its old direction, which is why every caller that enables it
    // calls this afterwards.
    if (m_robHeadlight.isEnabled())
    {
      // The direction is built from negated elements of the inverse camera position, so it follows
      // the camera's orientation.
      float[] dir = {-m_cameraPosI[5], -m_cameraPosI[8], -m_cameraPosI[11]};
      m_robHeadlight.setDirection(dir);
    }
  }

  @Override
  protected void collect(Collision collision)
  {
    m_collisions.add(collision);
  }

  /**
   * @return true if the "collide" field of one of the Collision nodes is true.
   */
  @Override
  public boolean needCollisionDetection()
  {
    int count = m_collisions.size();
    for (int i = 0; i < count; i++)
    {
      if (m_collisions.getAt(i).collide.value())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return true if this layer contains any collision nodes, (i.e. it is not empty).
   */
  @Override
  public boolean hasCollisionNodes()
  {
    return !m_collisions.isEmpty();
  }

  /**
   * Checks against the camera's previous tested position. An unchanged camera gets a static test,
   * a moved one a swept fly test, and a newly bound Viewpoint skips the test once. The current
   * camera is then stored for the next call.
   */
  public void processViewpointCollision(Collider collider)
  {
    if (m_collisionViewpoint == m_viewpoint)
    {
      // collision test
      float[] dummy = new float[12]; // dummy
      if (Pos.equal(m_collisionCamera, m_cameraPos)) // no animation
      {
        collider.checkViewpointCollision(m_cameraPos);
      }
      else
      {
        collider.fly(m_collisionCamera, m_cameraPos, dummy);
      }
    }
    else
    {
      // collision test for "jump" at Viewpoint change
      m_collisionViewpoint = m_viewpoint;
    }

    Pos.copy(m_cameraPos, m_collisionCamera);
  }

  /**
   * Animates viewpoint between the initial position and final position.
   * The initial position can be the current position of the viewpoint.
   *
   * @param pos1 The position of the initial viewpoint. The position of the current viewpoint is ignored.
   * @param pos2 The position of the final viewpoint.
   */
  public void startCameraAnimation(float[] pos1, float[] pos2)
  {
    Vec3f.copy(pos1, m_animCameraOrig1);
    Vec3f.copy(pos2, m_animCameraOrig2);

    Pos.posToRot(pos1, m_animCameraRot1);

    float[] rot2 = new float[4];
    Pos.posToRot(pos2, rot2);

    float[] rot1inv = {m_animCameraRot1[0], m_animCameraRot1[1], m_animCameraRot1[2], -m_animCameraRot1[3]};
    Rotation.rotate(rot2, rot1inv, m_animCameraDRot);

    // Rotate with a small angle
    float complAngle = 6.2831855f - Math.abs(m_animCameraDRot[3]);
    // If the complement against 6.2831855 is smaller in magnitude, it is used with the opposite
    // sign; for example, an angle of 5 becomes -1.2831855.
    if (Math.abs(m_animCameraDRot[3]) > Math.abs(complAngle))
    {
      m_animCameraDRot[3] = (m_animCameraDRot[3] < 0) ? (complAngle) : (-complAngle);
    }

    m_animCameraStartTime = getCurrentTimestamp();
    m_animCameraFOVY = 0;
  }

  /**
   * Stops the current animation without changing the viewpoint position.
   */
  public void stopCameraAnimation()
  {
    m_animCameraStartTime = 0;
  }

  @Override
  public float getLayerWidth() {
    return size.value()[0];
  }

  @Override
  public float getLayerHeight() {
    return size.value()[1];
  }

  /**
   * The name length picks one candidate, and the name must still match it exactly; for example, a
   * three-letter name other than "fog" returns null. Length 14 is told apart by its first
   * character.
   */
  @Override
  public Field field(String name)
  {
    // the name length selects a candidate, which is then confirmed by comparison
    Field found = null;
    String expectedName = null;

    switch (name.length())
    {
      case 3:
      {
        expectedName = "fog";
        found = fog;

        break;
      }

      case 4:
      {
        expectedName = "size";
        found = size;

        break;
      }

      case 8:
      {
        expectedName = "children";
        found = children;

        break;
      }

      case 9:
      {
        expectedName = "viewpoint";
        found = viewpoint;

        break;
      }

      case 10:
      {
        expectedName = "background";
        found = background;

        break;
      }

      case 11:
      {
        expectedName = "addChildren";
        found = addChildren;

        break;
      }

      case 14:
      {
        int firstChar = name.charAt(0);
        if (firstChar == 'n')
        {
          expectedName = "navigationInfo";
          found = navigationInfo;
        }
        else if (firstChar == 'r')
        {
          expectedName = "removeChildren";
          found = removeChildren;
        }

        break;
      }

      default:
        break;
    }

    // The identity check skips equals when the same String instance is passed.
    if (expectedName != null && expectedName != name && !expectedName.equals(name))
    {
      found = null;
    }

    return found;
  }
}
