/*
 * Computes a total price as the sum of price times count over the items in a count map, with the
 * prices looked up as text in a key/value map.
 */
package com.milaren.customerSpecific.gis;

import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimplePricer
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.newsystem.pricer.SimplePricer");

	/**
	 * Items with no price count as 0. If any price fails to parse, the loop still finishes but
	 * null is returned. For example, prices A=2.5 with counts A=2 and B=1 give 5.0.
	 */
	public String getTotalSum(Map<String, String> itemPricePair, Map<String, Double> configurationList)
	{
		double total = 0;
		boolean error = false;
		for(Entry<String, Double> entry : configurationList.entrySet())
		{
			final String aItem = entry.getKey();
			final Double aItemCounts = entry.getValue();
			double numbers = aItemCounts.doubleValue();
			String strPrice = itemPricePair.get(aItem);
			if(strPrice == null) {
				strPrice = "0";
			}
			Double priceDouble = getDouble(strPrice);
			if(priceDouble == null) {
				error = true;
				continue;
			}
			double price = priceDouble;
			total = total + (price*numbers);
		}
		if(error) {
			return null;
		}
		return Double.toString(total);
	}

	private Double getDouble(String str) {
		Double result = null;
		try {
			result = Double.valueOf(str);
		} catch (NumberFormatException e) {
			logger.error("not able to complete sum calculation - can not convert {} into a double.", str);
		} // implicitly null
		return result;
	}
}
