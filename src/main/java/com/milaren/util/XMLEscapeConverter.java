package com.milaren.util;

/**
 * Escapes text for XML content and attributes, and strips the characters that XML 1.0 does not
 * allow at all.
 */
public final class XMLEscapeConverter
{
	private XMLEscapeConverter()
	{
	}

	/**
	 * Replaces the five markup characters by their entities. Null stays null.
	 */
	public static String escapeXML(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * XML 1.0: #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
	 */
	private static boolean isLegal(int cp)
	{
		return cp == 0x9 || cp == 0xA || cp == 0xD
				|| (cp >= 0x20 && cp <= 0xD7FF)
				|| (cp >= 0xE000 && cp <= 0xFFFD)
				|| (cp >= 0x10000 && cp <= 0x10FFFF);
	}

	public static boolean containsIllegalXMLCharacters(String text)
	{
		if (text == null)
			return false;
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (!isLegal(cp) || (Character.isSurrogate(text.charAt(i)) && cp < 0x10000))
				return true;
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * @return the text without the characters XML does not allow (control characters, lone
	 *         surrogates, U+FFFE and U+FFFF). Null stays null.
	 */
	public static String removeIllegalXMLCharacters(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (isLegal(cp) && !(Character.isSurrogate(text.charAt(i)) && cp < 0x10000))
				sb.appendCodePoint(cp);
			i += Character.charCount(cp);
		}
		return sb.toString();
	}
}
