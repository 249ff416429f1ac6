package com.milaren.core.system.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * LocalIO in UTF-8; a relative file is taken from the save path.
 */
public class LocalIOImplementation implements LocalIO {

	private final String savePath;

	public LocalIOImplementation() {
		this(null);
	}

	/**
	 * @param savePath
	 *            the folder relative files are read from and written to, may be null
	 */
	public LocalIOImplementation(String savePath) {
		this.savePath = savePath;
	}

	private File resolve(File file) {
		if (file.isAbsolute() || savePath == null)
			return file;
		return new File(savePath, file.getPath());
	}

	@Override
	public String load(File file) throws IOException {
		return new String(Files.readAllBytes(resolve(file).toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public String load(URL url) throws IOException {
		if (url == null)
			throw new IOException("no url given");
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Override
	public void save(File file, String data) throws IOException {
		File target = resolve(file);
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		Files.write(target.toPath(), data.getBytes(StandardCharsets.UTF_8));
	}
}
