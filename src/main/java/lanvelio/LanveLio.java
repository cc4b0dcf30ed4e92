/*
 * Checks a database's recorded versions against a version history packaged on the classpath, then
 * runs an upgrade or full-install SQL script from a Swing dialog. main takes Incremental or
 * Complete, stores the mode and a script key in static fields, and builds the dialog; because the
 * dialog is modal, showing it blocks until the run ends. In Incremental mode getDBConnectionJWS
 * connects with stored credentials and setVersionHistoryMap fills map. displayPopUp then sorts
 * each app_version_control row into installed or missing, and checkDBVersion shows either the
 * missing list or a Next button. Next, or Complete mode directly, shows admin connection fields
 * filled from the database URL; Execute Script connects, runs the script, calls
 * PR_SYNC_CONFIGURATION in Complete mode, and records true or false in
 * version_compliance_result.txt. Fields such as psmt, rs, the status flags and the labels are
 * shared between methods, so the order of calls matters.
 */
package lanvelio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import org.cctns.cas.state.offline.common.logger.CctnsLogger;

public class LanveLio {

	JPanel panel;
	/**
	 * Loaded from properties/Config.properties by setupAppVersionDetails and again by
	 * setVersionHistoryMap; it gives the application panel its texts and gives
	 * PATH_VERSION_HISTORY, the resource path of the version history.
	 */
	private static Properties appConfigProp = new Properties();
	/**
	 * Read only by checkAppMatchingVersion, for its Application_version key.
	 */
	private static Properties appJarFileProp = new Properties();
	/**
	 * Holds the version history resource loaded as properties; checkAppMatchingVersion uses its
	 * key count as the newest version's index into map.
	 */
	private static Properties versionHistoryFileProp = new Properties();
	
	static JLabel installedAppVersionValue;
	static JLabel setUpAppVerValue;
	static JLabel needToInsAppVersionLabeltall;
	static JTextArea missingAppVersionBox;
	static JLabel needToInsAppVersionLabel;
	static JLabel alreadyInstallAppLabel;
	static JLabel alreadyInstalledAppValue;
	static JScrollPane missingAppVersionBoxScrollPane;
	static JLabel invalidAppVersionLabel;
	static JLabel readyToInstallAppVersionLabel;
	static JLabel readyToInstallAppVersionValue;
	static JLabel imageIcon;
	static JLabel imageIconNew;
	static JLabel appJarFileNotFound;
	static JLabel installedAppKeyNotFound;
	static JLabel installedAppVersionLabel;
	static JLabel setUpAppVerLabel;
	static JLabel setUpVersion;
	static JLabel installedVerValue;
	static JLabel installedVerLabel;
	static JLabel needToInstall;
	static JTextArea area;
	static JTextArea dbArea;
	static JLabel needToIns;
	static JLabel alreadyInstallLabel;
	static JLabel alreadyInstalled;
	static JScrollPane areaScrollPane;
	static JScrollPane dbAreaScrollPane;
	static JLabel notExistLabel;
	static JLabel notExist;
	static JLabel label;
	static JLabel labelNew;
	static JLabel fileNotFound;
	static JLabel installedKeyNotFound;
	static JLabel userIdLabel;
	static JLabel installedVersionNumber;
	static JLabel missingVersionNumbers;
	static JLabel setUpDataVerLabel;
	static JLabel databaseErrorLabel;
	static JLabel setUpVerLabel;
	static JLabel installedVersionLabel;
	static JLabel missingVersionLabel;
	static JLabel missingDataVersionLabel;
	static JLabel successDataVersionLabel;
	Image loginImage;
	static Image imageLogo;
	JButton button;
	JButton browseButton;
	JDialog dialog;
	/**
	 * Message text that enableJarBrowse shows when it is non-empty; the browse listener sets it to
	 * null once a jar of the expected name is picked.
	 */
	static String checkFile;
	/**
	 * Filled by setVersionHistoryMap with Integer keys 1..n in file order, one decrypted version
	 * per line, so map.get(map.size()) is the newest version; there is no key 0.
	 */
	static HashMap map;
	private File selectedFile=null;
	private File selectedFileDirectory=null;
	JTextField jarFileChooserField;
	JDialog dialogFileSelector;
	JLabel invalidFilePath;
	/**
	 * Index 0 is a blank placeholder; indexes 1 to 5 are resource bundle keys for the five
	 * connection field captions.
	 */
	private String[] labels = { " ", "IP_Address", "Port_Number", "User_Name", "Password", "Database_Name" };
	private JLabel ipAddressLabel, portNumberLabel, userNameLabel, passwordLabel, dbNameLabel;
	private JTextField ipAddressField, portNumberField, userNameField, passwordField, dbNameField;
	private ResourceBundle resourceBundle;
	private JButton testConnectionButton;
	private JButton executeScriptButton;
	private JButton closeButton,nextButton;
	/**
	 * adminConnection is opened with the typed credentials by testConnectionAction (or the hidden
	 * test button), and runDBScript, checkForOfflineDatabase and configurePS all run on it.
	 */
	private Connection con, adminConnection;
	private JPanel rootPane;
	private Connection conn = null;
	/**
	 * Shared by checkForVersion248, checkMissingVersion, displayPopUp and checkForOfflineDatabase,
	 * so each query replaces the statement and result set left by the one before.
	 */
	private PreparedStatement psmt = null;
	private ResultSet rs = null;
	/**
	 * displayPopUp rebuilds installedVersion, masterList and decryptedMissingVer on each call;
	 * versionInList is placed in the result as it stands.
	 */
	private List installedVersion, versionInList, masterList, decryptedMissingVer, decryptedVersionInList;
	private HashSet missingVersionList;
	private Properties properties = new Properties();
	private JSeparator verticalLine, headerSeparator;
	JPanel applicationCompliancePanel, databaseCompliancePanel;
	JLabel databaseComplianceLabel, applicationCompliancelabel;
	/**
	 * Once any check sets dbError, displayPopUp stops reading rows and its callers skip the
	 * version comparison; versionTableNotFound records that a version table query failed.
	 */
	static Boolean dbError = false, versionTableNotFound = false;
	static Boolean appCompliance = false;
	static Boolean dbCompliance = false;
	public static Font labelFont = new Font("Dialog", Font.BOLD, 12);
	public static Font labelHeadingFont = new Font("Arial Unicode MS", Font.BOLD, 12);
	/**
	 * Lowercased os.name, compared by the constructor to choose font sizes for Windows or Linux.
	 */
	String os = System.getProperty("os.name").toLowerCase();
	public Class<?> appClass;
	/**
	 * Set by main to the literal "Incremental" or "Complete"; later code branches on it to decide
	 * the connection URL, the windows shown and whether PS configuration runs.
	 */
	public static String dbScriptMode = "";
	/**
	 * A resource bundle key, not a path: runDBScript looks it up to get the classpath resource of
	 * the SQL script, and displayPopUp can replace the key main chose.
	 */
	public static String dbScriptPath = "";
	public static String psIDtoConfigure = "";
	/**
	 * Each flag records an entry that was added on top of what the database showed; checkDBVersion
	 * uses the flags to count back past those added entries when it picks the last installed
	 * version.
	 */
	public boolean missingVersion3_1Inserted = false;
	public boolean missingVersion4_0Inserted = false;
	public boolean missingVersion4_1Inserted = false;	
	/**
	 * Logged at level 6 for progress and level 3 for failures throughout this class.
	 */
	private static CctnsLogger cctnsLogger = CctnsLogger.getInstance();
	
	/**
	 * Builds the whole dialog, wires the buttons, then hands off by mode: Incremental starts the
	 * database version check, and Complete goes straight to the script window. The dialog is
	 * modal, so whichever path calls setVisible(true) blocks here until the window closes or a
	 * listener calls System.exit.
	 */
	public LanveLio() {

		cctnsLogger.log(6, "Version Check Utility called");
		appClass = this.getClass();
		String propFileName = "properties.LabelName";
		// The bundle properties.LabelName supplies every caption and message text; a missing key
		// throws from getString, and in this constructor that throw is not caught.
		resourceBundle = ResourceBundle.getBundle(propFileName);
		dialog = new JDialog();
		dialog.pack();
		dialog.setModal(true);
		dialog.setSize(850, 205);
		dialog.setLocation(300, 150);
		dialog.setBackground(Color.white.brighter());
		dialog.setAlwaysOnTop(true);
		dialog.setResizable(false);
		dialog.setTitle(resourceBundle.getString("title_text"));

		/***************** FILE SELECTOR DIALOG **************************/
		dialogFileSelector = new JDialog();
		dialogFileSelector.pack();
		dialogFileSelector.setModal(true);
		dialogFileSelector.setSize(600, 400);
		dialogFileSelector.setLocation(400, 150);
		dialogFileSelector.setBackground(Color.white.brighter());
		dialogFileSelector.setAlwaysOnTop(true);
		dialogFileSelector.setResizable(false);
		dialogFileSelector.setTitle("File Selector");
		/*****************************************************************/

		if (os.indexOf("windows") != -1) {
			labelFont = new Font("Dialog", Font.BOLD, 12);
			labelHeadingFont = new Font("Arial Unicode MS", Font.BOLD, 12);
		} else if (os.indexOf("linux") != -1) {
			labelFont = new Font("Dialog", Font.BOLD, 10);
			labelHeadingFont = new Font("Dialog", Font.BOLD, 10);
		}

		panel = new JPanel();
		panel.setLayout(null);
		// A null layout means every component below is placed by its setBounds values, so moving
		// one means editing its coordinates by hand.
		panel.setBounds(0, 0, 1050, 1050);
		panel.setBackground(Color.white);
		dialog.add(panel);

		// Both images load from the classpath root under /image; getResource returns null when the
		// file is not there.
		loginImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/image/cctnsMono.gif"));
		imageIcon = new JLabel(new ImageIcon(loginImage));
		imageIcon.setBounds(10, 1, 300, 100);
		imageIcon.setVisible(true);
		panel.add(imageIcon);

		imageLogo=Toolkit.getDefaultToolkit().getImage(getClass().getResource("/image/gov.jpg"));
		imageIconNew = new JLabel(new ImageIcon(imageLogo));
		imageIconNew.setBounds(550, 1, 300, 100);
		imageIconNew.setVisible(true);
		panel.add(imageIconNew);
		
		headerSeparator = new JSeparator(SwingConstants.HORIZONTAL);
		headerSeparator.setBackground(Color.decode("#364b94"));
		headerSeparator.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		headerSeparator.setBounds(0, 103, 850, 3);
		panel.add(headerSeparator);

		ipAddressLabel = new JLabel(resourceBundle.getString(labels[1]) + " :");
		ipAddressLabel.setBounds(10, 120, 85, 20);
		ipAddressLabel.setFont(labelFont);
		panel.add(ipAddressLabel);

		ipAddressField = new JTextField();
		ipAddressField.setBounds(115, 120, 120, 20);
		panel.add(ipAddressField);
		// setDocument runs before setText so that the default text goes into the new
		// LimitedDocument; setting it the other way round would lose the text when the document is
		// replaced.
		ipAddressField.setDocument(new LimitedDocument(25));
		ipAddressField.setText("localhost");
		
		portNumberLabel = new JLabel(resourceBundle.getString(labels[2]) + " :");
		portNumberLabel.setBounds(240, 120, 35, 20);
		portNumberLabel.setFont(labelFont);
		panel.add(portNumberLabel);

		portNumberField = new JTextField();
		portNumberField.setBounds(278, 120, 40, 20);
		panel.add(portNumberField);
		portNumberField.setDocument(new LimitedDocument(25));
		portNumberField.setText("3306");
		
		userNameLabel = new JLabel(resourceBundle.getString(labels[3]) + " :");
		userNameLabel.setBounds(450, 120, 70, 20);
		userNameLabel.setFont(labelFont);
		panel.add(userNameLabel);

		userNameField = new JTextField();
		userNameField.setBounds(530, 120, 70, 20);
		panel.add(userNameField);
		userNameField.setDocument(new LimitedDocument(25));
		// These defaults only show until setScriptExecutionPopUp overwrites IP, port and, in
		// Incremental mode, the database name from the URL, and sets the user to root with an
		// empty password.
		userNameField.setText("cctnsuser");
		
		passwordLabel = new JLabel(resourceBundle.getString(labels[4]) + " :");
		passwordLabel.setBounds(450, 150, 70, 20);
		passwordLabel.setFont(labelFont);
		panel.add(passwordLabel);

		passwordField = new JPasswordField();
		passwordField.setBounds(530, 150, 70, 20);
		panel.add(passwordField);
		passwordField.setDocument(new LimitedDocument(25));
		passwordField.setText("changeme");
		
		dbNameLabel = new JLabel(resourceBundle.getString(labels[5]) + " :");
		dbNameLabel.setBounds(10, 150, 100, 20);
		dbNameLabel.setFont(labelFont);
		panel.add(dbNameLabel);

		dbNameField = new JTextField();
		dbNameField.setBounds(115, 150, 203, 20);
		panel.add(dbNameField);
		dbNameField.setDocument(new LimitedDocument(40));
		// In Complete mode this field is hidden but keeps this text, which is what lets
		// validateFields pass there.
		dbNameField.setText("cctns_offline_db_sync_proc");
		
		testConnectionButton = new JButton(resourceBundle.getString("Test_Connection"));
		testConnectionButton.setBounds(620, 120, 210, 25);
		testConnectionButton.setFont(labelHeadingFont);
		panel.add(testConnectionButton);
		testConnectionButton.requestFocus();
		// Kept hidden; the Execute Script listener calls testConnectionAction, which repeats this
		// connection step.
		testConnectionButton.setVisible(false);

		executeScriptButton = new JButton(resourceBundle.getString("Execute_Script"));
		executeScriptButton.setBounds(620, 150, 210, 25);
		executeScriptButton.setFont(labelHeadingFont);
		panel.add(executeScriptButton);
		executeScriptButton.setEnabled(true);

		closeButton = new JButton(resourceBundle.getString("Close"));
		closeButton.setBounds(680, 350, 100, 20);
		panel.add(closeButton);

		// Shares the Close button's bounds; the two are never meant to show together, and
		// setReadyToInstallPopUp hides Close and moves Next before it shows Next.
		nextButton = new JButton(resourceBundle.getString("Next"));
		nextButton.setBounds(680, 350, 100, 20);
		panel.add(nextButton);
		nextButton.setVisible(false);	

		databaseCompliancePanel = new JPanel();
		databaseCompliancePanel.setBounds(140, 170, 360, 165);
		databaseCompliancePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		databaseCompliancePanel.setBackground(Color.WHITE);
		panel.add(databaseCompliancePanel);

		databaseCompliancePanel.setLayout(null);

		databaseComplianceLabel = new JLabel(resourceBundle.getString("database_Compliance_label"));
		databaseComplianceLabel.setBounds(100, 0, 220, 20);
		databaseComplianceLabel.setFont(labelHeadingFont);
		databaseComplianceLabel.setVisible(true);
		databaseCompliancePanel.add(databaseComplianceLabel);

		setUpDataVerLabel = new JLabel();
		setUpDataVerLabel.setText(resourceBundle.getString("Setup_Version") + " :");
		setUpDataVerLabel.setBounds(10, 40, 200, 20);
		setUpDataVerLabel.setVisible(false);
		databaseCompliancePanel.add(setUpDataVerLabel);

		missingDataVersionLabel = new JLabel();
		missingDataVersionLabel.setText("<HTML><BODY>" + resourceBundle.getString("Missing_Version") + "</BODY></HTML>");
		missingDataVersionLabel.setForeground(Color.RED);
		missingDataVersionLabel.setBounds(10, 60, 200, 60);
		missingDataVersionLabel.setVisible(false);
		databaseCompliancePanel.add(missingDataVersionLabel);

		databaseErrorLabel = new JLabel();
		databaseErrorLabel.setForeground(Color.red);
		databaseErrorLabel.setBounds(10, 20, 285, 60);
		databaseErrorLabel.setVisible(false);
		databaseCompliancePanel.add(databaseErrorLabel);

		successDataVersionLabel = new JLabel();
		successDataVersionLabel.setForeground(Color.decode("#006600"));
		successDataVersionLabel.setBounds(10, 60, 275, 50);
		successDataVersionLabel.setVisible(false);
		databaseCompliancePanel.add(successDataVersionLabel);

		missingVersionNumbers = new JLabel();
		missingVersionNumbers.setBounds(240, 60, 200, 20);
		databaseCompliancePanel.add(missingVersionNumbers);
		
		setUpVersion = new JLabel();
		setUpVersion.setBounds(240, 40, 200, 20);
		databaseCompliancePanel.add(setUpVersion);
		
		installedVerLabel = new JLabel();
		installedVerLabel.setText(resourceBundle.getString("Installed_Version") + " :");
		installedVerLabel.setBounds(10, 20, 200, 20);
		installedVerLabel.setVisible(false);
		databaseCompliancePanel.add(installedVerLabel);

		installedVerValue = new JLabel();
		installedVerValue.setBounds(240, 20, 200, 20);
		databaseCompliancePanel.add(installedVerValue);

		dbArea = new JTextArea();
		dbArea.setFont(new Font("Arial Unicode MS", Font.BOLD, 11));
		dbArea.setBackground(Color.white);
		dbArea.setLineWrap(true);
		dbArea.setWrapStyleWord(true);
		dbArea.setVisible(false);
		dbArea.setEditable(false);
		// The missing versions shown here are one per line, so the narrow area relies on vertical
		// scrolling with wrapping and no horizontal bar.
		dbAreaScrollPane = new JScrollPane(dbArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		dbAreaScrollPane.setBounds(240, 70, 100, 90);
		dbAreaScrollPane.setVisible(false);
		databaseCompliancePanel.add(dbAreaScrollPane);

		// Used as the parent of the option dialogs and added to the dialog after the listeners are
		// wired.
		rootPane = new JPanel();

		// Must run after panel exists, because it adds the application compliance panel to it, and
		// before hideDBFields or showDBFields run, since both use that panel.
		setupAppVersionDetails();
		testConnectionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (validateFields()) {
					try {
						Class.forName("com.mysql.jdbc.Driver");
						// Incremental connects to the named database; Complete connects to the
						// server alone, because the full script creates the schema itself.
						if(dbScriptMode=="Incremental")
						{
							adminConnection = DriverManager.getConnection(
								"jdbc:mysql://" + ipAddressField.getText() + ":" + portNumberField.getText()+"/"+dbNameField.getText(),
								userNameField.getText(), passwordField.getText());	
							
						}
						else{ //Mode=Complete
						adminConnection = DriverManager.getConnection(
								"jdbc:mysql://" + ipAddressField.getText() + ":" + portNumberField.getText(),
								userNameField.getText(), passwordField.getText());
						}
						if (adminConnection == null) {
							JOptionPane.showMessageDialog(rootPane,resourceBundle.getString("Unsuccessful_Connection") );
						} else {
							JOptionPane.showMessageDialog(rootPane,resourceBundle.getString("Success_Connection") );
							executeScriptButton.setEnabled(true);
							testConnectionButton.setEnabled(false);
							// Only Complete mode checks whether the target schema already exists
							// before the script runs.
							if(dbScriptMode=="Complete"){
								checkForOfflineDatabase();
							}
						}
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(rootPane, resourceBundle.getString("Unsuccessful_Connection"));
						Logger.getLogger(LanveLio.class.getName()).log(Level.SEVERE, null, ex);
					}
				} else {
					JOptionPane.showMessageDialog(rootPane, resourceBundle.getString("Mandatory_Message"));
				}
			}
		});

		executeScriptButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {	
				cctnsLogger.log(6, "Execute Script button clicked");	
				// runDBScript is reached only when a fresh admin connection succeeds; a failure
				// leaves the window open so the user can correct the fields and press again.
				if(testConnectionAction() && adminConnection!=null){
					runDBScript();
					if(dbScriptMode=="Complete") {configurePS();}
					cctnsLogger.log(6, "Script run successfull. Exiting");	
					// The program exits after one run. The outcome is recorded by the status file
					// that runDBScript writes; a run or configuration that throws writes false and
					// exits 1 before this line.
					System.exit(0);
				}
				
			}
		});

		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing counts as a failed run: the status file gets false before the exit.
				writeStatusOutputFile(false);
				System.exit(0);
			}
		});

		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cctnsLogger.log(6, "Next button clicked");	
				// Switches the same dialog from the result view to the admin credential fields.
				setScriptExecutionPopUp();
			}
		});

		dialog.add(rootPane);

		// Incremental first connects and checks versions; Complete has no installed versions to
		// compare and goes straight to the admin fields.
		if(dbScriptMode=="Incremental")
		{
			getDBConnectionJWS();
		}
		else {
			setScriptExecutionPopUp();
		}
	}

	/**
	 * Fills the database compliance panel in the same way as checkDBVersion, but only the version
	 * one step behind the newest counts as ready to install. It reads con, then grows the dialog
	 * to show the panel whether or not the check succeeded.
	 */
	public void validateButtonAction(String jarPath)
	{
		executeScriptButton.setEnabled(false);
		 System.out.println(System.getProperty("user.dir"));

		List allLists = displayPopUp(con);
		disableFields();

		// displayPopUp returns an empty list after a database error, so the dbError test must come
		// first to avoid reading index 0.
		if (allLists != null && !dbError) {
			try {
				List installedVersionList = (ArrayList) allLists.get(0);
				String lastInstalledVersion = "";
				if (installedVersionList.size() != 0) {
					lastInstalledVersion = (String) installedVersionList.get(installedVersionList.size() - 1);
				} else {
					lastInstalledVersion = resourceBundle.getString("No_Version_Installed");
				}

				// map keys start at 1, so map.size() is the key of the newest version, which is
				// the setup version shown.
				setUpVersion.setText(map.get(map.size()).toString());
				setUpDataVerLabel.setVisible(true);
				installedVerValue.setText(lastInstalledVersion);
				installedVerValue.setVisible(true);
				installedVerLabel.setVisible(true);

				List unsortedMissingVersionList = (ArrayList) allLists.get(2);
				List missingVersionList = new ArrayList();

				// sorting missing versions.
				if (map.size() > 0) {
					// Walking the keys in order 1..n re-sorts the missing set into release order;
					// for example, with map {1:a, 2:b, 3:c} and missing set {c, b}, the list
					// becomes [b, c].
					for (int verMiss = 1; verMiss <= map.size(); verMiss++) {
						if (unsortedMissingVersionList.contains(map.get(verMiss).toString())) {

							missingVersionList.add(map.get(verMiss).toString());
						}
					}
				}

				if (missingVersionList.size() > 0) {
					dbArea.setVisible(true);
					dbAreaScrollPane.setVisible(true);
					// The list's text is turned into one version per line; for example, [3.1, 4.0]
					// becomes "3.1, 4.0" and then "  3.1 \n  4.0".
					String str = missingVersionList.toString().replace("[", "");
					String strVal = str.replace("]", "");
					String remainVal = strVal.replace(",", " \n ");
					dbArea.setText("  " + remainVal);
					missingDataVersionLabel.setVisible(true);
					dbCompliance = false;
				} else {
					dbArea.setVisible(false);
					dbAreaScrollPane.setVisible(false);
					missingDataVersionLabel.setVisible(false);
				}

				// If no version is missing, matching the newest version means it is already
				// installed, and matching the one before it means the setup version can go on
				// next.
				if (lastInstalledVersion.equalsIgnoreCase(map.get(map.size()).toString())
						&& missingVersionList.size() <= 0) {
					successDataVersionLabel
							.setText("<HTML><BODY>" + resourceBundle.getString("Already_installed_latest_version") + "</BODY></HTML>");
					successDataVersionLabel.setVisible(true);
					dbCompliance = true;
				} else if (lastInstalledVersion.equalsIgnoreCase(map.get(map.size() - 1).toString())
						&& missingVersionList.size() <= 0) {
					successDataVersionLabel.setText("<HTML><BODY>" + resourceBundle.getString("Ready_install_version") + " "
							+ map.get(map.size()).toString() + "</BODY></HTML>");
					successDataVersionLabel.setVisible(true);
					dbCompliance = true;
				}

			} catch (Exception ex) {
				cctnsLogger.log(6, "Exception:" + ex.toString());
			}

		} 
		// The window is enlarged to show the compliance panel even when the checks above failed.
		dialog.setSize(850, 420);
	}

	/**
	 * One argument is required and compared case-insensitively; any other value, or none at all,
	 * exits with status 1 before any window is built.
	 */
	public static void main(String[] args) throws IOException {
		if(args.length <= 0)
		{
			System.out.println("No Argument provided. Program expects a command line argument value (Incremental/Complete)");
			cctnsLogger.log(3, "No Argument provided. Program expects a command line argument value (Incremental/Complete)");
			System.exit(1);
		}
		
		System.out.println("Argument1:"+args[0]);		
		cctnsLogger.log(6, "Argument1:"+args[0]);
		

		if("Incremental".equalsIgnoreCase(args[0]))
		{
			dbScriptMode="Incremental";
			// Each mode starts with its own script key; displayPopUp may change the Incremental
			// key after reading the installed versions.
			dbScriptPath="DB_Script_Path_Incremental";
			cctnsLogger.log(6, "Incremental checks initiated");
		}

		else if("Complete".equalsIgnoreCase(args[0]))
		{
			dbScriptMode="Complete";
			dbScriptPath="DB_Script_Path_Complete";
			cctnsLogger.log(6, "Complete script checks initiated");
		}
		else
		{
			System.out.println("Only values (Incremental/Complete) are accepted. Value given:"+args[0]);
			cctnsLogger.log(3, "Only values (Incremental/Complete) are accepted in JNLP. Value given:"+args[0]);
			System.exit(1);
		}

		// The constructor blocks while its modal dialog is showing, so this line returns only
		// after the window closes or when no window was opened.
		new LanveLio();
		// Queued after the constructor returns, so the process exits with status 0 on every path
		// that did not already call System.exit.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		});
	}
	
	 /**
	  * Reads every version_ID in app_version_control and may add one row; if the table cannot be
	  * read, the error shows only for databases not found by checkForVersion248, while
	  * versionTableNotFound is set in every case.
	  */
	 public void checkMissingVersion(Connection conn, boolean ver248Installed)
	 {
		try{
			List version = new ArrayList();
			String query = " select version_ID from app_version_control ";
			psmt = conn.prepareStatement(query);
			rs = psmt.executeQuery();
			while(rs.next())
			{
				version.add(rs.getString("version_ID"));
			}
			// The IDs are stored encrypted and compared as raw strings: the row is added only when
			// the first ID is present and the second is absent, so running this again adds
			// nothing.
			if(version.contains("p5ON5IWjrAT9s5sjsu2dOXwttntTr5r4DwjyE0Cawx9+MQae97Sray65PDwpWoWc")&& !version.contains("Pb+UuNfHxYZotDowCVi/EOEaDNRxCKEIR9V2tKq5CGB+MQae97Sray65PDwpWoWc"))
			{
				// The inserted row has status 'C', the current time as install time, and a count
				// query as its identifier, which displayPopUp later runs to decide whether this
				// version counts as installed.
				String insertQuery = " INSERT INTO app_version_control (VERSION_ID,RECORD_STATUS,INSTALLED_ON,RELEASED_ON,VERSION_IDENTIFIER) "+	
									 " SELECT 'Pb+UuNfHxYZotDowCVi/EOEaDNRxCKEIR9V2tKq5CGB+MQae97Sray65PDwpWoWc','C',now(),'2015-03-13 00:00:00','Select count(1) from m_police_station where PS_CD = 24875006 and LANG_CD = 99;'; ";
				psmt = conn.prepareStatement(insertQuery);
				psmt.executeUpdate();
				// Tells checkDBVersion that one more entry in the installed list came from this
				// insert.
				missingVersion3_1Inserted=true;
			}
		}
		catch(SQLException ex)
		{  
			if(!ver248Installed){
				showDatabaseErrorMessage(resourceBundle.getString("Error_Table_Found"));
				ex.printStackTrace();
				dbError = true;
			}
			versionTableNotFound = true;
		}
	}
	

	/**
	 * Returns a list of three items in a fixed order: installed versions, versionInList, then
	 * missing versions, all as decrypted text. On a database error it returns the new empty
	 * masterList, and if an exception escapes to the outer catch it can return a list that is only
	 * partly filled.
	 */
	public List displayPopUp(Connection conn) {
		
		try {
				// Runs first, because its result decides whether a missing version table counts as
				// an error in the two checks that follow.
				boolean ver248Installed = checkForVersion248(conn);
			
				String decryptedVersion=null;
				masterList = new ArrayList();
			
				checkMissingVersion(conn,ver248Installed);
				
				// Rows without a release date are left out, and ordering by version_srno keeps
				// installedVersion in release order, which checkDBVersion depends on when it takes
				// the last entries.
				String query = "select version_srno, version_id, record_status, installed_on,released_on, version_identifier from app_version_control where released_on is not null order by version_srno asc";
				try {
					psmt = conn.prepareStatement(query);
					rs = psmt.executeQuery();
				
				} catch (Exception ex) {
					if(!ver248Installed){
						showDatabaseErrorMessage(resourceBundle.getString("Error_Table_Found"));
						ex.printStackTrace();
						dbError = true;
					}
					versionTableNotFound = true;
				}

			installedVersion = new ArrayList();
			missingVersionList = new HashSet();
			
			// A row must have a non-null version_identifier or record_status; otherwise the error
			// message names its version_srno and the loop stops.
			while (!dbError && rs.next()) {

				PreparedStatement psmt1 = null;
				ResultSet rs1 = null;
				if(rs.getString("version_identifier")!= null || rs.getString("record_status") != null){
				try{
					// version_identifier holds a SQL query; its first column decides the row's
					// state, with 1 meaning installed, 0 meaning missing, and any other value
					// leaving the version out of both lists.
					psmt1 = conn.prepareStatement(rs.getString("version_identifier"));
					rs1 = psmt1.executeQuery();
				}
				catch(Exception ex)
				{
					showDatabaseErrorMessage(resourceBundle.getString("Error_Wrong_Version_Identifier")+rs.getString("version_srno"));
				    dbError = true;
				    break;
				}
				
				try{					
					// A row whose ID does not decrypt stops the whole scan with dbError set, so a
					// single bad row blocks the comparison.
					decryptedVersion = CctnsDataProtector.decrypt(rs.getString("version_id"), "CHANGE_ME_KEY");
				}
				catch(Exception ex)
				{
				    showDatabaseErrorMessage(resourceBundle.getString("Error_Wrong_Version_Format")+rs.getString("version_srno"));
				    dbError = true;
				    break;
				}
				
				while (rs1.next()) {
					if (rs1.getInt(1) == 1) {
						installedVersion.add(decryptedVersion);
					} else if (rs1.getInt(1) == 0) {
						missingVersionList.add(decryptedVersion);
					}
				}
				rs1.close();
				psmt1.close();
					}
					else{
					 showDatabaseErrorMessage(resourceBundle.getString("Error_Row_Null")+rs.getString("version_srno"));
					 dbError = true;
					 break;
					}
			}

			if(!dbError){
			// The classpath resource properties/Version_History.properties must exist, because a
			// null stream fails here and the outer catch returns masterList before the three lists
			// are added.
			InputStream versionHistoryStream = appClass.getClassLoader().getResourceAsStream("properties/Version_History.properties");
			properties.load(versionHistoryStream);
			versionHistoryStream.close();

			decryptedVersionInList = new ArrayList();
			
			// Added for 3.1 and 4.0 versions missing
			if(installedVersion.contains("3.1") && !installedVersion.contains("4.0")){
				installedVersion.add("4.0");
				installedVersion.add("4.1");	
				dbScriptPath = "DB_Script_Path_Incremental";
				missingVersion4_0Inserted = true;
				missingVersion4_1Inserted = true;
			}
			else {
				if(installedVersion.contains("3.1") && installedVersion.contains("4.0") && !installedVersion.contains("4.1"))
				{					
					installedVersion.add("4.1");
					dbScriptPath = "DB_Script_Path_Incremental_4";
					missingVersion4_1Inserted = true;
				}
				else {
					dbScriptPath = "DB_Script_Path_Incremental_4_5";
				}
			}
			
			
			// Key 0 has no entry, so the first pass adds null, which is dropped further down; for
			// example, with map {1:a, 2:b, 3:c} and installed [a], the set gets null and b, while
			// c, the newest, is never added.
			for (int i = 0; i < map.size(); i++) {
				if (!installedVersion.contains(map.get(i))) {
					missingVersionList.add(map.get(i));
				}
			}
			// The newest version is the one about to be installed, so it is taken out even when
			// its identifier query reported it missing.
			if (missingVersionList.contains(map.get(map.size()))) {
				missingVersionList.remove(map.get(map.size()));
			}

			// A database found by checkForVersion248 counts 2.4.8 as installed whether or not the
			// version table listed it.
			if(ver248Installed){
				if(!installedVersion.contains("2.4.8")){
					installedVersion.add("2.4.8");
				}
				missingVersionList.remove("2.4.8");
			}
			
			decryptedMissingVer = new ArrayList();
			for (Object s : missingVersionList) {
				if (s != null)
					decryptedMissingVer.add(s);
			}				
				// The result always has the order installed, versionInList, missing. Callers read
				// index 0 and 2; index 1, versionInList, is never set, so it is null.
				masterList.add(installedVersion);
				masterList.add(versionInList);
				masterList.add(decryptedMissingVer);
			}

		} catch (Exception ex) {
			Logger.getLogger(LanveLio.class.getName()).log(Level.SEVERE, null, ex);
		}
		return masterList;
	}

	/**
	 * True only when all five fields hold at least one character; whitespace counts, and the value
	 * is not checked further.
	 */
	public boolean validateFields() {
		boolean flag = false;
		if (!ipAddressField.getText().isEmpty() && !portNumberField.getText().isEmpty()
				&& !userNameField.getText().isEmpty() && !passwordField.getText().isEmpty()
				&& !dbNameField.getText().isEmpty()) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public void disableFields() {
		 setUpDataVerLabel.setVisible(false);
		ipAddressField.setEnabled(false);
		portNumberField.setEnabled(false);
		userNameField.setEnabled(false);
		dbNameField.setEnabled(false);
		passwordField.setEnabled(false);
	}

	/**
	 * Builds the application compliance panel and the jar browse controls; its texts come from
	 * Config.properties rather than the resource bundle. A failed load only prints a stack trace,
	 * so the labels then get null text.
	 */
	public void setupAppVersionDetails() {

		try {
			appConfigProp.load(appClass.getClassLoader().getResourceAsStream("properties/Config.properties"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		applicationCompliancePanel = new JPanel();
		applicationCompliancePanel.setBounds(5, 180, 400, 165);
		applicationCompliancePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		applicationCompliancePanel.setBackground(Color.WHITE);
		panel.add(applicationCompliancePanel);
		applicationCompliancePanel.setLayout(null);

		applicationCompliancelabel = new JLabel(resourceBundle.getString("Application_Compliance_Label"));
		applicationCompliancelabel.setBounds(100, 0, 220, 20);
		applicationCompliancelabel.setFont(labelHeadingFont);
		applicationCompliancelabel.setVisible(true);
		applicationCompliancePanel.add(applicationCompliancelabel);

		installedAppVersionLabel = new JLabel();
		installedAppVersionLabel.setText(appConfigProp.getProperty("Installed_Version"));
		installedAppVersionLabel.setBounds(10, 20, 200, 20);
		applicationCompliancePanel.add(installedAppVersionLabel);

		installedAppVersionValue = new JLabel();
		installedAppVersionValue.setBounds(240, 20, 200, 20);
		applicationCompliancePanel.add(installedAppVersionValue);

		setUpAppVerLabel = new JLabel();
		setUpAppVerLabel.setText(appConfigProp.getProperty("Setup_Version"));
		setUpAppVerLabel.setBounds(10, 40, 200, 20);
		applicationCompliancePanel.add(setUpAppVerLabel);

		setUpAppVerValue = new JLabel();
		setUpAppVerValue.setBounds(240, 40, 200, 20);
		applicationCompliancePanel.add(setUpAppVerValue);

		needToInsAppVersionLabel = new JLabel();
		needToInsAppVersionLabel
				.setText("<HTML><BODY>" + appConfigProp.getProperty("Need_to_Install_Missing_Versions") + "</BODY></HTML>");
		needToInsAppVersionLabel.setBounds(10, 60, 200, 60);
		needToInsAppVersionLabel.setForeground(Color.red);
		needToInsAppVersionLabel.setVisible(false);
		applicationCompliancePanel.add(needToInsAppVersionLabel);

		missingAppVersionBox = new JTextArea();
		missingAppVersionBox.setFont(new Font("Arial Unicode MS", Font.BOLD, 11));
		missingAppVersionBox.setBackground(Color.white);
		missingAppVersionBox.setLineWrap(true);
		missingAppVersionBox.setWrapStyleWord(true);
		missingAppVersionBox.setVisible(false);
		missingAppVersionBox.setEditable(false);
		missingAppVersionBoxScrollPane = new JScrollPane(missingAppVersionBox, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		missingAppVersionBoxScrollPane.setBounds(240, 70, 100, 90);
		missingAppVersionBoxScrollPane.setVisible(false);
		applicationCompliancePanel.add(missingAppVersionBoxScrollPane);

		invalidAppVersionLabel = new JLabel();
		invalidAppVersionLabel.setBounds(10, 30, 400, 50);
		invalidAppVersionLabel.setForeground(Color.red);
		invalidAppVersionLabel.setVisible(false);
		applicationCompliancePanel.add(invalidAppVersionLabel);

		readyToInstallAppVersionLabel = new JLabel();
		readyToInstallAppVersionLabel.setBounds(10, 60, 270, 50);
		readyToInstallAppVersionLabel.setForeground(Color.decode("#006600"));
		readyToInstallAppVersionLabel.setVisible(false);
		applicationCompliancePanel.add(readyToInstallAppVersionLabel);

		readyToInstallAppVersionValue = new JLabel();
		readyToInstallAppVersionValue.setBounds(240, 30, 200, 20);
		readyToInstallAppVersionValue.setForeground(Color.decode("#006600"));
		readyToInstallAppVersionValue.setVisible(false);
		applicationCompliancePanel.add(readyToInstallAppVersionValue);

		alreadyInstallAppLabel = new JLabel();
		alreadyInstallAppLabel
				.setText("<HTML><BODY>" + appConfigProp.getProperty("Already_installed_latest_version") + "</BODY></HTML>");
		alreadyInstallAppLabel.setBounds(10, 60, 275, 50);
		alreadyInstallAppLabel.setForeground(Color.decode("#006600"));
		alreadyInstallAppLabel.setVisible(false);
		applicationCompliancePanel.add(alreadyInstallAppLabel);

		alreadyInstalledAppValue = new JLabel();
		alreadyInstalledAppValue.setBounds(280, 50, 200, 50);
		alreadyInstalledAppValue.setForeground(Color.decode("#006600"));
		alreadyInstalledAppValue.setVisible(false);
		applicationCompliancePanel.add(alreadyInstalledAppValue);

		installedAppKeyNotFound = new JLabel();
		installedAppKeyNotFound.setBounds(50, 10, 300, 50);
		installedAppKeyNotFound.setForeground(Color.red);
		installedAppKeyNotFound.setVisible(false);
		applicationCompliancePanel.add(installedAppKeyNotFound);

		appJarFileNotFound = new JLabel();
		appJarFileNotFound.setBounds(50, 30, 300, 70);
		appJarFileNotFound.setForeground(Color.red);
		appJarFileNotFound.setVisible(false);
		applicationCompliancePanel.add(appJarFileNotFound);

		/****************
		 * Option to pick the application jar file
		 ***********************/

		jarFileChooserField = new JTextField();
		// Read-only; the browse listener fills it only with the folder of a wrongly named file.
		jarFileChooserField.setBounds(50, 100, 200, 30);
		jarFileChooserField.setBackground(Color.white);
		jarFileChooserField.setEditable(false);
		jarFileChooserField.setVisible(false);
		applicationCompliancePanel.add(jarFileChooserField);

		browseButton = new JButton("Browse");
		browseButton.setBounds(255, 100, 100, 30);
		browseButton.setVisible(false);
		applicationCompliancePanel.add(browseButton);

		invalidFilePath = new JLabel();
		invalidFilePath.setBounds(50, 20, 300, 100);
		invalidFilePath.setForeground(Color.red);
		invalidFilePath.setVisible(false);
		applicationCompliancePanel.add(invalidFilePath);

		// filechooser Kit object
		final JFileChooser appJarFileChooser = new JFileChooser("Select path");
		appJarFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		// browse button action listener for file chooser
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Keeps the always-on-top dialog from covering the file chooser; it goes back on
				// top only when the path field has text.
				dialog.setAlwaysOnTop(false);
				int retVal = appJarFileChooser.showDialog(dialogFileSelector, "Open");
				dialogFileSelector.setTitle("Open");
				if (retVal == JFileChooser.APPROVE_OPTION) {
					selectedFile = appJarFileChooser.getSelectedFile();
					selectedFileDirectory = appJarFileChooser.getCurrentDirectory();
								
					// The name must match exactly, apart from case; any other file name leaves the
					// browse controls up and shows the invalid path message.
					if (selectedFile.getName().equalsIgnoreCase("CCTNS_Offline_Application.jar")) {
						
						jarFileChooserField.setVisible(false);
						browseButton.setVisible(false);
						invalidFilePath.setVisible(false);
						
						// Backslashes become slashes so that a Windows path forms a valid jar URL,
						// for example C:\x\a.jar gives
						// jar:file:C:/x/a.jar!/properties/MenuProperties_en.properties.
						String strPath = selectedFile.getPath().replace('\\', '/');
						String path = "jar:file:" + strPath + "!/properties/MenuProperties_en.properties";
						checkFile = null;
						// Clearing checkFile and hiding the browse controls before
						// validateButtonAction means the panel shows results, not the
						// file-not-found message.
						hideJarBrowse();						
						validateButtonAction(path);
					
					} else {
						appJarFileNotFound.setVisible(false);
						invalidFilePath.setVisible(true);
						
						jarFileChooserField.setText(selectedFileDirectory.getPath());
						invalidFilePath.setText("<HTML><BODY>"
								+ appConfigProp.getProperty("Invalid_File_Path") + "</BODY></HTML>");
					}
				}
				
				if (jarFileChooserField.getText() !=null && !jarFileChooserField.getText().isEmpty()) {
					dialog.setAlwaysOnTop(true);
				}
			}
		});
	}

	/**
	 * Compares the application version from appJarFileProp with map, fills the application panel,
	 * and returns true only when that version is exactly one behind the newest. appCompliance
	 * records whether no version is missing.
	 */
	public boolean checkAppMatchingVersion() {

		boolean appflag = false;
		boolean remainingValues = false;		
		List list = new ArrayList();

					if ((appJarFileProp.getProperty("Application_version") != null)
							&& (!"".equalsIgnoreCase(appJarFileProp.getProperty("Application_version")))) {

							String versionToInstalled = appJarFileProp.getProperty("Application_version").trim();
						// The value 2.4.8 is stored as plain text; every other value is expected
						// to be encrypted, and a failure to decrypt ends the program with status
						// 0.
						if(versionToInstalled.equalsIgnoreCase("2.4.8")){
							installedAppVersionValue.setText(versionToInstalled);
						}	
						else {		
							try {
								versionToInstalled = CctnsDataProtector.decrypt(versionToInstalled, "CHANGE_ME_KEY");
							}
							catch(Exception ex)
							{								
									JOptionPane.showMessageDialog(rootPane,appConfigProp.getProperty("Current_Version_Invalid"));
									appCompliance = false;
									System.exit(0);
							}
						}

					installedAppVersionValue.setText(versionToInstalled);
					installedAppVersionValue.setEnabled(true);
					installedAppVersionLabel.setEnabled(true);

					HashSet hashSet = new LinkedHashSet();

					// The number of keys in the loaded version history file is used as the newest
					// index into map, so the two must agree in size for the lookups to line up.
					int size = versionHistoryFileProp.stringPropertyNames().size();

					String setUpVer = map.get(size).toString();
					setUpAppVerValue.setText(setUpVer);

					// versions after the installed one are collected as missing
					for (int j = 1; j < size; j++) {
						// This test does not depend on j, so on a match it fires on the first pass
						// and breaks at once, with nothing collected.
						if (map.get(size - 1).equals(versionToInstalled)) {
							readyToInstallAppVersionValue.setVisible(false);
							readyToInstallAppVersionLabel.setVisible(true);
							readyToInstallAppVersionValue.setText(map.get(size).toString());
							readyToInstallAppVersionLabel
									.setText("<HTML><BODY>" + appConfigProp.getProperty("Ready_install_version") + "  "
											+ map.get(size).toString() + "</BODY></HTML>");
							appflag = true;
							break;
						} else {
							// For example, with map {1:a, 2:b, 3:c, 4:d} and installed b, j=2 sets
							// the marker and j=3 adds c; d is the setup version and is never
							// listed.
							if (map.get(j).equals(versionToInstalled)) {
								remainingValues = true;
							}
							if ((!map.get(j).equals(versionToInstalled)) && remainingValues) {
								list.add(map.get(j));
								appflag = false;
							}
						}

						// When the installed version is already the newest, the loop stops at
						// once, with no missing list and appflag false.
						if (map.get(size).equals(versionToInstalled)) {
							readyToInstallAppVersionValue.setVisible(false);
							readyToInstallAppVersionLabel.setVisible(false);
							alreadyInstalledAppValue.setVisible(false);
							alreadyInstallAppLabel.setVisible(true);
							alreadyInstalledAppValue.setText(map.get(size).toString());
							appflag = false;
							break;
						}
					}

					if (list.size() > 0) {
						needToInsAppVersionLabel.setVisible(true);
						missingAppVersionBox.setVisible(true);
						missingAppVersionBoxScrollPane.setVisible(true);
						Iterator itr = list.iterator();
						while (itr.hasNext()) {
							hashSet.add(itr.next().toString());
						}
						appCompliance = false;
					}
					// The LinkedHashSet keeps release order and drops repeats; its text is split
					// one version per line in the same way as the database list.
					if (hashSet.size() > 0) {
						String str = hashSet.toString().replace("[", "");
						String strVal = str.replace("]", "");
						String remainVal = strVal.replace(",", " \n ");
						missingAppVersionBox.setText("  " + remainVal);						
					} 
					else {
						needToInsAppVersionLabel.setVisible(false);
						missingAppVersionBox.setVisible(false);
						missingAppVersionBoxScrollPane.setVisible(false);
						invalidAppVersionLabel.setVisible(false);
						appCompliance = true;
					}

					// The labels are static and keep their text across calls; if none of the three
					// holds text, the version matched no known state and is reported as invalid.
					if (((alreadyInstalledAppValue.getText() != null)
							&& (!"".equalsIgnoreCase(alreadyInstalledAppValue.getText().toString())))
							|| ((missingAppVersionBox.getText() != null)
									&& (!"".equalsIgnoreCase(missingAppVersionBox.getText().toString())))
							|| ((readyToInstallAppVersionValue.getText() != null)
									&& (!"".equalsIgnoreCase(readyToInstallAppVersionValue.getText().toString())))) {

						// a known version state is already shown
					} else {
						invalidAppVersionLabel.setVisible(true);
						try {
							invalidAppVersionLabel.setText("<HTML><BODY>" + appConfigProp.getProperty("Invalid_version") + " : "
									+ versionToInstalled + " , "
									+ appConfigProp.getProperty("please_contact_with_Administrator") + "</BODY></HTML>");
							appCompliance = false;
						}
						catch(Exception ex)
						{
							appCompliance = false;
						}
						appflag = false;
					}
				}
				else {
					readyToInstallAppVersionValue.setVisible(false);
					readyToInstallAppVersionLabel.setVisible(false);
					alreadyInstalledAppValue.setVisible(false);
					alreadyInstallAppLabel.setVisible(false);
					alreadyInstalledAppValue.setVisible(false);
					
					appJarFileNotFound.setVisible(false);
					installedAppKeyNotFound.setVisible(true);
					installedAppVersionLabel.setVisible(false);
					setUpAppVerLabel.setVisible(false);
					
					installedAppKeyNotFound.setText("<HTML><BODY>" + appConfigProp.getProperty("Key_Not_Found") + "</BODY></HTML>");					
				}
			return appflag;
			}
/*****************************
SHOWS THE FILE NOT FOUND MESSAGE AND THE BROWSE BUTTON
WHEN checkFile HOLDS A MESSAGE
**********************/
	public void enableJarBrowse()
	{
		// A null or empty checkFile leaves the panel as it is.
		if(checkFile!=null && !"".equalsIgnoreCase(checkFile)) {
			readyToInstallAppVersionValue.setVisible(false);
			readyToInstallAppVersionLabel.setVisible(false);
			alreadyInstalledAppValue.setVisible(false);
			alreadyInstallAppLabel.setVisible(false);
			alreadyInstalledAppValue.setVisible(false);
			
			appJarFileNotFound.setVisible(false);
			installedAppKeyNotFound.setVisible(false);
			installedAppVersionLabel.setVisible(false);
			setUpAppVerLabel.setVisible(false);
			appJarFileNotFound.setVisible(true);
			browseButton.setVisible(true);
			jarFileChooserField.setVisible(true);			
			appJarFileNotFound.setText("<HTML><BODY>" + checkFile + "</BODY></HTML>");
		}
	}	
	
	/*****************************
HIDES THE FILE NOT FOUND MESSAGE AND THE BROWSE BUTTON
AND RESETS THE APPLICATION PANEL LABELS
**********************/
public void hideJarBrowse()
{			
		// Values made visible here show only if they have text; the not-found label is shown and
		// then hidden again, so it ends up hidden.
		readyToInstallAppVersionValue.setVisible(true);
		readyToInstallAppVersionLabel.setVisible(true);
		alreadyInstalledAppValue.setVisible(true);
		alreadyInstallAppLabel.setVisible(false);
		alreadyInstalledAppValue.setVisible(true);
		
		appJarFileNotFound.setVisible(true);
		installedAppKeyNotFound.setVisible(true);
		installedAppVersionLabel.setVisible(true);
		setUpAppVerLabel.setVisible(true);
		appJarFileNotFound.setVisible(false);
		browseButton.setVisible(false);
		jarFileChooserField.setVisible(false);
	}

/***********
 * USED FOR PROVIDING GENERIC ERROR MESSAGE
 * @param messageKey
 */
	public void showDatabaseErrorMessage(String messageKey)
	{
		// The argument is already message text, not a bundle key: callers look it up first and may
		// add a version serial number to it.
		hideDatabaseLabels();
		databaseErrorLabel.setText("<HTML><BODY>" + messageKey + "</BODY></HTML>");
		databaseErrorLabel.setVisible(true);
	}
	
	public void hideDatabaseLabels()
	{
		setUpDataVerLabel.setVisible(false);
		missingDataVersionLabel.setVisible(false);
		successDataVersionLabel.setVisible(false);
		missingVersionNumbers.setVisible(false);
		setUpVersion.setVisible(false);
		installedVerLabel.setVisible(false);
		installedVerValue.setVisible(false);
		dbArea.setVisible(false);
	}
	
	
	/**
	 * TO check whether user installed offline data is of version 2.4.8.
	 * @return Boolean value
	 */
	public boolean checkForVersion248(Connection conCheck){		
		boolean boolResult = false;
		// A count of exactly 1 for this property row marks the database as version 2.4.8; any
		// other count, or no row, returns false.
		String query = "Select count(1) from m_property_type where PROPERTY_CD = 894 and LANG_CD = 99;";
		try{
		psmt= conCheck.prepareStatement(query); 
		rs = psmt.executeQuery();
    	while(rs.next()){
			if(rs.getInt(1) == 1){			
				boolResult = true;
				}
			 }
		} catch (Exception ex) {
	            // A failed query shows its message, sets dbError, and returns false, so
	            // displayPopUp then skips the comparison.
	            JOptionPane.showMessageDialog(null, ex.getMessage(),"Connection Error", JOptionPane.ERROR_MESSAGE);
	            ex.printStackTrace();
				dbError = true;
	        }
		return boolResult;
	}
	
	/**
	 * Writes a single properties entry, status=true or status=false, to
	 * version_compliance_result.txt in the working directory and replaces any earlier content; a
	 * write failure only sets dbError.
	 */
	public void writeStatusOutputFile(boolean boolStatus)
	{
		try{			
			Properties outputProp = new Properties();
			File propFile = null;
			File tofolder= new File(System.getProperty("user.dir"));
			propFile= new File(tofolder +"/version_compliance_result.txt");
			if(!propFile.exists())
			{
				propFile.createNewFile();
			}
			outputProp.setProperty("status",String.valueOf(boolStatus));			
			FileOutputStream fileOut=new FileOutputStream(propFile);
			outputProp.store(fileOut, "Offline Version Compliance check results");
			fileOut.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			dbError = true;
		}
	}
	
	/**
	 * Static, so a connection that is still open is reused across calls and skips both the
	 * credential loading and checkDBVersion.
	 */
	private static Connection connection = null;
	private static String db_url = "";
	private static String password = "";
	private static String user = "";
	private static String driverClass = "";
	/*********
	 * Connects to the DB with the JNLP properties or database.properties
	 */
	
	public void getDBConnectionJWS(){
		try
		{
			cctnsLogger.log(6, "getDBConnectionJWS()  called");
			if(connection == null || connection.isClosed()) {
				// JNLP system properties take priority; only when jnlp.dburl is absent or empty
				// are the credentials read from database.properties in the working directory.
				if(!("".equals(System.getProperty("jnlp.dburl"))) && System.getProperty("jnlp.dburl") != null){
					db_url = "" + System.getProperty("jnlp.dburl");
					// The user and password are stored encrypted and decrypted with the same key
					// used for the version data; a decrypt failure lands in the generic catch
					// below.
					user = CctnsDataProtector.decrypt(System.getProperty("jnlp.dbuser"), "CHANGE_ME_KEY");
					password = CctnsDataProtector.decrypt(System.getProperty("jnlp.dbpassword"), "CHANGE_ME_KEY");
					driverClass = "" + System.getProperty("jnlp.dbclass");
					Class.forName(driverClass).newInstance();
					connection = DriverManager.getConnection(db_url, user, password);
					System.out.println("DB Connection established successfully.");
				}
				else{
					//Reading from database.properties
					Properties dbProp = new Properties();
					FileInputStream dbPropFile = new FileInputStream(System.getProperty("user.dir") + File.separator + "database.properties");
					dbProp.load(dbPropFile);
					dbPropFile.close();
					db_url = "" + dbProp.getProperty("db.url");
					user = CctnsDataProtector.decrypt(dbProp.getProperty("db.user"), "CHANGE_ME_KEY");
					password = CctnsDataProtector.decrypt(dbProp.getProperty("db.password"), "CHANGE_ME_KEY");
					driverClass = "" + dbProp.getProperty("db.class");
					Class.forName(driverClass).newInstance();
	                connection = DriverManager.getConnection(db_url,user,password);
				}
	                // Runs only right after a new connection is made, so this is the one entry
	                // point of the Incremental version check.
	                checkDBVersion();
	        }
		}
		
		 catch (SQLException se){
	            // On any connection failure no window is opened, so the constructor returns and
	            // the exit queued by main ends the program.
	            JOptionPane.showMessageDialog(null, resourceBundle.getString("Connection_Error_CCTNSUSER"),"Connection Error", JOptionPane.ERROR_MESSAGE);
	            cctnsLogger.log(6, "Exception while connection to DB with deafult user, Details:"+se.toString());
	        }
		 catch(Exception ex){
	            JOptionPane.showMessageDialog(null, resourceBundle.getString("Connection_Error_CCTNSUSER"),"Connection Error", JOptionPane.ERROR_MESSAGE);	
	            cctnsLogger.log(6, "Exception while connection to DB with deafult user, Details:"+ex.toString());
	        }
	}	
				
	 /**
	  * Reads the history resource twice: once as properties into versionHistoryFileProp, and once
	  * line by line into map. A history with fewer than two versions, or a line that fails to
	  * decrypt, shows a message and exits with status 0.
	  */
	 public void setVersionHistoryMap() {
	        String allVersions = null;
	    	try {
	            appConfigProp.load(appClass.getClassLoader().getResourceAsStream("properties/Config.properties"));
	            allVersions = appConfigProp.getProperty("PATH_VERSION_HISTORY");
	            InputStream versionHistoryStream = appClass.getClassLoader().getResourceAsStream(allVersions);
	            versionHistoryFileProp.load(versionHistoryStream);
	            versionHistoryStream.close();

	        } catch (IOException ex) {
	            Logger.getLogger(LanveLio.class.getName()).log(Level.SEVERE, null, ex);
	        }
	        // allVersions stays null if Config.properties failed to load, and getResourceAsStream
	        // then throws, outside the try below.
	        BufferedReader br = new BufferedReader(new InputStreamReader(
	                appClass.getClassLoader().getResourceAsStream(allVersions)));   
	        String line = null;
	        map = new LinkedHashMap<Integer, String>();
	        int i = 1;
			try {
				// readLine returns null at end of stream and decrypt(null) returns null, which ends
				// the loop; a line that does not decrypt shows the corrupt-file message below and
				// exits. Keys run 1..n in file order, so map.get(map.size()) is the newest version
				// and the setup version.
				while ((line = CctnsDataProtector.decrypt(br.readLine(),"CHANGE_ME_KEY")) != null) {
				    map.put(i, line);
	                    i++;
				}
				br.close();
				if(map.size()<2){
					JOptionPane.showMessageDialog(rootPane,appConfigProp.getProperty("less_entries_version_history"));
					System.exit(0);
				}

			} catch (Exception e) {

				JOptionPane.showMessageDialog(rootPane,appConfigProp.getProperty("Version_File_Corrupt"));
				System.exit(0);
			}
	    }
	
	public void checkDBVersion(){

        setVersionHistoryMap();
        // setVersionHistoryMap must run first, because displayPopUp and every check below read
        // map.
        List allLists = displayPopUp(connection);
        if (allLists != null && !dbError) {
            try {
                List installedVersionList = (ArrayList) allLists.get(0);
                
                // Any installed version that is not in the history ends the program with status 1,
                // including entries that displayPopUp added itself, such as 4.0, 4.1 or 2.4.8.
                checkForInvalidVersionInDB(installedVersionList);                
                
                String lastInstalledVersion = "";
                // Skips the entries added on top of the database's rows: for example, with all
                // three flags set and six entries, the last installed version is taken from index
                // 2. Flag combinations not listed here show No_Version_Installed.
                if (!installedVersionList.isEmpty() && missingVersion3_1Inserted && missingVersion4_0Inserted && missingVersion4_1Inserted) {
					lastInstalledVersion = (String)installedVersionList.get((installedVersionList.size())-4);
				}
                else if(!installedVersionList.isEmpty() && !missingVersion3_1Inserted && missingVersion4_0Inserted && missingVersion4_1Inserted)
				{
					lastInstalledVersion = (String)installedVersionList.get((installedVersionList.size())-3);
				}
				else if(!installedVersionList.isEmpty() && !missingVersion3_1Inserted && !missingVersion4_0Inserted && missingVersion4_1Inserted)
				{
					lastInstalledVersion = (String)installedVersionList.get((installedVersionList.size())-2);
				}
				else if(!installedVersionList.isEmpty() && !missingVersion3_1Inserted && !missingVersion4_0Inserted && !missingVersion4_1Inserted)
				{
					lastInstalledVersion = (String)installedVersionList.get((installedVersionList.size())-1);
				}
				else {
                    lastInstalledVersion = resourceBundle.getString("No_Version_Installed");
                }

                // The setup version is the highest key in map, the same version that displayPopUp
                // removed from the missing set.
                setUpVersion.setText(map.get(map.size()).toString());
                setUpDataVerLabel.setVisible(true);
                installedVerValue.setText(lastInstalledVersion);
				installedVerValue.setVisible(true);
				installedVerLabel.setVisible(true);

                List unsortedMissingVersionList = (ArrayList) allLists.get(2);
                List missingVersionList = new ArrayList();

                // sorting missing versions.
                if (map.size() > 0) {
                    for (int verMiss = 1; verMiss <= map.size(); verMiss++) {
                        if (unsortedMissingVersionList.contains(map.get(verMiss).toString())) {
                            missingVersionList.add(map.get(verMiss).toString());
                        }
                    }
                }

                if (missingVersionList.size() > 0) {
                    dbArea.setVisible(true);
                    dbAreaScrollPane.setVisible(true);
					String str = missingVersionList.toString().replace("[", "");
                    String strVal = str.replace("]", "");
                    String remainVal = strVal.replace(",", " \n ");
                    dbArea.setText("  " + remainVal);
					missingDataVersionLabel.setVisible(true);
					System.out.println("Missing Version Found");
					// Shows the result window with the missing list; it is modal, so this call
					// blocks until the window closes, and no status file is written on this path.
					setMissingVersionPopUp();
					dbCompliance = false;
                } else {
					dbArea.setVisible(false);
					dbAreaScrollPane.setVisible(false);
					missingDataVersionLabel.setVisible(false);
                }

                // Already up to date: status true is recorded, with no window shown, and main's
                // queued exit then ends the program.
                if (lastInstalledVersion.equalsIgnoreCase(map.get(map.size()).toString())
                        && missingVersionList.size() <=0) {
                    successDataVersionLabel.setText("<HTML><BODY>"+resourceBundle.getString("Already_installed_latest_version")+"</BODY></HTML>");
                    successDataVersionLabel.setVisible(true);
                    System.out.println("No missing database version found");
					writeStatusOutputFile(true);
					// Pauses the calling thread for one second before dbCompliance is set and the
					// method returns.
					Thread.sleep(1000);
					dbCompliance = true;					
                } else if ((lastInstalledVersion.equalsIgnoreCase(map.get(map.size() - 1).toString())
                        || lastInstalledVersion.equalsIgnoreCase(map.get(map.size() - 2).toString())
                        || lastInstalledVersion.equalsIgnoreCase(map.get(map.size() - 3).toString())
                        || lastInstalledVersion.equalsIgnoreCase(map.get(map.size() - 4).toString()))
                        && missingVersionList.size() <=0) {
                    // The last installed version may be up to four steps behind the newest, as
                    // long as nothing earlier is missing; the window then offers Next to run the
                    // script.
                    successDataVersionLabel.setText("<HTML><BODY>" + resourceBundle.getString("Ready_install_version") + " "
                            + map.get(map.size()).toString() + "</BODY></HTML>");
					successDataVersionLabel.setVisible(true);
					System.out.println("Script to be executed");
					setReadyToInstallPopUp();
					dbCompliance = true;

                }

            } catch (Exception ex) {
                Logger.getLogger(LanveLio.class.getName()).log(Level.SEVERE, null, ex);
            }
} else {
	// A database error found by displayPopUp is shown in the compliance window.
	setMissingVersionPopUp();
}
}
	
		/**
		 * Switches the dialog to the results-only layout with Close and shows it; being modal, it
		 * blocks the caller.
		 */
		public void setMissingVersionPopUp(){
			dialog.setSize(650, 420);
			hideDBFields();
			dialog.setVisible(true);
		}
		
		/**
		 * Fills the admin fields from the database URL and shows them; the URL comes from
		 * jnlp.dburl or, failing that, from db.url in database.properties in the working
		 * directory.
		 */
		public void setScriptExecutionPopUp()
		{
			dialog.setSize(850, 205);
			String url="";
			
			if(!("".equals(System.getProperty("jnlp.dburl"))) && System.getProperty("jnlp.dburl") != null){
				url = System.getProperty("jnlp.dburl");
			}
			else{
				try{
				Properties dbProp = new Properties();
				FileInputStream dbPropFile = new FileInputStream(System.getProperty("user.dir") + File.separator + "database.properties");
				dbProp.load(dbPropFile);
				dbPropFile.close();
				url = url + dbProp.getProperty("db.url");
				}
				catch(Exception expGeneral)
				{
					cctnsLogger.log(3, "Exception while reading file database.properties, "+expGeneral.toString());
					expGeneral.printStackTrace();
				}
			}
			cctnsLogger.log(6, "DB URL="+url);
			if(dbScriptMode=="Incremental")
			{
				System.out.println("DB Name : "+url.substring(url.lastIndexOf("/")+1,url.length()));
				dbNameField.setText(url.substring(url.lastIndexOf("/")+1,url.length()));
				dbNameField.setEditable(false);
				url = url.substring(0,url.lastIndexOf("/"));
				showDBFields();
			}
			else{ //mode= Complete
				// In Complete mode the URL must end in host:port with no database path, which
				// means the last colon has to come after the last slash; otherwise the run logs
				// the URL and exits with status 1.
				if(url.lastIndexOf(":")<url.lastIndexOf("/")) //Checking for jdbc:mysql://host syntax should contain 2 colons "jdbc:mysql:" and ":3306"
				{
					System.out.println(resourceBundle.getString("Error_Wrong_DBURL_For_Complete_Script")+ url);
					cctnsLogger.log(3, resourceBundle.getString("Error_Wrong_DBURL_For_Complete_Script")+ url);
					System.exit(1);
				}				
				showDBFields();
				dbNameField.setVisible(false);
				dbNameLabel.setVisible(false);
				dialog.setTitle(resourceBundle.getString("title_text_complete_script"));
			}
			//PORT
			portNumberField.setText(url.substring(url.lastIndexOf(":")+1,url.length()));
			portNumberField.setEditable(false);
			url = url.substring(0,url.lastIndexOf(":"));
			//IP
			url = url.substring(url.lastIndexOf("/")+1);
			ipAddressField.setText(url);
			ipAddressField.setEditable(false);
			
			// The password is cleared here, so validateFields blocks Execute Script until the user
			// types one.
			userNameField.setText("root");
			passwordField.setText("");
			dialog.setVisible(true);
		}
		
		/**
		 * Same layout as the missing-version window, but Next takes Close's place, so the only way
		 * forward is the script window.
		 */
		public void setReadyToInstallPopUp(){
			dialog.setSize(650, 420);
			hideDBFields();
			closeButton.setVisible(false);
			nextButton.setBounds(480, 350, 100, 20);
			nextButton.setVisible(true);
			dialog.setVisible(true);
		}
		
		/**
		 * Hides every connection control and the application panel, and moves the database panel,
		 * Close and the right logo to fit the narrower 650-pixel dialog.
		 */
		public void hideDBFields()
		{
			ipAddressLabel.setVisible(false);
			portNumberLabel.setVisible(false);
			userNameLabel.setVisible(false);
			passwordLabel.setVisible(false);
			dbNameLabel.setVisible(false);
			
			ipAddressField.setVisible(false);
			portNumberField.setVisible(false);
			userNameField.setVisible(false);
			passwordField.setVisible(false);
			dbNameField.setVisible(false);
			testConnectionButton.setVisible(false);
			executeScriptButton.setVisible(false);
			applicationCompliancePanel.setVisible(false);
			databaseCompliancePanel.setBounds(140, 170, 360, 165);
			closeButton.setBounds(480, 350, 100, 20);
			imageIconNew.setBounds(400, 1, 300, 100);
		}
		
		/**
		 * The reverse of hideDBFields for the script window: only Execute Script shows, and both
		 * compliance panels, Close and Next are hidden.
		 */
		public void showDBFields()
		{
			ipAddressLabel.setVisible(true);
			portNumberLabel.setVisible(true);
			userNameLabel.setVisible(true);
			passwordLabel.setVisible(true);
			dbNameLabel.setVisible(true);
			
			ipAddressField.setVisible(true);
			portNumberField.setVisible(true);
			userNameField.setVisible(true);
			passwordField.setVisible(true);
			dbNameField.setVisible(true);
			testConnectionButton.setVisible(false);
			executeScriptButton.setVisible(true);
			applicationCompliancePanel.setVisible(false);
			databaseCompliancePanel.setVisible(false);
			closeButton.setVisible(false);
			nextButton.setVisible(false);
			imageIconNew.setBounds(550, 1, 300, 100);
		}	
		
		/**
		 * Opens adminConnection with the MySQL driver and the typed fields, and in Complete mode
		 * asks before running over an existing schema. It returns true only when a connection
		 * object was obtained; failures show a message and leave the button usable again.
		 */
		public boolean testConnectionAction() {
			boolean returnFlag=false;
			if (validateFields()) {
				try 
				{
					cctnsLogger.log(6, "testConnectionAction called, trying to connect with Admin DB user");
                    Class.forName("com.mysql.jdbc.Driver");
					if(dbScriptMode=="Incremental")
					{
						adminConnection = DriverManager.getConnection("jdbc:mysql://" + ipAddressField.getText() + ":" + portNumberField.getText() + "/" + dbNameField.getText(), 
								userNameField.getText(),passwordField.getText());	
					}
					else{ //Mode=Complete
						adminConnection = DriverManager.getConnection("jdbc:mysql://" + ipAddressField.getText() + ":" + portNumberField.getText(), 
								userNameField.getText(),
								passwordField.getText());
					}
					if (adminConnection == null) {
						JOptionPane.showMessageDialog(rootPane,resourceBundle.getString("Unsuccessful_Connection"));
						returnFlag=false;
						cctnsLogger.log(3, "Unable to connect with DB.");
					} else {
						cctnsLogger.log(6, "Connected to DB with Admin user.");
						// Disabled once connected, so a second click cannot start a second run.
						executeScriptButton.setEnabled(false);
						if(dbScriptMode=="Complete"){
							checkForOfflineDatabase();
						}
						returnFlag=true;
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(rootPane, resourceBundle.getString("Unsuccessful_Connection"));
					cctnsLogger.log(6, "Exception:"+ex.toString());
				}
			} else {
				JOptionPane.showMessageDialog(rootPane, resourceBundle.getString("Mandatory_Message"));
				cctnsLogger.log(6, "Mandatory fields missing.");
				returnFlag=false;
			}
			return returnFlag;
		}
		
		public String runDBScript() {
			  try {
			  cctnsLogger.log(6, "runDBScript()  called");
			  // The key in dbScriptPath is resolved through the bundle and then on the classpath;
			  // a missing resource records false and exits with status 1.
			  URL scriptUrl = appClass.getClassLoader().getResource(resourceBundle.getString(dbScriptPath));
			  if (scriptUrl==null)
			  {
				cctnsLogger.log(6, "Unable to load script:"+resourceBundle.getString(dbScriptPath));
				JOptionPane.showMessageDialog(rootPane, "("+resourceBundle.getString(dbScriptPath) + ") "+resourceBundle.getString("Error_DB_Script_Not_Found"));
				writeStatusOutputFile(false);
				System.exit(1);
			  }
			  InputStream fin = scriptUrl.openStream();
			
			  ScriptRunner scriptRunner = new ScriptRunner(adminConnection, cctnsLogger,false,false);
			  cctnsLogger.log(6, "Execute DB script--START");
			  scriptRunner.runScript(new BufferedReader(new InputStreamReader(fin,
			  "UTF-8")));
			  fin.close();
			  cctnsLogger.log(6, "Error_status:"+ScriptRunner.errorStatus);
			  cctnsLogger.log(6, "Execute DB script--END");
			  // errorStatus is a static flag on ScriptRunner; when it is set, the run still
			  // completes and shows a message, but records false instead of true.
			  if(ScriptRunner.errorStatus)
			  {
				  JOptionPane.showMessageDialog(rootPane,resourceBundle.getString("Execution_Successful_With_Error"));
			      writeStatusOutputFile(false);
			  }
			  else {
			      JOptionPane.showMessageDialog(rootPane, resourceBundle.getString("Execution_Successful"));
			      writeStatusOutputFile(true);
			  }
			  
			  } 
			  catch (Exception exp) { 
				  cctnsLogger.log(3, "Exception:"+exp.toString());
				  JOptionPane.showMessageDialog(rootPane,resourceBundle.getString("Error_Script_Execution")); 
				  exp.printStackTrace(); 
				  writeStatusOutputFile(false);
				  System.exit(1);
			  }
			  // Normal completion returns this text; the Execute Script listener ignores it and
			  // exits.
			  return "\nScript Execution done"; 
			 }
		/*CHECKS FOR ANY EXISTING OFFLINE DATABASE BEFORE INSTALLING MODE COMPLETE SCRIPT*/
		public void checkForOfflineDatabase()
		{
			cctnsLogger.log(6, "checkForOfflineDatabase called, checking for existing DB");
			// The schema name is fixed and matches the catalog that configurePS later switches to.
			String query = "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'cctns_offline_db_sync_proc';";
			
			try{
				psmt = adminConnection.prepareStatement(query);
				rs = psmt.executeQuery();
				// One row means the schema exists; the user is then asked whether to go on.
				while(rs.next())
				{
					cctnsLogger.log(6, "Database cctns_offline_db_sync_proc already exists.");
					int dialogResult = JOptionPane.showConfirmDialog (rootPane, resourceBundle.getString("Error_Complete_DB_Exists"),"Warning",JOptionPane.YES_NO_OPTION);
					// Only NO exits. Choosing YES or closing the dialog lets the Complete
					// script run over the existing schema.
					if(dialogResult == JOptionPane.NO_OPTION){
						cctnsLogger.log(6, "User selected to exit, Complete script did not run.");
						System.exit(0);
					}
				}
			}
			catch(Exception ex) {
	            JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "SQL Error", JOptionPane.ERROR_MESSAGE);
	            ex.printStackTrace();
				dbError = true;
	        }
		}		
		
		/*CONFIGURES THE PS AFTER COMPLETE SCRIPT EXECUTED*/
		public void configurePS()
		{
			try{
				cctnsLogger.log(6, "configurePS() called");
				// The police station ID comes from jnlp.ps.ID, or otherwise from ps.ID in
				// database.properties.
				if(System.getProperty("jnlp.ps.ID")!=null)
				{
					psIDtoConfigure=System.getProperty("jnlp.ps.ID");
					cctnsLogger.log(6, "jnlp.ps.ID found in JNLP value:"+psIDtoConfigure);
				}
				else{
					// fall back to database.properties when not found in JNLP parameters
					try{
						Properties dbProp = new Properties();
						FileInputStream dbPropFile = new FileInputStream(System.getProperty("user.dir") + File.separator + "database.properties");
						dbProp.load(dbPropFile);
						dbPropFile.close();
						psIDtoConfigure = dbProp.getProperty("ps.ID");
						cctnsLogger.log(6, "jnlp.ps.ID found in database.properties value:"+psIDtoConfigure);
					}
					catch(Exception expGeneral)
					{
						cctnsLogger.log(3, "Error while reading jnlp.ps.ID from database.properties. "+expGeneral.toString());
						expGeneral.printStackTrace();
					}
				}
				
				// The message does not stop the call; the procedure below still runs with the
				// empty or null value.
				if(psIDtoConfigure == null || "".equals(psIDtoConfigure))
				{
					cctnsLogger.log(6, "jnlp.ps.ID not found in database.properties or JNLP");
					JOptionPane.showMessageDialog(rootPane,resourceBundle.getString("Error_PS_ID_Not_Found"));
				}
				
				// The Complete script runs on a connection with no database selected, so the
				// catalog has to be set before the procedure is called.
				adminConnection.setCatalog("cctns_offline_db_sync_proc");
				adminConnection.setAutoCommit(false);
				
				// Auto-commit is off, so the procedure's changes last only if commit succeeds; any
				// failure rolls back, records false and exits with status 1.
				String configurationCall = "{ call PR_SYNC_CONFIGURATION(?) }";
			    CallableStatement callStmt = adminConnection.prepareCall(configurationCall);
			    callStmt.setString(1, psIDtoConfigure);
			    callStmt.execute();			    
			    adminConnection.commit();
			    
			    cctnsLogger.log(6, "Policestation ID is configured: "+ psIDtoConfigure);
			}
			catch(Exception ex)
			{
				cctnsLogger.log(3, "Exception while configuring PS, "+ex.toString());
				JOptionPane.showMessageDialog(rootPane, ex.getMessage(), "SQL Error", JOptionPane.ERROR_MESSAGE);
	            ex.printStackTrace();
				dbError = true;
				try{
					adminConnection.rollback();
				}
				catch(Exception expGeneral){
					cctnsLogger.log(3, "Exception while configuring PS, "+expGeneral.toString());
					expGeneral.printStackTrace();
				}
				writeStatusOutputFile(false);
				System.exit(1);
			}
		}	
		
		/*
		 * Checks for invalid versions in DB before moving ahead
		 */
		public void checkForInvalidVersionInDB(List installedVersionList) {
			try {
				// Each installed version must appear as a value in map; the first one that does
				// not records false and ends the program with status 1.
				for(int cnt=0;cnt<installedVersionList.size();cnt++) {					
					if(!map.containsValue(installedVersionList.get(cnt)))
					{
						JOptionPane.showMessageDialog(rootPane,
								"Invalid version found in Database, Invalid version:"+installedVersionList.get(cnt),"",JOptionPane.ERROR_MESSAGE);
						cctnsLogger.log(3, "Invalid version found in Database, Invalid version:"+installedVersionList.get(cnt));
						writeStatusOutputFile(false);
						System.exit(1);
					}
				}
			} catch (Exception e) {
				cctnsLogger.log(3, "Exception checking for Invalid version in Database"+e.toString());
				// An unexpected exception here records false but does not exit, so checkDBVersion
				// carries on.
				writeStatusOutputFile(false);
			}
		}
		
		
	}
