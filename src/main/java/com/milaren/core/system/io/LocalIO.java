package com.milaren.core.system.io;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Reads and writes text files on this machine.
 */
public interface LocalIO {

	public String load(File file) throws IOException;

	public String load(URL url) throws IOException;

	public void save(File file, String data) throws IOException;
}
