package defacto.vbis.common.net;

import java.util.Hashtable;

/**
 * Specifies an element of data. It includes a byte array representing the
 * element itself, and a hashtable for properties of the data e.g. filetype,
 * filename etc.
 */
public final class DataElement implements IDataElement
{
    private static final long serialVersionUID = 30L;

    /**
     * The data itself.
     */
    private byte[] data = null;

    /**
     * The properties of the data.
     */
    private final Hashtable elementProperties = new Hashtable();

    /**
     * Constructor.
     * 
     * @param data
     *            the data that should be stored in this instance.
     */
    public DataElement(byte[] data)
    {
        this.data = data;
    }

    /**
     * Default constructor.
     */
    public DataElement()
    {

    }

    /**
     * This ones a bit dangerous, as it returns the actual array inside this
     * instance. This means that the array instance could be changed from other
     * classes.
     * 
     * @return a reference to the actual data array of this instance.
     */
    public byte[] getData()
    {
        return data;
    }

    @Override
    public void addElementProperty(String key, Object value)
    {
        // Null keys or values are dropped silently because Hashtable rejects nulls with an
        // exception.
        if (key == null || value == null) {
            return;
        }

        elementProperties.put(key, value);
    }

    @Override
    public Object getElementProperty(String key)
    {
        // Guards Hashtable.get, which throws on a null key.
        if (key == null) {
            return null;
        }
        return elementProperties.get(key);
    }

    @Override
    public Hashtable getElementProperties()
    {
        // The live table is returned, so callers can change the properties directly.
        return elementProperties;
    }
}
