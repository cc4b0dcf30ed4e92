-- Complete install: creates the database cctns_offline_db_sync_proc at the newest version, 4.5.
-- Each version adds a marker row, which the version_identifier of its app_version_control row counts.
DROP DATABASE IF EXISTS cctns_offline_db_sync_proc;
CREATE DATABASE cctns_offline_db_sync_proc;
USE cctns_offline_db_sync_proc;

CREATE TABLE app_version_control (
	VERSION_SRNO INT AUTO_INCREMENT PRIMARY KEY,
	VERSION_ID VARCHAR(100),
	RECORD_STATUS CHAR(1),
	INSTALLED_ON DATETIME,
	RELEASED_ON DATETIME,
	VERSION_IDENTIFIER VARCHAR(500)
);

CREATE TABLE m_property_type (
	PROPERTY_CD INT NOT NULL,
	LANG_CD INT NOT NULL,
	PROPERTY_TYPE VARCHAR(100),
	PRIMARY KEY (PROPERTY_CD, LANG_CD)
);

CREATE TABLE m_police_station (
	PS_CD INT NOT NULL,
	LANG_CD INT NOT NULL,
	PS_NAME VARCHAR(100),
	PRIMARY KEY (PS_CD, LANG_CD)
);

CREATE TABLE ps_configuration (
	PS_ID VARCHAR(20),
	CONFIGURED_ON DATETIME
);

-- Records the police station that this offline database serves.
CREATE PROCEDURE PR_SYNC_CONFIGURATION(IN P_PS_ID VARCHAR(20))
INSERT INTO ps_configuration (PS_ID, CONFIGURED_ON) VALUES (P_PS_ID, now());

INSERT INTO m_property_type (PROPERTY_CD, LANG_CD, PROPERTY_TYPE) VALUES (894, 99, 'Version 2.4.8');
INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, INSTALLED_ON, RELEASED_ON, VERSION_IDENTIFIER) VALUES ('aKfwKAj19xBFecPuem3XNZDrPDNOYDjQjG6S1OrNiBb/', 'C', now(), '2014-06-30', 'Select count(1) from m_property_type where PROPERTY_CD = 894 and LANG_CD = 99;');
INSERT INTO m_police_station (PS_CD, LANG_CD, PS_NAME) VALUES (24875006, 99, 'Version 3.1');
INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, INSTALLED_ON, RELEASED_ON, VERSION_IDENTIFIER) VALUES ('V/Gt3MN/cA21ov6HK0QzpVIOuakv5RTMg2k0yA7KVQ==', 'C', now(), '2015-03-13', 'Select count(1) from m_police_station where PS_CD = 24875006 and LANG_CD = 99;');
INSERT INTO m_property_type (PROPERTY_CD, LANG_CD, PROPERTY_TYPE) VALUES (895, 99, 'Version 4.0');
INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, INSTALLED_ON, RELEASED_ON, VERSION_IDENTIFIER) VALUES ('kI7NF5riwqCwEuShY7zfGXAt1BLw+r8ob7zdQmbY/w==', 'C', now(), '2016-01-15', 'Select count(1) from m_property_type where PROPERTY_CD = 895 and LANG_CD = 99;');
INSERT INTO m_property_type (PROPERTY_CD, LANG_CD, PROPERTY_TYPE) VALUES (896, 99, 'Version 4.1');
INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, INSTALLED_ON, RELEASED_ON, VERSION_IDENTIFIER) VALUES ('723HqerS9HKu8zMNTB1CvS/iSuJrHjvwGhK7VK2cfw==', 'C', now(), '2016-09-30', 'Select count(1) from m_property_type where PROPERTY_CD = 896 and LANG_CD = 99;');
INSERT INTO m_property_type (PROPERTY_CD, LANG_CD, PROPERTY_TYPE) VALUES (897, 99, 'Version 4.5');
INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, INSTALLED_ON, RELEASED_ON, VERSION_IDENTIFIER) VALUES ('CSZv7/i2gpqYg2lsZoloSHUQjb3cLjFw19ifT8JVqw==', 'C', now(), '2018-04-02', 'Select count(1) from m_property_type where PROPERTY_CD = 897 and LANG_CD = 99;');
