/*
 * Enumerates the status values the .NET side sends back for a logic provider's Create and Close
 * calls.
 */
package com.milaren.configit.vtlogic;

/**
 * service status
 */
enum ServiceStatus {
    RUNNING,
    STOPPED,
    ERROR,
    READY
}
