/*
 * Reads a lock holder tag. Each child becomes a LockData with its proto fields and type attribute,
 * plus extra data when the child has children of its own, and is added to a LockHolder marked with
 * the constructor's globalDefinition.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.Tag;

import java.util.Iterator;

public final class ProtoReaderLocking extends ProtoReaderGeneral{

	/**
	 * Passed unchanged to every LockHolder this reader creates.
	 */
	private final boolean globalDefinition;

	public ProtoReaderLocking(final boolean globalDefinition) {
		this.globalDefinition = globalDefinition;
	}


    protected LockHolder parseLockHolder(final Tag tag){
    	LockHolder lh = new LockHolder(globalDefinition);

    	for (Iterator iterator = tag.createSubTagIterator(); iterator.hasNext();) {
    		final Tag subTag = (Tag) iterator.next();
    		LockData ld = new LockData();
    		this.parseProto(ld, subTag);
    		final String type = subTag.getParameter("type");
    		ld.setLockType(type);

    		if (subTag.getNumberTags() > 0){
    			final Dataset extradata = this.parseExtraData(subTag);
    			ld.setExtraData(extradata);
    		}

    		lh.addGroupLock(ld);
		}
    	return lh;
    }

}
