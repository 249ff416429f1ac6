/*
 * Holds a set of parsed GUI protos keyed by their ID. Adding a proto whose ID is already present
 * replaces the earlier one, and getAll returns the backing map itself.
 */
package com.milaren.clientgui.reader;

import java.util.HashMap;
import java.util.Map;

/**
 * DataClass for the parsed Proto Data of the gui.
 */
public class ProtoSetData<T extends GUIProto> extends GUIProto {
    ProtoSetData(GuiProtoType guiProtoType, String id) {
        super(guiProtoType, id, id);
    }

    ProtoSetData(GuiProtoType guiProtoType) {
        super(guiProtoType);
    }

    private final Map<String, T> s = new HashMap<String, T>();

    void add(T data) {
        s.put(data.getID(), data);
    }

    public T get(String id) {
        return s.get(id);
    }

    public Map<String, T> getAll() {
        return s;
    }
}
