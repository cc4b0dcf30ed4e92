/*
 * Each test drives the whole program through TestProgram. It first builds the database with
 * complete() and damages it with sql(), then starts LanveLio.main with a job argument. It then
 * works the window with fields, type, click and answer. Finally it checks the exit code, the
 * status written to the working folder and the row counts. Calls must follow the program's own
 * order: start, then window or message, then exit. answer blocks until a message shows, so each
 * answer must match a message the program actually raises.
 */
package lanvelio;

import static lanvelio.TestProgram.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** One test a job of ../shared/JOBS.md, each through LanveLio.main against the MariaDB on localhost. */
public class JobsIT {

	/**
	 * Runs even when an assertion fails halfway, so no window, program thread or jnlp property
	 * leaks into the next test.
	 */
	@After
	public void closeProgram() throws Exception {
		stop();
	}

	/**
	 * Closing the window gives exit code 0 but still writes status false.
	 */
	static void closeWritesFalse() throws Exception {
		click(TEXT.getString("Close"));
		assertEquals(0, exit());
		assertEquals("false", status());
	}

	/** Next on the ready window, then Execute with the admin password; returns the message shown. */
	static String executeAfterNext() throws Exception {
		click(TEXT.getString("Next"));
		// Index 3 is the password field, in the order fields() returns them.
		type(fields().get(3), ADMIN_PASSWORD);
		click(TEXT.getString("Execute_Script"));
		return answer(JOptionPane.OK_OPTION);
	}

	/** Starts Complete on a URL with no database and runs Execute with the admin password. */
	static void executeComplete() throws Exception {
		// A URL with no database name, which Complete needs.
		System.setProperty("jnlp.dburl", "jdbc:mysql://localhost:3306");
		start("Complete");
		type(fields().get(3), ADMIN_PASSWORD);
		click(TEXT.getString("Execute_Script"));
	}

	@Test
	public void startNeedsIncrementalOrComplete() throws Exception {
		// Output is captured and restored in finally, so the console comes back even if an exit
		// assertion throws.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			start();
			// Neither no argument nor an argument other than Incremental or Complete starts a job;
			// both end with code 1.
			assertEquals(1, exit());
			start("Installation");
			assertEquals(1, exit());
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("No Argument provided"));
	}

	@Test
	public void connectionSettingsFromTheJnlpPropertiesComeFirst() throws Exception {
		complete();
		// The user and password are encrypted as the program expects. Because the wrong password
		// still gets the cctnsuser connection error, these properties are used rather than
		// database.properties.
		System.setProperty("jnlp.dburl", "jdbc:mysql://localhost:3306/" + DB);
		System.setProperty("jnlp.dbuser", encrypt("cctnsuser"));
		System.setProperty("jnlp.dbpassword", encrypt("wrong"));
		System.setProperty("jnlp.dbclass", "com.mysql.jdbc.Driver");
		start("Incremental");
		assertEquals(TEXT.getString("Connection_Error_CCTNSUSER"), answer(JOptionPane.OK_OPTION));
		exit();
	}

	@Test
	public void newestVersionWritesTrueWithoutAWindow() throws Exception {
		complete();
		// A freshly completed database already holds the newest version, so the job ends at once.
		// The lower-case argument is accepted too.
		start("incremental");
		assertEquals(0, exit());
		assertEquals("true", status());
	}

	@Test
	public void missingVersionsAreListedInHistoryOrderAndCloseWritesFalse() throws Exception {
		complete();
		// The installed version stays 4.5. Per the asserts below, removing these rows leaves
		// versions 3.1 and 4.0 missing.
		sql("DELETE FROM m_property_type WHERE PROPERTY_CD = 895");
		sql("DELETE FROM m_police_station");
		start("Incremental");
		window();
		assertEquals("4.5", LanveLio.installedVerValue.getText());
		assertEquals("4.5", LanveLio.setUpVersion.getText());
		assertTrue(LanveLio.missingDataVersionLabel.isVisible());
		// Splitting on runs of whitespace gives the listed versions in order, whatever the
		// separators.
		assertArrayEquals(new String[] { "3.1", "4.0" }, LanveLio.dbArea.getText().trim().split("\\s+"));
		closeWritesFalse();
	}

	@Test
	public void oneStepBehindInstallsTheNewestVersionThroughNext() throws Exception {
		complete();
		sql("DELETE FROM m_property_type WHERE PROPERTY_CD = 897");
		// Removing serial 5 and property 897 takes the database back to 4.1, one step behind 4.5.
		sql("DELETE FROM app_version_control WHERE VERSION_SRNO = 5");
		start("Incremental");
		window();
		assertEquals("4.1", LanveLio.installedVerValue.getText());
		assertTrue(LanveLio.successDataVersionLabel.getText().contains(TEXT.getString("Ready_install_version") + " 4.5"));
		click(TEXT.getString("Next"));
		// Captured once and reused, since the same window stays open while its messages come and
		// go.
		List<JTextField> fields = fields();
		click(TEXT.getString("Execute_Script"));
		// An empty password is refused before any connection is tried.
		assertEquals(TEXT.getString("Mandatory_Message"), answer(JOptionPane.OK_OPTION));
		assertEquals("localhost", fields.get(0).getText());
		assertEquals("3306", fields.get(1).getText());
		assertEquals("root", fields.get(2).getText());
		assertEquals(DB, fields.get(4).getText());
		assertFalse(fields.get(0).isEditable() || fields.get(1).isEditable() || fields.get(4).isEditable());

		type(fields.get(3), "wrong");
		click(TEXT.getString("Execute_Script"));
		assertEquals(TEXT.getString("Unsuccessful_Connection"), answer(JOptionPane.OK_OPTION));
		// A failed connection adds no version row; four rows remain.
		assertEquals(4, count("app_version_control"));

		type(fields.get(3), ADMIN_PASSWORD);
		click(TEXT.getString("Execute_Script"));
		assertEquals(TEXT.getString("Execution_Successful"), answer(JOptionPane.OK_OPTION));
		assertEquals(0, exit());
		assertEquals("true", status());
		assertEquals(5, count("app_version_control"));
		// A successful run writes version row 5 and restores property 897.
		assertEquals(1, count("m_property_type WHERE PROPERTY_CD = ?", 897));
	}

	@Test
	public void fromVersion31TheIncrementalScriptInstallsTheRest() throws Exception {
		complete();
		sql("DELETE FROM m_property_type WHERE PROPERTY_CD > 894");
		// Only the rows up to serial 2 (version 3.1) remain. The one run must add back three
		// version rows.
		sql("DELETE FROM app_version_control WHERE VERSION_SRNO > 2");
		start("Incremental");
		window();
		assertEquals("3.1", LanveLio.installedVerValue.getText());
		assertEquals(TEXT.getString("Execution_Successful"), executeAfterNext());
		assertEquals(0, exit());
		assertEquals(5, count("app_version_control"));
		assertEquals(4, count("m_property_type"));
	}

	@Test
	public void versionUnknownToTheHistoryEndsWithFalse() throws Exception {
		complete();
		sql("INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, RELEASED_ON, VERSION_IDENTIFIER) VALUES (?, 'C', now(), 'Select 1;')",
				encrypt("9.9"));
		start("Incremental");
		assertTrue(answer(JOptionPane.OK_OPTION).endsWith("Invalid version:9.9"));
		assertEquals(1, exit());
		assertEquals("false", status());
	}

	@Test
	public void databaseErrorsShowInTheComplianceWindow() throws Exception {
		// Each case is a damaging statement, the key of the expected error text, and what the
		// label shows right after that text. For example, "2" names the row with the bad
		// identifier. The new row in the last case is serial 6, after the five shipped rows.
		String[][] cases = {
				{ "DROP TABLE app_version_control", "Error_Table_Found", "" },
				{ "UPDATE app_version_control SET VERSION_IDENTIFIER = 'Select nothing from nowhere;' WHERE VERSION_SRNO = 2",
						"Error_Wrong_Version_Identifier", "2" },
				{ "UPDATE app_version_control SET VERSION_ID = 'not a version' WHERE VERSION_SRNO = 3", "Error_Wrong_Version_Format", "3" },
				{ "INSERT INTO app_version_control (RELEASED_ON) VALUES (now())", "Error_Row_Null", "6" } };
		for (String[] each : cases) {
			// Every case starts from a freshly built database, so one case's damage does not carry
			// into the next.
			complete();
			sql("DELETE FROM m_property_type WHERE PROPERTY_CD = 894");
			sql(each[0]);
			start("Incremental");
			window();
			// The trailing "<" ends the match, so a row "2" is not satisfied by a label reading
			// "21". The case's key is the failure message.
			assertTrue(each[1], LanveLio.databaseErrorLabel.getText().contains(TEXT.getString(each[1]) + each[2] + "<"));
			closeWritesFalse();
		}
	}

	@Test
	public void version248WithoutVersionTableCountsAsInstalled() throws Exception {
		complete();
		// With no version table, the installed version counts as 2.4.8, and the three later
		// versions are listed.
		sql("DROP TABLE app_version_control");
		start("Incremental");
		window();
		assertEquals("2.4.8", LanveLio.installedVerValue.getText());
		assertArrayEquals(new String[] { "3.1", "4.0", "4.1" }, LanveLio.dbArea.getText().trim().split("\\s+"));
	}

	@Test
	public void completeCreatesTheDatabaseAndConfiguresThePoliceStation() throws Exception {
		System.setProperty("jnlp.dburl", "jdbc:mysql://localhost:3306/" + DB);
		start("Complete");
		// A URL that names the database ends the Complete job with code 1.
		assertEquals(1, exit());

		// Dropping the database lets Complete create it, and jnlp.ps.ID is the value it stores in
		// ps_configuration.
		admin().createStatement().execute("DROP DATABASE IF EXISTS " + DB);
		System.setProperty("jnlp.dburl", "jdbc:mysql://localhost:3306");
		System.setProperty("jnlp.ps.ID", "1234");
		start("complete");
		assertEquals(TEXT.getString("title_text_complete_script"), window().getTitle());
		List<JTextField> fields = fields();
		assertEquals("localhost", fields.get(0).getText());
		assertEquals("3306", fields.get(1).getText());
		// Complete hides the database name field, index 4.
		assertFalse(fields.get(4).isVisible());
		type(fields.get(3), ADMIN_PASSWORD);
		click(TEXT.getString("Execute_Script"));
		assertEquals(TEXT.getString("Execution_Successful"), answer(JOptionPane.OK_OPTION));
		assertEquals(0, exit());
		assertEquals("true", status());
		assertEquals(5, count("app_version_control"));
		assertEquals(1, count("ps_configuration WHERE PS_ID = ?", "1234"));
	}

	@Test
	public void completeOnAnExistingDatabaseAsksFirst() throws Exception {
		complete();
		sql("INSERT INTO ps_configuration (PS_ID) VALUES ('before')");
		executeComplete();
		// Answering No ends with code 0 and writes no status file, and the existing row is kept.
		assertEquals(TEXT.getString("Error_Complete_DB_Exists"), answer(JOptionPane.NO_OPTION));
		assertEquals(0, exit());
		assertNull(status());
		assertEquals(1, count("ps_configuration WHERE PS_ID = ?", "before"));

		// An empty PS ID still runs the script but ends with a not-found message after success,
		// leaving one row with an empty PS_ID.
		System.setProperty("jnlp.ps.ID", "");
		executeComplete();
		assertEquals(TEXT.getString("Error_Complete_DB_Exists"), answer(JOptionPane.YES_OPTION));
		assertEquals(TEXT.getString("Execution_Successful"), answer(JOptionPane.OK_OPTION));
		assertEquals(TEXT.getString("Error_PS_ID_Not_Found"), answer(JOptionPane.OK_OPTION));
		assertEquals(0, exit());
		assertEquals(1, count("ps_configuration WHERE PS_ID = ''"));
	}

	@Test
	public void completeThatFailsWritesFalseAndExits1() throws Exception {
		complete();
		// A PS ID the column rejects makes the final step fail after the script itself succeeded.
		System.setProperty("jnlp.ps.ID", "longer than twenty characters");
		executeComplete();
		assertEquals(TEXT.getString("Error_Complete_DB_Exists"), answer(JOptionPane.YES_OPTION));
		assertEquals(TEXT.getString("Execution_Successful"), answer(JOptionPane.OK_OPTION));
		assertTrue(answer(JOptionPane.OK_OPTION).contains("too long"));
		assertEquals(1, exit());
		assertEquals("false", status());

		executeComplete();
		// Waits until the confirm message shows, so the program's connection is already open
		// before the kills.
		message();
		try (Connection admin = admin()) {
			// Every root connection except this one, which includes the program's, is killed. The
			// script then fails once Yes is answered.
			ResultSet others = admin.createStatement()
					.executeQuery("SELECT ID FROM information_schema.PROCESSLIST WHERE USER = 'root' AND ID <> CONNECTION_ID()");
			while (others.next()) {
				sql("KILL ?", others.getLong(1));
			}
		}
		answer(JOptionPane.YES_OPTION);
		assertEquals(TEXT.getString("Error_Script_Execution"), answer(JOptionPane.OK_OPTION));
		assertEquals(1, exit());
		assertEquals("false", status());
	}

	@Test
	public void failingStatementIsLoggedAndTheScriptGoesOn() throws Exception {
		complete();
		// Version 4.5's row is removed while its other data stays, so the rerun includes a failing
		// statement. It still reports success with an error and writes row 5 again.
		sql("DELETE FROM app_version_control WHERE VERSION_SRNO = 5");
		start("Incremental");
		assertEquals(TEXT.getString("Execution_Successful_With_Error"), executeAfterNext());
		assertEquals(0, exit());
		assertEquals("false", status());
		assertEquals(5, count("app_version_control"));
	}

	@Test
	public void fieldsCutTextToTheirLength() throws Exception {
		System.setProperty("jnlp.dburl", "jdbc:mysql://localhost:3306");
		start("Complete");
		List<JTextField> fields = fields();
		// 46 characters; the first four fields keep 25 and the database name keeps 40.
		String text = "0123456789012345678901234567890123456789012345";
		for (int i = 0; i < 5; i++) {
			type(fields.get(i), text);
			assertEquals(text.substring(0, i < 4 ? 25 : 40), fields.get(i).getText());
		}
	}
}
