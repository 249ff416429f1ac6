/*
 * Bundles a bitmap header with its palette array, holding both references as given without
 * copying.
 */
package com.milaren.utils.ico.ico;

public class RawFields {

    private final ImageFields imageFields;
    private final RGBAFields[] rgba;


    public RawFields(final ImageFields imageFields, final RGBAFields[] rgba) {
        this.imageFields = imageFields;
        this.rgba = rgba;
    }

    public ImageFields getFields() {
        return imageFields;
    }

    public RGBAFields[] getRGBA() {
        return rgba;
    }

}
