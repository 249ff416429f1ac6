/*
 * Base for server-file data; the constructor ignores its type argument and always hands
 * SystemSubData the fixed value 21.
 */
package com.milaren.vbis.client.proto.data;

import com.milaren.core.proto.SystemData;

public abstract class ServerData extends SystemData.SystemSubData {

    public static final int SERVER = 1;
    public static final int ACTION = 2;
    public static final int CUSTOMFIELD = 3;
    public static final int PROPERTY = 4;

	
	public ServerData(String id, String name, int type) {
		super(id, name, 21);
	}
	
}
