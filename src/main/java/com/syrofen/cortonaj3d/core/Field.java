/*
 * Base class for typed field values, plus static tables that map type names, type IDs and category
 * names and create concrete field classes by reflection. Each instance packs its category into the
 * low two bits of m_flags alongside dirty, value-read, approval and source-position bits. A field
 * may belong to a container node, point up to an interface field and keep a linked list of bonds
 * to target fields. A change is committed by resolving the topmost interface field and calling
 * whenValueChanged, which asks the context to commit, clears the dirty bit, signals bonds and
 * tells the container.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.api.CoreException;
import com.syrofen.cortonaj3d.core.api.FieldEventListener;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;

import java.lang.reflect.Constructor;

public abstract class Field
        implements com.syrofen.cortonaj3d.core.api.Field
{
    /**
     * Flag bits sit above bits 0 and 1, which hold the category, so setting them never changes
     * getCategory; category 3 with the dirty bit gives 0x13.
     */
    private static final int kDirty = 0x10;
    private static final int kValueRead = 0x20;
    private static final int kNeedSetValueApproval = 0x40;
    private static final int kSourcePositionAware = 0x80;

    private static final String[] _categories = {"field", "eventIn", "eventOut", "exposedField"};
    /**
     * Indexed by type ID; slot 0 is null, so ID 0 means no type and typeID never returns it.
     */
    private static final String[] _typeNames = {
            null,
            "SFBool", "SFColor", "SFFloat", "SFImage", "SFInt32", "SFNode", "SFRotation", "SFString",
            "SFTime", "SFVec2f", "SFVec3f",
            "MFColor", "MFFloat", "MFInt32", "MFNode", "MFRotation", "MFString", "MFTime", "MFVec2f", "MFVec3f"
    };

    private static final String _fieldPackage = "com.syrofen.cortonaj3d.vrml.fields.";
    private static final Constructor<?>[] _fieldCtors = new Constructor[_typeNames.length];

    static {
        // Loads one class per type name from _fieldPackage and caches its int constructor; any
        // failure becomes a CoreException thrown from class initialisation.
        try {
            for (int i = 1; i < _typeNames.length; i++) {
                final Class<?> clazz = Class.forName(_fieldPackage + _typeNames[i]);
                _fieldCtors[i] = clazz.getConstructor(int.class);
            }
        } catch (final Throwable t) {
            throw new CoreException("Unexpected error", t);
        }
    }

    public static String typeName(final int type)
    {
        if (type >= 0 && type < _typeNames.length) {
            return _typeNames[type];
        }
        return null;
    }

    public static String categoryName(final int cat)
    {
        // cat must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return _categories[cat];
    }

    public static int typeID(final String s)
    {
        int id = 0;
        String name = null;
        int c;

        // Picks a candidate by length and a few probed characters; the check after the switch then
        // compares the whole string.
        switch (s.length()) {
            case 6:
                c = s.charAt(2);
                if (c == 66) {
                    id = 1; // SFBool
                    name = "SFBool";
                } else if (c == 78) {
                    c = s.charAt(0);
                    if (c == 77) {
                        id = 15; // MFNode
                        name = "MFNode";
                    } else if (c == 83) {
                        id = 6; // SFNode
                        name = "SFNode";
                    }

                } else if (c == 84) {
                    c = s.charAt(0);
                    if (c == 77) {
                        id = 18; // MFTime
                        name = "MFTime";
                    } else if (c == 83) {
                        id = 9; // SFTime
                        name = "SFTime";
                    }
                }
                break;

            case 7:
                final int c3 = s.charAt(3);
                if (c3 == 'o') {
                    c = s.charAt(0);
                    if (c == 77) {
                        id = 12; // MFColor
                        name = "MFColor";
                    } else if (c == 83) {
                        id = 2; // SFColor
                        name = "SFColor";
                    }
                } else if (c3 == 'l') {
                    c = s.charAt(0);
                    if (c == 77) {
                        id = 13; // MFFloat
                        name = "MFFloat";
                    } else if (c == 83) {
                        id = 3; // SFFloat
                        name = "SFFloat";
                    }
                } else if (c3 == 'n') {
                    c = s.charAt(0);
                    if (c == 77) {
                        id = 14; // MFInt32
                        name = "MFInt32";
                    } else if (c == 83) {
                        id = 5; // SFInt32
                        name = "SFInt32";
                    }
                } else if (c3 == 'm') {
                    id = 4; // SFImage
                    name = "SFImage";
                } else if (c3 == 'e') {
                    c = s.charAt(0);
                    if (c == 77) {
                        c = s.charAt(5);
                        if (c == 50) {
                            id = 19; // MFVec2f
                            name = "MFVec2f";
                        } else if (c == 51) {
                            id = 20; // MFVec3f
                            name = "MFVec3f";
                        }
                    } else if (c == 83) {
                        c = s.charAt(5);
                        if (c == 50) {
                            id = 10; // SFVec2f
                            name = "SFVec2f";
                        } else if (c == 51) {
                            id = 11; // SFVec3f
                            name = "SFVec3f";
                        }
                    }
                }
                break;

            case 8:
                c = s.charAt(0);
                if (c == 77) {
                    id = 17; // MFString
                    name = "MFString";
                } else if (c == 83) {
                    id = 8; // SFString
                    name = "SFString";
                }
                break;

            case 10:
                c = s.charAt(0);
                if (c == 77) {
                    id = 16; // MFRotation
                    name = "MFRotation";
                } else if (c == 83) {
                    id = 7; // SFRotation
                    name = "SFRotation";
                }
                break;
        }

        // Example: "SFBoox" has length 6 and matches the SFBool probe at index 2, but fails
        // equals, so id drops to 0 and the exception below is thrown.
        if (name != null && name != s && !name.equals(s)) {
            id = 0; // only the probed characters matched
        }

        if (id == 0) {
            throw new CoreException(String.format("Unknown field type \"%s\"", s));
        }
        return id;
    }

    public static int categoryID(final String name)
    {
        // Switching on length first means at most one equals comparison runs per call.
        switch (name.length()) {
            case 5:
                if (name.equals("field")) {
                    return 0;
                }
                break;
            case 7:
                if (name.equals("eventIn")) {
                    return 1;
                }
                break;
            case 8:
                if (name.equals("eventOut")) {
                    return 2;
                }
                break;
            case 12:
                if (name.equals("exposedField")) {
                    return 3;
                }
                break;
        }
        throw new CoreException(String.format("Unknown field category \"%s\"", name));
    }

    public static Field createInstance(final String typeName)
    {
        return createInstance(typeID(typeName), 3);
    }

    public static Field createInstance(final String typeName, final int category)
    {
        return createInstance(typeID(typeName), category);
    }

    public static Field createInstance(final int type)
    {
        return createInstance(type, 3);
    }

    /**
     * Returns null instead of throwing when the type is 0 or out of range or the constructor
     * fails, because every Throwable is caught.
     */
    public static Field createInstance(final int type, final int category)
    {
        try {
            return (Field)_fieldCtors[type].newInstance(category);
        } catch (final Throwable none) {
            return null;
        }
    }

    private int m_flags;
    private Node m_container;
    /**
     * Next field up the interface chain; topmost follows it until null.
     */
    private Field m_interfaceField;
    /**
     * Head of a singly linked list of bonds; addBond prepends, so the newest target is signalled
     * first.
     */
    private Bond m_bonds;

    /**
     * category is stored unmasked, so it must fit in the low two bits, 0 to 3, or it would set
     * flag bits.
     */
    protected Field(final int category)
    {
        m_flags = category;
    }

    public abstract int getType();

    @Override
    public final String getTypeName()
    {
        return _typeNames[getType()];
    }

    public final int getCategory()
    {
        return m_flags & 3;
    }

    public final Node getContainer()
    {
        return m_container;
    }

    protected final void setContainer(final Node value)
    {
        m_container = value;
    }

    @Override
    public final String getName()
    {
        // A field with no container has no name; otherwise the name comes from the container
        // type's entry at this field's index.
        if (m_container == null) {
            return null;
        }

        final NodeTypeInfo ti = m_container.getTypeInfo();
        final int i = ti.indexOf(this);
        return ti.getField(i).name;
    }

    public abstract void assign(final Field other);

    public abstract Object getOpaqueValue();

    public abstract void setOpaqueValue(Object value);

    public abstract void readValue(final FieldValueProvider in);

    public abstract Field makeCopy();

    protected abstract Field makeProtoField();

    public final boolean isDirty()
    {
        return (m_flags & kDirty) != 0;
    }

    public final void setDirty()
    {
        m_flags |= kDirty;
    }

    public final void clearDirty()
    {
        m_flags &= ~kDirty;
    }

    public final boolean isValueRead()
    {
        return (m_flags & kValueRead) != 0;
    }

    public final void setValueRead()
    {
        m_flags |= kValueRead;
    }

    public final boolean isEvent()
    {
        // Categories 1 and 2 are eventIn and eventOut in _categories; field and exposedField are
        // not events.
        final int c = m_flags & 3;
        return c == 1 || c == 2;
    }

    public final boolean isNeedChangeValueApproval()
    {
        return (m_flags & kNeedSetValueApproval) != 0;
    }

    public final void setNeedChangeValueApproval()
    {
        m_flags |= kNeedSetValueApproval;
    }

    public final boolean isSourcePositionAware()
    {
        return (m_flags & kSourcePositionAware) != 0;
    }

    public final void setSourcePositionAware()
    {
        m_flags |= kSourcePositionAware;
    }

    protected boolean willChangeValue(final Object value)
    {
        // Without the approval bit every change is accepted; with it the container decides.
        if ((m_flags & kNeedSetValueApproval) == 0) {
            return true;
        }

        return m_container.willChangeField(this, value);
    }

    /**
     * Sets the approval bit on this field when at least one of fields needs approval; a null array
     * leaves it unchanged.
     */
    protected final <T extends Field> void updateNeedChangeValueApproval(final T[] fields)
    {
        if (fields == null) {
            return;
        }

        for (final Field field : fields) {
            if (field.isNeedChangeValueApproval()) {
                setNeedChangeValueApproval();
                break;
            }
        }
    }

    protected final <T extends Field> boolean willChangeValue(final T[] fields,
                                                              final Object value)
    {
        if ((m_flags & kNeedSetValueApproval) == 0) {
            return true;
        }

        // Each field is asked in order and the first refusal stops the loop; a null array
        // approves.
        if (fields != null) {
            for (final Field field : fields) {
                if (!field.willChangeValue(value)) {
                    return false;
                }
            }
        }

        return true;
    }

    final boolean hasBonds()
    {
        return m_bonds != null;
    }

    final void addBond(final Field target)
    {
        // Bonds are matched by identity, so adding the same target twice keeps one bond.
        Bond b = m_bonds;
        while (b != null) {
            if (b.getTarget() == target) {
                return;
            }
            b = b.next;
        }

        m_bonds = new Bond(target, m_bonds);
    }

    final void removeBond(final Field target)
    {
        Bond b = m_bonds;
        Bond p = null;
        while (b != null) {
            if (b.getTarget() == target) {
                if (p != null) {
                    p.next = b.next;
                } else {
                    m_bonds = b.next;
                }

                // Only the first matching bond is unlinked and cleared; an absent target is a
                // no-op.
                b.clear();
                break;
            }

            p = b;
            b = b.next;
        }
    }

    final void touch()
    {
        if (m_bonds != null) {
            Bond p = null;
            Bond b = m_bonds;

            do {
                // next is read before signal so the walk survives unlinking b; a bond whose signal
                // returns false is dropped from the list.
                final Bond next = b.next;
                if (!b.signal(this)) {
                    if (p != null) {
                        p.next = next;
                    } else {
                        m_bonds = next;
                    }
                } else {
                    p = b;
                }
                b = next;
            } while (b != null);
        }
    }

    public final void commit()
    {
        // A change made through a field bound to an interface field is committed at the top of
        // that chain.
        topmost().whenValueChanged();
    }

    public void whenValueChanged()
    {
        // Nothing happens for a detached field or one whose container has not been initialized,
        // and the dirty bit stays set unless the context agrees to commit.
        if (m_container != null && m_container.wasInitialized()) {
            final Context context = m_container.getContext();
            if (context.willCommit(this)) {
                clearDirty();
                if (context.isEventsEnabled()) {
                    touch();
                }

                // Category 2 is eventOut in _categories; such fields signal bonds but do not
                // notify their container.
                if (getCategory() != 2) {
                    m_container.whenFieldChanged(this);
                }
            }
        }
    }

    @SuppressWarnings( {"unchecked"})
    public final <T extends Field> T topmost()
    {
        Field f = this;
        // Example: a field whose interface field has its own interface field resolves to that
        // outermost one; a field with none returns itself.
        while (f.m_interfaceField != null) {
            f = f.m_interfaceField;
        }

        // The cast is unchecked, so a caller asking for the wrong subclass gets a
        // ClassCastException at its own assignment.
        return (T)f;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void setAssocFields(final Field[] fields, final int count)
    {
    }

    final void setInterfaceField(final Field field)
    {
        m_interfaceField = field;
    }

    final boolean hasInterfaceField()
    {
        return (m_interfaceField != null);
    }

    protected final void invalidateNamedNodes()
    {
        if (m_container != null) {
            m_container.getContext().invalidateNamedNodes();
        }
    }

    public abstract void stringize(StringBuffer buf, int assoc);

    public abstract Object getEcmaThing();

    @Override
    @SuppressWarnings( {"unchecked"})
    public final <T extends com.syrofen.cortonaj3d.core.api.Field> T copy()
    {
        return (T)makeCopy();
    }

    @Override
    public final void setValue(final com.syrofen.cortonaj3d.core.api.Field that)
    {
        // Casts to this package's Field, so the argument must be one of these implementations.
        assign((Field)that);
    }

    @Override
    public final void addFieldEventListener(final FieldEventListener listener, final Object opaqueUserValue)
    {
        final Node node = getContainer();
        // Listeners are registered with the container's context, so a detached field cannot take
        // them.
        if (node == null) {
            throw new UnsupportedOperationException("Not supported for fields without container.");
        }
        node.getContext().adviseFieldListener(this, listener, opaqueUserValue);
    }

    @Override
    public final void removeFieldEventListener(final FieldEventListener listener)
    {
        final Node node = getContainer();
        if (node == null) {
            throw new UnsupportedOperationException("Not supported for fields without container.");
        }
        node.getContext().unadviseFieldListener(this, listener);
    }
}
