/*
 * Enumerates who made an assignment and converts each author to and from the bridge enum type
 * named by DOTNETNAME.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VTAssignmentAuthor {
    User,
    Constraint,
    Procedure,
    Default,
    Environment,
    None; 

    private static Logger logger = LoggerFactory.getLogger(VTAssignmentAuthor.class);
    public static final String DOTNETNAME = "Configit.Runtime.AssignmentAuthor";

    public static VTAssignmentAuthor parse(NEnum status) {
        return parse(status.getValue());
    }

    /**
     * Scans every constant and compares names ignoring case, so "user" and "USER" both give User.
     * An unknown value is logged and yields null, which callers must handle.
     */
    public static VTAssignmentAuthor parse(String value) {
        for (VTAssignmentAuthor author : values()) {
            if (author.name().equalsIgnoreCase(value)) {
                return author;
            }
        }
        logger.error("AssignmentAuthor '{}' unrecognized", value);
        return null;
    }

    /**
     * Builds a bridge enum from the .NET type name and this constant's exact Java name.
     */
    public NEnum getNEnum() {
        return new NEnum(DOTNETNAME, name());
    }
};
