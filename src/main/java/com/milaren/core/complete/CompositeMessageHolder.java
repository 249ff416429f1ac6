package com.milaren.core.complete;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A MessageHolder made of other holders; its messages are theirs, in the order they were added.
 */
public class CompositeMessageHolder extends MessageHolder {

	private final List<MessageHolder> holders = new ArrayList<MessageHolder>();

	public CompositeMessageHolder(String name) {
		super(name);
	}

	public void add(MessageHolder holder) {
		holders.add(holder);
	}

	@Override
	public Collection<MessageObject> getMessages() {
		List<MessageObject> result = new ArrayList<MessageObject>(super.getMessages());
		for (MessageHolder holder : holders)
			result.addAll(holder.getMessages());
		return result;
	}
}
