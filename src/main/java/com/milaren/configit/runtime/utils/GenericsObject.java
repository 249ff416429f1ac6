package com.milaren.configit.runtime.utils;

import com.velvetia.nbridge.NBridgeException;
import com.velvetia.nbridge.NObject;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for all collections objects. 
 *
 * @param <T> Element class that must extend <code>BaseObject</code>.
 */
abstract class GenericsObject<T extends BaseObject> {
    private static Logger logger = LoggerFactory.getLogger(GenericsObject.class);
    protected final NObject nobj;
    protected Class<T> typeOfT;
    protected Constructor<T> classConstructor;
    
    /**
     * Returns the interop base object that wraps the corresponding C# collection instance.
     * 
     * Only used internally.
     */       
    public final NObject getNobj() { return nobj; }
    
    /**
     * Constructor.
     *   
     * @param nobj Instance of interop base object to use as base for this object.
     * @param clazz Type argument.
     */       
    public GenericsObject(NObject nobj, Class<T> clazz) {
        this.nobj = nobj;
        this.typeOfT = clazz;
        try {
            // The constructor may have any visibility but must take exactly one NObject parameter.
            classConstructor = this.typeOfT.getDeclaredConstructor(NObject.class);
        } catch (SecurityException e) {
            logger.error("SecurityException", e);
        } catch (NoSuchMethodException e) {
            logger.error("No 'NObject' constructor in class=" + typeOfT, e);
        }
        // Lookup failures are only logged; construction still completes with classConstructor left
        // null.
        if (classConstructor == null) {
            logger.error("No 'NObject' constructor");
        }
    }
    
    /**
     * Populates this collection with wrapper objects.
     * This low level implementation is aware of the C# IEnumerable and IEnumerator interfaces and of the MoveNext method.
     * 
     * Descending classes have to implement the abstract methods <code>createEnumerable</code> and <code>addElement</code>.
     * 
     */    
    protected void enumerate() {
        try {
        	// GetEnumerator is called before createEnumerable, so if it fails the backing
        	// collection is never created.
        	NObject enumerator = (NObject)nobj.invoke("GetEnumerator");
        	// Created before the loop so that an empty .NET collection still gives an empty,
        	// non-null collection.
        	createEnumerable();
        	while((Boolean)enumerator.invoke("MoveNext")) {
                NObject current = (NObject)enumerator.get("Current");
                // A wrapper that failed to construct arrives here as null and is still passed to
                // addElement.
                T obj = createWrapper(current);
                addElement(obj);        		
        	}        	
        } catch (NBridgeException e) {
            logger.error("Unexpected problem with the JNI layer", e);
        }
    }

    /**
     * Invoked when enumeration is about to start in order to initialize enumerator.
     *
     */  
    protected abstract void createEnumerable();
    
    /**
     * Invoked when enumeration finds an element that has to be added.
     *
     * @param element Element of type <code>BaseObject</code>.
     */       
    protected abstract void addElement(T element);  

    /**
     * Returns null when the constructor throws or rejects the argument; the error is logged.
     */
    private T createWrapper(NObject current) {
        T obj = null;
        try {
            obj = classConstructor.newInstance(current);
        } catch (IllegalArgumentException | ReflectiveOperationException e) {
            logger.error("Problem creating wrapper for : " + current, e);
        }
        return obj;
    }
    
}
