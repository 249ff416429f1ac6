package com.milaren.core.system.io;

import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opening and reading files given by URL.
 */
public class FileReader {

	private static final Logger logger = LoggerFactory.getLogger(FileReader.class.getName());

	private FileReader() {
	}

	public static InputStream openFileAsStream(URL url) throws IOException {
		if (url == null)
			throw new IOException("no url given");
		return url.openStream();
	}

	/**
	 * @return a reader of the text (UTF-8) at the URL
	 */
	public static BufferedReader openFile(URL url) throws IOException {
		return new BufferedReader(new InputStreamReader(openFileAsStream(url), StandardCharsets.UTF_8));
	}

	/**
	 * Reads the XML file at the URL.
	 * 
	 * @return its document element, or null if it cannot be read
	 */
	public static Tag readXMLFromURL(URL url) {
		if (url == null) {
			logger.error("no url given");
			return null;
		}
		try (Reader reader = openFile(url)) {
			Tag root = new DFParser(reader, url.toString()).parse();
			return root.getFirstChild();
		} catch (IOException e) {
			logger.error("could not read xml from {}", url, e);
			return null;
		}
	}

	/**
	 * Copies a folder of resources from the class path (a folder or a jar) into a new temporary
	 * folder, so that programs that need plain files can use them.
	 * 
	 * @param resourceDirectory
	 *            the folder on the class path
	 * @param resourceFile
	 *            a file in that folder, used to find it
	 * @return the URL of the temporary folder, or null if the resources cannot be found or copied
	 */
	public static URL copyResourceDirectoryToTemp(String resourceDirectory, String resourceFile,
			ClassLoader classLoader) {
		String dir = resourceDirectory.replace('\\', '/');
		while (dir.startsWith("/"))
			dir = dir.substring(1);
		if (!dir.isEmpty() && !dir.endsWith("/"))
			dir = dir + "/";
		URL fileUrl = classLoader.getResource(dir + resourceFile);
		if (fileUrl == null) {
			logger.error("resource {} not found in {}", resourceFile, dir);
			return null;
		}
		try {
			Path target = Files.createTempDirectory("milaren");
			target.toFile().deleteOnExit();
			URLConnection connection = fileUrl.openConnection();
			if (connection instanceof JarURLConnection) {
				copyFromJar(((JarURLConnection) connection).getJarFile(), dir, target);
			} else {
				Path source = new File(fileUrl.toURI()).getParentFile().toPath();
				copyFolder(source, target);
			}
			return target.toUri().toURL();
		} catch (IOException | URISyntaxException e) {
			logger.error("could not copy resources of {} to a temporary folder", dir, e);
			return null;
		}
	}

	private static void copyFolder(Path source, Path target) throws IOException {
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path each : (Iterable<Path>) paths::iterator) {
				Path to = target.resolve(source.relativize(each).toString());
				if (Files.isDirectory(each))
					Files.createDirectories(to);
				else
					Files.copy(each, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void copyFromJar(JarFile jar, String dir, Path target) throws IOException {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			if (!entry.getName().startsWith(dir))
				continue;
			Path to = target.resolve(entry.getName().substring(dir.length()));
			if (entry.isDirectory()) {
				Files.createDirectories(to);
			} else {
				Files.createDirectories(to.getParent());
				try (InputStream in = jar.getInputStream(entry)) {
					Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
