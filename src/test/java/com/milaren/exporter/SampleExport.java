package com.milaren.exporter;

import com.milaren.core.Manager;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

/**
 * The program's manager on the shipped sample model (no viewer) for the exporter tests, its
 * configuration cleared, and the reading of what the exporters write.
 */
public final class SampleExport {

	private SampleExport() {
	}

	public static Manager emptyModel() {
		return SampleWorld.emptyWorld().getManager();
	}

	/** The "input" tag of a drawing or CAD input file an exporter wrote. */
	public static Tag readInput(File file) throws Exception {
		try (Reader in = new FileReader(file)) {
			return new DFParser(in).parse().getSubtag("input");
		}
	}

	/** The subtag of the parent with the parameter "name", or null. */
	public static Tag byName(Tag parent, String name) {
		for (Tag t : parent) {
			if (name.equals(t.getParameter("name"))) {
				return t;
			}
		}
		return null;
	}
}
