/*
 * Pixel-image field with type id 4 wrapping a PixelImage. clear and setValue change the topmost()
 * field's image in place and notify it, attachValue makes fields share one image object, copies
 * use PixelImage's copy constructor, and getEcmaThing keeps a weakly held script wrapper.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.api.PixelImageField;
import com.syrofen.cortonaj3d.core.io.FieldValueProvider;
import com.syrofen.cortonaj3d.core.util.PixelImage;

import java.lang.ref.WeakReference;

public class SFImage extends Field implements PixelImageField {

    private PixelImage m_value;
    private WeakReference<Object> m_ecmaThing;

    public SFImage(int category) {
        super(category);
        m_value = new PixelImage();
    }

    public SFImage(int category, int width, int height, int comp) {
        super(category);
        m_value = new PixelImage(width, height, comp);
    }

    public SFImage(int category, PixelImage value) {
        super(category);
        m_value = value;
    }

    public final int getType() {
        return 4;
    }

    public final void clear() {
        SFImage f = (SFImage)topmost();
        f.m_value.clear();
        f.whenValueChanged();
    }

    public final PixelImage value() {
        return m_value;
    }

    public final PixelImage copyValue() {
        return new PixelImage(m_value);
    }

    public final void setValue(PixelImage value) {
        SFImage f = (SFImage)topmost();
        // Assigns into the existing image instead of replacing the reference, so fields that share
        // it through attachValue keep pointing at the same object.
        f.m_value.assign(value);
        f.whenValueChanged();
    }

    protected final void attachValue(SFImage value) {
        m_value = value.m_value;
    }

    public final void assign(Field field) {
        if (field.getType() == 4)
            setValue(((SFImage)field).m_value);
    }

    public final Field makeCopy() {
        // Builds a new PixelImage from this one, so the copy gets its own image object.
        return new SFImage(getCategory(), new PixelImage(m_value));
    }

    protected final Field makeProtoField() {
        return new ProtoSFImage(getCategory(), new PixelImage(m_value));
    }

    public final Object getOpaqueValue() {
        return new PixelImage(m_value);
    }

    public final void setOpaqueValue(Object obj) {
        // Stores the given object itself, after a cast that throws ClassCastException on anything
        // but a PixelImage.
        m_value = (PixelImage)obj;
        whenValueChanged();
    }

    public final void readValue(FieldValueProvider provider) {
        provider.getPixelImage(m_value);
        whenValueChanged();
    }

    public final void stringize(StringBuffer buffer, int level) {
        m_value.stringize(buffer);
    }

    public Object getEcmaThing() {
        Object thing;
        // Creates and caches a wrapper when none was cached or the weak reference has been
        // cleared; otherwise the assignment inside the test supplies the cached one.
        if (m_ecmaThing == null || (thing = m_ecmaThing.get()) == null) {
            thing = com.syrofen.cortonaj3d.ecmascript.Runtime.wrapField(this);
            m_ecmaThing = new WeakReference<Object>(thing);
        }
        return thing;
    }

    public final int getWidth() {
        return m_value.getWidth();
    }

    public final int getHeight() {
        return m_value.getHeight();
    }

    public final void resize(int width, int height) {
        // These size and data methods act on this field's own image, not on the one topmost()
        // returns.
        m_value.resize(width, height);
    }

    public final int getComponentCount() {
        return m_value.getComp();
    }

    public final void setComponentCount(int value) {
        m_value.setComp(value);
    }

    public final int[] getData() {
        // Returns a copy of the pixel array, so changing it does not touch the image.
        return m_value.data().clone();
    }

    public final void setData(int[] data) {
        m_value.setData(data, data.length);
    }
}
