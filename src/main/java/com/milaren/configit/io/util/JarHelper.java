/*
 * Extracts entries of a JAR addressed by a jar: URL into a destination directory, either every
 * entry or the single entry the URL names. Both public methods open a JarURLConnection and pass
 * each entry to one private method. That method resolves the target path, refuses paths leaving
 * the destination, skips directories and copies the bytes, overwriting existing files. Failures
 * are logged, and a failed connection makes the public methods return null.
 */
package com.milaren.configit.io.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarHelper {
	
	protected static Logger logger = LoggerFactory.getLogger(JarHelper.class);
	
	public static List<String> extractAllContentFromJar(final URL jarUrl, final File destinationDir) {
        logger.info("URL of JAR: '{}'", jarUrl.toString());
        try {
        	// The cast requires a jar: URL; every entry is enumerated regardless of any entry part
        	// in it.
        	JarURLConnection conn = (JarURLConnection) jarUrl.openConnection();
        	JarFile jarfile = conn.getJarFile();
        	Enumeration<JarEntry> jarEntries = jarfile.entries();
        	
        	List<String> destinationFiles = new ArrayList<>();
        	
        	while(jarEntries.hasMoreElements()) {
        		JarEntry jarEntry = jarEntries.nextElement();
        		// Directory entries and refused paths give null and are left out, so the list
        		// holds only file paths.
        		String file = extractContentFromJar(jarfile, jarEntry, destinationDir);
        		if(file != null) {
        			destinationFiles.add(file);
        		}
        	}
        	
        	return destinationFiles;
        } catch (IOException e) {
            logger.error(e.getMessage());
            return null;
        }
	}
	
    public static String extractContentWithRefFromJar(final URL jarUrl, final File destinationDir) {
        logger.info("URL of JAR: '{}'", jarUrl.toString());
        try {
        	JarURLConnection conn = (JarURLConnection) jarUrl.openConnection();
        	JarFile jarfile = conn.getJarFile();
        	// Here the URL must name one entry after its !/ separator.
        	JarEntry jarEntry = conn.getJarEntry();
        	
        	return extractContentFromJar(jarfile, jarEntry, destinationDir);
        } catch (IOException e) {
            logger.error(e.getMessage());
            return null;
        }
    }
    
    private static String extractContentFromJar(final JarFile jarFile, final JarEntry jarEntry, final File destinationDir) {
    	Path destination = null;
    	try {
    		// Canonical and normalized so the prefix check compares real path elements.
    		Path baseDir = Paths.get(destinationDir.getCanonicalPath()).normalize();
    		destination = Paths.get(baseDir.toString(), jarEntry.toString()).normalize();
    		// Path.startsWith compares whole name elements: with base /tmp/out, entry ../x
    		// normalizes to /tmp/x and is refused, and /tmp/out2 would not count as inside either.
    		if(!destination.startsWith(baseDir)) {
    			logger.error("Jar entry '{}' is outside of the destination directory - skipping extraction.", jarEntry.getName());
    			return null;
    		}
    		if(jarEntry.isDirectory()) {
        		// Directories are not created here; the parents each file needs are created just
        		// before it is copied.
        		return null;
        	}
        	destination.toFile().getParentFile().mkdirs();
        	Files.copy(jarFile.getInputStream(jarEntry),
        			destination,
        			StandardCopyOption.REPLACE_EXISTING);
    	} catch (IOException e) {
            logger.error(e.getMessage());
        }
    	
    	return destination != null ? destination.toString() : null;
    }
}
