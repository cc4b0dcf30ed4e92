-- From 4.0 to the newest version: installs 4.1 and 4.5.
INSERT INTO m_property_type (PROPERTY_CD, LANG_CD, PROPERTY_TYPE) VALUES (896, 99, 'Version 4.1');
INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, INSTALLED_ON, RELEASED_ON, VERSION_IDENTIFIER) VALUES ('723HqerS9HKu8zMNTB1CvS/iSuJrHjvwGhK7VK2cfw==', 'C', now(), '2016-09-30', 'Select count(1) from m_property_type where PROPERTY_CD = 896 and LANG_CD = 99;');
INSERT INTO m_property_type (PROPERTY_CD, LANG_CD, PROPERTY_TYPE) VALUES (897, 99, 'Version 4.5');
INSERT INTO app_version_control (VERSION_ID, RECORD_STATUS, INSTALLED_ON, RELEASED_ON, VERSION_IDENTIFIER) VALUES ('CSZv7/i2gpqYg2lsZoloSHUQjb3cLjFw19ifT8JVqw==', 'C', now(), '2018-04-02', 'Select count(1) from m_property_type where PROPERTY_CD = 897 and LANG_CD = 99;');
