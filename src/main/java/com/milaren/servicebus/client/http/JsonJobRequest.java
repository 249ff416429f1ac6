/*
 * Request written as JSON with "type" and "id" from the getters, a "jobParameters" object, and
 * every entry of the data map as an extra top-level property. Jackson reads it back the same way:
 * type and id go to the constructor, jobParameters goes to the field, and all other properties go
 * to set. equals and hashCode use only type and id, so requests that differ only in data or
 * parameters count as equal, even though toString shows all four.
 */
package com.milaren.servicebus.client.http;

import com.google.common.base.Objects;
import com.milaren.servicebus.client.JobRequest;
import com.milaren.servicebus.client.JobType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class JsonJobRequest implements JobRequest {
    private final JobType type;
    private final String id;
    /**
     * Defaults to an immutable empty map, so putting into getJobParameters() fails until
     * setJobParameters supplies a mutable map. The setter stores the map as given.
     */
    @JsonProperty("jobParameters")
    private Map<String, String> jobParameters = Collections.emptyMap();
    private final Map<String, Object> data = new HashMap<>();

    @JsonCreator
    public JsonJobRequest(@JsonProperty("type") JobType type, @JsonProperty("id") String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public JobType getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setJobParameters(Map<String, String> params) {
        this.jobParameters = params;
    }

    @Override
    public Map<String, String> getJobParameters() {
        return jobParameters;
    }

    @Override
    public Object get(String name) {
        return data.get(name);
    }

    @JsonAnyGetter
    @Override
    public Map<String, Object> any() {
        // Returns the live map, so changes made through it change the request and its JSON.
        return data;
    }

    @JsonAnySetter
    @Override
    public void set(String name, Object value) {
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
        JsonJobRequest that = (JsonJobRequest) obj;
        return Objects.equal(type, that.type) && Objects.equal(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, id);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).addValue(type).addValue(id).addValue(data).addValue(jobParameters).toString();
    }
}
