/*
 * Stand-in for proxy-vole's ProxySearch (com.btr.proxy.search), which is not served under this
 * package. It hands on to the JDK: the OS_DEFAULT strategy gives the JDK's ProxySelector with the
 * system's proxy settings turned on (java.net.useSystemProxies).
 */
package com.btr.proxy.search;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

public class ProxySearch {

	public enum Strategy {
		OS_DEFAULT
	}

	private final List<Strategy> strategies = new ArrayList<>();

	public void addStrategy(Strategy strategy) {
		strategies.add(strategy);
	}

	/**
	 * @return the selector of the first strategy that has one, or null when none was added
	 */
	public ProxySelector getProxySelector() {
		for (Strategy strategy : strategies) {
			if (strategy == Strategy.OS_DEFAULT) {
				System.setProperty("java.net.useSystemProxies", "true");
				return ProxySelector.getDefault();
			}
		}
		return null;
	}
}
