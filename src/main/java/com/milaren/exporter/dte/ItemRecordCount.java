package com.milaren.exporter.dte;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a container for an ItemRecord and the count number of items in the record. 
 * 
 *
 */
public class ItemRecordCount
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ItemRecordCount");

	/**
	 * Set once by the constructor and decides which of the two count fields is reported.
	 */
	private boolean floatcount = false;
	private ItemRecord itemRecord = null;
	private int count = 0;
  private double countDouble = 0;
	
	/**
	 * floating point counter constructor
	 * @param ir The ItemRecord that this count describes
	 * @param itemCount The initialized count of how many times this type of record occurs
	 */
	ItemRecordCount (ItemRecord ir, double itemCount)
	{
	  floatcount = true;
		itemRecord = ir;
		countDouble = itemCount;
	}

  /**
   * integer counter constructor
   * @param ir The ItemRecord that this count describes
   * @param itemCount The initialized count of how many times this type of record occurs
   */
  ItemRecordCount (ItemRecord ir, int itemCount)
  {
    floatcount = false;
    itemRecord = ir;
    count = itemCount;
  }

	/** 
	 * Get the ItemRecord that this count describes
	 * @return the record as an ItemRecord
	 */
	public ItemRecord getRecord ()
	{
		return itemRecord;
	}
	
	/**
	 * means for the ItemRecordCounter to interact with this object...really just a convenience for code compactness
	 * @param inc the integer value to add to the count
	 */
	void incrementCount (int inc)
	{
	  // Adds to both fields so either getter stays correct whatever the mode.
	  countDouble += inc;
		count += inc;
	}
	
  /**
   * means for the ItemRecordCounter to interact with this object...really just a convenience for code compactness
   * @param inc the floating point value to add to the count
   */
  void incrementCount (double inc)
  {
    countDouble += inc;
    // On an integer counter the double is narrowed when added to the int, for example adding 2.7
    // to a count of 3 gives 5.
    if (!floatcount) { logger.error("DEV ERROR - this is an integer counter"); count += inc; return; }
  }
  

	/**
	 * Retrieve how many times this ItemRecord occurs.
	 * @return the number of instances that are considered "similar" and match this record. 
	 */
	public int getCount ()
	{
	  // A float counter is truncated toward zero, for example 2.9 gives 2.
	  if (floatcount) { logger.error("DEV ERROR - this is a floating point counter, truncating to integer."); return (int)countDouble; }
		return count;
	}
	
  /**
   * Retrieve how many times this ItemRecord occurs.
   * @return the number of instances that are considered "similar" and match this record. 
   */
  public double getCountDouble ()
  {
    if (!floatcount) { logger.error("DEV ERROR - this is an integer counter"); return count; }
    return countDouble;
  }
}
