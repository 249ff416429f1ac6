package defacto.vbis.common.net;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Object for the answer from the server.
 */
public final class ResponseObject implements IResponseObject
{

    private static final long serialVersionUID = 30L;

    // This is a list (Vector) of Strings
    private Vector messages = new Vector();
    /**
     * A response counts as failed unless the constructor or setStatus says otherwise.
     */
    private boolean status = false;
    // The payload is any object.
    private Object payload = null;
    // This is a String
    private String type = null;
    private final Hashtable responseProperties = new Hashtable();

    /**
     * Use this for a plain answer with the given status.
     * 
     * @param type
     *            can not be null
     */
    public ResponseObject(String type, boolean status)
    {
        if (type == null) {
            throw new NullPointerException("type must not be null");
        }
        this.type = type;
        this.status = status;
    }

    /**
     * Use this when there are only messages returned
     * 
     * @param type
     *            can not be null
     * @param messages
     *            the messages to return
     */
    public ResponseObject(String type, boolean status, Vector messages)
    {
        this(type, status);
        // A null vector keeps the empty default, so getMessages never returns null.
        if (messages != null) {
            this.messages = messages;
        }
    }

    /**
     * Use this when a payload object is returned
     * 
     * @param type
     *            can not be null
     * @param payload
     *            the return object can be null.
     * @param messages
     *            the messages to return
     */
    public ResponseObject(String type, boolean status, Vector messages, Object payload)
    {
        this(type, status, messages);
        this.payload = payload;
    }

    /**
     * @return a Vector containing text messages from the server.
     */
    public Vector getMessages()
    {
        return messages;
    }

    /**
     * Gets the success flag for the request of this object.
     * 
     * @return a boolean flag indicating wheather or not the request satisfied
     *         the sender.
     */
    public boolean getStatus()
    {
        return status;
    }

    /**
     * Adds a message from the server to the list of messages if there is any
     * special occasion in the data.
     * 
     * @param message
     *            a message from the server.
     */
    public void addMessage(String message)
    {
        if (message != null) {
            // Null messages are skipped so the list holds only strings.
            messages.addElement(message);
        }
    }

    /**
     * Installs a message vector as the message connected to the object.
     * 
     * @param messages
     *            the message vector.
     */
    public void setMessages(Vector messages)
    {
        // Null is ignored to keep messages non-null; the given vector is used as is, not copied.
        if (messages != null) {
            this.messages = messages;
        }
    }

    /**
     * Sets the status of the object. true = success
     * 
     * @param status
     *            a boolean flag indicating wheather or not the request
     *            satisfied the sender.
     */
    public void setStatus(boolean status)
    {
        this.status = status;
    }

    /**
     * @return The payload object of this response.
     */
    public Object getPayload()
    {
        return payload;
    }

    /**
     * Sets the payload element of the object.
     */
    public void setPayload(Object object)
    {
        this.payload = object;
    }

    public String getScenarioType()
    {
        return type;
    }

    public Hashtable getResponseProperties()
    {
        return responseProperties;
    }

    public void addResponseProperty(String key, Object property)
    {

        // Null key or property is skipped because Hashtable rejects nulls.
        if (key == null || property == null) {
            return;
        }

        responseProperties.put(key, property);
    }

    public Object getResponseProperty(Object key)
    {
        // Returns null for a null key instead of letting Hashtable throw.
        return key == null ? null : responseProperties.get(key);
    }

}
