/*
 * Enumerates assignment options and converts each option to and from the bridge enum type named by
 * DOTNETNAME.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VTAssignmentOptions{
    None,
    Noforce,
    Disjoin; 

  private static Logger logger = LoggerFactory.getLogger(VTAssignmentOptions.class);
  public static final String DOTNETNAME = "Configit.Runtime.AssignOptions";

  public static VTAssignmentOptions parse(NEnum option) {
      return parse(option.getValue());
  }

  /**
   * Names are matched ignoring case, so "noforce" gives Noforce. Unrecognized text is logged and
   * returns null.
   */
  public static VTAssignmentOptions parse(String value) {
    for (VTAssignmentOptions option : values() ) {
      if (option.name().equalsIgnoreCase(value)) {
        return option;
      }
    }
    logger.error("AssignmentOption '{}' unrecognized", value);
    return null;
  }
  
  /**
   * The constant's exact name becomes the .NET enum value.
   */
  public NEnum getNEnum() { return new NEnum(DOTNETNAME, name()); };

};
