/*
 * Turns each part of the output description into a PDF. It builds the parts with picking cleared,
 * then writes each part as SVG into the working folder, converts it to PDF and collects the bytes.
 */
package com.milaren.generator;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Configuration;
import com.milaren.reader.Tag;
import com.milaren.util.svg.SvgUtils;
import com.milaren.visual.batik.BatikController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.batik.apps.rasterizer.DestinationType;
import org.apache.batik.dom.svg.SVGOMDocument;

/**
 * Makes one PDF document for each part of the output description. Picked components are drawn
 * unpicked, and picked again afterwards.
 */
class PdfGenerator extends AbstractGenerator {

	PdfGenerator(Configuration configuration, BatikController controller, SVGOMDocument doc, Tag desc) {
		super(configuration, controller, doc, desc);
	}

	@Override
	public List<byte[]> generate() {
		List<byte[]> result = new ArrayList<>();
		Collection<ComponentState> picked = getPickedVisualizationState();
		// Picks are cleared while the parts are built, and the finally puts the saved picks back
		// even if building fails.
		setPickedVisualization(Collections.<ComponentState>emptyList());
		List<SVGOMDocument> parts;
		try {
			parts = processParts(getDescription());
		} finally {
			setPickedVisualization(picked);
		}
		for (int i = 0; i < parts.size(); i++) {
			// The file names depend only on the part index, so each run overwrites the files of
			// the last.
			File svg = new File(workingDir(), PART_DOCUMENT + i + ".svg");
			File pdf = new File(workingDir(), PART_DOCUMENT + i + ".pdf");
			try {
				try (OutputStream out = new FileOutputStream(svg)) {
					SvgUtils.writeToStream(parts.get(i), out);
				}
				SvgUtils.convertFile(svg, pdf, DestinationType.PDF);
				result.add(Files.readAllBytes(pdf.toPath()));
			} catch (Exception e) {
				LOGGER.error("Could not make the PDF of part {}", i, e);
			}
		}
		return result;
	}
}
