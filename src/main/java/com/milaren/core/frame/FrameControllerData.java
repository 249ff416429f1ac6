package com.milaren.core.frame;

import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.StateConstants;

/**
 * Model data of one frame controller of a component, read from the model file: a state element
 * of the component type (with its extra data) of the kind of frame it sets up.
 */
public class FrameControllerData extends StateData {

	/** The kinds of frame controllers a component can hold. */
	public enum FrameControllerType {
		TUBE, LINE, SUBSYSTEM, RACK
	}

	private final FrameControllerType frameType;
	private StateConstants.ElementType elementType = StateConstants.ElementType.ET_FRAME;

	public FrameControllerData(FrameControllerType frameType, ProtoId protoId) {
		super(protoId.getId(), protoId.getName(), StateConstants.ElementType.ET_FRAME);
		setProtoId(protoId);
		this.frameType = frameType;
	}

	public FrameControllerType getFrameType() {
		return frameType;
	}

	@Override
	public StateConstants.ElementType getElementType() {
		return elementType;
	}

	public void setElementType(StateConstants.ElementType elementType) {
		this.elementType = elementType;
	}

	@Override
	public String toString() {
		return frameType + ":" + getID();
	}
}
