package defacto.vbis.common.net;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An interface for the objects to be transmitted to the server.
 */
public interface IRequestObject extends Serializable
{
    /**
     * @return String representing the type of the request object.
     */
    String getScenarioType();

    /**
     * Returns the payload element of the object.
     * 
     * @return payload element.
     */
    Object getPayload();

    /**
     * @return the Hashtable holding request properties.
     */
    Hashtable getRequestProperties();

    /**
     * Puts a property on the hashtable.
     * 
     * @param key
     *            the identifier of the property.
     * @param value
     *            the value of the property.
     */
    void addRequestProperty(String key, Object value);

    /**
     * @param key
     *            the key to get a property.
     * @return the property connected to the given key, null if no value or key
     *         is null
     */
    Object getRequestProperty(Object key);
}
