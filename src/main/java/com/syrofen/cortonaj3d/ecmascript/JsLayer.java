/*
 * Exposes a scene Layer to Rhino scripts as a JavaScript class named "Layer". The four instance
 * properties (background, fog, navigationInfo, viewpoint) read the node bound in the peer's
 * matching bindable stack, and assigning one asks a compatible node to bind itself. Prototype
 * methods are resolved by name in findPrototypeId, registered lazily in initPrototypeId and run by
 * id in execIdCall, which forwards project, unproject and the bindable lists to private helpers.
 * The template object made by init has a null peer, so each peer-dependent path checks for null;
 * usable wrappers come from jsConstructor when it is given a Layer.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.BindableStack;
import com.syrofen.cortonaj3d.core.Layer;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.View;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;
import com.syrofen.cortonaj3d.vrml.nodes.Layer3D;

import java.lang.ref.WeakReference;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JsLayer extends IdScriptableObject {

    /**
     * Builds the class from a peerless template; MAX_PROTOTYPE_ID tells exportAsJSClass how many
     * prototype ids to set up.
     */
    static void init(Scriptable scope, boolean sealed) {
        JsLayer obj = new JsLayer();
        obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
    }

    /**
     * Returns null for the template object created by init; the callers in this class check for
     * that case.
     */
    public Layer peer() {
        return m_peer;
    }

    @Override
    public String getClassName() {
        return "Layer";
    }

    @Override
    public Object getDefaultValue(Class typeHint) {
        // A missing hint or a string hint gives the fixed text, so string conversion never reaches
        // the superclass; other hints such as Number use the inherited conversion.
        if (typeHint == null || typeHint == ScriptRuntime.StringClass) {
            return stringize();
        }
        return super.getDefaultValue(typeHint);
    }

    /**
     * Returns -1 for ids this class does not own, which is how getInstanceIdValue and
     * setInstanceIdValue decide to defer to the superclass.
     */
    static private int idToBindableType(int id) {
        switch (id) {
            case Id_background:
                return Bindable.Background;
            case Id_fog:
                return Bindable.Fog;
            case Id_navigationInfo:
                return Bindable.NavigationInfo;
            case Id_viewpoint:
                return Bindable.Viewpoint;
            default:
                return -1;
        }
    }

    @Override
    protected int getMaxInstanceId() {
        // Must equal the largest instance id, so adding a property means raising MAX_INSTANCE_ID
        // as well.
        return MAX_INSTANCE_ID;
    }

    @Override
    protected int findInstanceIdInfo(String s) {
        // Each name is registered PERMANENT, so scripts cannot delete these properties; any other
        // name is looked up by the superclass.
        if ("background".equals(s)) {
            return instanceIdInfo(PERMANENT, Id_background);
        }
        if ("fog".equals(s)) {
            return instanceIdInfo(PERMANENT, Id_fog);
        }
        if ("navigationInfo".equals(s)) {
            return instanceIdInfo(PERMANENT, Id_navigationInfo);
        }
        if ("viewpoint".equals(s)) {
            return instanceIdInfo(PERMANENT, Id_viewpoint);
        }
        return super.findInstanceIdInfo(s);
    }

    @Override
    protected String getInstanceIdName(int id) {
        if (id == Id_background) {
            return "background";
        }
        if (id == Id_fog) {
            return "fog";
        }
        if (id == Id_navigationInfo) {
            return "navigationInfo";
        }
        if (id == Id_viewpoint) {
            return "viewpoint";
        }
        return super.getInstanceIdName(id);
    }

    @Override
    protected Object getInstanceIdValue(int id) {
        // Reads whatever node the peer's stack reports as bound and wraps it for scripts; on the
        // template object (null peer) the inherited storage answers instead.
        int btype = idToBindableType(id);
        if (btype >= 0 && m_peer != null) {
            Node node = m_peer.getBindableStack(btype).getBoundNode();
            return Runtime.wrapNode(node);
        }
        return super.getInstanceIdValue(id);
    }

    @Override
    protected void setInstanceIdValue(int id, Object value) {
        int btype = idToBindableType(id);
        // Assignment never edits the stack directly: it calls setBound(true) on the node, and any
        // value that is not a JsSFNode holding a Bindable of this property's type is ignored (for
        // example a fog node assigned to viewpoint). The early return still stops the superclass
        // from storing the value.
        if (btype >= 0 && m_peer != null) {
            if(value instanceof JsSFNode) {
                Node node = ((JsSFNode)value).getValue();
                if( node instanceof Bindable) {
                    Bindable bindable = (Bindable)node;
                    if(bindable.getBindableType() == btype) {
                        bindable.setBound(true);
                    }
                }
            }
            return;
        }
        super.setInstanceIdValue(id, value);
    }

    //{{{ Prototype members.
    @Override
    protected void initPrototypeId(int id) {
        // Rhino calls this once per id when the method is first needed; the arity becomes the
        // function's length, and an id outside 1 to 16 throws.
        String s;
        int arity;
        switch (id) {
            case Id_constructor:
                arity = 4;
                s = "constructor";
                break;
            case Id_getViewRect:
                arity = 0;
                s = "getViewRect";
                break;
            case Id_getViewFrame:
                arity = 0;
                s = "getViewFrame";
                break;
            case Id_getViewWidth:
                arity = 0;
                s = "getViewWidth";
                break;
            case Id_getViewHeight:
                arity = 0;
                s = "getViewHeight";
                break;
            case Id_getRootNodes:
                arity = 0;
                s = "getRootNodes";
                break;
            case Id_project:
                arity = 1;
                s = "project";
                break;
            case Id_unproject:
                arity = 3;
                s = "unproject";
                break;
            case Id_getCameraPosition:
                arity = 0;
                s = "getCameraPosition";
                break;
            case Id_setCameraPosition:
                arity = 1;
                s = "setCameraPosition";
                break;
            case Id_getFieldOfView:
                arity = 0;
                s = "getFieldOfView";
                break;
            case Id_setFieldOfView:
                arity = 1;
                s = "setFieldOfView";
                break;
            case Id_getBackgrounds:
                arity = 0;
                s = "getBackgrounds";
                break;
            case Id_getFogs:
                arity = 0;
                s = "getFogs";
                break;
            case Id_getNavigationInfos:
                arity = 0;
                s = "getNavigationInfos";
                break;
            case Id_getViewpoints:
                arity = 0;
                s = "getViewpoints";
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(id));
        }
        initPrototypeMethod(TAG, id, s, arity);
    }

    @Override
    public Object execIdCall(IdFunctionObject func, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Only functions carrying TAG belong to this class; anything else, such as inherited
        // methods, is run by the superclass.
        if (!func.hasTag(TAG)) {
            return super.execIdCall(func, cx, scope, thisObj, args);
        }
        int id = func.methodId();
        // A null thisObj takes the construction path through jsConstructor; any other thisObj is
        // returned unchanged.
        if (id == Id_constructor) {
            if (thisObj != null) {
                return thisObj;
            }
            return jsConstructor(args);
        }
        // Every method except the constructor needs a JsLayer receiver, otherwise
        // incompatibleCallError is thrown; the cast of cx assumes scripts run under a
        // ScriptContext.
        if (thisObj instanceof JsLayer) {
            ScriptContext scx = (ScriptContext) cx;
            int argc = args.length;
            JsLayer realThis = (JsLayer) thisObj;
            Layer layer = realThis.peer();
            switch (id) {
                case Id_getViewRect: {
                    // Holds a zero origin followed by the frustum height and then the width; with
                    // a null peer every element is 0.
                    Scriptable arr = scx.newArray(4);
                    arr.put(0, arr, 0f);
                    arr.put(1, arr, 0f);
                    arr.put(2, arr, layer != null ? layer.getFrustum().getHeight() : 0f);
                    arr.put(3, arr, layer != null ? layer.getFrustum().getWidth() : 0f);
                    return arr;
                }
                case Id_getViewFrame: {
                    Scriptable arr = scx.newArray(4);
                    arr.put(0, arr, 0f);
                    arr.put(1, arr, 0f);
                    arr.put(2, arr, layer != null ? layer.getFrustum().getWidth() : 0f);
                    arr.put(3, arr, layer != null ? layer.getFrustum().getHeight() : 0f);
                    return arr;
                }
                case Id_getViewWidth:
                    return layer != null ? layer.getFrustum().getWidth() : 0f;
                case Id_getViewHeight:
                    return layer != null ? layer.getFrustum().getHeight() : 0f;
                case Id_getRootNodes:
                    // A null peer yields null here, while the view size queries above yield 0.
                    return layer != null ? scx.newObject("MFNode", layer.children) : null;
                case Id_getCameraPosition:
                    return layer != null ? scx.newObject("Pos", layer.getCameraPosition()) : null;
                case Id_setCameraPosition:
                    // With a null peer the argument is never checked and the call simply returns
                    // undefined.
                    if (layer != null) {
                        if (argc <= 0) {
                            throw ScriptContext.reportInvalidArgumentCount();
                        }
                        float[] pos;
                        try {
                            // Any argument that is not a JsPos fails the cast and is turned into a
                            // script type error.
                            pos = ((JsPos) args[0]).value();
                        } catch (ClassCastException e) {
                            throw ScriptContext.reportInvalidTypeError();
                        }
                        layer.setCameraPosition(pos);
                    }
                    return Undefined.instance;

                case Id_project:
                    return realThis.project(scx, args);
                case Id_unproject:
                    return realThis.unproject(scx, args);

                case Id_setFieldOfView:
                    if (argc <= 0) {
                        throw ScriptContext.reportInvalidArgumentCount();
                    }
                    // Only a Layer3D peer has a field of view, so other layers ignore the value,
                    // though the argument count is still checked first.
                    if (layer instanceof Layer3D) {
                        ((Layer3D) layer).setCameraFieldOfView((float) ScriptContext.toNumber(args[0]));
                    }
                    return Undefined.instance;
                case Id_getFieldOfView:
                    if (layer instanceof Layer3D) {
                        return ((Layer3D) layer).getCameraFieldOfView();
                    }
                    return Undefined.instance;

                case Id_getBackgrounds:
                    // The indexes 0 to 3 pick both the peer's bindable stack and the cache slot,
                    // in the order background, fog, navigationInfo, viewpoint.
                    return realThis.getBindables(scx, 0);
                case Id_getFogs:
                    return realThis.getBindables(scx, 1);
                case Id_getNavigationInfos:
                    return realThis.getBindables(scx, 2);
                case Id_getViewpoints:
                    return realThis.getBindables(scx, 3);

            }
            // Reached only if an id has a registered name but no case in the switch above.
            throw new IllegalArgumentException(String.valueOf(id));
        }
        throw incompatibleCallError(func);
    }

    /**
     * Keeps one MFNode per type under a weak reference, so it is reused while still reachable and
     * rebuilt after collection. On every call stack.getContent writes the current stack content
     * into it before it is wrapped, and a null peer gives undefined.
     */
    private Object getBindables(ScriptContext scx, int type) {
        if (m_peer == null) {
            return Undefined.instance;
        }
        WeakReference<MFNode> nodesRef = m_bindablesCache[type];
        MFNode nodes = nodesRef != null ? nodesRef.get() : null;
        if (nodes == null) {
            nodes = new MFNode(0);
            m_bindablesCache[type] = new WeakReference<MFNode>(nodes);
        }

        BindableStack stack = m_peer.getBindableStack(type);
        stack.getContent(nodes);

        return scx.newObject("MFNode", nodes);
    }

    /**
     * Takes either one SFVec3f or up to three numbers, where a missing y or z stays 0; with a null
     * peer the result is a zero SFVec2f.
     */
    private Object project(ScriptContext scx, Object[] args) {
        float[] point;
        int argc = args.length;
        if (argc < 1) {
            throw ScriptContext.reportInvalidArgumentCount();
        }
        if (args[0] instanceof JsSFVec3f) {
            point = ((JsSFVec3f) args[0]).getValue();
        } else {
            point = new float[3];
            point[0] = (float) ScriptContext.toNumber(args[0]);
            if (argc >= 2) {
                point[1] = (float) ScriptContext.toNumber(args[1]);
            }
            if (argc >= 3) {
                point[2] = (float) ScriptContext.toNumber(args[2]);
            }
        }
        SFVec2f result;
        if (m_peer != null) {
            Frustum frustum = m_peer.getFrustum();
            float viewTan = frustum.getViewTan();
            float width = frustum.getWidth();
            float height = frustum.getHeight();
            float[] cam = m_peer.getCameraPosition();
            // transform the point into camera space, then apply perspective
            Pos.pntToObj(cam, point);
            // The smaller view side is the pixel scale at unit depth. With width 800, height 600,
            // viewTan 1 and a camera-space point (1, 2, 10), scale is 600 / 10 = 60, so the result
            // is (400 - 60, 300 + 120) = (340, 420). A depth of 0 divides by zero and gives
            // infinite or NaN coordinates.
            float scale = Math.min(width, height) / (point[2] * viewTan);
            result = new SFVec2f(0, 0.5f * width - point[0] * scale, 0.5f * height + point[1] * scale);
        } else {
            result = new SFVec2f(0);
        }
        return scx.newObject("SFVec2f", result);
    }

    /**
     * Needs at least the x and y view coordinates; the distance defaults to 0, which returns the
     * ray origin itself.
     */
    private Object unproject(ScriptContext scx, Object[] args) {
        int argc = args.length;
        if (argc < 2) {
            throw ScriptContext.reportInvalidArgumentCount();
        }

        float x = (float) ScriptContext.toNumber(args[0]);
        float y = (float) ScriptContext.toNumber(args[1]);
        float distance = argc > 2 ? (float) ScriptContext.toNumber(args[2]) : 0f;

        if (m_peer != null) {
            // Uses the scene's last used view; without one, or without a peer, the call returns
            // undefined.
            View view = m_peer.getContext().getScene().getLastUsedView();
            if (view != null) {
                float[] point = new float[3];
                float[] dir = new float[3];
                // The coordinates are truncated to whole pixels, and getPointingRay fills in the
                // ray origin and direction.
                m_peer.getPointingRay(view, (int) x, (int) y, point, dir);
                // Normalizing first makes the distance count in world units along the ray: origin
                // (0, 0, 0), direction (0, 0, -2) and distance 5 give (0, 0, -5).
                Vec3f.normalize(dir);
                Vec3f.multiply(dir, distance);
                Vec3f.add(point, dir, point);
                return scx.newObject("SFVec3f", new SFVec3f(0, point));
            }
        }
        return Undefined.instance;
    }

    private String stringize() {
        return "[Layer Object]";
    }

    /**
     * Accepts only a Layer as the first argument; no arguments, or any other type, are reported as
     * an invalid argument.
     */
    private static Object jsConstructor(Object[] args) {
        int argc = args.length;
        if (argc > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof Layer) {
                return new JsLayer((Layer) arg0);
            }
        }
        throw ScriptContext.reportInvalidArgument();
    }

    @Override
    protected int findPrototypeId(String s) {
        // Narrows the candidate by length and then by one character, for example "getViewpoints"
        // and "getViewHeight" both have 13 characters and differ at index 7. The full comparison
        // below then confirms the match.
        int id = 0;
        String X = null;
        int s_length = s.length();
        if (s_length == 7) {
            int c = s.charAt(0);
            if (c == 'p') {
                X = "project";
                id = Id_project;
            } else if (c == 'g') {
                X = "getFogs";
                id = Id_getFogs;
            }
        } else if (s_length == 9) {
            X = "unproject";
            id = Id_unproject;
        } else if (s_length == 11) {
            int c = s.charAt(0);
            if (c == 'c') {
                X = "constructor";
                id = Id_constructor;
            } else if (c == 'g') {
                X = "getViewRect";
                id = Id_getViewRect;
            }
        } else if (s_length == 12) {
            int c = s.charAt(7);
            if (c == 'N') {
                X = "getRootNodes";
                id = Id_getRootNodes;
            } else if (c == 'W') {
                X = "getViewWidth";
                id = Id_getViewWidth;
            } else if (c == 'F') {
                X = "getViewFrame";
                id = Id_getViewFrame;
            }
        } else if (s_length == 13) {
            int c = s.charAt(7);
            if (c == 'p') {
                X = "getViewpoints";
                id = Id_getViewpoints;
            } else if (c == 'H') {
                X = "getViewHeight";
                id = Id_getViewHeight;
            }
        } else if (s_length == 14) {
            int c = s.charAt(0);
            if (c == 's') {
                X = "setFieldOfView";
                id = Id_setFieldOfView;
            } else if (c == 'g') {
                c = s.charAt(3);
                if (c == 'F') {
                    X = "getFieldOfView";
                    id = Id_getFieldOfView;
                } else if (c == 'B') {
                    X = "getBackgrounds";
                    id = Id_getBackgrounds;
                }
            }
        } else if (s_length == 17) {
            int c = s.charAt(0);
            if (c == 'g') {
                X = "getCameraPosition";
                id = Id_getCameraPosition;
            } else if (c == 's') {
                X = "setCameraPosition";
                id = Id_setCameraPosition;
            }
        } else if (s_length == 18) {
            X = "getNavigationInfos";
            id = Id_getNavigationInfos;
        }
        // The identity test skips equals when the caller passed the same string object. A name
        // that only shares the length and the tested character, such as "getFoxs", falls back to
        // 0, meaning not found.
        if (X != null && X != s && !X.equals(s)) id = 0;
        return id;
    }
    //}}}

    //{{{ Bindable instance IDs
    final private static int
            Id_background = 1,
            Id_fog = 2,
            Id_navigationInfo = 3,
            Id_viewpoint = 4,
            MAX_INSTANCE_ID = Id_viewpoint;
    //}}}

    //{{{ Prototype static members
    final private static int
            Id_constructor = 1,
            Id_getViewRect = 2,
            Id_getViewFrame = 3,
            Id_getViewWidth = 4,
            Id_getViewHeight = 5,
            Id_getRootNodes = 6,
            Id_project = 7,
            Id_unproject = 8,
            Id_getCameraPosition = 9,
            Id_setCameraPosition = 10,
            Id_getFieldOfView = 11,
            Id_setFieldOfView = 12,
            Id_getBackgrounds = 13,
            Id_getFogs = 14,
            Id_getNavigationInfos = 15,
            Id_getViewpoints = 16,
            MAX_PROTOTYPE_ID = Id_getViewpoints;
    //}}}

    final private static Object TAG = "Layer";

    /**
     * Null only for the template built by init, and never changed after construction.
     */
    private final Layer m_peer;
    /**
     * Indexed by the bindable type index passed from execIdCall; each slot starts empty and is
     * filled on first use by getBindables.
     */
    private final WeakReference<MFNode>[] m_bindablesCache = new WeakReference[5];

    /**
     * Used only by init to build the peerless template object.
     */
    JsLayer() {
        m_peer = null;
    }

    /**
     * Reached only through jsConstructor, after it checks that the argument is a Layer.
     */
    private JsLayer(Layer layer) {
        m_peer = layer;
    }
}
