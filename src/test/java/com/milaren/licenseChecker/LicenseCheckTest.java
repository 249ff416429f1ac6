/*
 * Runs LicenseCheckerImpl.check and ZoneLicenseChecker.main on a single-thread executor while the
 * test thread polls the open Swing windows for the checker's JOptionPane, reads its message and
 * button labels, and answers it by a click or a window-closing event. One LicenseServerStandIn on
 * a free port serves the whole class; its address reaches Utils through the "license.server"
 * property, and licence files go to a temporary directory named by License.LICENSE_DIR_PROPERTY.
 * The @Order numbers matter: test 3 stops the server and test 4 relies on it staying down. After
 * each test closeLeftDialogs waits for the checker thread to end, closing any checker dialog still
 * showing.
 */
package com.milaren.licenseChecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.licenseChecker.utils.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Document;

import stub.license.LicenseServerStandIn;

/**
 * The licence check against the stand-in licence server, which refuses everything, and with the
 * server gone (the offline path). The dialogs the checker shows are answered by the test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenseCheckTest {

	/**
	 * Used both for the checks and to find the licence file; test 2 expects main to check this
	 * same product.
	 */
	private static final String PRODUCT = "CONFIGURATOR";
	/** The title of the checker's dialogs (with the version behind it). */
	private static final String TITLE = "Build Configurator";
	/**
	 * Shared by all tests in order; stopped in test 3 and again in stopStandIn.
	 */
	private static LicenseServerStandIn server;
	private static File licenseDir;
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh executor; running
	 * the checker off the test thread leaves the test thread free to find and answer the dialogs
	 * that block check.
	 */
	private final ExecutorService exec = Executors.newSingleThreadExecutor();

	@BeforeAll
	static void startStandIn() throws Exception {
		// Set before any License is made, so the licence files the tests look for lie under this
		// temporary directory.
		licenseDir = Files.createTempDirectory("licenses").toFile();
		System.setProperty(License.LICENSE_DIR_PROPERTY, licenseDir.getPath());
		// Port 0 asks for any free port; getPort gives the one taken, which goes into the server
		// address below.
		server = new LicenseServerStandIn(0);
		String address = "http://127.0.0.1:" + server.getPort();
		// Utils takes the server's address when it is loaded: nothing may have loaded it before.
		System.setProperty("license.server", address);
		// If some earlier code had loaded Utils, ZONE_URL would point elsewhere and every check
		// would miss this server, so the class fails here rather than in a later test.
		assertTrue(Utils.ZONE_URL.startsWith(address + "/"), "Utils was loaded before the test: " + Utils.ZONE_URL);
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		server.stop();
		// Disposes the shared frame JOptionPane uses as owner of dialogs that have no parent.
		SwingUtilities.invokeAndWait(() -> JOptionPane.getRootFrame().dispose());
		// The file goes first, since File.delete does not remove a directory that still holds
		// files.
		licenseFile().delete();
		licenseDir.delete();
		// Cleared so later test classes in the same JVM do not inherit this address and directory.
		System.clearProperty("license.server");
		System.clearProperty(License.LICENSE_DIR_PROPERTY);
	}

	/**
	 * A dialog a failed test left open is closed (and so is any the checker shows next), until the
	 * checker's thread has ended.
	 */
	@AfterEach
	void closeLeftDialogs() throws Exception {
		// Stops new tasks; the loop then waits in 100 ms steps for at most 20 s, sending
		// WINDOW_CLOSING to each checker dialog so a check blocked on a dialog can go on and end.
		exec.shutdown();
		long end = System.currentTimeMillis() + 20000;
		while (!exec.awaitTermination(100, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (isCheckerDialog(w))
					SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
			}
		}
		// Interrupts the checker thread if it is still running after the 20 s.
		exec.shutdownNow();
	}

	private static boolean isCheckerDialog(Window w) {
		// Only showing dialogs count, and the title is matched by prefix because the checker puts
		// its version after TITLE.
		return w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(TITLE);
	}

	private static File licenseFile() {
		// A new License is built on each call only to learn where the file for PRODUCT lies.
		return new License(PRODUCT).getLicenseFile();
	}

	@Test
	@Order(1)
	void theStandInRefusesAGivenKey() throws Exception {
		int before = server.getRequests();
		// The true argument allows continuing without registration, as test 3 shows by the extra
		// option it brings.
		Future<Boolean> result = exec.submit(() -> new LicenseCheckerImpl().check(PRODUCT, TITLE,
				6, 7, 1, 0, true, "TEST-KEY-1"));

		JOptionPane refusal = waitForOptionPane();
		assertTrue(text(refusal).contains("'TEST-KEY-1' is not registered"), text(refusal));
		assertEquals(Arrays.asList("Close", "Enter new key"), Arrays.asList(refusal.getOptions()));
		click(refusal, "Close");

		// Clicking Close makes check return false; the 20 s limit turns a hanging checker into a
		// failure instead of a blocked run.
		assertFalse(result.get(20, TimeUnit.SECONDS));
		// A rising request count shows the key was sent to the server, not refused locally.
		assertTrue(server.getRequests() > before);
		// A refused key leaves no licence file behind.
		assertFalse(licenseFile().exists());
	}

	@Test
	@Order(2)
	void zoneLicenseCheckerMainAsksForTheKeyAndEndsRefused() throws Exception {
		int before = server.getRequests();
		// With no arguments main prompts for the key itself, so the test must answer that prompt
		// before the refusal appears.
		Future<?> main = exec.submit(() -> ZoneLicenseChecker.main(new String[0]));

		JOptionPane prompt = waitForOptionPane();
		List<JTextField> fields = fields(prompt);
		// The prompt's message holds three text fields; they are filled by index as name, company
		// and key, so this order matters.
		assertEquals(3, fields.size());
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("Tess Tester");
			fields.get(1).setText("Test Company");
			fields.get(2).setText("MAIN-KEY-2");
		});
		click(prompt, "Register");

		JOptionPane refusal = waitForOptionPane();
		assertTrue(text(refusal).contains("'MAIN-KEY-2' is not registered for product 'CONFIGURATOR'"), text(refusal));
		click(refusal, "Close");

		main.get(20, TimeUnit.SECONDS);
		assertTrue(server.getRequests() > before);
		assertFalse(licenseFile().exists());
	}

	@Test
	@Order(3)
	void offlineWithoutLicenseOffersToContinueOnlyWhenAllowed() throws Exception {
		// From here every check takes the offline path; test 4 counts on the server staying down.
		server.stop();

		Future<Boolean> allowed = exec.submit(() -> new LicenseCheckerImpl().check(PRODUCT, TITLE,
				6, 7, 1, 0, true, "OFFLINE-KEY"));
		JOptionPane offline = waitForOptionPane();
		assertTrue(text(offline).contains("not possible to reach the License Server"), text(offline));
		assertEquals(Arrays.asList("Continue without registering", "Register manually", "Retry"),
				Arrays.asList(offline.getOptions()));
		// The offline dialog is closed through its window, not by an option, and check still
		// returns false.
		closeWindow(offline);
		assertFalse(allowed.get(20, TimeUnit.SECONDS));

		// With false, "Continue without registering" is left out of the options.
		Future<Boolean> notAllowed = exec.submit(() -> new LicenseCheckerImpl().check(PRODUCT, TITLE,
				6, 7, 1, 0, false, "OFFLINE-KEY"));
		offline = waitForOptionPane();
		assertEquals(Arrays.asList("Register manually", "Retry"), Arrays.asList(offline.getOptions()));
		closeWindow(offline);
		assertFalse(notAllowed.get(20, TimeUnit.SECONDS));
		assertFalse(licenseFile().exists());
	}

	@Test
	@Order(4)
	void aStoredLicenseIsReadBackAndAnExpiredTrialIsRefusedOffline() throws Exception {
		// The hardwareid is this machine's name, so the stored licence matches the computer; it is
		// a trial whose expiry lies in the past.
		String xml = "<zone><license product=\"CONFIGURATOR\" licensekey=\"STORED-3\" userid=\"\" hardwareid=\""
				+ Utils.getComputerName() + "\" type=\"trial\" expires=\"2020-01-31\" major=\"6\" minor=\"7\"/></zone>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// update writes the licence to the file that licenseFile() names.
		new License(PRODUCT).update(doc);
		assertTrue(licenseFile().exists());

		License read = new License(PRODUCT);
		read.read();
		assertEquals("STORED-3", read.getLicenseKey());
		assertEquals(PRODUCT, read.getProductType());
		assertEquals(Utils.getComputerName(), read.getHardwareId());
		assertTrue(read.isTrial());
		assertFalse(read.isConcurrentLicense());
		// The ended trial makes both canRunTrial and isValid false.
		assertFalse(read.canRunTrial());
		assertFalse(read.isValid(6, 7, 1));
		assertEquals(0, read.getTimeStamp());

		// The server is gone: the checker falls back on the stored licence, whose trial has ended.
		Future<Boolean> result = exec.submit(() -> new LicenseCheckerImpl().check(PRODUCT, TITLE,
				6, 7, 1, 0, true, null));
		JOptionPane expired = waitForOptionPane();
		assertTrue(text(expired).contains("trial periode has expried"), text(expired));
		assertEquals(Arrays.asList("Close"), Arrays.asList(expired.getOptions()));
		click(expired, "Close");
		assertFalse(result.get(20, TimeUnit.SECONDS));

		// A changed file does not read back.
		String stored = new String(Files.readAllBytes(licenseFile().toPath()), StandardCharsets.ISO_8859_1);
		Files.write(licenseFile().toPath(), stored.replace("2020-01-31", "2999-01-31").getBytes(StandardCharsets.ISO_8859_1));
		// Reading the altered file is refused with a LicenseException whose message mentions
		// damage.
		LicenseException damaged = assertThrows(LicenseException.class, () -> new License(PRODUCT).read());
		assertTrue(damaged.getMessage().contains("damaged"));
		licenseFile().delete();
	}

	// ---- answering the dialogs

	private static JOptionPane waitForOptionPane() throws Exception {
		// Polls all windows every 100 ms for up to 30 s, and takes only a pane whose value is
		// still UNINITIALIZED_VALUE; a dialog just answered but not yet hidden is so skipped and
		// the next dialog is found.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (isCheckerDialog(w)) {
					JOptionPane pane = find(w, JOptionPane.class);
					if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
						return pane;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog appeared");
	}

	/**
	 * Depth-first search: c itself if it matches, else the first match among its children in
	 * order, else null.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<JTextField> fields(JOptionPane pane) {
		List<JTextField> result = new ArrayList<>();
		// The message must be an Object[] (as the register prompt's is); only the JTextFields are
		// kept, in message order.
		for (Object o : (Object[]) pane.getMessage())
			if (o instanceof JTextField)
				result.add((JTextField) o);
		return result;
	}

	private static String text(JOptionPane pane) {
		Object m = pane.getMessage();
		// An array message is joined with Arrays.toString so text in any of its parts can be
		// searched.
		return m instanceof Object[] ? Arrays.toString((Object[]) m) : String.valueOf(m);
	}

	/**
	 * Buttons are gathered from the whole pane; the first with exactly this label is clicked on
	 * the event thread, and invokeAndWait makes the click finish before the test goes on.
	 */
	private static void click(JOptionPane pane, String label) throws Exception {
		List<AbstractButton> buttons = new ArrayList<>();
		collect(pane, buttons);
		for (AbstractButton b : buttons) {
			if (label.equals(b.getText())) {
				SwingUtilities.invokeAndWait(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Depth-first, so buttons inside nested panels are found as well.
	 */
	private static void collect(Component c, List<AbstractButton> buttons) {
		if (c instanceof AbstractButton)
			buttons.add((AbstractButton) c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, buttons);
	}

	private static void closeWindow(JOptionPane pane) throws Exception {
		Window w = SwingUtilities.getWindowAncestor(pane);
		assertNotNull(w);
		// Acts as if the close box were pressed; getWindowAncestor must find a window, hence the
		// assertNotNull above.
		SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}
}
