package com.milaren.licenseChecker;

/**
 * Checks the licence with the licence server, through ZoneLicenseChecker and its dialogs.
 */
public class LicenseCheckerImpl implements LicenseChecker {

	@Override
	public boolean check(String productType, String productTitle, int major, int minor, int patch, int build,
			boolean canRunAnyWayIfOffline, String licenseKey) {
		ZoneLicenseChecker checker = new ZoneLicenseChecker(productType, productTitle);
		return checker.check(major, minor, patch, build, canRunAnyWayIfOffline, licenseKey);
	}
}
