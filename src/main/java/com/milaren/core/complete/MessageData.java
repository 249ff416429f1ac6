package com.milaren.core.complete;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.util.MessageHandler;

/**
 * The message templates of a completer: each constant is a template (its id and its text, with
 * {0}, {1}... for the values).
 */
public class MessageData extends ProtoDataset {

	private final MessageHandler handler = new MessageHandler();

	public MessageData(ProtoReader reader) {
		super(reader, DataSetType.GENERAL);
	}

	@Override
	public void init() {
		super.init();
		for (Proto p : getProtos()) {
			if (p.getType() == Proto.TYPE_CONSTANT)
				handler.addTemplate(p.getID(), p.getConstantValue());
		}
	}

	public MessageHandler getMessageHandler() {
		return handler;
	}
}
