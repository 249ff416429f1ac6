/*
 * Static helpers for moving exchange data between objects, XML strings and files.
 * marshalExchangeData and unmarshalExchangeData convert POJOs through JAXB, building a context
 * from the class on each call; unmarshalExchangeData logs and returns null on failure instead of
 * throwing. unmarshalEnvironment turns the clip XML in an exchange's environment back into
 * save/load components. The file read and write helpers report errors but do not throw them.
 */
package com.milaren.core.subsystem;

import com.milaren.core.messagesystem.StdMessageCollection;
import com.milaren.core.saveload.SLComponent;
import com.milaren.core.saveload.SceneParser;
import com.milaren.core.saveload.clipboard.SLClip;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubSystemHelper<T> {
	private static final Logger logger = LoggerFactory
			.getLogger(SubSystemHelper.class);

	public static void writeToFile(String filePath, String content) {
		OutputStreamWriter writer;
		try {
			// FileWriter replaces any existing file content; an IOException is printed and not
			// rethrown.
			writer = new FileWriter(filePath);
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFromFile(String filePath) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = null;
			try {
				String line;
				InputStreamReader reader = new FileReader(filePath);
				br = new BufferedReader(reader);
				line = br.readLine();
				while (line != null) {
					// Every line gains a trailing newline, so "a\r\nb" reads back as "a\nb\n". If
					// opening or reading fails, whatever was read so far is returned, which is an
					// empty string when the file is missing.
					sb.append(line);
					sb.append('\n');
					line = br.readLine();
				}
			} catch (Exception e) {
			} finally {
				if (br != null) {
					br.close();
				}
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		return sb.toString();
	}

	public static Collection<SLComponent> unmarshalEnvironment(
			ExchangeData exchangeData) {
		if (exchangeData == null) {
			logger.error("Exchange data was null");
			return null;
		}
		EnvironmentParameter environment = exchangeData.getEnvironment();

		if (environment == null) {
			logger.error("Environment was null");
			return null;
		}
		String clipXml = environment.getClip();

		// The message collection is created locally, so any parse messages it gathers are not
		// passed back to the caller.
		SceneParser parser = new SceneParser(new StdMessageCollection());
		SLClip clip = parser.parseClip(clipXml);
		return clip.getSLComponents();
	}

	/***
	 * Unmarshal a string to pojo. Returns null if the string could not be
	 * unmarshalled.
	 * 
	 * @param filecontent
	 *            is the pojo as a string.
	 * @param type
	 *            the class representing the pojo
	 */
	public static <T> T unmarshalExchangeData(String filecontent, Class<T> type) {
		T data = null;
		try {
			JAXBContext context;
			context = JAXBContext.newInstance(type);

			Unmarshaller unmarshaller = context.createUnmarshaller();
			// no DTDs or external entities in incoming data
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// Because the StAX reader rejects DTDs and external entities, a document that relies
			// on either fails to parse and returns null.
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xmlReader = inputFactory
					.createXMLStreamReader(new StringReader(filecontent));
			// Unmarshalling with a declared type binds the root element to that class whatever the
			// element's name.
			data = unmarshaller.unmarshal(xmlReader, type).getValue();

		} catch (JAXBException | XMLStreamException e) {
			logger.error("Could not unmarshal string\n{}\n to {}.",
					filecontent, type);
		}
		return data;
	}

	/**
	 * Marshal given POJO as a string.
	 * 
	 * @param data
	 *            is the POJO
	 * @return the XML string
	 */
	public static <T> String marshalExchangeData(T data) {
		// data must be non-null, since its runtime class selects the JAXB context.
		Class<? extends Object> type = data.getClass();
		StringWriter writer = new StringWriter();
		try {
			JAXBContext context;
			context = JAXBContext.newInstance(type);
			Marshaller marshaller = context.createMarshaller();
			marshaller.marshal(data, writer);

		} catch (JAXBException e) {
			logger.error("Could not marshal POJO, {}\n\n{}", type,
					e.getMessage());
		}
		// On a marshalling error the writer's current contents are returned, which may be empty or
		// partial XML.
		return writer.toString();
	}

}
