package defacto.vbis.common.net;

import java.util.Hashtable;

/**
 * This is a data type for requests. It has a type and a payload.
 */

public final class RequestObject implements IRequestObject
{

    private static final long serialVersionUID = 30L;

    // This is a String
    private String type = null;
    // The payload is any object.
    private Object payload = null;
    // The properties
    private final Hashtable requestProperties = new Hashtable();

    /**
     * @param type
     *            can not be null
     * @param payload
     *            the payload object can be null.
     */
    public RequestObject(String type, Object payload)
    {
        // The type is the scenario identifier and must always be present.
        if (type == null) {
            throw new NullPointerException("type must not be null");
        }
        this.type = type;
        this.payload = payload;
    }

    /**
     * @return The payload object of this request. Be careful with the outcome
     *         of this method if this request has binary content in the payload.
     */
    public Object getPayload()
    {
        return payload;
    }

    /**
     * Returns the live table; changes by the caller affect this request.
     */
    public Hashtable getRequestProperties()
    {
        return requestProperties;
    }

    public void addRequestProperty(String key, Object value)
    {

        // Hashtable cannot hold nulls, so such entries are skipped instead of throwing.
        if (key == null || value == null) {
            return;
        }

        requestProperties.put(key, value);
    }

    public Object getRequestProperty(Object key)
    {
        // Returns null for a null key instead of letting Hashtable throw.
        return key == null ? null : requestProperties.get(key);
    }

    @Override
    public String getScenarioType()
    {
        return type;
    }

}
