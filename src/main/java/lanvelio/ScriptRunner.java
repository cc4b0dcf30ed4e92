/*
 * Splits a script, read line by line, into statements and executes each on the one connection,
 * recording any failure in the static errorStatus that callers read after runScript returns. The
 * constructor fixes autoCommit and stopOnError, and runScript applies autoCommit to the connection
 * before reading. When autoCommit is off, a single commit at the end covers everything that ran,
 * even after a failure.
 */
package lanvelio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.cctns.cas.state.offline.common.logger.CctnsLogger;

/**
 * Runs an SQL script on a connection: statements end in ';' at the end of a line, and lines
 * starting with "--" are comments.
 */
public class ScriptRunner {

	// true when a statement of the last run failed
	public static boolean errorStatus = false;

	private Connection connection;
	private CctnsLogger logger;
	private boolean autoCommit, stopOnError;

	public ScriptRunner(Connection connection, CctnsLogger logger, boolean autoCommit, boolean stopOnError) {
		this.connection = connection;
		this.logger = logger;
		this.autoCommit = autoCommit;
		this.stopOnError = stopOnError;
	}

	public void runScript(Reader reader) throws IOException, SQLException {
		// Reset per run, so the flag reports only this script's failures.
		errorStatus = false;
		connection.setAutoCommit(autoCommit);
		BufferedReader lineReader = new BufferedReader(reader);
		StringBuilder command = new StringBuilder();
		String line;
		while ((line = lineReader.readLine()) != null) {
			String trimmed = line.trim();
			// Skipped lines never reach command, so a "--" line ending in ';' does not close a
			// statement.
			if (trimmed.isEmpty() || trimmed.startsWith("--")) {
				continue;
			}
			command.append(trimmed).append("\n");
			if (trimmed.endsWith(";")) {
				// Cuts at the last ';', so "INSERT INTO t\nVALUES (2);\n" runs as "INSERT INTO
				// t\nVALUES (2)".
				String sql = command.substring(0, command.lastIndexOf(";"));
				command.setLength(0);
				Statement statement = connection.createStatement();
				try {
					statement.execute(sql);
				} catch (SQLException ex) {
					errorStatus = true;
					logger.log(3, "Error executing: " + sql + " : " + ex.getMessage());
					if (stopOnError) {
						break;
					}
				} finally {
					// Runs on success, on failure and on the break.
					statement.close();
				}
			}
		}
		// Also reached after a stopOnError break, which commits the statements before the failing
		// one.
		if (!autoCommit) {
			connection.commit();
		}
	}
}
