/*
 * Checks two rules directly, without starting the program. The first is decrypt's handling of null
 * and malformed input. The second is ScriptRunner going on past a failed statement, committing,
 * and resetting errorStatus.
 */
package lanvelio;

import static lanvelio.TestProgram.*;
import static org.junit.Assert.*;

import java.io.StringReader;
import java.sql.Connection;

import org.cctns.cas.state.offline.common.logger.CctnsLogger;
import org.junit.Test;

/** The rules that the jobs rest on: decrypt's null and bad text, and a script going on past an error. */
public class RulesIT {

	@Test
	public void decryptGivesNullForNullAndThrowsOnBadText() throws Exception {
		assertNull(CctnsDataProtector.decrypt(null, "CHANGE_ME_KEY"));
		// Not Base64, well-formed Base64 that is no cipher text under the key, and a real cipher
		// text with its first four characters cut off.
		for (String bad : new String[] { "not a cipher text", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", encrypt("4.5").substring(4) }) {
			try {
				CctnsDataProtector.decrypt(bad, "CHANGE_ME_KEY");
				fail(bad);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void scriptGoesOnAfterAFailingStatementAndCommits() throws Exception {
		complete();
		try (Connection connection = admin()) {
			connection.setCatalog(DB);
			ScriptRunner runner = new ScriptRunner(connection, CctnsLogger.getInstance(), false, false);
			// The comment line's ';' is ignored and the insert into a missing table fails. Both
			// police-station rows are still inserted, the second across two lines, and committed
			// despite autoCommit false.
			runner.runScript(new StringReader("-- a comment;\nINSERT INTO m_police_station VALUES (1, 1, 'a');\n"
					+ "INSERT INTO nowhere VALUES (1);\nINSERT INTO m_police_station\nVALUES (2, 1, 'b');\n"));
			assertTrue(ScriptRunner.errorStatus);
			assertEquals(2, count("m_police_station WHERE LANG_CD = ?", 1));
			// A clean run clears the flag left by the failed one.
			runner.runScript(new StringReader("SELECT 1;\n"));
			assertFalse(ScriptRunner.errorStatus);
		}
	}
}
