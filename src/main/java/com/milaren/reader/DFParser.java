package com.milaren.reader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML text (a model file, an exporter's output) into a tree of tags. parse() returns a
 * root tag, named after the parser, that holds the document element as its subtag; so a caller
 * finds the document element with getSubtag(name).
 */
public class DFParser {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.reader.DFParser");

	private static final String DEFAULT_NAME = "root";

	private final InputSource source;
	private final String name;

	public DFParser(Reader reader) {
		this(reader, DEFAULT_NAME);
	}

	public DFParser(Reader reader, String name) {
		this.source = new InputSource(reader);
		this.name = name;
	}

	public DFParser(InputSource source) {
		this.source = source;
		this.name = DEFAULT_NAME;
	}

	/**
	 * @return the root tag holding the parsed document
	 * @throws IOException
	 *             when the text cannot be read or is not well-formed
	 */
	public Tag parse() throws IOException {
		final Tag root = Tag.createTag(name);
		TagHandler handler = new TagHandler(root);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(source, handler);
		} catch (SAXParseException e) {
			String msg = name + ": line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": "
					+ e.getMessage();
			logger.error("Parse error in {}", msg);
			throw new IOException(msg, e);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException(name + ": " + e.getMessage(), e);
		}
		return root;
	}

	private static final class TagHandler extends DefaultHandler {
		private final Deque<Tag> open = new ArrayDeque<Tag>();
		private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

		TagHandler(Tag root) {
			open.push(root);
			texts.push(new StringBuilder());
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			Tag tag = Tag.createTag(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				tag.setParameter(attributes.getQName(i), attributes.getValue(i));
			}
			open.peek().addSubTag(tag);
			open.push(tag);
			texts.push(new StringBuilder());
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			texts.peek().append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			Tag tag = open.pop();
			String text = texts.pop().toString().trim();
			if (text.length() > 0) {
				tag.setContent(text);
			}
		}
	}
}
