/*
 * Routes the engine's log calls to an Apache Commons Logging logger when one can be obtained by
 * reflection, and otherwise falls back, call by call, to java.util.logging. A static initializer
 * runs once at class load. It asks LogFactory for the logger named "com.syrofen.cortona" and
 * caches reflective handles for its level methods. Each public method then checks its own cached
 * handle and either invokes it or logs through the JDK logger of the same name at a mapped level.
 * The cached fields are written only during class initialization, so callers need no setup call
 * and no particular call order.
 */
package com.syrofen.cortonaj3d.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging facade that sends to Apache Commons Logging through reflection when it is on the
 * classpath, and otherwise to java.util.logging under the logger "com.syrofen.cortona".
 */
public final class Log
{
    /**
     * Message recorded under this class's own logger when the reflective setup fails; the
     * exception is attached, so the cause is kept.
     */
    private static final String CANNOT_LOAD_COMMONS_LOGGIN = "Failed to load org.apache.commons.logging";

    /**
     * Message recorded when a single call fails, whether the reflective invoke throws or the
     * fallback path throws.
     */
    private static final String COMMONS_LOGGIN_METHOD_FAILED = "org.apache.commons.logging.Log method failed";

    /**
     * Logger instance returned by getLog, passed as the receiver to every cached Method. It stays
     * null when the factory class cannot be found or getLog fails.
     */
    private static Object commonsLogging;

    /**
     * Handle for the single-argument debug(Object). Each public method without a Throwable
     * parameter uses the handle of this shape, and a null handle selects the java.util.logging
     * fallback.
     */
    private static Method debug;

    /**
     * Two-argument form taking (Object, Throwable); the T suffix on the following fields marks the
     * same shape.
     */
    private static Method debugT;

    private static Method error;

    private static Method errorT;

    private static Method fatal;

    private static Method fatalT;

    private static Method info;

    private static Method infoT;

    /**
     * Level-check handles take no arguments and return a boxed Boolean, which the is*Enabled
     * methods unbox.
     */
    private static Method isDebugEnabled;

    private static Method isErrorEnabled;

    private static Method isFatalEnabled;

    private static Method isInfoEnabled;

    private static Method isTraceEnabled;

    private static Method isWarnEnabled;

    private static Method trace;

    private static Method traceT;

    private static Method warn;

    private static Method warnT;

    static
    {
        try
        {
            // Loading by name keeps Commons Logging optional: if it is absent,
            // ClassNotFoundException lands in the last catch and every handle stays null.
            final Class<?> logFactory = Class.forName("org.apache.commons.logging.LogFactory");
            final Method getLog = logFactory.getMethod("getLog", String.class);
            commonsLogging = getLog.invoke(null, "com.syrofen.cortona");
            // Handles are looked up on the runtime class of the returned logger. The lookups run
            // in order and stop at the first failure, so handles assigned before it stay set. For
            // example, if the trace lookup threw, debug through isWarnEnabled would still go to
            // Commons Logging, while trace, traceT, warn and warnT fall back.
            Class<?> logClass = commonsLogging.getClass();
            debug = logClass.getMethod("debug", Object.class);
            debugT = logClass.getMethod("debug", Object.class, Throwable.class);
            error = logClass.getMethod("error", Object.class);
            errorT = logClass.getMethod("error", Object.class, Throwable.class);
            fatal = logClass.getMethod("fatal", Object.class);
            fatalT = logClass.getMethod("fatal", Object.class, Throwable.class);
            info = logClass.getMethod("info", Object.class);
            infoT = logClass.getMethod("info", Object.class, Throwable.class);
            isDebugEnabled = logClass.getMethod("isDebugEnabled");
            isErrorEnabled = logClass.getMethod("isErrorEnabled");
            isFatalEnabled = logClass.getMethod("isFatalEnabled");
            isInfoEnabled = logClass.getMethod("isInfoEnabled");
            isTraceEnabled = logClass.getMethod("isTraceEnabled");
            isWarnEnabled = logClass.getMethod("isWarnEnabled");
            trace = logClass.getMethod("trace", Object.class);
            traceT = logClass.getMethod("trace", Object.class, Throwable.class);
            warn = logClass.getMethod("warn", Object.class);
            warnT = logClass.getMethod("warn", Object.class, Throwable.class);
        }
        catch (IllegalAccessException ex)
        {
            // Setup failures are logged at FINE and swallowed, so class loading still succeeds;
            // each catch does the same thing for one exception type.
            Logger.getLogger(Log.class.getName()).log(Level.FINE, CANNOT_LOAD_COMMONS_LOGGIN, ex);
        }
        catch (IllegalArgumentException ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, CANNOT_LOAD_COMMONS_LOGGIN, ex);
        }
        catch (InvocationTargetException ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, CANNOT_LOAD_COMMONS_LOGGIN, ex);
        }
        catch (NoSuchMethodException ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, CANNOT_LOAD_COMMONS_LOGGIN, ex);
        }
        catch (SecurityException ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, CANNOT_LOAD_COMMONS_LOGGIN, ex);
        }
        catch (ClassNotFoundException ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, CANNOT_LOAD_COMMONS_LOGGIN, ex);
        }
    }

    /**
     * Private constructor: only the static methods are meant to be used.
     */
    private Log()
    {
    }

    /**
     * In the fallback, debug maps to FINER; isDebugEnabled tests the same level.
     */
    public static void debug(Object message)
    {
        try
        {
            if (debug != null)
            {
                debug.invoke(commonsLogging, message);
            }
            else
            {
                // A null message makes toString throw here. The exception is caught below and
                // recorded only under this class's own logger, so the message itself is lost.
                Logger.getLogger("com.syrofen.cortona").log(Level.FINER, message.toString());
            }
        }
        catch (Exception ex)
        {
            // Failures are never rethrown, so a logging call cannot break the caller; the failure
            // goes to the logger named after this class, not to com.syrofen.cortona.
            Logger.getLogger(Log.class.getName()).log(Level.FINER, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    public static void debug(Object message, Throwable t)
    {
        try
        {
            if (debugT != null)
            {
                // An exception thrown inside the Commons logger arrives wrapped in
                // InvocationTargetException and is handled by the same catch.
                debugT.invoke(commonsLogging, message, t);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.FINER, message.toString(), t);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    /**
     * In the fallback, error and fatal both use SEVERE, so in the JDK path the two cannot be told
     * apart by level.
     */
    public static void error(Object message)
    {
        try
        {
            if (error != null)
            {
                error.invoke(commonsLogging, message);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.SEVERE, message.toString());
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINER, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    public static void error(Object message, Throwable t)
    {
        try
        {
            if (errorT != null)
            {
                errorT.invoke(commonsLogging, message, t);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.SEVERE, message.toString(), t);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINER, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    public static void fatal(Object message)
    {
        try
        {
            if (fatal != null)
            {
                fatal.invoke(commonsLogging, message);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.SEVERE, message.toString());
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    public static void fatal(Object message, Throwable t)
    {
        try
        {
            if (fatalT != null)
            {
                fatalT.invoke(commonsLogging, message, t);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.SEVERE, message.toString(), t);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    /**
     * In the fallback, info maps to FINE, one step above debug's FINER, not to the JDK INFO level.
     * A handler threshold of INFO therefore hides it in the fallback path.
     */
    public static void info(Object message)
    {
        try
        {
            if (info != null)
            {
                info.invoke(commonsLogging, message);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.FINE, message.toString());
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    public static void info(Object message, Throwable t)
    {
        try
        {
            if (infoT != null)
            {
                infoT.invoke(commonsLogging, message, t);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.FINE, message.toString(), t);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    /**
     * Lets callers skip building costly messages. It returns the Commons answer when its handle
     * exists; otherwise it returns whether the JDK logger would accept FINER, matching debug's
     * fallback level.
     */
    public static boolean isDebugEnabled()
    {
        try
        {
            if (isDebugEnabled != null)
            {
                Object result = isDebugEnabled.invoke(commonsLogging);
                // If unboxing or invoke fails, control falls to the catch, which reports false so
                // callers skip the message.
                return (Boolean) result;
            }
            else
            {
                return Logger.getLogger("com.syrofen.cortona").isLoggable(Level.FINER);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
            // Returning false on failure means a broken check suppresses output rather than
            // forcing it.
            return false;
        }
    }

    public static boolean isErrorEnabled()
    {
        try
        {
            if (isErrorEnabled != null)
            {
                Object result = isErrorEnabled.invoke(commonsLogging);
                return (Boolean) result;
            }
            else
            {
                // The fallback tests SEVERE, the level error() logs at.
                return Logger.getLogger("com.syrofen.cortona").isLoggable(Level.SEVERE);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
            return false;
        }
    }

    /**
     * In the fallback this uses the same SEVERE threshold as isErrorEnabled, so the two checks
     * agree there.
     */
    public static boolean isFatalEnabled()
    {
        try
        {
            if (isFatalEnabled != null)
            {
                Object result = isFatalEnabled.invoke(commonsLogging);
                return (Boolean) result;
            }
            else
            {
                return Logger.getLogger("com.syrofen.cortona").isLoggable(Level.SEVERE);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
            return false;
        }
    }

    /**
     * Tests FINE, the level info() uses when falling back.
     */
    public static boolean isInfoEnabled()
    {
        try
        {
            if (isInfoEnabled != null)
            {
                Object result = isInfoEnabled.invoke(commonsLogging);
                return (Boolean) result;
            }
            else
            {
                return Logger.getLogger("com.syrofen.cortona").isLoggable(Level.FINE);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
            return false;
        }
    }

    /**
     * Tests FINEST, the lowest JDK level, matching trace's fallback; it is true only when the
     * effective level is FINEST or ALL.
     */
    public static boolean isTraceEnabled()
    {
        try
        {
            if (isTraceEnabled != null)
            {
                Object result = isTraceEnabled.invoke(commonsLogging);
                return (Boolean) result;
            }
            else
            {
                return Logger.getLogger("com.syrofen.cortona").isLoggable(Level.FINEST);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
            return false;
        }
    }

    public static boolean isWarnEnabled()
    {
        try
        {
            if (isWarnEnabled != null)
            {
                Object result = isWarnEnabled.invoke(commonsLogging);
                return (Boolean) result;
            }
            else
            {
                // The fallback tests WARNING, the level warn() logs at.
                return Logger.getLogger("com.syrofen.cortona").isLoggable(Level.WARNING);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
            return false;
        }
    }

    /**
     * trace is the finest level: FINEST in the fallback, below debug's FINER.
     */
    public static void trace(Object message)
    {
        try
        {
            if (trace != null)
            {
                trace.invoke(commonsLogging, message);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.FINEST, message.toString());
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    public static void trace(Object message, Throwable t)
    {
        try
        {
            if (traceT != null)
            {
                traceT.invoke(commonsLogging, message, t);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.FINEST, message.toString(), t);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    /**
     * warn is the only method that maps to WARNING in the fallback.
     */
    public static void warn(Object message)
    {
        try
        {
            if (warn != null)
            {
                warn.invoke(commonsLogging, message);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.WARNING, message.toString());
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }

    /**
     * The Throwable variants pass t along unchanged; in the fallback it is attached to the JDK
     * record, so its stack trace is kept.
     */
    public static void warn(Object message, Throwable t)
    {
        try
        {
            if (warnT != null)
            {
                warnT.invoke(commonsLogging, message, t);
            }
            else
            {
                Logger.getLogger("com.syrofen.cortona").log(Level.WARNING, message.toString(), t);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(Log.class.getName()).log(Level.FINE, COMMONS_LOGGIN_METHOD_FAILED, ex);
        }
    }
}
