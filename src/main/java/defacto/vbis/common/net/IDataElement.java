package defacto.vbis.common.net;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Specifies an interface for a data object. It holds a byte array representing
 * an element as well as a hashtable that can contain properties for the data
 * element.
 */
public interface IDataElement extends Serializable
{
    /**
     * Returns a byte[] representing the data element.
     * 
     * @return gets the bytes from the element.
     */
    byte[] getData();

    /**
     * adds an element property. Properties are for instance filetype, filename,
     * etc. of the element.
     * 
     * @param key
     *            the property identifier.
     * @param value
     *            the property value.
     */
    void addElementProperty(String key, Object value);

    /**
     * @param key
     *            the key for the wanted property.
     * @return the property connected to the given key.
     */
    Object getElementProperty(String key);

    /**
     * @return the connection between property IDs and property values.
     */
    Hashtable getElementProperties();

}
