package com.milaren.generator;

import com.milaren.core.api.Configuration;
import com.milaren.reader.Tag;
import com.milaren.visual.batik.BatikController;

import java.util.Collections;
import java.util.List;

import org.apache.batik.dom.svg.SVGOMDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses the generator for the format an output description names, e.g. &lt;output format="pdf"&gt;.
 */
public class GeneratorFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(GeneratorFactory.class);

	private static final String PARAM_FORMAT = "format";

	private final BatikController controller;

	public GeneratorFactory(BatikController controller) {
		this.controller = controller;
	}

	/**
	 * @return the generator; for a missing description or an unknown format, one that makes nothing
	 */
	public IGenerator getGenerator(Configuration configuration, Tag desc, SVGOMDocument doc) {
		String format = desc == null ? null : desc.getParameter(PARAM_FORMAT);
		if ("pdf".equalsIgnoreCase(format)) {
			return new PdfGenerator(configuration, controller, doc, desc);
		}
		LOGGER.error("No generator for output format '{}'", format);
		return new IGenerator() {
			@Override
			public List<byte[]> generate() {
				return Collections.emptyList();
			}
		};
	}
}
