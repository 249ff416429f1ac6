package com.milaren.generator;

import java.util.List;

/**
 * Makes output documents from the viewer's scene.
 */
public interface IGenerator {

	/**
	 * @return the documents made, one for each part; empty when nothing could be made
	 */
	List<byte[]> generate();
}
