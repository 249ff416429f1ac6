/*
 * Outcome of a remote job; HttpJob also uses ERROR for local failures.
 */
package com.milaren.servicebus.client;

public enum JobStatus {
    OK,
    ERROR
}
