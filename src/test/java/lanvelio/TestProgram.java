/*
 * Starting runs LanveLio.main on its own thread, in a fresh temporary working folder, after
 * resetting the program's static state. The installed security manager turns System.exit from any
 * thread but the test thread into an Exit error and keeps the first code. The UI helpers poll
 * through await and act on the Swing event thread. The database helpers open a root connection per
 * call, working in DB. The usual order is start, then window, fields, click, type or answer, then
 * exit or stop.
 */
package lanvelio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Permission;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.cctns.cas.state.offline.common.logger.CctnsLogger;

/**
 * Starts LanveLio.main as its user does, in a working folder of its own, with System.exit turned
 * into an Exit error that records the code, and works its windows as a user would. Also sets up
 * the MariaDB on localhost:3306 whose root password is in LANVELIO_DB_ADMIN_PASSWORD.
 */
class TestProgram {

	/**
	 * The environment variable wins when set.
	 */
	static final String ADMIN_PASSWORD = System.getenv("LANVELIO_DB_ADMIN_PASSWORD") != null
			? System.getenv("LANVELIO_DB_ADMIN_PASSWORD") : "lanvelio-ci";
	static final String DB = "cctns_offline_db_sync_proc";
	static final ResourceBundle TEXT = ResourceBundle.getBundle("properties.LabelName");
	/**
	 * Read at class load, so stop can restore it after start has changed user.dir.
	 */
	static final String ORIGINAL_DIR = System.getProperty("user.dir");

	/**
	 * An Error passes through the program's catch (Exception) blocks and ends its thread much as
	 * System.exit would.
	 */
	static class Exit extends Error {
	}

	/**
	 * The class loads on the test thread, and exits from it go ahead normally.
	 */
	static final Thread TESTS = Thread.currentThread();
	/**
	 * Volatile because it is written on the program's or event thread and polled by the test
	 * thread.
	 */
	static volatile Integer exitCode;
	static File dir;
	static Thread thread;

	static {
		System.setSecurityManager(new SecurityManager() {
			// Allows everything, so only exits change behaviour.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (Thread.currentThread() != TESTS) {
					// Only the first code counts; exit(1) followed by exit(0) leaves 1.
					if (exitCode == null) {
						exitCode = status;
					}
					throw new Exit();
				}
			}
		});
	}

	/** Starts the program with the shipped database.properties in a new working folder. */
	static void start(String... args) throws Exception {
		dir = Files.createTempDirectory("lanvelio").toFile();
		// Copied from the folder the tests were started in, which must hold database.properties.
		Files.copy(new File(ORIGINAL_DIR, "database.properties").toPath(), new File(dir, "database.properties").toPath());
		System.setProperty("user.dir", dir.getPath());
		// The static connection is private, so reflection clears it and each run opens its own.
		Field connection = LanveLio.class.getDeclaredField("connection");
		connection.setAccessible(true);
		connection.set(null, null);
		LanveLio.dbError = false;
		LanveLio.versionTableNotFound = false;
		LanveLio.psIDtoConfigure = "";
		exitCode = null;
		// Swallows Exit and any other failure; the tests judge only exitCode and the windows.
		thread = new Thread(() -> {
			try {
				LanveLio.main(args);
			} catch (Throwable end) {
			}
		});
		thread.start();
	}

	/** Waits for the program to exit, closes what it left open and returns the exit code. */
	static int exit() throws Exception {
		// Waits up to about 60 seconds for the first exit code.
		await(() -> exitCode != null);
		stop();
		return exitCode;
	}

	static void stop() throws Exception {
		// Disposing a modal dialog returns its show call on the program thread, so the join below
		// can finish.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		if (thread != null) {
			// Waits at most 20 seconds, then goes on regardless.
			thread.join(20000);
		}
		// An empty task waits for events already queued, such as a pending click, to run before
		// the next test.
		SwingUtilities.invokeAndWait(() -> {
		});
		System.setProperty("user.dir", ORIGINAL_DIR);
		for (String name : new String[] { "jnlp.dburl", "jnlp.dbuser", "jnlp.dbpassword", "jnlp.dbclass", "jnlp.ps.ID" }) {
			System.clearProperty(name);
		}
	}

	static String status() throws Exception {
		// Uses the folder of the last start. It returns null when the program wrote no file, as
		// after answering No to Complete.
		File file = new File(dir, "version_compliance_result.txt");
		if (!file.exists()) {
			return null;
		}
		Properties result = new Properties();
		FileInputStream in = new FileInputStream(file);
		result.load(in);
		in.close();
		return result.getProperty("status");
	}

	/** The program's window, not a message. */
	static JDialog window() throws Exception {
		return await(() -> {
			for (Window window : Window.getWindows()) {
				// Messages are JDialogs too, so the program's window is the showing one that holds
				// no JOptionPane.
				if (window instanceof JDialog && window.isShowing() && find(window, JOptionPane.class).isEmpty()) {
					return (JDialog) window;
				}
			}
			return null;
		});
	}

	/** Waits for a message to show. */
	static JOptionPane message() throws Exception {
		return await(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && !find(window, JOptionPane.class).isEmpty()) {
					return find(window, JOptionPane.class).get(0);
				}
			}
			return null;
		});
	}

	/** Answers the message that is showing and returns its text. */
	static String answer(final int option) throws Exception {
		JOptionPane pane = message();
		Window window = SwingUtilities.getWindowAncestor(pane);
		// Setting the value closes the pane's dialog and hands the option to the program's show
		// call.
		SwingUtilities.invokeLater(() -> pane.setValue(option));
		// Waiting for the close stops the next message() from finding this same pane.
		await(() -> !window.isShowing());
		return String.valueOf(pane.getMessage());
	}

	static void click(String text) throws Exception {
		AbstractButton button = await(() -> {
			for (AbstractButton each : find(window(), AbstractButton.class)) {
				// A disabled or hidden button is polled again until it is enabled or the wait
				// times out.
				if (each.isShowing() && each.isEnabled() && text.equals(each.getText())) {
					return each;
				}
			}
			return null;
		});
		// invokeLater, because a click that opens a modal dialog would block invokeAndWait.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** IP address, port, user, password and database name, in that order. */
	static List<JTextField> fields() throws Exception {
		// The order is find's depth-first order of the window's components.
		return find(window(), JTextField.class);
	}

	static void type(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/**
	 * Depth-first, each container before its children, in component order.
	 */
	static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			T value = condition.call();
			// Both null and FALSE mean not yet, so conditions may return a Boolean or the object
			// found. 1200 tries 50 ms apart come to about 60 seconds.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Encrypts as the project's data is encrypted, for values that the shipped data lacks. */
	static String encrypt(String text) throws Exception {
		byte[] iv = new byte[12];
		// A fresh IV each time, so encrypting the same text twice gives different strings.
		new SecureRandom().nextBytes(iv);
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("CHANGE_ME_KEY".getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// The layout is the 12-byte IV, then the cipher text with its tag, which is the layout
		// decrypt reads.
		byte[] data = Arrays.copyOf(iv, 12 + sealed.length);
		System.arraycopy(sealed, 0, data, 12, sealed.length);
		return Base64.getEncoder().encodeToString(data);
	}

	static Connection admin() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306", "root", ADMIN_PASSWORD);
	}

	/** Makes the database with the project's Complete script, and the user that database.properties names. */
	static void complete() throws Exception {
		Connection connection = admin();
		// Stops at the first failing statement and commits what ran before it.
		new ScriptRunner(connection, CctnsLogger.getInstance(), false, true).runScript(new InputStreamReader(
				TestProgram.class.getResourceAsStream("/" + TEXT.getString("DB_Script_Path_Complete")), StandardCharsets.UTF_8));
		connection.close();
		// Gives the user only SELECT and INSERT on the database.
		sql("CREATE USER IF NOT EXISTS 'cctnsuser'@'localhost' IDENTIFIED BY 'changeme'");
		sql("GRANT SELECT, INSERT ON " + DB + ".* TO 'cctnsuser'@'localhost'");
	}

	static void sql(String statement, Object... params) throws Exception {
		try (Connection connection = admin()) {
			prepare(connection, statement, params).execute();
		}
	}

	static long count(String from, Object... params) throws Exception {
		try (Connection connection = admin()) {
			// from is spliced in as written, so it may carry a WHERE clause whose ? marks take
			// params.
			ResultSet rs = prepare(connection, "SELECT count(*) FROM " + from, params).executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}

	static PreparedStatement prepare(Connection connection, String statement, Object... params) throws Exception {
		// Set on every connection, so statements can name tables without the database prefix.
		connection.setCatalog(DB);
		PreparedStatement ps = connection.prepareStatement(statement);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
