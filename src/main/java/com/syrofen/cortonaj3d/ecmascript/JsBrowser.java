/*
 * Exposes a scriptable Browser class to Rhino scripts and forwards each call to the scene engine
 * reached through the running ScriptContext. init builds one instance and exports it as a JS
 * class, while fillConstructorProperties attaches the browser functions to the constructor itself,
 * so scripts call them as Browser.getName() and so on. Rhino then routes each call back into
 * execIdCall by its numeric id. There, argument counts are checked, wrapper objects are cast to
 * their peers, and a failed cast is turned into a script type error.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.MFString;

import java.lang.ref.WeakReference;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

final class JsBrowser extends IdScriptableObject {

    /**
     * Caches the Layer wrapper handed out by getScene, so repeated calls return the same script
     * object for as long as it stays reachable. Being weak, it does not keep that wrapper alive;
     * once it is collected, the next getScene call builds a new one.
     */
    private WeakReference<Object> m_scene;

    /**
     * Exporting with MAX_PROTOTYPE_ID tells Rhino how many prototype ids to ask initPrototypeId
     * about; here that is only the constructor.
     */
    static void init(Scriptable scope, boolean sealed) {
        JsBrowser obj = new JsBrowser();
        obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
    }

    private JsBrowser() {
    }

    @Override
    public String getClassName() {
        return "Browser";
    }

    private static final int
            Id_constructor = 1,
            MAX_PROTOTYPE_ID = 1;

    @Override
    protected void initPrototypeId(int id)
    {
        String s;
        int arity;
        // Any id other than the constructor id is outside the range given to exportAsJSClass, so
        // it is rejected as a programming error.
        switch (id) {
          case Id_constructor: arity=0; s="constructor"; break;
          default: throw new IllegalArgumentException(String.valueOf(id));
        }
        initPrototypeMethod(tagBrowser, id, s, arity);
    }

    @Override
    protected int findPrototypeId(String s) {
        // Returning 0 means "no such prototype member", so every other property name falls through
        // to normal lookup.
        return s.equals("constructor") ? Id_constructor : 0;
    }

    /**
     * Every function this class registers carries this tag, and execIdCall uses it to tell them
     * apart from functions owned by the superclass.
     */
    private static final Object tagBrowser = "Browser";

    /**
     * Constructor ids count down from -1 so they can never clash with the positive prototype id:
     * getName is -1, getVersion -2, and so on down to getLayers at -14.
     */
    private static final int
            ConstructorId_getName = -1,
            ConstructorId_getVersion = ConstructorId_getName - 1,
            ConstructorId_getCurrentSpeed = ConstructorId_getVersion - 1,
            ConstructorId_getCurrentFrameRate = ConstructorId_getCurrentSpeed - 1,
            ConstructorId_getWorldURL = ConstructorId_getCurrentFrameRate - 1,
            ConstructorId_replaceWorld = ConstructorId_getWorldURL - 1,
            ConstructorId_createVrmlFromString = ConstructorId_replaceWorld - 1,
            ConstructorId_createVrmlFromURL = ConstructorId_createVrmlFromString - 1,
            ConstructorId_addRoute = ConstructorId_createVrmlFromURL - 1,
            ConstructorId_deleteRoute = ConstructorId_addRoute - 1,
            ConstructorId_loadURL = ConstructorId_deleteRoute - 1,
            ConstructorId_setDescription = ConstructorId_loadURL - 1,
            ConstructorId_getScene = ConstructorId_setDescription - 1,
            ConstructorId_getLayers = ConstructorId_getScene - 1;

    @Override
    protected void fillConstructorProperties(IdFunctionObject ctor) {
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_getName,
                                  "getName", 0);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_getVersion,
                                  "getVersion", 0);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_getCurrentSpeed,
                                  "getCurrentSpeed", 0);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_getCurrentFrameRate,
                                  "getCurrentFrameRate", 0);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_getWorldURL,
                                  "getWorldURL", 0);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_replaceWorld,
                                  "replaceWorld", 1);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_createVrmlFromString,
                                  "createVrmlFromString", 1);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_createVrmlFromURL,
                                  "createVrmlFromURL", 3);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_addRoute,
                                  "addRoute", 4);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_deleteRoute,
                                  "deleteRoute", 4);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_loadURL,
                                  "loadURL", 2);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_setDescription,
                                  "setDescription", 1);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_getScene,
                                  "getScene", 0);
        addIdFunctionProperty(ctor, tagBrowser, ConstructorId_getLayers,
                                  "getLayers", 0);
        // Called last so that the superclass can still add its own constructor properties after
        // the browser functions are in place.
        super.fillConstructorProperties(ctor);
    }

    @Override
    public Object execIdCall(IdFunctionObject f,
                             Context cx, Scriptable scope,
                             Scriptable thisObj, Object[] args) {
        // Functions without this tag belong to the superclass, so they are handed back to it
        // unchanged.
        if (!f.hasTag(tagBrowser)) {
            return super.execIdCall(f, cx, scope, thisObj, args);
        }
        // Assumes scripts always run under a ScriptContext; any other Context type would throw
        // ClassCastException here.
        ScriptContext scx = (ScriptContext)cx;

        int argc = args.length;
        int id = f.methodId();
        switch (id) {
            case ConstructorId_getLayers:
                return Undefined.instance; // not supported
            case ConstructorId_getScene:
            {
                // A cleared or never-set reference both yield null, and either case rebuilds the
                // wrapper from the scene's current layer.
                Object obj = m_scene != null ? m_scene.get() : null;
                if (obj == null) {
                    obj = scx.newObject("Layer", scx.cortona.getScene().getLayer());
                    m_scene = new WeakReference<Object>(obj);
                }
                return obj;
            }

            case ConstructorId_setDescription:
                return Undefined.instance; // not supported

            case ConstructorId_loadURL:
            {
                if (args.length == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }

                // Parameters stay null when only the URL list is passed.
                ArrayT<String> parameters = null;
                ArrayT<String> urls;
                try {
                    // Both arguments must be MFString wrappers; any other value, a JS string
                    // included, fails the cast and becomes a type error.
                    urls = ((JsMFString)args[0]).peer().value();
                    if (args.length > 1) {
                        parameters = ((JsMFString)args[1]).peer().value();
                    }
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }

                scx.cortona.loadScene(null, urls, parameters);
                return Undefined.instance;
            }

            case ConstructorId_deleteRoute:
            case ConstructorId_addRoute:
            {
                if (args.length < 4) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }

                Node fromNode, toNode;
                try {
                    fromNode = ((JsSFNode)args[0]).getValue();
                    toNode = ((JsSFNode)args[2]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }

                // If either endpoint node is null the call does nothing and still returns
                // undefined, rather than raising an error.
                if (fromNode != null && toNode != null) {
                    // Event names go through JS ToString, so a number or other value is accepted
                    // and converted instead of rejected.
                    String fromEventOut = ScriptRuntime.toString(args[1]);
                    String toEventIn = ScriptRuntime.toString(args[3]);
                    if (id == ConstructorId_addRoute) {
                        scx.cortona.addRoute(fromNode, fromEventOut, toNode, toEventIn);
                    } else {
                        scx.cortona.removeRoute(fromNode, fromEventOut, toNode, toEventIn);
                    }
                }

                return Undefined.instance;
            }

            case ConstructorId_createVrmlFromURL:
            {
                if (argc < 3) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }
                ArrayT<String> url;
                Node node;
                try {
                    url = ((JsMFString)args[0]).peer().value();
                    // The node may be null if the SFNode wrapper holds none; it is passed on to
                    // createVrmlFromUrl without a check.
                    node = ((JsSFNode)args[1]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                String eventName = ScriptRuntime.toString(args[2]);
                scx.createVrmlFromUrl(url, node, eventName);
                return Undefined.instance;
            }

            case ConstructorId_createVrmlFromString:
            {
                if (argc == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }

                String syntax = ScriptRuntime.toString(args[0]);
                // A missing second argument means false; otherwise the value is coerced with JS
                // truthiness, so for example 0 or "" also gives false.
                boolean useSceneProtos = argc > 1 && ScriptRuntime.toBoolean(args[1]);
                MFNode nodes;
                try {
                    // Any exception from parsing is swallowed, and the script receives a wrapper
                    // around a new MFNode instead of seeing an error.
                    nodes = scx.cortona.createVrmlFromString(syntax, useSceneProtos);
                } catch (Exception e) {
                    nodes = new MFNode(3);
                }
                return scx.newObject("MFNode", nodes);
            }

            case ConstructorId_replaceWorld:
            {
                if (argc == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }
                ArrayT<Node> nodes;
                try {
                    // Only an MFNode wrapper is accepted; its node list is passed on to
                    // replaceWorld as it is.
                    nodes = ((JsMFNode)args[0]).peer().value();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                scx.cortona.replaceWorld(nodes);
                return Undefined.instance;
            }

            case ConstructorId_getWorldURL:
                return scx.cortona.getScene().getDocumentUrl();

            case ConstructorId_getCurrentFrameRate:
                // Statistics are returned as JS numbers through wrapNumber; the same holds for the
                // navigation speed below.
                return ScriptRuntime.wrapNumber(scx.cortona.getScene().getViewerStatistics().getFrameRate());

            case ConstructorId_getCurrentSpeed:
                return ScriptRuntime.wrapNumber(scx.cortona.getScene().getViewerStatistics().getNavigationSpeed());

            case ConstructorId_getVersion:
                return "3.10.41";

            case ConstructorId_getName:
                return "Cortona";

            // The constructor does nothing when called, so constructing a Browser yields no useful
            // instance state.
            case Id_constructor:
                return Undefined.instance;
        }
        // Reached only for an id carrying this tag that none of the cases handle, which would mean
        // the id tables and this switch disagree.
        throw new IllegalArgumentException(String.valueOf(id));
    }

}
