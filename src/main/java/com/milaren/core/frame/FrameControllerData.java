package com.milaren.core.frame;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.state.StateConstants;

/**
 * Model data of one frame controller of a component, read from the model file.
 */
public class FrameControllerData {

	/** The kinds of frame controllers a component can hold. */
	public enum FrameControllerType {
		TUBE, LINE, SUBSYSTEM, RACK
	}

	private final FrameControllerType frameType;
	private final ProtoId protoId;
	private StateConstants.ElementType elementType;
	private Dataset supData;

	public FrameControllerData(FrameControllerType frameType, ProtoId protoId) {
		this.frameType = frameType;
		this.protoId = protoId;
	}

	public FrameControllerType getFrameType() {
		return frameType;
	}

	public String getID() {
		return protoId.getId();
	}

	public ProtoId getProtoId() {
		return protoId;
	}

	public StateConstants.ElementType getElementType() {
		return elementType;
	}

	public void setElementType(StateConstants.ElementType elementType) {
		this.elementType = elementType;
	}

	/** The extra data (constants, lists) given with the frame. */
	public Dataset getSupData() {
		return supData;
	}

	public void setSupData(Dataset supData) {
		this.supData = supData;
	}

	public boolean hasSupData() {
		return supData != null;
	}

	@Override
	public String toString() {
		return frameType + ":" + protoId;
	}
}
