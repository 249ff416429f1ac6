package com.milaren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class XMLEscapeConverterTest {

	@Test
	void escapedTextParsesBackToTheSameText() throws Exception {
		String text = "Rack <A&B> \"x\" 'y' 5 > 3 & done";
		String escaped = XMLEscapeConverter.escapeXML(text);
		assertEquals("Rack &lt;A&amp;B&gt; &quot;x&quot; &apos;y&apos; 5 &gt; 3 &amp; done", escaped);

		String xml = "<item desc=\"" + escaped + "\">" + escaped + "</item>";
		org.w3c.dom.Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		assertEquals(text, e.getTextContent());
		assertEquals(text, e.getAttribute("desc"));
		assertNull(XMLEscapeConverter.escapeXML(null));
	}

	@Test
	void illegalCharactersAreFoundAndRemovedButLegalOnesKept() {
		String legal = "tab\tline\ncr\r\u00e6\u20ac \uD83D\uDE00 end\uFFFD";
		assertFalse(XMLEscapeConverter.containsIllegalXMLCharacters(legal));
		assertEquals(legal, XMLEscapeConverter.removeIllegalXMLCharacters(legal));

		String illegal = "a\u0000b\u0007c\u001Fd\uFFFEe\uFFFFf\uD800g\uDC00h";
		assertTrue(XMLEscapeConverter.containsIllegalXMLCharacters(illegal));
		assertEquals("abcdefgh", XMLEscapeConverter.removeIllegalXMLCharacters(illegal));
		assertFalse(XMLEscapeConverter.containsIllegalXMLCharacters(
				XMLEscapeConverter.removeIllegalXMLCharacters(illegal)));
		assertNull(XMLEscapeConverter.removeIllegalXMLCharacters(null));
	}
}
