/*
 * Exposes an MFNode field value to Rhino scripts as an array-like "MFNode" object whose peer is
 * the wrapped MFNode, so script reads and writes act on that field. Indexed get wraps each stored
 * node through the current ScriptContext, and indexed put stores SFNode values into the peer
 * before the base handling runs. The script methods add, remove, removeAt and clear are resolved
 * by name in findPrototypeId, given their arity in initPrototypeId and run by id in invokeMethod.
 * Any name or id not matched here falls through to JsMField.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;

import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

final class JsMFNode extends JsMField<MFNode>
{
    private static final Object TAG = "MFNode";

    @Override Object _tag()
    {
        return TAG;
    }


    static void init(Scriptable scope, boolean sealed)
    {
        // Builds the prototype instance that is exported as the script-visible MFNode class in the
        // given scope.
        JsMFNode obj = new JsMFNode(new MFNode(3));
        obj.exportAsJSClass(scope, sealed);
    }


    private JsMFNode(MFNode peer)
    {
        super(peer);
    }


    public IdFunctionObject exportAsJSClass(Scriptable scope, boolean sealed)
    {
        // Passes this class's highest prototype id so the ids added here are exported along with
        // the base ones.
        return super.exportAsJSClass(MAX_MFNODE_PROTOTYPE_ID, scope, sealed);
    }


    public String getClassName()
    {
        return "MFNode";
    }


    protected void initPrototypeId(int id)
    {
        String s;
        int arity;
        switch (id) {
            case Id_add:
                arity = 1;
                s = "add";
                break;
            case Id_remove:
                arity = 1;
                s = "remove";
                break;
            case Id_removeAt:
                arity = 1;
                s = "removeAt";
                break;
            case Id_clear:
                arity = 0;
                s = "clear";
                break;
            default:
                super.initPrototypeId(id);
                return;
        }
        // Every id handled here becomes a prototype method under this class's tag, so its calls
        // reach invokeMethod.
        initPrototypeMethod(_tag(), id, s, arity);
    }


    public Object get(int index, Scriptable start)
    {
        // Only own, non-negative indices are served from the peer; anything else, including
        // lookups through the prototype chain, goes to the base class.
        if (index >= 0 && start == this) {
            MFNode peer = peer();
            // Reading past the end yields undefined instead of failing; with three nodes, index 3
            // returns undefined.
            if (index >= peer.size()) {
                return Undefined.instance;
            }
            ScriptContext cx = ScriptContext.getCurrentContext();
            // A new script object is made for the node on each read, using the current thread's
            // ScriptContext.
            return cx.newNodeObject(peer.getAt(index));
        }
        return super.get(index, start);
    }


    public void put(int index, Scriptable start, Object value)
    {
        if (start == this && !isSealed()) {
            // Only SFNode wrappers reach the peer; any other value is left to super.put alone, and
            // sealed objects are never changed here.
            if (0 <= index && value instanceof JsSFNode) {
                peer().setAt(index, ((JsSFNode) value).getValue());
            }
        }
        super.put(index, start, value);
    }


    Object jsConstructor(Object[] args)
    {
        int argCount = args.length;
        if (argCount > 0) {
            Object arg0 = args[0];
            // A Java MFNode passed as the first argument is wrapped as it is, so script changes
            // act on that same field.
            if (arg0 instanceof MFNode) {
                return new JsMFNode(((MFNode) arg0));
            }
        }
        MFNode peer = new MFNode(3);
        if (argCount > 0) {
            // The peer is sized to the argument count first, so each argument keeps its position;
            // for new MFNode(a, 5, b) only slots 0 and 2 are set from SFNodes.
            peer.resize(argCount);
            for (int i = 0; i < argCount; i++) {
                Object arg = args[i];
                if (arg instanceof JsSFNode) {
                    peer.setAt(i, ((JsSFNode) arg).getValue());
                }
            }
        }
        return new JsMFNode(peer);
    }


    Object invokeMethod(int id, Object[] args)
    {
        Object ret, arg;
        switch (id) {
            case Id_add:
                ret = Boolean.TRUE;
                if (args.length == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                } else {
                    arg = args[0];
                    // An SFNode wrapping no node adds nothing and returns false; an MFNode
                    // argument appends all of its values and returns true only when the peer's add
                    // reports a count above zero.
                    if (arg instanceof JsSFNode) {
                        Node value = ((JsSFNode) arg).getValue();
                        if (value == null) {
                            ret = Boolean.FALSE;
                        } else {
                            peer().add(value);
                        }
                    } else if (arg instanceof JsMFNode) {
                        MFNode peer = ((JsMFNode) arg).peer();
                        // Mixing other types, or calling with no argument, throws a script error
                        // instead of returning false.
                        ret = peer == null
                            ? Boolean.FALSE
                            : (peer().add(peer.value()) > 0
                                ? Boolean.TRUE
                                : Boolean.FALSE);
                    } else {
                        throw ScriptContext.reportInvalidTypeError();
                    }
                }
                break;

            case Id_remove:
                ret = Boolean.FALSE;
                if (args.length == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                } else {
                    arg = args[0];
                    if (arg instanceof JsSFNode) {
                        Node value = ((JsSFNode) arg).getValue();
                        // The peer's own remove result is returned to the script for a single
                        // node, while an MFNode argument gives true only when the removed count is
                        // above zero.
                        ret = peer().remove(value);
                    } else if (arg instanceof JsMFNode) {
                        MFNode peer = ((JsMFNode) arg).peer();
                        ret = peer == null
                            ? Boolean.FALSE
                            : (peer().remove(peer.value()) > 0
                                ? Boolean.TRUE
                                : Boolean.FALSE);
                    } else {
                        throw ScriptContext.reportInvalidTypeError();
                    }
                }
                break;

            case Id_removeAt:
                ret = Undefined.instance;
                if (args.length == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                } else {
                    arg = args[0];
                    // The argument goes through JavaScript int32 conversion, so removeAt("2") and
                    // removeAt(2.7) both remove index 2.
                    int index = ScriptRuntime.toInt32(arg);
                    peer().removeAt(index);
                }
                break;

            case Id_clear:
                ret = Undefined.instance;
                peer().clear();
                break;

            default:
                ret = super.invokeMethod(id, args);
        }
        return ret;
    }


    protected int findPrototypeId(String s)
    {
        int id = 0;
        String X = null;

        // Names are first narrowed by length, then the candidate is checked in full below; "clean"
        // has length 5, fails against "clear", and falls back to the base lookup.
        switch (s.length()) {
            case 3:
                int c = s.charAt(0);
                // For length 3 the characters are compared directly, so X stays null and the
                // equality check below is skipped.
                if (c == 'a' && s.charAt(2) == 'd' && s.charAt(1) == 'd') {
                    id = Id_add;
                    break;
                }
                break;

            case 5:
                X = "clear";
                id = Id_clear;
                break;

            case 6:
                X = "remove";
                id = Id_remove;
                break;

            case 8:
                X = "removeAt";
                id = Id_removeAt;
                break;
        }
        // The reference check skips equals when the same String object is passed.
        if (X != null && X != s && !X.equals(s)) id = 0;

        if (id == 0) {
            id = super.findPrototypeId(s);
        }
        return id;
    }


    /**
     * These ids must stay distinct from the base class's ids, and the maximum must stay equal to
     * the highest one or the extra methods are not exported.
     */
    private static final int
        Id_add = 3,
        Id_remove = 4,
        Id_removeAt = 5,
        Id_clear = 6,

        MAX_MFNODE_PROTOTYPE_ID = 6;

}
