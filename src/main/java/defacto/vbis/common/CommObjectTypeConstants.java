/*
 * Shared string constants naming communication object types; interface fields are implicitly
 * static and final, so none can be reassigned.
 */
package defacto.vbis.common;

public interface CommObjectTypeConstants
{
    public static String BYE = "bye";
    public static String HELLO = "hello";
    public static String ERROR = "error";

    public static String IDENTIFIER = "identifier";
    public static String MESSAGE = "message";
    public static String DONE_READING_REQUEST = "Done reading request";
}
