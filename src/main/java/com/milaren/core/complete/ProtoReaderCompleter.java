package com.milaren.core.complete;

import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.reader.Tag;

/**
 * Reads the section "completer" of a model file:
 * 
 * <pre>
 * &lt;completer&gt;
 *   &lt;complete id="" name="" type="worldempty|verifystatus|toacheckvar|compound|..."&gt;   (or class="a custom class")
 *     ...data tags of the completer...
 *     &lt;messages&gt; &lt;constant id="template id" value="text with {0}"/&gt; &lt;/messages&gt;
 *   &lt;/complete&gt;
 * &lt;/completer&gt;
 * </pre>
 */
public class ProtoReaderCompleter extends ProtoReader {

	@Override
	public ProtoDataset parseDataset(Tag tag) {
		CompleterData data = new CompleterData(this);
		parseProto(data, tag, "completer");
		return parseDataset(data, tag);
	}

	@Override
	public Proto parseTag(Tag t) {
		if (t.nameIs("complete")) {
			CompleteData data = new CompleteData(this, t.getParameter("type"), t.getParameter("class"));
			parseProto(data, t);
			return parseDataset(data, t);
		}
		if (t.nameIs("messages")) {
			MessageData data = new MessageData(this);
			parseProto(data, t, "messages");
			return parseDataset(data, t);
		}
		return super.parseTag(t);
	}
}
