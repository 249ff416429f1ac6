package com.milaren.utils.ico.field;

/**
 * Construct of fields
 *
 * @see Fields
 */
public interface IField {

    /**
     * Byte size of the field's value
     */
    public int size();

}
