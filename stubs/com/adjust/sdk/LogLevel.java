/*
 * Only INFO exists here; the SDK's enum also has levels such as VERBOSE, DEBUG, WARN and ERROR.
 */
package com.adjust.sdk;

/** Stand-in for the Adjust SDK's log level. */
public enum LogLevel {
    INFO
}
