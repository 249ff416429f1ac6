/*
 * Immutable bundle of a job id, request path and string parameters; the parameter map is stored as
 * given, not copied.
 */
package com.milaren.servicebus.client;

import java.util.Map;

public class RemoteJobDefinition {
    public final String id;
    public final String path;
    public final Map<String, String> parameters;

    public RemoteJobDefinition(String id, String path, Map<String, String> parameters) {
        this.id = id;
        this.path = path;
        this.parameters = parameters;
    }
}
