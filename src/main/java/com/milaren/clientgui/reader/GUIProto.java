package com.milaren.clientgui.reader;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoId;

public abstract class GUIProto extends Proto {


    private final GuiProtoType type;
     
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
	
}
