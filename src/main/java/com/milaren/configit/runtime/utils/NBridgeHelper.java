package com.milaren.configit.runtime.utils;

import com.velvetia.nbridge.NBridge;
import com.velvetia.nbridge.NBridgeException;
import com.velvetia.nbridge.NEnum;
import com.velvetia.nbridge.NObject;
import com.velvetia.nbridge.NType;
import com.milaren.configit.runtime.VTType;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NBridgeHelper {
    /**
     * Messages from this class are logged under the GenericsObject logger name.
     */
    private static Logger logger = LoggerFactory.getLogger(GenericsObject.class); 
    
    /**
     * Gets constructor and constructs a new instance with supplied type and object reference.
     *
     * @param object The object to be passed as reference to the wrapper class.
     * @param classType The wrapper class i.e. Variable.class.
     * @return Generic T object or null if constructor fails.
     */
    
    private static <T> T construct(NObject object, Class<T> classType) {	  
        // Needs a public constructor whose parameter type is exactly the runtime class of object,
        // not a supertype or interface, because getConstructor matches parameter types exactly.
        Constructor<T> constructor = null;
        try {
            // A null object makes getClass throw NullPointerException, which is caught below, so a
            // null input yields null and a logged error.
            constructor = classType.getConstructor(object.getClass());
            return constructor.newInstance(object);
        }   
        catch (ReflectiveOperationException | RuntimeException e) { 
            logger.error("Constructor failed.", e); 
            return null;
        }                 
    }
    
    /**
     * Checks whether values of the given type are read and written directly instead of being wrapped.
     *
     * @param classType The type to check.
     * @return true for primitives, String, Integer, Double and Boolean.
     */    
    
    private static <T> boolean isSupportedPrimitive(Class<T> classType) {    	
        // Other boxed types such as Long or Float are not in this list and take the wrapping path,
        // where the value is cast to NObject.
        return classType.isPrimitive() || 
                classType.equals(String.class) ||
                classType.equals(Integer.class) || 
                classType.equals(Double.class) || 
                classType.equals(Boolean.class); 
    }
    
    /**
     * Gets a property from specified object and attempts to store in a NEnum instance.
     *
     * @param thisObject The object from which to invoke the property from.
     * @param propertyName The name of the property to get.
     * @return NEnum or null if error occurs.
     */      
    
    public static NEnum getProperty(final NObject thisObject, final String propertyName) {     
        try {            
            // Only NBridgeException is handled; a property that is not an enum throws
            // ClassCastException to the caller.
            return (NEnum) thisObject.get(propertyName);
        } catch (NBridgeException e) { 
            logger.error(propertyName, e); 
            return null;
        }        
    }

    /**
     * Gets a property from specified object of arbitrary type T with a fallback value of type T.
     * This methods allows fetching of primitives as well as wrapped VT types.
     * If the property is of primitive type then the optional types assignment is ignored.
     * If property not found returns fallback.
     *
     * @param thisObject The object from which to invoke the property from.
     * @param propertyName The name of the property to get.
     * @param fallback The value to return if property not found.
     * @param classType The wrapper class i.e. Variable.class.
     * @return The value of type T from the property.
     */
    
    public static <T> T getProperty(final NObject thisObject, final String propertyName, final T fallback, final Class<T> classType) {
        try {       
            // Primitive-like values are returned as the bridge delivers them; T is not checked
            // here, so a mismatch shows up as ClassCastException where the result is used.
            if (isSupportedPrimitive(classType))            
                return thisObject.get(propertyName);                
            else {
                NObject nObject = (NObject) thisObject.get(propertyName);
                // If wrapping fails, null is returned rather than fallback. Example:
                // getProperty(obj, "Count", 0, Integer.class) returns 0 only when reading Count
                // throws NBridgeException.
                return NBridgeHelper.construct(nObject, classType);
            }
        } catch (NBridgeException e) {   
            final String type = classType.getSimpleName();            
            logger.error(type + " property : " + propertyName, e); 
            return fallback;
        }        
    }

    /**
     * Attempts to retrieve an arbitrary typed property from an interop layer obtained type.
     * This methods allows fetching of primitives as well as wrapped VT types.
     * If the property is of primitive type then the optional types assignment is ignored.
     * If property not found returns null.
     *
     * @param nTypeName The .Net class name to fetch from.
     * @param propertyName The name of the property to get.
     * @param classType The wrapper class i.e. Variable.class.
     * @return The value of type T from the property.
     */    
    
    public static <T> T getProperty(final String nTypeName, final String propertyName, final Class<T> classType) {
        try {       
            // The type is looked up by its .NET name on every call.
            NType nType = NBridge.getType(nTypeName);          
            
            // Reads the property from the type itself rather than from an instance.
            if (isSupportedPrimitive(classType)) 
                return nType.get(propertyName);                
            else {
                NObject nObject = (NObject) nType.get(propertyName);
                return NBridgeHelper.construct(nObject, classType);
            }            
        } catch (NBridgeException e) {  
            final String type = classType.getSimpleName();
            logger.error(type + " property : " + propertyName, e);
            // Unlike the instance overload, there is no fallback; failures give null.
            return null;
        }        
    }
    
    /**
     * Sets a property of the specified object to a specified value of type T.
     * This method is meant for primitive data types and should not be used to set wrapped .Net types. 
     * If the property is not found does nothing.
     *  
     * @param thisObject The object where the property will be set.
     * @param propertyName The name of the property to set.
     * @param value The value to set the property to.
     */
    
    public static <T> void setProperty(final NObject thisObject, final String propertyName, T value) {
        try {      
            // value is passed unchanged. Overloads are chosen by static type, so a BaseObject held
            // in a variable of another static type lands here and is passed as the wrapper, not
            // its NObject.
            thisObject.set(propertyName, value);
        } catch (NBridgeException e) {
            // value may be null here, so its type name is guarded.
            String type = "null";
            if (value != null)
                type = value.getClass().getSimpleName();
            logger.error(type + " property : " + propertyName, e);
        }
    }
    
    /**
     * Sets a property of the specified object to a specified value of type T.
     * This method is meant for wrapped VT types.
     * If the property is not found does nothing.
     *   
     * @param thisObject The object where property will be set.
     * @param propertyName The name of property to set.
     * @param value The value to set the property to.
     */
    
    public static <T extends BaseObject> void setProperty(final NObject thisObject, final String propertyName, T value) {
        try {      
            // null is refused and the property left unchanged, since value.getNobj() could not be
            // called on it.
            if (value == null) {
                logger.error(String.format("Tried to set property '%s' to 'null'. Variable set aborted.", propertyName));
                return;
            }
            
            // The .NET side receives the wrapped NObject, not the Java wrapper.
            thisObject.set(propertyName, value.getNobj());
        } catch (NBridgeException e) {  
            // value is non-null here because null returns earlier.
            String errorMessage = String.format("Tried to set property '%s' with value of type '%s'.", propertyName, value.getClass().getSimpleName());
            logger.error(errorMessage, e);
        }
    }    
        
    /**
     * Retrieves property with Generics support. If property is not found returns null.
     * If retrieved property can be successfully cast to a NObject-like wrapper.
     * then a new object of type T shall be returned with property contents.
     * 
     * <p>Usage: VTList<Resource> list = NBridgeHelper.getPropertyAsList(object, "ResourceList", Resource.class);</p>
     *
     * @param thisObject The object where property will be read from.
     * @return An object of type List<T>
     */
    
    public static<T extends BaseObject> VTList<T> getPropertyAsList(final NObject thisObject, final String propertyName, Class<T> classType) {    	

        try {        	 
        	// The VTList constructor enumerates the whole collection at once, so the result is a
        	// snapshot.
        	NObject mapToArrayList = (NObject)thisObject.get(propertyName);
            return new VTList<T>(mapToArrayList, classType); 
        } catch (NBridgeException e) {  
            final String type = classType.getSimpleName();
            logger.error(type + " property : " + propertyName, e); 
            // null means the property read failed; an empty .NET collection gives an empty list
            // instead.
            return null;
        }         
    }    

    /**
     * Invokes a static function passing given arguments. If no arguments should
     * be passed use <code>invokeStatic("MyFunction", null)</code>.
     * . 
     * Should only be used for functions that return a null value or returned value
     * is to be ignored.
     *
     * @param nTypeName .Net fully qualified name of class type.
     * @param methodName The name of function to be invoked.
     * @param args An <code>Object<span><span><span>
     * </span></span></span></code> array used for the argument list. If no 
     * arguments to be passed should pass the value <code>null</code>.
     */
    
    public static void invokeStatic(final String nTypeName, final String methodName, final Object... args) {
        try {	        	
            NType nType = NBridge.getType(nTypeName);

            // A null args array calls the method with no arguments. Calling with no trailing
            // arguments passes an empty array instead and takes the other branch; to pass a single
            // null argument write (Object) null, since a bare null is taken as the array itself.
            if (args == null)
                nType.invoke(methodName);
            else 
                nType.invoke(methodName, args);
        }
        catch (NBridgeException e) {
            // The exception is not rethrown, so callers cannot tell that the call failed.
            logger.error("Failed to invoke static method '{}' on class '{}'.", methodName, nTypeName);
        }        
    }

	/**
	 * Invokes a static function passing given arguments then casts value of 
	 * return object to a specified type.
	 *
	 * This method should be used for functions that return a primitive or 
	 * already wrapped VT object.
	 * 
	 * <p>Usage: NBridgeHelper.invokeStaticCast("MilaRen.Types", "AdaptValue", null, myObject, "Min", Integer.class);</p>
	 *
	 * @param nTypeName .Net fully qualified name of class type.
	 * @param methodName The name of function to be invoked.
	 * @param fallback A value to be used as default in case the invocation fails.
	 * @param args An <code>Object<span><span><span>
	 * </span></span></span></code> array used for the argument list. If no 
	 * arguments to be passed should pass the value <code>null</code>.
	 * @return Value of type T. Returned value should be cast to the appropriate type.
	 */    

    public static <T> T invokeStaticCast(final String nTypeName, final String methodName, T fallback, final Object... args) {               
        try {	        	
            NType nType = NBridge.getType(nTypeName);

            // Same null-args rule as invokeStatic.
            if (args == null)
                return nType.invoke(methodName);
            
            else 
                return nType.invoke(methodName, args);
                        
        }
        catch (NBridgeException e) {
            logger.error("Failed to invoke static .NET method '{}' on class '{}'.", methodName, nTypeName);
            // The fallback is returned only when the bridge throws NBridgeException.
            return fallback;
        }
    }

    /**
     * Invokes a static function passing given arguments then constructs
     * a new object of specified type wrapping the resulting object returned
     * by the method.
     *
     * <p>Usage: NBridgeHelper.invokeStaticReturn("MilaRen.Types", "ReadSettingInternal", String.class, "Hello");</p>
     *
     * @param nTypeName .Net fully qualified name of class type.
     * @param methodName The name of function to be invoked.
     * @param returnClass The class type used to create a new object wrapping the resulting object returned by method.
     * @param args An <code>Object<span><span><span>
     * </span></span></span></code> array used for the argument list. If no 
     * arguments to be passed use <code>null</code>.
     * @return Value of type T. Returned value should be cast to the appropriate type.
     */

    public static <T> T invokeStaticReturn(final String nTypeName, final String methodName, final Class<T> returnClass, final Object... args) {                       
    	
        // On failure the fallback null reaches construct, which logs a second error and returns
        // null.
        NObject nObject = invokeStaticCast(nTypeName, methodName, null, args);   	
        // Even after a successful call, returnClass needs a public constructor taking the returned
        // object's runtime class.
        return NBridgeHelper.construct(nObject, returnClass);              
    }

    /**
     * Invokes a static function passing given arguments then constructs a new List object
     * of specified type wrapping the resulting object returned by the method.
     *
     * This method should be used for functions that return an object that can
     * be cast to a <code>VTList object</code>.
     * 
     * <p>Usage: VTList<Assignment> list = NBridgeHelper.invokeStaticToList("MilaRen.Types", "AdaptValue", Assignment.class, myObject, "Min");</p>
     *
     * @param nTypeName .Net fully qualified name of class type.
     * @param methodName The name of function to be invoked.
     * @param classType The class type used to create a new object wrapping the resulting object returned by method.
     * @param args An <code>Object<span><span><span>
     * </span></span></span></code> array used for the argument list. If no 
     * arguments to be passed use <code>null</code>.
     * @return List wrapping the returned collection.
     */    
    
    public static <T extends BaseObject> VTList<T> invokeStaticToList(final String nTypeName, final String methodName, Class<T> classType, final Object... args) {       
    	
        NObject nObject = invokeStaticCast(nTypeName, methodName, null, args);

        // The returned collection is enumerated immediately into a Java list.
        return new VTList<T>(nObject, classType);  
    }
    
    /**
     * Invokes an instance function with supplied object passing given arguments. 
     * If no arguments should be passed use <code>invoke(object, "MyFunction", null)</code>.
     * 
     * Should only be used for functions that return a null value or returned value
     * is to be ignored.
     *
     * @param thisObject Object to invoke method on.
     * @param methodName The name of function to be invoked.
     * @param args An <code>Object<span><span><span>
     * </span></span></span></code> array used for the argument list. If no 
     * arguments to be passed should pass the value <code>null</code>.
     */    

    public static void invoke(final NObject thisObject, final String methodName, final Object... args)  {                        
        try {
            // Same null-args rule as invokeStatic.
            if (args == null)
                thisObject.invoke(methodName);
            else 
                thisObject.invoke(methodName, args);
            
        } catch (NBridgeException e) {
            // Only the method name is logged with the exception; any result is discarded.
            logger.error(methodName, e);
        }
    }

	/**
	 * Invokes an instance function with supplied object and given arguments.
	 * Casts resulting object to desired type.  
	 *
	 * This method should be used for functions that return a primitive or 
	 * already wrapped VT object.
	 * 
	 * <p>Usage: NBridgeHelper.invokeCast(myObject, "IsNullOrEmpty", false, value);</p>
	 *
	 * @param thisObject Object to invoke method on.
	 * @param methodName The name of function to be invoked.
	 * @param fallback A value to be used as default in case the invocation fails.
	 * @param args An <code>Object<span><span><span>
	 * </span></span></span></code> array used for the argument list. If no 
	 * arguments to be passed should pass the value <code>null</code>.
	 * @return Value of type T. Returned value should be cast to the appropriate type.
	 */
	
    public static <T> T invokeCast(final NObject thisObject, final String methodName, T fallback, final Object... args) {                        
        try {
            // Same null-args rule as invokeStatic; the cast to T is unchecked.
            if (args == null)
                return thisObject.invoke(methodName);
            else 
                return thisObject.invoke(methodName, args);
            
        } catch (NBridgeException e) {
            logger.error(methodName, e);
            // The fallback is returned only when the bridge throws NBridgeException.
            return fallback;
        }
    }

    /**
     * Invokes an instance function with supplied object passing given arguments, then constructs
     * a new object of specified type wrapping the resulting object returned by the method.
     *
     * <p>Usage: Variable variable = NBridgeHelper.invokeReturn(getNobj(), "FindVTVariable", Variable.class, id);</p>
     *
     * @param thisObject Object to invoke method on.
     * @param methodName The name of function to be invoked.
     * @param returnClass The class type used to create a new object wrapping the resulting object returned by method.
     * @param args An <code>Object<span><span><span>
     * </span></span></span></code> array used for the argument list. If no 
     * arguments to be passed use <code>null</code>.
     * @return Value of type T. Returned value should be cast to the appropriate type.
     */    
    
    public static <T> T invokeReturn(final NObject thisObject, final String methodName, final Class<T> returnClass, final Object... args)  {        
        try {           
            NObject nObject = null;
            if (args == null) {	        
                // The result must be an NObject; a returned primitive throws ClassCastException,
                // which is not caught here.
                nObject = (NObject) thisObject.invoke(methodName);
            } else {
                nObject = (NObject) thisObject.invoke(methodName, args);
            }
            // If the method returns null, construct logs an error and null is returned.
            return NBridgeHelper.construct(nObject, returnClass);
            
            
        } catch (NBridgeException e) {  
            logger.error("Failed to invoke .NET method '{}' on object of type '{}'.", methodName, thisObject.getCliType());
            // null covers both a failed call and a failed wrapper construction.
            return null;
        }
    }

    /**
     * Invokes an instance function with supplied object passing given arguments then constructs a new List object
     * of specified type wrapping the resulting object returned by the method.
     *
     * This method should be used for functions that return an object that can
     * be cast to a <code>VTList object</code>.
     * 
     * <p>Usage: VTList<Variable> list = NBridgeHelper.invokeToList(getNobj(), "GetVariablesAsList", Variable.class);</p>
     *
     * @param thisObject Object to invoke method on.
     * @param methodName The name of function to be invoked.
     * @param classType The class type used to create a new object wrapping the resulting object returned by method.
     * @param args An <code>Object<span><span><span>
     * </span></span></span></code> array used for the argument list. If no 
     * arguments to be passed use <code>null</code>.
     * @return List wrapping the returned collection.
     */    

    public static <T extends BaseObject> VTList<T> invokeToList(final NObject thisObject, final String methodName
                                                                                                       , Class<T> classType, final Object... args)  {        
        try {	        
            NObject nObject = null;
            if (args == null) {	        
                nObject = (NObject) thisObject.invoke(methodName);
            } else {
                nObject = (NObject) thisObject.invoke(methodName, args);
            }
            // The collection is enumerated at once into a Java list.
            return new VTList<T>(nObject, classType);
            
        } catch (NBridgeException e) {   
            logger.error("Failed to invoke .NET method '{}' on object of type '{}'.", methodName, thisObject.getCliType());
            // null here means the call failed, not that the collection was empty.
            return null;
        }
    }    
    
    /**
     * Retrieves the type of specified object.
     *
     * @param nobj An arbitrary object.
     * @return VTtype value of object.
     */    
    
    public static VTType getType(final NObject nobj) {
        // Reads the "Type" enum property; a failed read gives null.
        NEnum nEnum = NBridgeHelper.getProperty(nobj, "Type");   

        // A missing or unreadable Type falls back to VTType.String instead of failing.
        if (nEnum != null)
            return VTType.parse(nEnum);
        else 
            return VTType.String;            
    }   
    
    /**
     * Attempt to create an instance of <code>nTypeName</code> using given parameters.
     * If creation fails returns null. The created object is wrapped in a new instance of returnClass.
     * 
     * <p>Usage: Variable variable = NBridgeHelper.create("Variable", Variable.class, "Blade", VTType.String);</p>
     *
     * @param nTypeName .Net fully qualified name of class type.
     * @param returnClass The class type used to create a new object wrapping the resulting object returned by method.
     * @param args An <code>Object<span><span><span>
     * </span></span></span></code> array used for the argument list. If no 
     * arguments to be passed use <code>null</code>.
     * @return Value of type T. 
     */        
    
    public static <T> T create(final String nTypeName, final  Class<T> returnClass, final Object... args) {               

        try {           
            NObject nObject = null;
            // A null args array uses the no-argument .NET constructor.
            if (args == null) {	        
                nObject = NBridge.New(nTypeName);
            } else {
                nObject = NBridge.New(nTypeName, args);
            }
            // The wrapper class needs a public constructor taking the runtime class of the new
            // NObject.
            return NBridgeHelper.construct(nObject, returnClass);                           
            
        } catch (NBridgeException e) {  
            logger.error("Failed to create new .NET object of type '{}'.", nTypeName);
            // Only creation failures are caught here; a wrapper failure inside construct also
            // yields null.
            return null;
        }
    }
}
