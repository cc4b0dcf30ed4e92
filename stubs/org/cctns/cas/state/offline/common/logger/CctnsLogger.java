/*
 * Stand-in for the maker's common logger, which no registry serves. It has only the members
 * that lanvelio calls and writes each message, with its syslog-style level, to standard error.
 */
package org.cctns.cas.state.offline.common.logger;

public class CctnsLogger {

	private static final CctnsLogger instance = new CctnsLogger();

	public static CctnsLogger getInstance() {
		return instance;
	}

	// level: 3 for errors, 6 for information
	public void log(int level, String message) {
		System.err.println("[" + level + "] " + message);
	}
}
