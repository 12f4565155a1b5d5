-- Tables of part 005_cm (configuration management), with the columns that its SQL names.
-- Settings kept in the database (CMConfigComponent, CMConfigUtil).
CREATE TABLE IF NOT EXISTS uf_cm_constants (
    id BIGINT PRIMARY KEY,
    name1 VARCHAR(200),
    value TEXT
);
-- Named sequences (TodoSnBiz) and the named locks that guard them (TodoLockBiz).
CREATE TABLE IF NOT EXISTS uf_todo_sn (
    id BIGINT PRIMARY KEY,
    name1 VARCHAR(200),
    nextsn INT
);
CREATE TABLE IF NOT EXISTS uf_todo_lock (
    id BIGINT PRIMARY KEY,
    lock_name VARCHAR(200) UNIQUE,
    lock_time VARCHAR(20),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME,
    update_time DATETIME,
    delete_type INT DEFAULT 0
);
-- Base data caches (base/*Cominfo): versions, servers, functions.
CREATE TABLE IF NOT EXISTS uf_ce_asversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_ce_serverip (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500));
CREATE TABLE IF NOT EXISTS uf_ce_dbversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_ce_jdkversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), sz_trwq VARCHAR(50), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_ce_nonstandardfunction (id BIGINT PRIMARY KEY, pname VARCHAR(200), name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_ce_osversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_ce_patchversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), sysversionid VARCHAR(50), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_ce_sysversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_wfwlb_dt1 (id BIGINT PRIMARY KEY, form_data_id BIGINT, byscjarmc VARCHAR(200), jarfzr VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_mkfzr (id BIGINT PRIMARY KEY, name VARCHAR(200), mkmc VARCHAR(200), mkbs VARCHAR(200), mkfzr VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_yysjkmc (id BIGINT PRIMARY KEY, name VARCHAR(200), ms VARCHAR(500), yysjkmc VARCHAR(200));
CREATE TABLE IF NOT EXISTS uf_sdkjb (id BIGINT PRIMARY KEY, name VARCHAR(200), sdkjbvo VARCHAR(500), giturl VARCHAR(500), sdk_sql_path VARCHAR(500), projectid VARCHAR(50), sdkjarbm VARCHAR(200));
CREATE TABLE IF NOT EXISTS formtable_main_178 (id BIGINT PRIMARY KEY, mudu VARCHAR(200));
-- Customer system records (the customer's environment card) and demo environment records.
CREATE TABLE IF NOT EXISTS uf_ce_customersystemrecord (
    id BIGINT PRIMARY KEY,
    customerid1 VARCHAR(50), sysversionid1 VARCHAR(50), patchversioni1 VARCHAR(50), principalid1 VARCHAR(50),
    upgradepackag1 VARCHAR(200), isstandard1 VARCHAR(10), osversionid1 VARCHAR(50), predbversioni VARCHAR(50),
    dbversionid1 VARCHAR(50), upgradepath1 VARCHAR(200), baseremark1 TEXT, svnpath1 VARCHAR(500), svnpathw1 VARCHAR(500),
    asversionid1 VARCHAR(50), jdkversionid1 VARCHAR(50), startsysversion1 VARCHAR(50), startpatchversion1 VARCHAR(50),
    securl1 VARCHAR(500), systempathid1 VARCHAR(50), serveripid1 VARCHAR(50), dbname1 VARCHAR(200), username1 VARCHAR(200),
    password1 VARCHAR(200), installupgrad1 VARCHAR(200), lastuseperson1 VARCHAR(50), lastusedate1 VARCHAR(20),
    otherremark1 TEXT, deleted1 INT, updaterid1 VARCHAR(50), contacter1 VARCHAR(200), contactphone1 VARCHAR(50),
    linkmode1 VARCHAR(200), ismonitor1 VARCHAR(10), ismobile1 VARCHAR(10), oemversionid1 VARCHAR(50), ispatch1 VARCHAR(10),
    isauth1 VARCHAR(10), hispathrule1 VARCHAR(10), isconfidential1 VARCHAR(10), needsrc1 VARCHAR(10),
    upgradetoolprupgrade VARCHAR(10), pathnum1 VARCHAR(50), hasmanager1 VARCHAR(10), canftp1 VARCHAR(10),
    is_delete INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_ce_customerdemorecord (
    id BIGINT PRIMARY KEY,
    systempath VARCHAR(500), customerid VARCHAR(50), serveripid VARCHAR(50), dbname VARCHAR(200), username VARCHAR(200),
    password1 VARCHAR(200), installupgrade VARCHAR(200), ptype VARCHAR(10), usestatus VARCHAR(10),
    lastusepersonid VARCHAR(50), otherremark TEXT, systempathid VARCHAR(50), baseid VARCHAR(50), lastusedate VARCHAR(20)
);
-- Rules for the folders of history environments (HisPathUtil).
CREATE TABLE IF NOT EXISTS uf_his_path_rule_setting (id BIGINT PRIMARY KEY, letter VARCHAR(20), ruleid VARCHAR(10));
-- The code names some tables in other letter cases; the database here tells table names' cases
-- apart, so each other spelling is a view of the table.
CREATE OR REPLACE VIEW uf_TODO_SN AS SELECT * FROM uf_todo_sn;
CREATE OR REPLACE VIEW uf_TODO_LOCK AS SELECT * FROM uf_todo_lock;
CREATE OR REPLACE VIEW uf_CE_ASVersion AS SELECT * FROM uf_ce_asversion;
CREATE OR REPLACE VIEW uf_CE_ServerIP AS SELECT * FROM uf_ce_serverip;
CREATE OR REPLACE VIEW uf_CE_DBVersion AS SELECT * FROM uf_ce_dbversion;
CREATE OR REPLACE VIEW uf_CE_JDKVersion AS SELECT * FROM uf_ce_jdkversion;
CREATE OR REPLACE VIEW uf_CE_NonstandardFunction AS SELECT * FROM uf_ce_nonstandardfunction;
CREATE OR REPLACE VIEW uf_CE_OSVersion AS SELECT * FROM uf_ce_osversion;
CREATE OR REPLACE VIEW uf_CE_PatchVersion AS SELECT * FROM uf_ce_patchversion;
CREATE OR REPLACE VIEW uf_CE_SysVersion AS SELECT * FROM uf_ce_sysversion;
CREATE OR REPLACE VIEW uf_ce_SysVersion AS SELECT * FROM uf_ce_sysversion;
CREATE OR REPLACE VIEW uf_SDKjb AS SELECT * FROM uf_sdkjb;
CREATE OR REPLACE VIEW uf_Sdkjb AS SELECT * FROM uf_sdkjb;
CREATE OR REPLACE VIEW uf_CE_CustomerSystemRecord AS SELECT * FROM uf_ce_customersystemrecord;
CREATE OR REPLACE VIEW uf_CE_CustomerDemoRecord AS SELECT * FROM uf_ce_customerdemorecord;
