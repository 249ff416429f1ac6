/*
 * Reply that Jackson reads from JSON. The "status" property goes to the constructor, and every
 * other top-level property reaches set and is stored in data. When written, any() puts those
 * entries back as top-level properties. equals and hashCode compare both status and data.
 */
package com.milaren.servicebus.client.http;

import com.google.common.base.Objects;
import com.milaren.servicebus.client.JobReply;
import com.milaren.servicebus.client.JobStatus;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class JsonJobReply implements JobReply {
    private final JobStatus status;
    /**
     * any() hands out this map itself, so changes made through it change the reply.
     */
    protected final Map<String, Object> data = new HashMap<>();

    @JsonCreator
    public JsonJobReply(@JsonProperty("status") JobStatus status) {
        this.status = status;
    }

    @Override
    public JobStatus getStatus() {
        return status;
    }

    @Override
    public Object get(String name) {
        return data.get(name);
    }

    @JsonAnyGetter
    @Override
    public Map<String, Object> any() {
        return data;
    }

    @JsonAnySetter
    @Override
    public void set(String name, Object value) {
        // A repeated key overwrites the earlier value.
        data.put(name, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonJobReply that = (JsonJobReply) obj;
        return Objects.equal(status, that.status) && Objects.equal(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(status, data);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).addValue(status).addValue(data).toString();
    }
}
