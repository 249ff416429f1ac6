package com.milaren.licenseChecker;

/**
 * A licence check that failed. The message may hold "[head]...[/head]" for the dialog's heading.
 * It carries either the address of the manual registration page (when the licence server could
 * not be reached) or the buttons the dialog should offer besides "Close".
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a "Close" button.
	 */
	public static final int CLOSE_ONLY = 0;

	private final String url;
	private final int opt;

	public LicenseException(String message) {
		this(message, null, CLOSE_ONLY);
	}

	/**
	 * @param url the manual registration page, for when the server could not be reached
	 */
	public LicenseException(String message, String url) {
		this(message, url, CLOSE_ONLY);
	}

	/**
	 * @param opt the buttons to offer (retry, enter a new key)
	 */
	public LicenseException(String message, int opt) {
		this(message, null, opt);
	}

	private LicenseException(String message, String url, int opt) {
		super(message);
		this.url = url;
		this.opt = opt;
	}

	public String getUrl() {
		return url;
	}

	public int getOpt() {
		return opt;
	}
}
