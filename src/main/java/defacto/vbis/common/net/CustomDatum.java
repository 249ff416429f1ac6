/*
 * Holds one named string setting with a type and modifier, and renders it as an XML datum
 * fragment. Constructors that take arguments reject a null id or value and replace a null type or
 * modifier with the defaults. Setters ignore null, so no field can be set back to null through
 * them.
 */
package defacto.vbis.common.net;

import java.io.Serializable;

/**
 * This class is equivalent to one param element in the custom_config element in
 * VBIS.
 * 
 * Default value for the type attribute is used even when constructing the
 * element empty.
 */

public class CustomDatum implements Serializable
{

    private static final long serialVersionUID = 30L;

    private String id = null;
    private String value = null;
    /**
     * These initializers give the no-argument constructor the default type and modifier, while id
     * and value stay null there.
     */
    private String type = DEFAULT_TYPE;
    private String modifier = DEFAULT_MODIFIER;

    private static final String DEFAULT_TYPE = "string";
    private static final String DEFAULT_MODIFIER = "default";

    public CustomDatum(String id, String value, String type, String modifier) throws IllegalArgumentException
    {
        if (id != null && value != null) {
            this.id = id;
            this.value = value;
            this.type = type == null ? DEFAULT_TYPE : type;
            this.modifier = modifier == null ? DEFAULT_MODIFIER : modifier;
        }
        else {
            throw new IllegalArgumentException("Neither id='" + id + "' nor value='" + value
                    + "' is allowed to be null.");
        }
    }

    public CustomDatum(String id, String value, String type) throws IllegalArgumentException
    {
        // A null type still becomes the default, because the four-argument constructor replaces
        // it.
        this(id, value, type, DEFAULT_MODIFIER);
    }

    public CustomDatum(String id, String value) throws IllegalArgumentException
    {
        this(id, value, DEFAULT_TYPE, DEFAULT_MODIFIER);
    }

    public CustomDatum()
    {
    }

    public void setId(String id)
    {
        // A null id is ignored rather than stored, so the previous id, or null after the empty
        // constructor, is kept.
        if (id == null) {
            return;
        }
        this.id = id;
    }

    public void setValue(String value)
    {
        if (value == null) {
            return;
        }
        this.value = value;
    }

    public void setType(String type)
    {
        if (type == null) {
            return;
        }
        this.type = type;
    }

    public void setModifier(String modifier)
    {
        if (modifier == null) {
            return;
        }
        this.modifier = modifier;
    }

    public String getId()
    {
        return id;
    }

    public String getValue()
    {
        return value;
    }

    public String getType()
    {
        return type;
    }

    public String getModifier()
    {
        return modifier;
    }

    public String toXML()
    {
        StringBuilder buf = new StringBuilder();
        // Each element starts on its own line, and the output begins with a newline before the
        // datum tag.
        buf.append("\n<datum>");
        // Values are escaped, so text containing markup characters still produces
        // valid XML.
        buf.append("\n<id>" + escapeXml(id) + "</id>");
        buf.append("\n<value>" + escapeXml(value) + "</value>");
        buf.append("\n<type>" + escapeXml(type) + "</type>");
        buf.append("\n<modifier>" + escapeXml(modifier) + "</modifier>");
        buf.append("\n</datum>");
        return buf.toString();
    }

    private static String escapeXml(String s)
    {
        // String.valueOf turns a null field into the text "null". Ampersand is replaced first so
        // the entities added for < and > are not escaped twice, turning "a<b&c" into
        // "a&lt;b&amp;c".
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
