/*
 * Exposes a 4×4 matrix of doubles to Rhino scripts as the VrmlMatrix class, stored row-major in
 * one 16-element array with the translation in elements 12–14. findPrototypeId and initPrototypeId
 * map method names to ids, and execIdCall sends each id to a private method. setTransform and
 * writes through rows change the matrix in place, while inverse, transpose, multLeft and multRight
 * return new matrices built by createInstance. Indexing m[i] gives a cached Row view over the same
 * array, so m[1][2] reads and writes element 6. The vector products read JsSFVec3f arguments and
 * return new SFVec3f script objects.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Quaternion;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * The instance made in init serves as the prototype; matrices returned by methods take the
 * prototype and parent scope of the matrix they were called on, through createInstance.
 */
final class JsVrmlMatrix extends IdScriptableObject
{
    /**
     * Registers the class in scope with the identity matrix built here as its prototype;
     * MAX_PROTOTYPE_ID bounds the ids Rhino resolves, and sealed is passed through to
     * exportAsJSClass.
     */
    static void init (Scriptable scope, boolean sealed)
    {
        JsVrmlMatrix obj = new JsVrmlMatrix ();
        obj.exportAsJSClass (MAX_PROTOTYPE_ID, scope, sealed);
    }

    /**
     * Starts as the identity; jsConstructor relies on this so that elements without an argument
     * keep identity values.
     */
    private JsVrmlMatrix ()
    {
        m_value = new double[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
        };
    }

    /**
     * Keeps a reference to the given array without copying it, so callers pass a freshly allocated
     * 16-element array.
     */
    private JsVrmlMatrix (double[] value)
    {
        m_value = value;
    }

    /**
     * Builds an identity matrix carrying this matrix's prototype and parent scope, so the
     * singular-case result of inverse behaves as a script VrmlMatrix in the same scope.
     */
    private JsVrmlMatrix createInstance ()
    {
        JsVrmlMatrix instance = new JsVrmlMatrix ();
        instance.setPrototype (getPrototype ());
        instance.setParentScope (getParentScope ());
        return instance;
    }

    /**
     * Same as above for a given array; inverse, transpose, multLeft and multRight each pass an
     * array allocated just for the result.
     */
    private JsVrmlMatrix createInstance (double[] value)
    {
        JsVrmlMatrix instance = new JsVrmlMatrix (value);
        instance.setPrototype (getPrototype ());
        instance.setParentScope (getParentScope ());
        return instance;
    }

    /**
     * Script view of one matrix row: it stores no numbers of its own but reads and writes four
     * consecutive elements of the enclosing matrix's m_value from m_offset, so changes through a
     * row show in the matrix and the other way round.
     */
    private class Row extends IdScriptableObject
    {
        Row (int offset)
        {
            m_offset = offset;
        }

        @Override
        public String getClassName ()
        {
            return "VrmlMatrixRow";
        }

        @Override
        public boolean has (int index, Scriptable start)
        {
            // Indices 0–3 count as present only when the lookup starts on this row; other indices
            // and other start objects go to the base class.
            if (start == this)
            {
                if ((0 <= index) && (index < 4))
                {
                    return true;
                }
            }
            return super.has (index, start);
        }

        @Override
        public Object get (int index, Scriptable start)
        {
            // Reads straight from the shared array, so a row fetched earlier still shows later
            // setTransform changes to the matrix.
            if ((index >= 0) && (index < 4))
            {
                return Double.valueOf (m_value[m_offset + index]);
            }
            return super.get (index, start);
        }

        @Override
        public void put (int index, Scriptable start, Object value)
        {
            // In-range writes on an unsealed row convert the value by JavaScript number rules, so
            // a string such as "abc" stores NaN; the base put then runs in every case.
            if ((start == this) && !isSealed ())
            {
                if ((index >= 0) && (index < 4))
                {
                    m_value[m_offset + index] = ScriptRuntime.toNumber (value);
                }
            }
            super.put (index, start, value);
        }

        @Override
        public Object getDefaultValue (Class hint)
        {
            // A null or string hint yields the four values joined by commas instead of the base
            // conversion.
            if ((hint == null) || (hint == ScriptRuntime.StringClass))
            {
                return stringize ();
            }
            return super.getDefaultValue (hint);
        }

        String stringize ()
        {
            StringBuilder buffer = new StringBuilder (256);
            // Example: the second row of an identity matrix gives "0.0, 1.0, 0.0, 0.0", with no
            // separator after the last value.
            for (int i = 0; i < 4; i++)
            {
                buffer.append (m_value[m_offset + i]);
                if (i != 3)
                {
                    buffer.append (", ");
                }
            }
            return buffer.toString ();
        }

        /**
         * Index of the row's first element in m_value: row number times 4, so 0, 4, 8 or 12.
         */
        private final int m_offset;
    }

    /**
     * Creates the cache array and each Row on first use and returns the same Row object on every
     * later access to that index; index must be 0–3, which get checks before calling.
     */
    private Row getRow (int index)
    {
        if (m_rows == null)
        {
            m_rows = new Row[4];
        }
        if (m_rows[index] == null)
        {
            Row instance = new Row (index * 4);
            // Only the parent scope is set; the offset alone ties the row to this matrix's array.
            instance.setParentScope (getParentScope ());
            m_rows[index] = instance;
        }
        return m_rows[index];
    }

    @Override
    public String getClassName ()
    {
        return "VrmlMatrix";
    }

    @Override
    public boolean has (int index, Scriptable start)
    {
        // Claims indices 0–15 as present when the lookup starts on this matrix, otherwise defers
        // to the base class.
        if (start == this)
        {
            if ((0 <= index) && (index < 16))
            {
                return true;
            }
        }
        return super.has (index, start);
    }

    @Override
    public Object get (int index, Scriptable start)
    {
        // Indices 0–3 return the cached row view, so m[2][3] reaches element 11; other indices use
        // ordinary property lookup.
        if ((index >= 0) && (index < 4))
        {
            return getRow (index);
        }
        return super.get (index, start);
    }

    @Override
    public void put (int index, Scriptable start, Object value)
    {
        // Writes are not intercepted: assigning m[0] stores an ordinary property and leaves
        // m_value untouched; element changes go through a row.
        super.put (index, start, value);
    }

    @Override
    public Object getDefaultValue (Class hint)
    {
        // A null or string hint yields all 16 values from stringize.
        if ((hint == null) || (hint == ScriptRuntime.StringClass))
        {
            return stringize ();
        }
        return super.getDefaultValue (hint);
    }

    // #string_id_map#
    @Override
    protected int findPrototypeId (String s)
    {
        // Maps a method name to its id: the length narrows the candidates, one character splits
        // names of equal length (the first letter, or the fifth for the two 13-letter names), and
        // the closing equality check rejects look-alikes. For example "multiply" has 8 letters and
        // starts like "multLeft", so the check fails and 0, meaning no prototype method, is
        // returned.
        int id = 0;
        String X = null;
        int c;
        switch (s.length ())
        {
            case 7:
                X = "inverse";
                id = Id_inverse;
                break;
            case 8:
                c = s.charAt (0);
                if (c == 109)
                {
                    X = "multLeft";
                    id = Id_multLeft;
                }
                else if (c == 116)
                {
                    X = "toString";
                    id = Id_toString;
                }
                break;
            case 9:
                c = s.charAt (0);
                if (c == 109)
                {
                    X = "multRight";
                    id = Id_multRight;
                }
                else if (c == 116)
                {
                    X = "transpose";
                    id = Id_transpose;
                }
                break;
            case 11:
                X = "constructor";
                id = Id_constructor;
                break;
            case 12:
                c = s.charAt (0);
                if (c == 103)
                {
                    X = "getTransform";
                    id = Id_getTransform;
                }
                else if (c == 115)
                {
                    X = "setTransform";
                    id = Id_setTransform;
                }
                break;
            case 13:
                c = s.charAt (4);
                if (c == 77)
                {
                    X = "multMatrixVec";
                    id = Id_multMatrixVec;
                }
                else if (c == 86)
                {
                    X = "multVecMatrix";
                    id = Id_multVecMatrix;
                }
                break;
        }
        // X != s is a quick identity test before the full comparison; when no candidate matched, X
        // stays null and id is already 0.
        if (X != null && X != s && !X.equals (s))
        {
            id = 0;
        }
        return id;
    }

    @Override
    protected void initPrototypeId (int id)
    {
        // Installs one prototype method per id with its script-visible name and declared arity,
        // which becomes the function's length; TAG lets execIdCall recognise these functions
        // later.
        String s;
        int arity;
        switch (id)
        {
            case Id_constructor:
                arity = 1;
                s = "constructor";
                break;
            case Id_setTransform:
                arity = 0;
                s = "setTransform";
                break;
            case Id_getTransform:
                arity = 0;
                s = "getTransform";
                break;
            case Id_inverse:
                arity = 0;
                s = "inverse";
                break;
            case Id_transpose:
                arity = 0;
                s = "transpose";
                break;
            case Id_multLeft:
                arity = 1;
                s = "multLeft";
                break;
            case Id_multRight:
                arity = 1;
                s = "multRight";
                break;
            case Id_multVecMatrix:
                arity = 1;
                s = "multVecMatrix";
                break;
            case Id_multMatrixVec:
                arity = 1;
                s = "multMatrixVec";
                break;
            case Id_toString:
                arity = 0;
                s = "toString";
                break;
            default:
                // An id without a case throws IllegalArgumentException naming the id.
                throw new IllegalArgumentException (String.valueOf (id));
        }
        initPrototypeMethod (TAG, id, s, arity);
    }

    @Override
    // #/string_id_map#
    public Object execIdCall (IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Functions not created with this class's TAG belong to the base class and are passed on.
        if (!f.hasTag (TAG))
        {
            return super.execIdCall (f, cx, scope, thisObj, args);
        }
        int id = f.methodId ();

        // The methods below do not require 'this' to be JsVrmlMatrix
        switch (id)
        {
            // Rhino calls the constructor with a null thisObj for new VrmlMatrix(...), which
            // builds a matrix from the arguments; a plain function call returns thisObj unchanged.
            case Id_constructor:
                if (thisObj != null)
                {
                    return thisObj;
                }
                else
                {
                    return jsConstructor (args);
                }
        }
        // Every remaining method needs a matrix receiver; calling one with another this, for
        // example through call(), raises Rhino's incompatible-call error.
        if (!(thisObj instanceof JsVrmlMatrix))
        {
            throw incompatibleCallError (f);
        }
        JsVrmlMatrix realThis = (JsVrmlMatrix) thisObj;
        Object value;
        switch (id)
        {
            case Id_setTransform:
                value = realThis.setTransform (args);
                break;
            case Id_getTransform:
                value = realThis.getTransform (args);
                break;
            case Id_inverse:
                value = realThis.inverse ();
                break;
            case Id_transpose:
                value = realThis.transpose ();
                break;
            case Id_multLeft:
                value = realThis.multLeft (args);
                break;
            case Id_multRight:
                value = realThis.multRight (args);
                break;
            case Id_multVecMatrix:
                // The context is cast to ScriptContext, which the vector methods use to create
                // their SFVec3f result.
                value = realThis.multVecMatrix ((ScriptContext) cx, args);
                break;
            case Id_multMatrixVec:
                value = realThis.multMatrixVec ((ScriptContext) cx, args);
                break;
            case Id_toString:
                value = realThis.stringize ();
                break;
            default:
                throw new IllegalArgumentException (String.valueOf (id));
        }
        return value;
    }

    /**
     * Reads argument i as a vector, falling back to defaultValue when it is absent or null;
     * JavaScript undefined arrives as an object rather than null, so passing undefined is reported
     * as a type error, as is any object other than an SFVec3f.
     */
    private static float[] getSFVec3fValue (Object[] args, int i, float[] defaultValue)
    {
        float[] vec;
        if ((i < args.length) && (args[i] != null))
        {
            try
            {
                vec = ((JsSFVec3f) args[i]).getValue ();
            }
            catch (ClassCastException ignored)
            {
                throw ScriptContext.reportInvalidTypeError ();
            }
        }
        else
        {
            vec = defaultValue;
        }
        return vec;
    }

    /**
     * Same rule as getSFVec3fValue, for rotation arguments.
     */
    private static float[] getSFRotationValue (Object[] args, int i, float[] defaultValue)
    {
        float[] vec;
        if ((i < args.length) && (args[i] != null))
        {
            try
            {
                vec = ((JsSFRotation) args[i]).getValue ();
            }
            catch (ClassCastException ignored)
            {
                throw ScriptContext.reportInvalidTypeError ();
            }
        }
        else
        {
            vec = defaultValue;
        }
        return vec;
    }

    /**
     * Rebuilds this matrix in place and returns undefined. With no arguments it becomes the
     * identity; otherwise the arguments are read in the order translation, rotation, scale, scale
     * orientation, center, each missing or null one replaced by its DEFAULT_ constant.
     */
    private Object setTransform (Object[] args)
    {
        if (args.length == 0)
        {
            // Create identity matrix
            m_value[0] = 1; m_value[1] = 0; m_value[2] = 0; m_value[3] = 0;
            m_value[4] = 0; m_value[5] = 1; m_value[6] = 0; m_value[7] = 0;
            m_value[8] = 0; m_value[9] = 0; m_value[10] = 1; m_value[11] = 0;
            m_value[12] = 0; m_value[13] = 0; m_value[14] = 0; m_value[15] = 1;
            return Undefined.instance;
        }
        float[] translation = getSFVec3fValue (args, 0, DEFAULT_TRANSLATION);
        float[] rotation = getSFRotationValue (args, 1, DEFAULT_ROTATION);
        float[] scale = getSFVec3fValue (args, 2, DEFAULT_SCALE);
        float[] scaleOrient = getSFRotationValue (args, 3, DEFAULT_SCALE_ORIENT);
        float[] center = getSFVec3fValue (args, 4, DEFAULT_CENTER);

        // Pos.transformToPos fills 12 values: three for translation, then nine for the upper-left
        // 3×3 block, which the steps below copy row by row.
        float[] pos = new float[12];
        Pos.transformToPos (translation, rotation, scale, scaleOrient, center, pos);

        // Translation goes into the bottom row, matching the row-vector form used by
        // multVecMatrix; the last column is reset to 0, 0, 0, 1 so the matrix stays affine.
        m_value[12] = pos[0];
        m_value[13] = pos[1];
        m_value[14] = pos[2];
        m_value[0] = pos[3];
        m_value[1] = pos[4];
        m_value[2] = pos[5];
        m_value[4] = pos[6];
        m_value[5] = pos[7];
        m_value[6] = pos[8];
        m_value[8] = pos[9];
        m_value[9] = pos[10];
        m_value[10] = pos[11];
        m_value[3] = 0;
        m_value[7] = 0;
        m_value[11] = 0;
        m_value[15] = 1;
        return Undefined.instance;
    }

    /**
     * Writes the decomposition into the script objects passed in rather than returning it:
     * argument 0 receives the translation, 1 the rotation and 2 the scale. It stops after the last
     * argument given, so getTransform(t) fills only t and no arguments does nothing; every path
     * returns undefined.
     */
    private Object getTransform (Object[] args)
    {
        if (args.length < 1)
        {
            return Undefined.instance;
        }
        final JsSFVec3f translation;
        try
        {
            translation = (JsSFVec3f) args[0];
        }
        catch (ClassCastException ignored)
        {
            throw ScriptContext.reportInvalidTypeError ();
        }
        // res is reused for all three outputs; its fourth slot is needed only for the quaternion.
        float[] res = new float[4];
        res[0] = (float) m_value[12];
        res[1] = (float) m_value[13];
        res[2] = (float) m_value[14];
        translation.setValue (res);

        if (args.length < 2)
        {
            return Undefined.instance;
        }
        final JsSFRotation rotation;
        try
        {
            rotation = (JsSFRotation) args[1];
        }
        catch (ClassCastException ignored)
        {
            throw ScriptContext.reportInvalidTypeError ();
        }

        // Converts the upper-left 3×3 block to a quaternion held as x, y, z, w in res. When 1 plus
        // the diagonal sum is clearly positive, s = 2·sqrt of it; for the identity that sum is 4,
        // s is 4, x, y and z come out 0 and w is 1.
        double trace = 1 + m_value[0] + m_value[5] + m_value[10];
        if (trace > 0.00000001)
        {
            double s = Math.sqrt (trace) * 2;
            double inv_s = 1.0 / s;
            res[0] = ((float) ((m_value[6] - m_value[9]) * inv_s));
            res[1] = ((float) ((m_value[8] - m_value[2]) * inv_s));
            res[2] = ((float) ((m_value[1] - m_value[4]) * inv_s));
            res[3] = ((float) (s * 0.25));
        }
        else
        {
            // Otherwise s is built from the largest diagonal element, keeping the square root's
            // argument and s away from zero; for a half turn about x, with diagonal 1, −1, −1,
            // this branch gives s = 4 and x = 1.
            if ((m_value[0] > m_value[5]) && (m_value[0] > m_value[10]))
            {
                double s = Math.sqrt (1 + m_value[0] - m_value[5] - m_value[10]) * 2;
                double inv_s = 1.0 / s;
                res[0] = ((float) (s * 0.25));
                res[1] = ((float) ((m_value[1] + m_value[4]) * inv_s));
                res[2] = ((float) ((m_value[8] + m_value[2]) * inv_s));
                res[3] = ((float) ((m_value[6] - m_value[9]) * inv_s));
            }
            else if (m_value[5] > m_value[10])
            {
                double s = Math.sqrt (1 + m_value[5] - m_value[0] - m_value[10]) * 2;
                double inv_s = 1.0 / s;
                res[0] = ((float) ((m_value[1] + m_value[4]) * inv_s));
                res[1] = ((float) (s * 0.25));
                res[2] = ((float) ((m_value[6] + m_value[9]) * inv_s));
                res[3] = ((float) ((m_value[8] - m_value[2]) * inv_s));
            }
            else
            {
                double s = Math.sqrt (1 + m_value[10] - m_value[0] - m_value[5]) * 2;
                double inv_s = 1.0 / s;
                res[0] = ((float) ((m_value[8] + m_value[2]) * inv_s));
                res[1] = ((float) ((m_value[6] + m_value[9]) * inv_s));
                res[2] = ((float) (s * 0.25));
                res[3] = ((float) ((m_value[1] - m_value[4]) * inv_s));
            }
        }
        // Quaternion.toRotation converts the quaternion into the SFRotation form, writing back
        // into res before it is stored.
        Quaternion.toRotation (res, res);
        rotation.setValue (res);

        if (args.length < 3)
        {
            return Undefined.instance;
        }
        final JsSFVec3f scale;
        try
        {
            scale = (JsSFVec3f) args[2];
        }
        catch (ClassCastException ignored)
        {
            throw ScriptContext.reportInvalidTypeError ();
        }
        // Scale is read straight from the diagonal elements 0, 5 and 10.
        res[0] = (float) m_value[0];
        res[1] = (float) m_value[5];
        res[2] = (float) m_value[10];
        scale.setValue (res);

        return Undefined.instance;
    }

    /**
     * Returns a new matrix and leaves this one unchanged. The determinant comes from cofactor
     * expansion along the first row; below an absolute value of 0.0005 the matrix is treated as
     * singular and a new identity is returned instead of dividing.
     */
    private Object inverse ()
    {
        // Nine-element scratch buffer shared by determinant4x4 and submatrix, overwritten on each
        // use.
        double[] tmp_matrix = new double[9];
        double mdet = determinant4x4 (m_value, tmp_matrix);
        if (Math.abs (mdet) < 0.0005)
        {
            // Singular matrix: return identity
            return createInstance ();
        }
        // Each entry is a signed 3×3 minor over the determinant, written to the transposed
        // position res[i + j*4], giving the adjugate divided by the determinant; the sign is +1
        // when i + j is even and −1 when odd, e.g. i = 0, j = 1 gives 1 − 2 = −1.
        double[] res = new double[16];
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                int sign = 1 - ((i + j) % 2) * 2;
                submatrix (m_value, i, j, tmp_matrix);
                res[i + j * 4] = (sign * determinant3x3 (tmp_matrix)) / mdet;
            }
        }
        return createInstance (res);
    }

    /**
     * Builds a new matrix with rows and columns swapped; this matrix is unchanged.
     */
    private Object transpose ()
    {
        double[] res = new double[] {
            m_value[0], m_value[4], m_value[8], m_value[12],
            m_value[1], m_value[5], m_value[9], m_value[13],
            m_value[2], m_value[6], m_value[10], m_value[14],
            m_value[3], m_value[7], m_value[11], m_value[15]
        };
        return createInstance (res);
    }

    /**
     * Returns the new product argument × this, with the argument on the left, leaving both
     * operands unchanged; a missing argument reports an argument-count error and a non-matrix one
     * a type error.
     */
    private Object multLeft (Object[] args)
    {
        if (args.length == 0)
        {
            throw ScriptContext.reportInvalidArgumentCount ();
        }
        final JsVrmlMatrix mat;
        try
        {
            mat = (JsVrmlMatrix) args[0];
        }
        catch (ClassCastException ignored)
        {
            throw ScriptContext.reportInvalidTypeError ();
        }
        return createInstance (multiply (mat.m_value, m_value));
    }

    /**
     * Returns the new product this × argument, with the same argument checks as multLeft.
     */
    private Object multRight (Object[] args)
    {
        if (args.length == 0)
        {
            throw ScriptContext.reportInvalidArgumentCount ();
        }
        final JsVrmlMatrix mat;
        try
        {
            mat = (JsVrmlMatrix) args[0];
        }
        catch (ClassCastException ignored)
        {
            throw ScriptContext.reportInvalidTypeError ();
        }
        final double[] l = m_value;
        final double[] r = mat.m_value;
        return createInstance (multiply (m_value, mat.m_value));
    }

    /**
     * Treats the vector as the row (x, y, z, 1) times the matrix, so the bottom row acts as
     * translation and the fourth component is dropped without dividing. With identity plus
     * translation (1, 2, 3) in elements 12–14, the vector (1, 1, 1) becomes (2, 3, 4).
     */
    private Object multVecMatrix (ScriptContext cx, Object[] args)
    {
        if (args.length == 0)
        {
            throw ScriptContext.reportInvalidArgumentCount ();
        }
        final float[] row_vec;
        try
        {
            row_vec = ((JsSFVec3f) args[0]).getValue ();
        }
        catch (ClassCastException ignored)
        {
            throw ScriptContext.reportInvalidTypeError ();
        }
        SFVec3f peer = new SFVec3f (3,
            (float) (m_value[0] * row_vec[0] + m_value[4] * row_vec[1] + m_value[8] * row_vec[2] + m_value[12]),
            (float) (m_value[1] * row_vec[0] + m_value[5] * row_vec[1] + m_value[9] * row_vec[2] + m_value[13]),
            (float) (m_value[2] * row_vec[0] + m_value[6] * row_vec[1] + m_value[10] * row_vec[2] + m_value[14]));
        // The result is a new SFVec3f script object; the argument is only read.
        return cx.newObject ("SFVec3f", peer);
    }

    /**
     * Treats the vector as the column (x, y, z, 1) right of the matrix, so the last column
     * (elements 3, 7, 11) acts as translation and the bottom row is ignored; with the translated
     * matrix from multVecMatrix, (1, 1, 1) stays (1, 1, 1) because those column entries are 0.
     */
    private Object multMatrixVec (ScriptContext cx, Object[] args)
    {
        if (args.length == 0)
        {
            throw ScriptContext.reportInvalidArgumentCount ();
        }
        final float[] col_vec;
        try
        {
            col_vec = ((JsSFVec3f) args[0]).getValue ();
        }
        catch (ClassCastException ignored)
        {
            throw ScriptContext.reportInvalidTypeError ();
        }
        SFVec3f peer = new SFVec3f (3,
            (float) (m_value[0] * col_vec[0] + m_value[1] * col_vec[1] + m_value[2] * col_vec[2] + m_value[3]),
            (float) (m_value[4] * col_vec[0] + m_value[5] * col_vec[1] + m_value[6] * col_vec[2] + m_value[7]),
            (float) (m_value[8] * col_vec[0] + m_value[9] * col_vec[1] + m_value[10] * col_vec[2] + m_value[11]));
        return cx.newObject ("SFVec3f", peer);
    }

    /**
     * Row-major 4×4 product l × r: element row·4 + col is the dot product of that row of l with
     * that column of r; the result is a fresh array, ready for createInstance.
     */
    private static double[] multiply (final double[] l, final double[] r)
    {
        double[] res = new double[16];
        res[0] = l[0] * r[0] + l[1] * r[4] + l[2] * r[8] + l[3] * r[12];
        res[1] = l[0] * r[1] + l[1] * r[5] + l[2] * r[9] + l[3] * r[13];
        res[2] = l[0] * r[2] + l[1] * r[6] + l[2] * r[10] + l[3] * r[14];
        res[3] = l[0] * r[3] + l[1] * r[7] + l[2] * r[11] + l[3] * r[15];
        res[4] = l[4] * r[0] + l[5] * r[4] + l[6] * r[8] + l[7] * r[12];
        res[5] = l[4] * r[1] + l[5] * r[5] + l[6] * r[9] + l[7] * r[13];
        res[6] = l[4] * r[2] + l[5] * r[6] + l[6] * r[10] + l[7] * r[14];
        res[7] = l[4] * r[3] + l[5] * r[7] + l[6] * r[11] + l[7] * r[15];
        res[8] = l[8] * r[0] + l[9] * r[4] + l[10] * r[8] + l[11] * r[12];
        res[9] = l[8] * r[1] + l[9] * r[5] + l[10] * r[9] + l[11] * r[13];
        res[10] = l[8] * r[2] + l[9] * r[6] + l[10] * r[10] + l[11] * r[14];
        res[11] = l[8] * r[3] + l[9] * r[7] + l[10] * r[11] + l[11] * r[15];
        res[12] = l[12] * r[0] + l[13] * r[4] + l[14] * r[8] + l[15] * r[12];
        res[13] = l[12] * r[1] + l[13] * r[5] + l[14] * r[9] + l[15] * r[13];
        res[14] = l[12] * r[2] + l[13] * r[6] + l[14] * r[10] + l[15] * r[14];
        res[15] = l[12] * r[3] + l[13] * r[7] + l[14] * r[11] + l[15] * r[15];
        return res;
    }

    /**
     * Determinant of a row-major 3×3 array by expansion along its first row; the identity gives
     * 1·(1·1 − 0·0) = 1.
     */
    private static double determinant3x3 (double[] mat)
    {
        return mat[0] * (mat[4] * mat[8] - mat[7] * mat[5]) -
            mat[1] * (mat[3] * mat[8] - mat[6] * mat[5]) +
            mat[2] * (mat[3] * mat[7] - mat[6] * mat[4]);
    }

    /**
     * Expands along row 0: each mat[n] is multiplied by the determinant of the minor without row 0
     * and column n, with the sign i alternating +1, −1; tmpMatrix is caller-supplied scratch of at
     * least 9 elements and is overwritten.
     */
    private static double determinant4x4 (double[] mat, double[] tmpMatrix)
    {
        double result = 0;
        double i = 1;
        for (int n = 0; n < 4; n++, i *= -1)
        {
            submatrix (mat, 0, n, tmpMatrix);
            double determinant = determinant3x3 (tmpMatrix);
            result += mat[n] * determinant * i;
        }
        return result;
    }

    /**
     * Copies into dest, row-major, the 3×3 minor of src that omits row i and column j; each minor
     * index at or past the removed one is shifted by one, so for i = 1, j = 2 minor row 1 reads
     * src row 2 and minor column 2 reads src column 3.
     */
    private static void submatrix (double[] src, final int i, final int j, final double[] dest)
    {
        for (int srcRow = 0; srcRow < 3; srcRow++)
        {
            for (int srcCol = 0; srcCol < 3; srcCol++)
            {
                int destRow = srcRow + ((srcRow >= i) ? 1 : 0);
                int destCol = srcCol + ((srcCol >= j) ? 1 : 0);
                dest[srcRow * 3 + srcCol] = src[destRow * 4 + destCol];
            }
        }
    }

    /**
     * Lists the 16 values row by row, comma-separated within a row with a newline after every
     * fourth value, the last included; toString and string conversion both use it.
     */
    public final String stringize ()
    {
        StringBuilder buffer = new StringBuilder (256);
        for (int i = 0; i < 16; i++)
        {
            buffer.append (m_value[i]);
            buffer.append ((i & 0x3) == 0x3 ? "\n" : ", ");
        }
        return buffer.toString ();
    }

    /**
     * Copies all 16 values from a VrmlMatrix argument; otherwise up to 16 arguments fill elements
     * in row-major order by JavaScript number conversion and the rest keep identity values, so new
     * VrmlMatrix(2) sets only element 0 to 2.
     */
    private static Object jsConstructor (Object[] args)
    {
        JsVrmlMatrix m = new JsVrmlMatrix ();
        if (args.length > 0)
        {
            Object arg0 = args[0];
            if (arg0 instanceof JsVrmlMatrix)
            {
                System.arraycopy (((JsVrmlMatrix) arg0).m_value, 0, m.m_value, 0, 16);
            }
            else
            {
                double[] v = m.m_value;
                for (int i = 0; i < args.length && i < 16; ++i)
                {
                    v[i] = ScriptRuntime.toNumber (args, i);
                }
            }
        }
        return m;
    }

    /**
     * Row-major matrix elements; the array is never replaced, so Row views made from it stay
     * attached for the matrix's lifetime.
     */
    private final double[] m_value;
    /**
     * Cache of the four Row views indexed by row number, null until a row is first read.
     */
    private Row[] m_rows;

    /**
     * Defaults setTransform uses for omitted or null arguments: no translation, zero-angle
     * rotations about the z axis, scale 1 on every axis and center at the origin.
     */
    private static final float[] DEFAULT_TRANSLATION = new float[] {0, 0, 0};
    private static final float[] DEFAULT_ROTATION = new float[] {0, 0, 1, 0};
    private static final float[] DEFAULT_SCALE = new float[] {1, 1, 1};
    private static final float[] DEFAULT_SCALE_ORIENT = new float[] {0, 0, 1, 0};
    private static final float[] DEFAULT_CENTER = new float[] {0, 0, 0};

    /**
     * Marks every prototype function made in initPrototypeId so execIdCall can tell them from
     * functions of other classes.
     */
    private static final Object TAG = "VrmlMatrix";

    /**
     * Method ids returned by findPrototypeId and switched on in initPrototypeId and execIdCall;
     * MAX_PROTOTYPE_ID must be at least the largest id for exportAsJSClass to cover them.
     */
    private static final int Id_constructor = 1,
        Id_setTransform = 2,
        Id_getTransform = 3,
        Id_inverse = 4,
        Id_transpose = 5,
        Id_multLeft = 7,
        Id_multRight = 8,
        Id_multVecMatrix = 9,
        Id_multMatrixVec = 10,
        Id_toString = 11,
        MAX_PROTOTYPE_ID = 11;
}
