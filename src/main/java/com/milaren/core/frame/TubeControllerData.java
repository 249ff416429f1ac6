package com.milaren.core.frame;

import com.milaren.core.proto.ProtoId;

/**
 * Model data of a tube frame.
 */
public class TubeControllerData extends FrameControllerData {

	public TubeControllerData(ProtoId protoId) {
		super(FrameControllerType.TUBE, protoId);
	}
}
