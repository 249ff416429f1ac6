/*
 * Parses text, or a file read into a string, into a root Tag with DFParser; any parse failure is
 * swallowed and yields null.
 */
package chart.builder.parser;

import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;

public class TagParser {

	public Tag parse(String text) {
		Tag rootTag = null;
		try {
			StringReader sr = new StringReader(text);
			DFParser dfParser = new DFParser(sr);
			rootTag = dfParser.parse();
		} catch (Exception e) {
			//ignore
		}
		return rootTag;
	}
	
	public Tag parse(File f) {
		// An unreadable file gives null text, which fails inside parse and so also returns null.
		return parse(readFileToString(f));
	}

	private String readFileToString(File f) {
		String text = null;
		try {
			text = FileUtils.readFileToString(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

}
