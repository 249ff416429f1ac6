/*
 * Sets up the global scope object for scripts. initClass installs print and trace as script
 * functions, adds the read-only TRUE and FALSE constants, and exports every field, matrix, layer
 * and browser class into this object, each one sealed. print writes its arguments to standard
 * output with no separator, and trace only forwards to it. initClass has to run before scripts use
 * any of these names.
 */
package com.syrofen.cortonaj3d.ecmascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Defines methods that a top-level scope delegates global methods to.
 */
class GlobalObject extends ScriptableObject {

    /** Initializes all standard external classes. */
    public void initClass() {
        String[] names = {
            "print",
            "trace",
        };
        // defineFunctionProperties looks up each name as a public static method of this class with
        // Rhino's variable-argument signature, so renaming one of those methods makes setup fail.
        defineFunctionProperties(names, GlobalObject.class, ScriptableObject.PERMANENT);
        // READONLY, PERMANENT and DONTENUM stop scripts from reassigning, deleting or enumerating
        // these constants.
        defineProperty(this, "TRUE", true, ScriptableObject.READONLY | ScriptableObject.PERMANENT | ScriptableObject.DONTENUM);
        defineProperty(this, "FALSE", false, ScriptableObject.READONLY | ScriptableObject.PERMANENT | ScriptableObject.DONTENUM);

        JsSFColor.init(this, true);
        JsSFImage.init(this, true);
        JsSFNode.init(this, true);
        JsSFVec2f.init(this, true);
        JsSFVec3f.init(this, true);
        JsSFRotation.init(this, true);

        JsMFColor.init(this, true);
        JsMFFloat.init(this, true);
        JsMFInt32.init(this, true);
        JsMFNode.init(this, true);
        JsMFRotation.init(this, true);
        JsMFString.init(this, true);
        JsMFTime.init(this, true);
        JsMFVec2f.init(this, true);
        JsMFVec3f.init(this, true);
        JsVrmlMatrix.init(this, true);
        JsPos.init(this, true);
        JsLayer.init(this, true);
        JsBrowser.init(this, true);
    }

    @Override
    public String getClassName() {
        return "global";
    }

    /**
     * Prints the string values of all arguments followed by a newline.
     *
     * This method is defined as a JavaScript function.
     */
    public static void print(Context cx, Scriptable thisObj,
                             Object[] args, Function funObj)
    {
        // With no arguments the loop is skipped and only a newline is printed; print("a", 1)
        // prints "a1".
        for (int i = 0; i < args.length; i++) {
            String s = Context.toString(args[i]);
            System.out.print(s);
        }
        System.out.println();
    }

    /** Same as print. */
    public static void trace(Context cx, Scriptable thisObj,
                             Object[] args, Function funObj)
    {
        print(cx, thisObj, args, funObj);
    }

}
