/*
 * Parses markup text with DFParser into a Tag tree and checks names, parameters, content, the
 * escapes and writing back through toXML and toUnifiedXML, plus the errors for bad input. A
 * separate test reads data through XmlToCustomDatumConverter.
 */
package com.milaren.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.milaren.vbis.client.utils.XmlToCustomDatumConverter;

import defacto.vbis.common.net.CustomDatum;

import org.junit.jupiter.api.Test;

class DFParserTest {

	private static Tag parse(String text) throws IOException {
		// The parsed elements sit under a root tag named by the second argument, here "test".
		return new DFParser(new StringReader(text), "test").parse();
	}

	@Test
	void programReadsExporterOutput() {
		// The &amp; in a value is resolved, and the test expects the set to give the data in
		// document order.
		Set<CustomDatum> data = new XmlToCustomDatumConverter("<data>\n<datum><id>width</id><value>1 &amp; 2</value>"
				+ "<type>string</type></datum>\n<datum><id>depth</id><value>3</value><type>int</type></datum></data>")
				.convert();
		Iterator<CustomDatum> it = data.iterator();
		CustomDatum first = it.next();
		assertEquals("width", first.getId());
		assertEquals("1 & 2", first.getValue());
		assertEquals("depth", it.next().getId());
		// Unclosed markup makes convert throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new XmlToCustomDatumConverter("<data><datum>").convert());
	}

	@Test
	void nestingParametersAndContent() throws IOException {
		Tag root = parse("<model id=\"m\"><part id=\"a\" size=\"2\"><name> Top </name><sub/></part>"
				+ "<part id=\"b\"/><PART id=\"c\"/></model>");

		assertEquals("test", root.getName());
		Tag model = root.getSubtag("model");
		assertEquals("m", model.getParameter("id"));
		assertEquals(3, model.getNumberTags());
		List<String> ids = new ArrayList<String>();
		// Iterating a Tag gives its subtags in document order, PART included.
		for (Tag part : model) {
			ids.add(part.getParameter("id"));
		}
		assertEquals(List.of("a", "b", "c"), ids);

		Tag a = model.getFirstChild();
		assertEquals("2", a.getParameter("size"));
		// Content comes back trimmed: " Top " reads as "Top".
		assertEquals("Top", a.getSubtag("name").getContent());
		// An empty element has neither children nor content: both come back as null, not as an
		// empty value.
		assertNull(a.getSubtag("sub").getFirstChild());
		assertNull(a.getSubtag("sub").getContent());
		assertNull(a.getParameter("missing"));
		assertEquals("x", a.getParameter("missing", "x"));
		// names are compared without regard to case
		assertTrue(model.createSubTagIterator().next().nameIs("PART"));
		// With names matched regardless of case, "part" finds all three children, PART as well.
		assertEquals(3, countNamed(model, "part"));
	}

	private static int countNamed(Tag tag, String name) {
		int n = 0;
		for (Tag t : tag) {
			if (t.nameIs(name)) {
				n++;
			}
		}
		return n;
	}

	@Test
	void escapesAreResolvedAndWrittenBack() throws IOException {
		Tag root = parse("<a text=\"x &lt; y &amp; &quot;z&quot;\">5 &gt; 3<![CDATA[ & <b> ]]></a>");
		Tag a = root.getSubtag("a");
		assertEquals("x < y & \"z\"", a.getParameter("text"));
		// The CDATA text is added unchanged after the escaped part, and the ends are trimmed: "5 >
		// 3" plus " & <b> " gives "5 > 3 & <b>".
		assertEquals("5 > 3 & <b>", a.getContent());

		// parameters are escaped when written; reading the written text gives the same values
		Tag written = Tag.createTag("a");
		written.setParameter("text", a.getParameter("text"));
		// Content is written as given: the already escaped text reads back as "5 > 3", where a
		// second escaping would have left "5 &gt; 3".
		written.setContent("5 &gt; 3");
		Tag reread = parse(written.toXML()).getSubtag("a");
		assertEquals("x < y & \"z\"", reread.getParameter("text"));
		assertEquals("5 > 3", reread.getContent());
	}

	@Test
	void toXmlKeepsTheTreeAndUnifiedXmlIsAscii() throws IOException {
		Tag root = Tag.createTag("root");
		Tag rec = Tag.createTag("record");
		rec.setParameter("num", "Ø-1");
		Tag prop = Tag.createTag("property");
		prop.setParameter("id", "colour");
		rec.addSubTag(prop);
		root.addSubTag(rec);

		Tag back = parse(root.toXML()).getSubtag("root");
		assertEquals("Ø-1", back.getSubtag("record").getParameter("num"));
		assertEquals("colour", back.getSubtag("record").getSubtag("property").getParameter("id"));

		String unified = root.toUnifiedXML();
		// toUnifiedXML keeps every char below 128, yet the non-ASCII parameter parses back the
		// same.
		assertTrue(unified.chars().allMatch(c -> c < 128), unified);
		assertEquals("Ø-1", parse(unified).getSubtag("root").getSubtag("record").getParameter("num"));
	}

	@Test
	void malformedTextGivesAnErrorWithItsLine() {
		IOException e = assertThrows(IOException.class, () -> parse("<model>\n<part id=\"a\">\n</model>"));
		assertTrue(e.getMessage().contains("line 3"), e.getMessage());
		// A parameter given twice, and empty input, are refused too.
		assertThrows(IOException.class, () -> parse("<a x=\"1\" x=\"2\"/>"));
		assertThrows(IOException.class, () -> parse(""));
	}
}
