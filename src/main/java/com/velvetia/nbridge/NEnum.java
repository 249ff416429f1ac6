/*
 * Holds a name and value pair, both required non-null, that can be marshalled between Java and the
 * CLI; equality and hashing use both parts.
 */
package com.velvetia.nbridge;

/**
 * NEnum object can be marshalled between java and csharp 
 *
 */
public class NEnum {
    private String name;
    public String getName() { return name; }
    
    private String value;
    public String getValue() { return value; }
    
    public NEnum(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 'name' cannot be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' cannot be null");
        }
         
        this.name = name;
        this.value = value;
    }
    
    @Override
    public int hashCode() {
        // Product of both hashes, so equal pairs hash equally; swapping name and value gives the
        // same hash.
        return 17 * name.hashCode() * value.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null before the cast.
        if (!(o instanceof NEnum)) return false;
        if (o == this) return true;
        
        NEnum oNodeId = (NEnum)o;
        return name.equals(oNodeId.name) && value.equals(oNodeId.value);
    }
}
