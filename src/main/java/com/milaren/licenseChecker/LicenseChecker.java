package com.milaren.licenseChecker;

/**
 * Checks that the product may run on this machine.
 */
public interface LicenseChecker {

	/**
	 * @param productType
	 *            the product's id at the licence server
	 * @param productTitle
	 *            the product's name, for the dialogs
	 * @param canRunAnyWayIfOffline
	 *            if true the user may continue without registering when the licence server
	 *            cannot be reached
	 * @param licenseKey
	 *            may be null; a key to try when the stored licence fails
	 * @return true when the product is licensed (or the user chose to continue offline)
	 */
	boolean check(String productType, String productTitle, int major, int minor, int patch, int build,
			boolean canRunAnyWayIfOffline, String licenseKey);
}
