package defacto.vbis.common.net;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interface for the answer object from the server.
 */
public interface IResponseObject extends Serializable
{
    /**
     * Get the type of request this object is an answer to.
     * 
     * @return the type as a String.
     */
    String getScenarioType();

    /**
     * Returns the payload element of the object.
     * 
     * @return payload element.
     */
    Object getPayload();

    /**
     * If there were problems on the server side then such messages are returned through list This method returns such
     * messages. Example of such messages: "Error in third party software." "User authentication failed."
     * 
     * @return a Vector containing text messages from the server.
     */
    Vector getMessages();

    /**
     * Adds a message from the server to the list of messages if there is any
     * special occasion in the data.
     * 
     * @param message
     *            a message from the server.
     */
    void addMessage(String message);

    /**
     * Installs a message vector as the message connected to the object.
     * 
     * @param messages
     *            the message vector.
     */
    void setMessages(Vector messages);

    /**
     * Gets the success flag for the request of this object.
     * 
     * @return a boolean flag indicating wheather or not the request satisfied
     *         the sender.
     */
    boolean getStatus();

    /**
     * Sets the status of the object. true = success
     * 
     * @param status
     *            a boolean flag indicating wheather or not the request
     *            satisfied the sender.
     */
    void setStatus(boolean status);

    /**
     * Returns a list of response properties.
     * 
     * @return a hashtable of properties.
     */
    Hashtable getResponseProperties();

    /**
     * Adds a response property. Key and property should be non-null.
     * 
     * @param key
     *            the key identifying the property.
     * @param property
     *            the actual property.
     */
    void addResponseProperty(String key, Object property);

    /**
     * @param key
     *            the key to get a property.
     * @return the property connected to the given key, null if no value or key
     *         is null
     */
    Object getResponseProperty(Object key);

    /**
     * Sets the payload element of the object.
     */
    void setPayload(Object object);

}
