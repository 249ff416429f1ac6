package com.milaren.clientgui.reader;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GUIProto extends Proto {


    private static final Logger logger = LoggerFactory.getLogger(GUIProto.class);

    private final GuiProtoType type;

    /**
     * The class of a custom unit, panel or item (the "class" parameter of its tag), or null.
     */
    private String customClassName;
     
    public GUIProto(GuiProtoType type, String id, String name) {
        // Every GUI proto passes the same fixed category value 11 to Proto.
        super(id, name, 11);           
        this.type = type;
    }

    public GUIProto(GuiProtoType type) {
        super(11);
        this.type = type;
    }

	public GUIProto(ProtoId protoId, GuiProtoType type) {
		super(protoId, 11);
		this.type = type;
	}    
	
	
	public GuiProtoType getGuiProtoType() {
		return this.type;
	}
    
	/**
	 * Resolves style references; the default implementation does nothing.
	 * @param styleData the style data
	 * @return always true
	 */
	public boolean resolveStyle(StyleData styleData) {
		return true;
	}
	
	public void setCustomClassName(String customClassName) {
		this.customClassName = customClassName;
	}

	public String getCustomClassName() {
		return customClassName;
	}

	/**
	 * @return a new instance of the custom class (made by its empty constructor), or null if it
	 *         cannot be made
	 */
	public Object getCustomInstance() {
		if (customClassName == null) {
			logger.error("no custom class given for {}", getID());
			return null;
		}
		try {
			return Class.forName(customClassName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			logger.error("could not make the custom class {}", customClassName, e);
			return null;
		}
	}

}
