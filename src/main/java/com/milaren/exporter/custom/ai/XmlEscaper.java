/*
 * Converts strings between raw XML special characters, bracketed markers such as "[[amp]]", and
 * XML entities, using three arrays whose positions correspond.
 */
package com.milaren.exporter.custom.ai;

public class XmlEscaper
{
	private static final String[] ESCAPE_CHARS = { "'", "\"", "<", ">", "&" };
	private static final String[] ESCAPE_SPECIALENTITIES = { "[[apos]]", "[[quot]]", "[[lt]]", "[[gt]]", "[[amp]]" };
  private static final String[] ESCAPE_XMLENTITIES = { "&apos;", "&quot;", "&lt;", "&gt;", "&amp;" };

	/**
	 * The markers contain none of the replaced characters, so one pass per character suffices,
	 * e.g. "a<b" becomes "a[[lt]]b".
	 */
	public static String charsToSpecialEntities(String s)
	{
		for (int i=0;i<ESCAPE_CHARS.length;i++)
			s = s.replace(ESCAPE_CHARS[i], ESCAPE_SPECIALENTITIES[i]);
		return s;
	}
	
	public static String specialEntitiesToChars(String s)
	{
		for (int i=0;i<ESCAPE_SPECIALENTITIES.length;i++)
			s = s.replace(ESCAPE_SPECIALENTITIES[i], ESCAPE_CHARS[i]);
		return s;
	}

	public static String specialEntitiesToXmlEntities(String s)
	{
		for (int i=0;i<ESCAPE_XMLENTITIES.length;i++)
			s = s.replace(ESCAPE_SPECIALENTITIES[i], ESCAPE_XMLENTITIES[i]);
		return s;
	}
}
