package com.milaren.licenseChecker;

import com.milaren.licenseChecker.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The licence of one product as the licence server granted it, stored in a file of the user's
 * licence folder ("license.dir", by default .milaren in the user's home). The file carries a
 * checksum over its values, this machine and this user, so a changed file, or one copied from
 * another machine, does not read back.
 */
public class License {
	private static final Logger logger = LoggerFactory.getLogger(License.class);

	/**
	 * The setting that names the folder of the licence files.
	 */
	public static final String LICENSE_DIR_PROPERTY = "license.dir";

	private static final String TAG_LICENSE = "license";
	private static final String TYPE_TRIAL = "trial";
	private static final String TYPE_CONCURRENT = "concurrent";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final String PRODUCT = "product";
	private static final String LICENSEKEY = "licensekey";
	private static final String USERID = "userid";
	private static final String HARDWAREID = "hardwareid";
	private static final String TYPE = "type";
	private static final String EXPIRES = "expires";
	private static final String MAJOR = "major";
	private static final String MINOR = "minor";
	/**
	 * The last launch that passed the whole check.
	 */
	private static final String TIMESTAMP = "timestamp";
	private static final String CHECKSUM = "checksum";
	private static final String[] STORED = { PRODUCT, LICENSEKEY, USERID, HARDWAREID, TYPE, EXPIRES, MAJOR, MINOR,
			TIMESTAMP };

	private final String licenseFileProductType;
	private final Properties values = new Properties();
	private boolean ignoreLicenseFile = false;
	private boolean temporary = false;

	public License(String productType) {
		this.licenseFileProductType = productType;
	}

	public File getLicenseFile() {
		String dir = System.getProperty(LICENSE_DIR_PROPERTY,
				new File(System.getProperty("user.home"), ".milaren").getPath());
		return new File(dir, licenseFileProductType + ".lic");
	}

	public boolean ignoreLicenseFile() {
		return ignoreLicenseFile;
	}

	public void setIgnoreLicenseFile(boolean ignore) {
		this.ignoreLicenseFile = ignore;
	}

	/**
	 * A temporary licence comes from a trial key given at start; it is deleted after the check.
	 */
	public boolean isTemporary() {
		return temporary;
	}

	public void isTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public void deleteLicenseFile() {
		File file = getLicenseFile();
		if (file.exists() && !file.delete())
			logger.warn("Could not delete the license file {}", file);
	}

	/**
	 * Reads the stored licence.
	 *
	 * @throws LicenseException
	 *             when the file cannot be read or does not belong to this machine and user
	 */
	public void read() throws LicenseException {
		Properties read = new Properties();
		try (InputStream in = new FileInputStream(getLicenseFile())) {
			read.load(in);
		} catch (IOException e) {
			logger.error("Could not read license file {}: {}", getLicenseFile(), e.getMessage());
			throw new LicenseException("[head]Unable to read the license[/head]The license file could not be read.");
		}
		String checksum = read.getProperty(CHECKSUM, "");
		read.remove(CHECKSUM);
		if (!checksum.equalsIgnoreCase(checksum(read)))
			throw new LicenseException("[head]Unable to read the license[/head]The license file is damaged or "
					+ "belongs to another machine. Please register again.");
		values.clear();
		values.putAll(read);
	}

	/**
	 * Takes the licence from the server's answer and stores it.
	 *
	 * @throws LicenseException
	 *             when the answer holds no licence
	 */
	public void update(Document doc) throws LicenseException {
		NodeList list = doc.getElementsByTagName(TAG_LICENSE);
		if (list.getLength() < 1)
			throw new LicenseException("[head]Unable to register license[/head]The License Server sent no license.");
		Element e = (Element) list.item(0);
		for (String name : new String[] { PRODUCT, LICENSEKEY, USERID, HARDWAREID, TYPE, EXPIRES, MAJOR, MINOR }) {
			values.setProperty(name, e.getAttribute(name));
		}
		// Not yet checked on this machine: the check sets the time stamp once it has passed.
		values.remove(TIMESTAMP);
		write();
	}

	/**
	 * Remembers this launch as the time stamp, once the check has passed. A trial cannot run with
	 * the clock set before it.
	 */
	public void updateLastLaunchTime() throws LicenseException {
		values.setProperty(TIMESTAMP, Long.toString(new Date().getTime()));
		write();
	}

	private void write() throws LicenseException {
		File file = getLicenseFile();
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		Properties stored = new Properties();
		for (String name : STORED) {
			String v = values.getProperty(name);
			if (v != null)
				stored.setProperty(name, v);
		}
		stored.setProperty(CHECKSUM, checksum(stored));
		try (OutputStream out = new FileOutputStream(file)) {
			stored.store(out, "License " + licenseFileProductType);
		} catch (IOException ex) {
			logger.error("Could not write license file {}: {}", file, ex.getMessage());
			throw new LicenseException("[head]Unable to store the license[/head]The license file could not be written.");
		}
	}

	private static String checksum(Properties p) throws LicenseException {
		StringBuilder sb = new StringBuilder();
		for (String name : STORED)
			sb.append(name).append('=').append(p.getProperty(name, "")).append('\n');
		sb.append(Utils.getComputerName()).append('\n').append(Utils.getUserId());
		return getMD5code(sb.toString());
	}

	/**
	 * @return the MD5 of the text (UTF-8) as lower case hex
	 */
	public static String getMD5code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}

	public String getLicenseKey() {
		return values.getProperty(LICENSEKEY, "");
	}

	public void setLicenseKey(String licenseKey) {
		values.setProperty(LICENSEKEY, licenseKey);
	}

	public String getProductType() {
		return values.getProperty(PRODUCT, "");
	}

	public String getUserId() {
		return values.getProperty(USERID, "");
	}

	public String getHardwareId() {
		return values.getProperty(HARDWAREID, "");
	}

	/**
	 * @return the last launch that passed the check (ms), 0 if none
	 */
	public long getTimeStamp() {
		return longValue(TIMESTAMP);
	}

	public boolean isTrial() {
		return TYPE_TRIAL.equalsIgnoreCase(values.getProperty(TYPE));
	}

	public boolean isConcurrentLicense() {
		return TYPE_CONCURRENT.equalsIgnoreCase(values.getProperty(TYPE));
	}

	/**
	 * A trial runs until the end of its expiry day, and not when the clock is set before its last
	 * launch.
	 */
	public boolean canRunTrial() {
		long now = new Date().getTime();
		return !isExpired(now) && getTimeStamp() <= now && hasExpiry();
	}

	/**
	 * Valid for the licensed major version up to the licensed minor version (any patch), until
	 * the expiry date if it has one.
	 */
	public boolean isValid(int major, int minor, int patch) {
		int licMajor = (int) longValue(MAJOR);
		int licMinor = (int) longValue(MINOR);
		if (major != licMajor || minor > licMinor)
			return false;
		return !isExpired(new Date().getTime());
	}

	private boolean hasExpiry() {
		String expires = values.getProperty(EXPIRES, "");
		return !expires.isEmpty();
	}

	/**
	 * An expiry date that cannot be read counts as expired.
	 */
	private boolean isExpired(long now) {
		if (!hasExpiry())
			return false;
		try {
			Date end = new SimpleDateFormat(DATE_FORMAT).parse(values.getProperty(EXPIRES));
			return now >= end.getTime() + 24L * 3600 * 1000;
		} catch (ParseException e) {
			logger.error("Unreadable expiry date in license: {}", values.getProperty(EXPIRES));
			return true;
		}
	}

	private long longValue(String name) {
		try {
			return Long.parseLong(values.getProperty(name, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
