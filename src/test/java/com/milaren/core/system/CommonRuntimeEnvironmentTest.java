/*
 * Tests the runtime environment on a temporary run base. It covers parsing key=value arguments and
 * reading config files relative to the run base. It also covers merging property sets so that a
 * later merge overrides an earlier one. Resource lookup tries the run base before the class path,
 * and text is saved and loaded through URLs.
 */
package com.milaren.core.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start of the program: arguments and the configuration file are merged (command line wins),
 * and resources are found from the run base before the class path.
 */
class CommonRuntimeEnvironmentTest {

	/**
	 * JUnit makes a new directory for each test, so files written by one test never reach another.
	 */
	@TempDir
	Path runbase;

	private CommonRuntimeEnvironment environment() throws Exception {
		return new CommonRuntimeEnvironment(runbase.toUri().toURL());
	}

	@Test
	void commandLineOverridesConfigFile() throws Exception {
		Files.write(runbase.resolve("my.cfg"),
				"# comment\ndatafile=from-file.3df\nviewer=batik\n".getBytes(StandardCharsets.UTF_8));
		CommonRuntimeEnvironment env = environment();
		// The configfile argument names the file to read, resolved against the run base.
		Properties cmd = CommonRuntimeEnvironment.readArguments(new String[] { "viewer=invisible", "configfile=my.cfg" });

		// merged the way Configurator.preInitialization does: file first, command line last
		env.mergeProperties(env.readConfigFile(cmd.getProperty("configfile")));
		// Merged last, the command line's viewer=invisible replaces the file's batik, while
		// datafile, set only in the file, stays.
		env.mergeProperties(cmd);

		assertEquals("invisible", env.getParameter("viewer", null));
		assertEquals("from-file.3df", env.getParameter("datafile", null));
		// The second argument of getParameter is returned when the key is absent.
		assertEquals("dflt", env.getParameter("missing", "dflt"));
	}

	@Test
	void argumentsWithoutKeyOrEqualsAreSkipped() {
		// "noequals" has no '=' and "=value" has an empty key, so both are skipped. "a=b=c" splits
		// at the first '=', giving "b=c", and " v " is trimmed to "v".
		Properties p = CommonRuntimeEnvironment.readArguments(new String[] { "noequals", "=value", "a=b=c", "k= v " });
		assertEquals(2, p.size());
		assertEquals("b=c", p.getProperty("a"));
		assertEquals("v", p.getProperty("k"));
	}

	@Test
	void missingConfigFileGivesNull() throws Exception {
		// A config file that cannot be found gives null rather than an exception.
		assertNull(environment().readConfigFile("nowhere.cfg"));
	}

	@Test
	void runBaseWinsOverClassPath() throws Exception {
		Path sample = runbase.resolve("sample");
		Files.createDirectories(sample);
		Files.write(sample.resolve("configurator.cfg"), "viewer=piccolo2d\n".getBytes(StandardCharsets.UTF_8));
		CommonRuntimeEnvironment env = environment();

		URL url = env.getResourceLocator().getResource("sample/configurator.cfg");
		// The URL points to the file in the run base, even though a resource of the same name may
		// also be on the class path.
		assertEquals(sample.resolve("configurator.cfg").toFile(), new File(url.toURI()));
		assertEquals("piccolo2d", env.readConfigFile("sample/configurator.cfg").getProperty("viewer"));
		// not in the run base: found on the class path
		assertTrue(env.getResourceLocator().getResource("sample/sample.3df").toString().contains("sample.3df"));
		// A name found in neither place gives null.
		assertNull(env.getResourceLocator().getResource("sample/none.3df"));
	}

	@Test
	void absoluteNamesAndSaveAndLoad() throws Exception {
		CommonRuntimeEnvironment env = environment();
		URL target = runbase.resolve("out/result.txt").toUri().toURL();
		// The test itself never creates the out directory; the text is written through the target
		// URL.
		env.save(target, "hello", true);
		// A string that already is an absolute URL comes back as that same URL.
		assertEquals(target, env.getURL(target.toString()));
		// The relative name is resolved against the run base and so reaches the file saved above.
		assertEquals("hello", env.load(env.getURL("out/result.txt")));
	}
}
