/*
 * Callback for field value changes that receives the changed field, a time stamp and a data
 * object.
 */
package com.syrofen.cortonaj3d.core.api;

import java.util.EventListener;

public interface FieldEventListener extends EventListener {
    void onFieldValueChanged(Field field, double timeStamp, Object data);
}
