/*
 * Describes a header of three two-byte fields, declared in the order idReserved, idType, idCount,
 * and reads the idCount field back as an int.
 */
package com.milaren.utils.ico.ico;

import com.milaren.utils.ico.field.Field;
import com.milaren.utils.ico.field.Fields;

import java.util.Arrays;

public class IcosFields extends Fields {

    public IcosFields() {
        super(
                Arrays.asList(
                        new Field("idReserved", 2),
                        new Field("idType", 2),
                        new Field("idCount", 2)
                )
        );
    }

    /**
     * Icos uses this value as its initial list capacity.
     */
    public int entries() {
        return getField("idCount").getInt();
    }

}
