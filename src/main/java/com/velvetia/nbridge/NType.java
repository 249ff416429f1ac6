/*
 * Wraps a pair of native handles for a .NET type and forwards static calls, property access and
 * instance creation to JNI methods, or to NBridgeStandIn when NBridge.isStandIn() is true.
 * Properties become plain invoke calls on get_ and set_ methods, and close releases the type at
 * most once.
 */
package com.velvetia.nbridge;

public class NType {
    private long handle;
    public long getHandle() {
        return handle;
    }

    private long domainHandle;
    public long getDomainHandle() {
        return domainHandle;
    }

    private Boolean isOpen = true;

    private native Object jniInvoke(String methodName, Object[] args);
    private native Object jniCreate(Object[] args);
    public native void jniClose();

    public <T> T invoke(String methodName, Object... args) throws NBridgeException  {
        if (NBridge.isStandIn())
            return (T)NBridgeStandIn.invokeStatic(this, methodName, args);
        return (T)jniInvoke(methodName, args);
    }

    /**
     * For propertyName "Size" this calls invoke("get_Size") with no arguments; the return type is
     * an unchecked cast chosen by the caller.
     */
    public <T> T get(String propertyName) throws NBridgeException {
        return (T) invoke("get_" + propertyName);
    }

    public void set(String propertyName, Object value) throws NBridgeException {
        invoke("set_" + propertyName, value);
    }

    public <T> T create(Object... args) throws NBridgeException {
        if (NBridge.isStandIn())
            return (T)NBridgeStandIn.create(this, args);
        return  (T) jniCreate(args);
    }

    /**
     * isOpen is cleared only after the release call returns, so later calls do nothing, including
     * the one from finalize.
     */
    public void close() throws NBridgeException {
        if (isOpen) {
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

    public NType(long handle, long domainHandle){
        this.handle = handle;
        this.domainHandle = domainHandle;
    }
}
