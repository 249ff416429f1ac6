/*
 * Possible values for the element type data property, as implicitly final constants.
 */
package defacto.vbis.common;

public interface ElementTypeConstants
{
    public static String CONFIG = "configuration";
    public static String EXPORTER = "exporter";
    public static String OTHER = "other";
}
