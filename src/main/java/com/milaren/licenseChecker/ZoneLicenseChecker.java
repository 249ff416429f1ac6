/*
 * Checks that the running product holds a valid license: it asks a license server through Utils
 * and falls back to the license file kept by License when the server cannot be reached. The public
 * check stores the version numbers, the offline flag and the user input in fields. It then runs
 * checkWithErrors, which reads or fetches the license, and updateLicenseFromServer, which verifies
 * product type, user or machine, and version. A LicenseException's URL and button option choose
 * which Swing dialog is shown. Retry and "Enter new key" in those dialogs call check(null) again,
 * reusing the fields set earlier.
 */
package com.milaren.licenseChecker;

import com.milaren.licenseChecker.utils.Utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZoneLicenseChecker {
	private static final Logger logger = LoggerFactory.getLogger(ZoneLicenseChecker.class);

	/**
	 * Button option codes carried by LicenseException; showMessageDialogCustom maps them to the
	 * buttons beside Close.
	 */
	private static final int RETRY_BUTTON = 1;
	private static final int ENTERKEY_BUTTON = 2;

	/**
	 * Holds the license file state and the temporary and ignore-file flags that the check steps
	 * set and read.
	 */
	private final License lic;
	private final String productType;
	private final String productTitle;

	/**
	 * Set by the public check and reused in every server URL and dialog title; they stay zero
	 * until check runs.
	 */
	private int productMajor = 0;
	private int productMinor = 0;
	private int productPatch = 0;
	private int productBuild = 0;

	private boolean canRunAnyWayIfOffline = false;

	/**
	 * Shared name, company and key sent to the server; created by the public check, filled from
	 * the license file or the prompt, and its key is cleared by showMessageDialogCustom.
	 */
	private LicenseUserInput input;

	/**
	 * Constructor.
	 * 
	 * @param productType
	 *            identifying the product
	 * @param productTitle
	 *            the human readable name of the product
	 */
	public ZoneLicenseChecker(String productType, String productTitle) {
		// The look and feel is set before any dialog can be shown; a failure is only logged and
		// the default look is kept.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			logger.error("Could not set look and feel: " + UIManager.getSystemLookAndFeelClassName());
		}

		this.productType = productType;
		this.productTitle = productTitle;
		this.lic = new License(productType);
	}

	/**
	 * Runs one check for a fixed product type at version 6.7.1 build 0, with no offline
	 * continuation and no key, and ignores the result.
	 */
	public static void main(String[] args) {
		ZoneLicenseChecker licenseChecker = new ZoneLicenseChecker("CONFIGURATOR", "Build Configurator");
		licenseChecker.check(6, 7, 1, 0, false, null);
	}

	/**
	 * Checks for a valid license for the product. If no license file exists
	 * and no license key is given, a dialog will be shown requesting the users
	 * name, company name and license key.
	 * 
	 * @param major
	 *            major version number
	 * @param minor
	 *            minor version number
	 * @param patch
	 *            patch number
	 * @param build
	 *            build number, sent to the license server
	 * @param canRunAnyWayIfOffline
	 *            if true the user may continue without registering when the
	 *            license server cannot be reached
	 * @param licenseKey
	 *            may be null. If this key is set and the current license key
	 *            fails, the provided one will be used instead
	 * @return true if a valid license could be found or it was possible to
	 *         register. Otherwise false.
	 */
	public boolean check(int major, int minor, int patch, int build,
			boolean canRunAnyWayIfOffline, String licenseKey) {

		this.productMajor = major;
		this.productMinor = minor;
		this.productPatch = patch;
		this.productBuild = build;

		this.canRunAnyWayIfOffline = canRunAnyWayIfOffline;
		// Empty strings rather than null keep the later trim and URLEncoder.encode calls off null;
		// a given key is preloaded so the prompt is skipped when no license file exists.
		this.input = new LicenseUserInput("", "", licenseKey == null ? "" : licenseKey);

		// The same key also serves as the trial key, tried only when the key from an existing file
		// fails on the server.
		return check(licenseKey);
	}

	/**
	 * The core of the check-procedure; shows dialogs on failure.
	 */
	private boolean check(String trialKey) {
		try {
			checkWithErrors(trialKey);
			logger.debug("License check completed");
			// A license obtained through the trial-key fallback is marked temporary, and its file
			// is removed once the check has succeeded.
			if (lic.isTemporary()) 
				lic.deleteLicenseFile();
			
			return true;
		} catch (LicenseException e1) {
			// Exceptions with a URL offer manual registration through showNoConnection; the others
			// show the button set named by their option. Both return true only after a successful
			// retry or "Continue without registering".
			if (e1.getUrl() == null) {
				String msg = e1.getLocalizedMessage();
				if (showMessageDialogCustom(msg, e1.getOpt()))
					return true;
			} else {
				if (showNoConnection(canRunAnyWayIfOffline, e1.getLocalizedMessage(), e1.getUrl()))
					return true;
			}

		} catch (Throwable e) {
			// Literal backslash-n sequences in the message become real line breaks before the
			// error dialog is shown.
			String msg = e.getLocalizedMessage();
			msg = msg.replace("\\n", "\n");
			JOptionPane.showMessageDialog(null, msg, this.productTitle, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		logger.debug("License check failed");
		return false;
	}

	/**
	 * Core procedure
	 * 
	 * If a license file exists (and is not ignored) it is read. For a
	 * non-concurrent license whose time stamp is still recent the server is
	 * only pinged; otherwise the license is updated from the server, falling
	 * back to the given trial key if that fails. Without a license file the
	 * user is asked for the license information if no key is known, and the
	 * license is fetched from the server.
	 * 
	 * @throws LicenseException
	 */
	private void checkWithErrors(String trialKey) throws LicenseException {
		// The ignore flag is set after "Enter new key", which sends the check to the prompt branch
		// below even though a file exists.
		if ( lic.getLicenseFile().exists() && !lic.ignoreLicenseFile() ) {
			lic.read();
			input.setLicenseKey(lic.getLicenseKey());
			// For a non-concurrent license, when checkTimeStamp accepts the stored time stamp,
			// only a ping is sent; updateLicenseFromServer and its product, user and version
			// checks are not run on this path.
			if (!lic.isConcurrentLicense() && Utils.checkTimeStamp(lic.getTimeStamp())) {
				logger.debug("Less than an hour passed. Ping and continue");
				// Only the key is copied from the file, so name and company are still the empty
				// strings set by the public check unless a prompt filled them; the last argument
				// is empty where other URLs pass the time.
				String pingUrl = String.format(Utils.PING_URL, input.getLicenseKey(), this.productType.toString(),
						this.productMajor, this.productMinor, this.productPatch, this.productBuild, Utils.getComputerName(),
						Utils.getUserId(), input.getUserName(), input.getCompanyName(), "");
				Utils.ping(pingUrl);
			} else {
				try {
					updateLicenseFromServer(input.getLicenseKey(), input.getUserName(), input.getCompanyName());
				} catch (LicenseException e) {
					// Example: the file holds key A, which fails, and trial key B was given; the
					// license switches to B, is marked temporary and is fetched once more. If B
					// also fails, or no distinct trial key exists, the exception propagates.
					if (trialKey != null && !lic.getLicenseKey().equals(trialKey)) {
						logger.debug("Temporary license in use");
						lic.setLicenseKey(trialKey);
						lic.isTemporary(true);
						input.setLicenseKey(lic.getLicenseKey());
						updateLicenseFromServer(input.getLicenseKey(), input.getUserName(), input.getCompanyName());
					} else
						throw e;
				}
			}
		} else {
			// The prompt throws on cancel or on any empty field, so the server is only asked once
			// name, company and key are all set.
			if (input.getLicenseKey() == null || input.getLicenseKey().isEmpty()) {
				lic.isTemporary(false);
				promptForLicenseInformation(input);
			}
			updateLicenseFromServer(input.getLicenseKey(), input.getUserName(), input.getCompanyName());
		}
	}


	private void updateLicenseFromServer(String licenseKey, String userName, String companyName)
			throws LicenseException {
		// Current time in milliseconds, sent as the last URL field of the update, manual and
		// release requests.
		String time = ("" + ((new Date()).getTime()));

		try {
			// From here the parameters hold encoded values, which the manual and release URLs
			// built later reuse.
			licenseKey = URLEncoder.encode(licenseKey, "UTF-8");
			userName = URLEncoder.encode(userName, "UTF-8");
			companyName = URLEncoder.encode(companyName, "UTF-8");

			String url = String.format(Utils.ZONE_URL, licenseKey, this.productType.toString(), this.productMajor,
					this.productMinor, this.productPatch, this.productBuild, Utils.getComputerName(), Utils.getUserId(),
					userName, companyName, time);

			final Document doc = Utils.requestZone(url);

			// Server-reported errors throw before lic.update, so an error response never changes
			// the stored license.
			checkErrors(doc);

			lic.update(doc);
		} catch (Exception e) {
			// LicenseExceptions, including those from checkErrors, propagate unchanged; any other
			// failure, such as network or parsing, switches to offline handling.
			if (e instanceof LicenseException)
				throw (LicenseException) e;

			logger.warn("Could not get license from Server due to error");
			File licenseFile = lic.getLicenseFile();
			// Without a license file nothing can run offline, so a manual-registration URL is
			// attached and check routes the error to showNoConnection.
			if (!licenseFile.exists()) {
				String manualURL = String.format(Utils.MANUAL_ZONE_URL, licenseKey, this.productType.toString(),
						this.productMajor, this.productMinor, this.productPatch, this.productBuild,
						Utils.getComputerName(), Utils.getUserId(), userName, companyName, time);
				throw new LicenseException(
						"[head]Unable to register license[/head]It was not possible to reach the License Server. Please make sure you are online and then retry.",
						manualURL);
			}

			// Offline, a trial license must still be inside its period. A concurrent license must
			// reach the simple endpoint, whose reply has to equal the MD5 code of computer name
			// plus user id, ignoring case. Any failure in that block gives the same concurrent
			// message.
			lic.read();
			if (lic.isTrial())
				if (!lic.canRunTrial())
					throw new LicenseException("[head]" + this.productTitle + " cannot be opened[/head]"
							+ "You have a trial license and trial periode has expried.\n"
							+ "Please make sure you are online and enter new License key");
			if (lic.isConcurrentLicense()) {
				String CONCURRENT_ERROR_MSG = "[head]" + this.productTitle + " cannot be opened[/head]"
						+ "You have a concurrent license. This license requires access to the License Server.\n"
						+ "Please make sure you are online and retry in a few minutes.";

				try {
					logger.debug("Trying with simple Server URL!");
					String url = String.format(Utils.ZONE_SIMPLEURL, licenseKey, Utils.getComputerName(),
							Utils.getUserId());
					String doc = Utils.requestZoneString(url);
					String compareDoc = License
							.getMD5code(String.format("%s%s", Utils.getComputerName(), Utils.getUserId()));
					if (!compareDoc.equalsIgnoreCase(doc)) {
						throw new LicenseException(CONCURRENT_ERROR_MSG);
					}
				} catch (Exception e1) {
					throw new LicenseException(CONCURRENT_ERROR_MSG);
				}
			}
			logger.debug("Trying offline mode now!");
		}
		// The file is re-read after either the online update or the offline path, so the checks
		// below see the stored license.
		lic.read();

		// Product type is compared ignoring case.
		if (!this.productType.equalsIgnoreCase(lic.getProductType())) {
			throw new LicenseException("[head]" + this.productTitle + " cannot be opened[/head]"
					+ "The provided License Key is not valid for this product.");
		}

		final String userId = lic.getUserId();
		// A stored user id binds the license to that user; otherwise the computer name must equal
		// the stored hardware id.
		if (userId != null && userId.length() > 0) {
			logger.debug("License is for user:" + userId);
            if (!Utils.getUserId().equals(userId))
            	throw new LicenseException("[head]" + this.productTitle + " cannot be opened[/head]"
        			+ "Your license does not match your user.");
		} else {
			logger.debug("License is for computer:" + Utils.getComputerName());
            if (!Utils.getComputerName().equals(lic.getHardwareId()))
            	throw new LicenseException("[head]" + this.productTitle + " cannot be opened[/head]"
            			+ "Your license does not match your machine.");
		}
		
		// Only major, minor and patch are checked; the build number is not passed.
		if (!lic.isValid(this.productMajor, this.productMinor, this.productPatch)) {
			String manualURL = String.format(Utils.MANUAL_ZONE_URL, licenseKey, this.productType.toString(),
					this.productMajor, this.productMinor, this.productPatch, this.productBuild,
					Utils.getComputerName(), Utils.getUserId(), userName, companyName, time);
			throw new LicenseException("[head]" + this.productTitle + " cannot be opened[/head]"
					+ "The provided License Key is not registered for this version of the product.\n"
					+ "Please make sure you are online and retry to register.", manualURL);
		}
		
		if (lic.isConcurrentLicense()) {
			// ping the server for keeping the concurrent license alive
			final String aliveUrl = String.format(Utils.KEEPALIVE_URL, licenseKey, this.productType.toString(),
					this.productMajor, this.productMinor, this.productPatch, this.productBuild, Utils.getComputerName(),
					Utils.getUserId(), userName, companyName, "");
			// Periodic alive reports keep the concurrent seat held while the application runs.
			Utils.startAliveReporting(aliveUrl);
			
			// release the concurrent license when the application shuts down
			final String releaseUrl = String.format(Utils.RELEASE_URL, licenseKey, this.productType.toString(),
					this.productMajor, this.productMinor, this.productPatch, this.productBuild, Utils.getComputerName(),
					Utils.getUserId(), userName, companyName, time);
			// The hook releases the seat at shutdown; failures are only logged and printed, since
			// the JVM is already exiting.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					try {
						Utils.requestZoneWithoutResponse(releaseUrl);
					} catch (Exception e) {
						logger.error("Releasing concurrent license failed: " + e.getLocalizedMessage());
						System.err.println(e);
					}
				}
			});
		}
		
		// Reached only after all the checks above have passed.
		lic.updateLastLaunchTime();
	}

	/**
	 * Collects the text of each error element in order. Codes 1004 or 1007 throw with "Enter new
	 * key", and 1006 with Retry; the message then holds the texts up to and including that error.
	 * Other codes keep collecting, and the full text is thrown with "Enter new key" at the end.
	 */
	private void checkErrors(Document doc) throws LicenseException {
		NodeList errors = doc.getElementsByTagName("error");
		if (errors.getLength() < 1)
			return;

		String err = "";
		for (int i = 0; i < errors.getLength(); i++) {
			Node item = errors.item(i);
			Node code = item.getAttributes().getNamedItem("errorcode");
			err += item.getTextContent() + "\n";
			if (code.getTextContent().equals("1004") || code.getTextContent().equals("1007"))
				throw new LicenseException(err, ENTERKEY_BUTTON);
			if (code.getTextContent().equals("1006"))
				throw new LicenseException(err, RETRY_BUTTON);
		}
		throw new LicenseException(err, ENTERKEY_BUTTON);
	}

	private class LicenseUserInput {
		private String userName = "";
		private String companyName = "";
		private String licenseKey = "";

		public LicenseUserInput(String userName, String companyName, String licenseKey) {
			this.userName = userName;
			this.companyName = companyName;
			this.licenseKey = licenseKey;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			// Setters trim, so whitespace-only input counts as empty in the prompt's checks; the
			// constructor stores values as given.
			this.userName = userName.trim();
		}

		public String getCompanyName() {
			return companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName.trim();
		}

		public String getLicenseKey() {
			return licenseKey;
		}

		public void setLicenseKey(String licenseKey) {
			this.licenseKey = licenseKey.trim();
		}
	}

	/**
	 * Show offline dialog metode, true if the product should be started.
	 */
	private boolean showNoConnection(boolean bDiscardRegister, String messageStr, String path) {
		// Messages are turned into HTML for JOptionPane: escaped and real newlines become br tags,
		// and [head] markers become a larger-font paragraph.
		messageStr = messageStr.replace("\\n", "\n");
		messageStr = messageStr.replace("\n", "<br>");
		messageStr = messageStr.replace("[head]", "<p><font size=5>");
		messageStr = messageStr.replace("[/head]", "</font></p><br>");
		Object[] message = { "<html><body>" + messageStr + "<br><br></body></html>"

		};
		Object[] opt;
		int initButton = 0;
		int btnResultOffset = 0;
		// The offset lines up both button sets with the cases below. Example: without offline
		// continuation the buttons are "Register manually" and Retry, so Retry returns 1, plus 1
		// is 2, and a retry runs. With three buttons the default is "Register manually".
		if (bDiscardRegister) {
			initButton = 1;
			Object[] opt0 = { "Continue without registering", "Register manually", "Retry" };
			opt = opt0;
		} else {
			Object[] opt1 = { "Register manually", "Retry" };
			opt = opt1;
			btnResultOffset = 1;
		}
		int result = JOptionPane.showOptionDialog(null, message, this.productTitle + versionToText(),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, opt, opt[initButton]);

		// -1 is what JOptionPane returns when the dialog is closed without a button.
		if (result == -1) {
			logger.debug("messagebox closed");
			return false;
		}

		switch (result + btnResultOffset) {
		case 0:
			logger.debug("Continue without registering");
			return true;

		case 1:
			// Opens the manual registration page, but the product is still not started.
			openManuelUrl(path);
			return false;

		// The retry passes no trial key; the version fields and input from the first call are
		// reused.
		case 2:
			// Try to check again
			return check(null);

		default:
			break;
		}

		return false;
	}

	/**
	 * Show dialog metode, true if the product should be started. If opt = 0
	 * an close button will only be shown. If opt = 1 the close and retry
	 * buttons are shown, If opt = 2 the close and enterkey buttons are shown
	 */
	private boolean showMessageDialogCustom(String localizedMessage, int opt) {

		localizedMessage = localizedMessage.replace("\\n", "\n");
		localizedMessage = localizedMessage.replace("\n", "<br>");
		localizedMessage = localizedMessage.replace("[head]", "<p><font size=5>");
		localizedMessage = localizedMessage.replace("[/head]", "</font></p><br>");
		Object[] message = { "<html><body>" + localizedMessage + "<br></body></html>"

		};
		Object[] btnOpt;
		if (opt == ENTERKEY_BUTTON) {
			Object[] tmpOpt = { "Close", "Enter new key" };
			btnOpt = tmpOpt;
		} else if (opt == RETRY_BUTTON) {
			Object[] tmpOpt = { "Close", "Retry" };
			btnOpt = tmpOpt;
		} else {
			Object[] tmpOpt = { "Close" };
			btnOpt = tmpOpt;
		}

		int result = JOptionPane.showOptionDialog(null, message, this.productTitle + versionToText(),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, btnOpt, btnOpt[0]);
		// The key is cleared after every dialog, so a retry without a readable license file leads
		// back to the prompt.
		input.setLicenseKey("");
		// Result 1 is the second button, Retry or "Enter new key"; Close, or closing the window,
		// returns false.
		if (result == 1 && opt == RETRY_BUTTON)
			return check(null);// Try to check again

		if (result == 1 && opt == ENTERKEY_BUTTON) {
			// Ignoring the file together with the cleared key makes checkWithErrors show the
			// prompt.
			lic.setIgnoreLicenseFile(true);
			return check(null);// return to enter dialog
		} else
			return false;
	}

	/**
	 * User dialog asking for name, company and license key.
	 * 
	 * @throws LicenseException
	 *             if the dialog is cancelled or a field is empty
	 */
	private boolean promptForLicenseInformation(LicenseUserInput input) throws LicenseException {
		final JTextField userNameField = new JTextField(27);
		final JTextField companeField = new JTextField(27);
		final JTextField licenseKeyField = new JTextField(27);

		// Name and company are prefilled from earlier input; the key field always starts empty.
		userNameField.setText(input.getUserName());
		companeField.setText(input.getCompanyName());

		Object[] message = { "Please provide the information needed\n" + "to register your license key", " ", "Name:",
				userNameField, "Company:", companeField, "License key:", licenseKeyField };
		final Object[] opt = { "Register", "Cancel" };

		final int result = JOptionPane.showOptionDialog(null, message, this.productTitle, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, opt, opt[0]);
		// Cancel and closing the window both differ from 0 and abort the check with a message that
		// has no URL.
		if (result != 0)
			throw new LicenseException("No license information found");

		input.setUserName(userNameField.getText());
		input.setCompanyName(companeField.getText());
		input.setLicenseKey(licenseKeyField.getText());

		// The empty-field errors carry RETRY_BUTTON, so Retry reopens the prompt with name and
		// company kept.
		String nameError = "Name may not be empty.";
		if (input.getUserName().isEmpty())
			throw new LicenseException(nameError, RETRY_BUTTON);

		String companyError = "Company may not be empty.";
		if (input.getCompanyName().isEmpty())
			throw new LicenseException(companyError, RETRY_BUTTON);

		String KeyError = "License key may not be empty.";
		if (input.getLicenseKey().isEmpty())
			throw new LicenseException(KeyError, RETRY_BUTTON);

		return true;
	}

	/**
	 * Opens the path in the default browser when the desktop supports it; a malformed URI is
	 * silently ignored, and a browse failure is printed.
	 */
	private void openManuelUrl(String path) {
		URI uri;
		try {
			uri = new URI(path);

			// try to get a desktop
			if (!Desktop.isDesktopSupported()) {
				logger.error("Could not get a Desktop for opening browser");
				return;
			}
			Desktop desktop = java.awt.Desktop.getDesktop();
			if (!desktop.isSupported(Desktop.Action.BROWSE)) {
				logger.error("Desktop does not support BROWSE command");
				return;
			}
			try {
				desktop.browse(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (URISyntaxException e) {
		}
	}

	private String versionToText() {
		return " (v" + this.productMajor + "." + this.productMinor + "." + this.productPatch + "." + this.productBuild
				+ ")";
	}
}
