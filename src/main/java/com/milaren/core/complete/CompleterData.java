package com.milaren.core.complete;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.reader.ProtoReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The completers of the model (the section "completer").
 */
public class CompleterData extends ProtoDataset {

	public CompleterData(ProtoReader reader) {
		super(reader, DataSetType.GENERAL);
	}

	/**
	 * @return the completers, in the order of the model
	 */
	public List<CompleteData> getCompleteEntries() {
		List<CompleteData> result = new ArrayList<CompleteData>();
		for (Proto p : getProtos()) {
			if (p instanceof CompleteData)
				result.add((CompleteData) p);
		}
		return result;
	}
}
