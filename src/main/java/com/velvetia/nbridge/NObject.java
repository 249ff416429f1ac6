package com.velvetia.nbridge;

public class NObject {
    private long handle;
    public long getHandle(){
        return handle;
    }

    private long domainHandle;
    public long getDomainHandle(){
        return domainHandle;
    }

    private String cliType;
    public String getCliType(){
        return cliType;
    }

    /**
     * Set false by the first close, so later calls, including the one from finalize, do nothing.
     */
    private Boolean isOpen = true;

    private native Object jniInvoke(String methodName, Object[] args);
    public native void jniClose();

    public <T> T invoke(String methodName, Object... args) throws NBridgeException {
        if (NBridge.isStandIn())
            return (T)NBridgeStandIn.invoke(this, methodName, args);
        return (T)jniInvoke(methodName, args);
    }

    public <T> T get(String propertyName) throws NBridgeException {
        // CLI property getters are methods named get_ plus the property name, so reading a
        // property is a plain invoke with no arguments.
        return (T) invoke("get_" + propertyName);
    }

    public void set(String propertyName, Object value) throws NBridgeException {
        // The setter takes the value as its only argument.
        invoke("set_" + propertyName, value);
    }

    public void close() throws NBridgeException{
        if (isOpen){
            if (NBridge.isStandIn())
                NBridgeStandIn.close(this);
            else
                jniClose();
            isOpen = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }

    public NObject(long handle, long domainHandle, String cliType){
        this.handle = handle;
        this.domainHandle = domainHandle;
        this.cliType = cliType;
    }
}
