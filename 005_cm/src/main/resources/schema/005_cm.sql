-- Tables of part 005_cm (configuration management), with the columns that its SQL names. A table
-- that another schema file of the part makes gets its columns there.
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
CREATE TABLE IF NOT EXISTS uf_ce_jdkversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), sz_trwq VARCHAR(50), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_ce_osversion (id BIGINT PRIMARY KEY, name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_wfwlb_dt1 (id BIGINT PRIMARY KEY, form_data_id BIGINT, byscjarmc VARCHAR(200), jarfzr VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_sdkjb (id BIGINT PRIMARY KEY, name VARCHAR(200), sdkjbvo VARCHAR(500), giturl VARCHAR(500), sdk_sql_path VARCHAR(500), projectid VARCHAR(50), sdkjarbm VARCHAR(200));
-- Rules for the folders of history environments (HisPathUtil).
CREATE TABLE IF NOT EXISTS uf_his_path_rule_setting (id BIGINT PRIMARY KEY, letter VARCHAR(20), ruleid VARCHAR(10));
-- Other tables that the foundations read and write.
-- Non-standard functions of customers and their log (CustomerLogUtil).
CREATE TABLE IF NOT EXISTS uf_CE_NonstandardCustomer (id BIGINT PRIMARY KEY, customerId VARCHAR(50), functionId VARCHAR(50), creator BIGINT, tenant_key VARCHAR(50), create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS uf_CE_NonstandardCustomerLog (id BIGINT AUTO_INCREMENT PRIMARY KEY, customerId VARCHAR(50), operatorId VARCHAR(50), operatorIp VARCHAR(50), operateDate VARCHAR(20), operateTime VARCHAR(20), operateType VARCHAR(10), recordId VARCHAR(50));
-- i18n labels of the resource tools (entity/tool, TransBiz, TodoI18nBiz).
CREATE TABLE IF NOT EXISTS uf_TODO_RES_HtmlLabelInfo (id BIGINT AUTO_INCREMENT PRIMARY KEY, indexid VARCHAR(50), labelname VARCHAR(1000), languageid VARCHAR(10));
CREATE TABLE IF NOT EXISTS uf_todo_res_i18n_modulelabel (id BIGINT PRIMARY KEY, indexid INT, module VARCHAR(200), frontsecmodule VARCHAR(200), creator BIGINT, tenant_key VARCHAR(50), create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS uf_cm_i18n_glossary_cloud (id BIGINT PRIMARY KEY, glossary_id VARCHAR(50), labelid VARCHAR(50), module VARCHAR(200), project_version VARCHAR(50), term_cn VARCHAR(1000), entrans VARCHAR(1000), remarks TEXT, creator BIGINT, tenant_key VARCHAR(50), create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS uf_i18n_terms (id BIGINT PRIMARY KEY, cn_term VARCHAR(1000), en_term VARCHAR(1000), tw_term VARCHAR(1000));
-- SQL script management (SqlManageBiz).
CREATE TABLE IF NOT EXISTS uf_TODO_TOOL_SqlManage_System (id BIGINT PRIMARY KEY, systemname VARCHAR(200), username VARCHAR(200), pwd VARCHAR(200), vsspath VARCHAR(500), serverurl VARCHAR(500), filepath VARCHAR(500), creater VARCHAR(50), createdate VARCHAR(20), sqlpath VARCHAR(500), dsporder VARCHAR(20), creater_bak VARCHAR(50), isclose VARCHAR(10));
CREATE TABLE IF NOT EXISTS uf_cm_CustomerSql_System (id BIGINT PRIMARY KEY, systemname VARCHAR(200), sqlpath VARCHAR(500));
CREATE TABLE IF NOT EXISTS uf_TODO_TOOL_E10Sql_Record (id BIGINT PRIMARY KEY, filename VARCHAR(500), filetype VARCHAR(10), dbtype VARCHAR(50), systemid VARCHAR(50), aboutqc VARCHAR(200), note TEXT, status VARCHAR(10), isET INT, creator VARCHAR(50), createdate VARCHAR(20),
    sqlserver LONGTEXT, oracle LONGTEXT, mysql LONGTEXT, dm LONGTEXT, st LONGTEXT, jc LONGTEXT, gs LONGTEXT, pg LONGTEXT);
-- E10 table dictionary indexes (E10DbIndexBiz).
CREATE TABLE IF NOT EXISTS uf_todo_e10_dbindex (id BIGINT PRIMARY KEY, indexname VARCHAR(200), reltablename VARCHAR(200), reltableid VARCHAR(50));
-- Environment and server data (CustomerEnvUtil, HisPathUtil, GitLabUtil, EtodoFileOrganization, security checks).
CREATE TABLE IF NOT EXISTS uf_dbfwqlb (id BIGINT PRIMARY KEY, ip VARCHAR(100), ym VARCHAR(500), iframeurl VARCHAR(500));
CREATE TABLE IF NOT EXISTS uf_his_disk_info (id BIGINT PRIMARY KEY, diskCharacter VARCHAR(20), storageDir VARCHAR(500), ftpHost VARCHAR(200), ftpUseName VARCHAR(200), ftpPassword VARCHAR(200), withFirstLetter VARCHAR(10), letters VARCHAR(200), ruleId VARCHAR(10));
CREATE TABLE IF NOT EXISTS uf_hjdjlxb (id BIGINT PRIMARY KEY, hjdjId VARCHAR(50), sysversion VARCHAR(50), dbVersion VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_qzm (id BIGINT PRIMARY KEY, qzm VARCHAR(200));
CREATE TABLE IF NOT EXISTS uf_wf_codeapply (id BIGINT PRIMARY KEY, pathinfo VARCHAR(1000));
CREATE TABLE IF NOT EXISTS uf_cus_dbtype_change_log (id BIGINT PRIMARY KEY, customerid VARCHAR(50), lastPackage VARCHAR(200), updateDate VARCHAR(20));
CREATE TABLE IF NOT EXISTS uf_commonProblemOfferLog (id BIGINT PRIMARY KEY, packageName VARCHAR(200), isDeleted INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrmjobtitles (id BIGINT PRIMARY KEY, jobtitlename VARCHAR(200));
-- The code names some tables in other letter cases; the database here tells table names' cases
-- apart, so each other spelling is a view of the table. A schema file that ran before this one may
-- have made that spelling a table of its own (empty at first start): it gives way to the view.
-- Tables and columns that the services' SQL names (TodoResourceService, TodoToolService, AutoUpdate,
-- GetDataService, GrayTestEnvUtil, LocalDevBuild/JarAndNpmPub components, EtodoFileOrganization).
CREATE TABLE IF NOT EXISTS uf_labelIdGenerator (id BIGINT PRIMARY KEY, description VARCHAR(1000), e9_id VARCHAR(50), cn VARCHAR(1000), en VARCHAR(1000), tw VARCHAR(1000));
ALTER TABLE uf_TODO_TOOL_E10Sql_Record ADD COLUMN IF NOT EXISTS creater VARCHAR(50);
CREATE TABLE IF NOT EXISTS uf_TODO_TOOL_E10Sql_Log (id BIGINT PRIMARY KEY, rel_filename VARCHAR(500), filename VARCHAR(500), operatetype VARCHAR(10), filetype VARCHAR(10),
    dbtype VARCHAR(50), systemid VARCHAR(50), systemname VARCHAR(200), aboutqc VARCHAR(200), userid VARCHAR(50), createdate VARCHAR(30), note TEXT,
    sqlserver LONGTEXT, oracle LONGTEXT, mysql LONGTEXT, dm LONGTEXT, st LONGTEXT, jc LONGTEXT, pg LONGTEXT);
CREATE TABLE IF NOT EXISTS uf_TODO_TOOL_SqlManage_Record (id BIGINT PRIMARY KEY, filename VARCHAR(500), filetype VARCHAR(10), dbtype VARCHAR(50), systemid VARCHAR(50),
    aboutqc VARCHAR(200), creater VARCHAR(50), createdate VARCHAR(30), creater_bak VARCHAR(50), status VARCHAR(10), note TEXT,
    sqlserver LONGTEXT, oracle LONGTEXT, mysql LONGTEXT, dm LONGTEXT, st LONGTEXT, jc LONGTEXT, gs LONGTEXT, pg LONGTEXT);
CREATE TABLE IF NOT EXISTS uf_TODO_TOOL_SqlManage_Log (id BIGINT PRIMARY KEY, rel_filename VARCHAR(500), filename VARCHAR(500), operatetype VARCHAR(10), filetype VARCHAR(10),
    dbtype VARCHAR(50), systemid VARCHAR(50), systemname VARCHAR(200), aboutqc VARCHAR(200), userid VARCHAR(50), userid_bak VARCHAR(50), createdate VARCHAR(30), note TEXT,
    sqlserver LONGTEXT, oracle LONGTEXT, mysql LONGTEXT, dm LONGTEXT, st LONGTEXT, jc LONGTEXT, gs LONGTEXT, pg LONGTEXT);
CREATE TABLE IF NOT EXISTS uf_cm_CustomerSql_Record (id BIGINT PRIMARY KEY, filename VARCHAR(500), filetype VARCHAR(10), dbtype VARCHAR(50), systemid VARCHAR(50),
    aboutqc VARCHAR(200), rel_customer VARCHAR(50), customerName VARCHAR(200), creater VARCHAR(50), createdate VARCHAR(30), status VARCHAR(10), note TEXT,
    sqlserver LONGTEXT, oracle LONGTEXT, mysql LONGTEXT, dm LONGTEXT, st LONGTEXT, jc LONGTEXT, gs LONGTEXT, pg LONGTEXT);
CREATE TABLE IF NOT EXISTS uf_TODO_TOOL_CustomerSql_Log (id BIGINT PRIMARY KEY, rel_filename VARCHAR(500), filename VARCHAR(500), operatetype VARCHAR(10), filetype VARCHAR(10),
    dbtype VARCHAR(50), systemid VARCHAR(50), systemname VARCHAR(200), aboutqc VARCHAR(200), rel_customer VARCHAR(50), userid VARCHAR(50), userid_bak VARCHAR(50),
    createdate VARCHAR(30), creater VARCHAR(50), number VARCHAR(50),
    sqlserver LONGTEXT, oracle LONGTEXT, mysql LONGTEXT, dm LONGTEXT, st LONGTEXT, jc LONGTEXT, gs LONGTEXT, pg LONGTEXT);
CREATE TABLE IF NOT EXISTS uf_todo_tool_table_log (id BIGINT PRIMARY KEY, table_id BIGINT, name VARCHAR(200), name1 VARCHAR(200), cname VARCHAR(200), version VARCHAR(50),
    primary_key VARCHAR(200), db_name VARCHAR(200), description TEXT, sys_module VARCHAR(200), status INT, micro_server VARCHAR(200), release_versi VARCHAR(50),
    operator VARCHAR(50), operate_date VARCHAR(30), charger VARCHAR(50), tableType VARCHAR(50), fieldInfo LONGTEXT, dbIndexInfo LONGTEXT, iscommonconfi VARCHAR(10));
CREATE TABLE IF NOT EXISTS uf_Sdkjb_dt1 (id BIGINT PRIMARY KEY, form_data_id VARCHAR(50), projectname VARCHAR(200), projectid VARCHAR(50), folderpath VARCHAR(500), giturl VARCHAR(500));
-- Upgrade packages (AutoUpdate): emergency packages, common problems and their offer logs, cloud-store applications.
CREATE TABLE IF NOT EXISTS uf_wjglym (id BIGINT PRIMARY KEY, sfqy INT, xtbb VARCHAR(50), zdkbbb VARCHAR(50), zgkbbb VARCHAR(50), qxjsid VARCHAR(50), wjlj VARCHAR(500));
CREATE TABLE IF NOT EXISTS uf_emegency_pack_log (id BIGINT PRIMARY KEY, customerId VARCHAR(50), emergencyProblemId VARCHAR(50), packageName VARCHAR(200), offerTime VARCHAR(30));
CREATE TABLE IF NOT EXISTS uf_tywtlb (id BIGINT PRIMARY KEY, cs INT, qy INT, szmk VARCHAR(50), fbykb VARCHAR(50), wjlb1 VARCHAR(50), rwbh VARCHAR(50), rwbhnew VARCHAR(50),
    wjlb VARCHAR(200), wtgs VARCHAR(1000));
ALTER TABLE uf_commonProblemOfferLog ADD COLUMN IF NOT EXISTS customerId VARCHAR(50), ADD COLUMN IF NOT EXISTS commonProblemId VARCHAR(50),
    ADD COLUMN IF NOT EXISTS offerTime VARCHAR(30), ADD COLUMN IF NOT EXISTS taskId VARCHAR(50);
CREATE TABLE IF NOT EXISTS uf_FeiBiaoApply (id BIGINT PRIMARY KEY, customerid VARCHAR(50), fbids VARCHAR(1000), xmsx VARCHAR(50), sysversion VARCHAR(50),
    patchversion VARCHAR(50), docid VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_gray_rule (id BIGINT PRIMARY KEY, tenantId VARCHAR(50), yhid VARCHAR(200), yhip VARCHAR(200), consumerIp VARCHAR(200));
-- Workflow forms: the resource application (367), the examination form (3085), the local build
-- project and the jar/npm release forms with their detail tables.
CREATE TABLE IF NOT EXISTS formtable_main_3085 (id BIGINT PRIMARY KEY, requestId VARCHAR(50), ksr VARCHAR(50));
CREATE TABLE IF NOT EXISTS ft_895212489069297668 (id BIGINT PRIMARY KEY, xmmc VARCHAR(200), hdxmmc VARCHAR(200), jarxmmc VARCHAR(200));
CREATE TABLE IF NOT EXISTS ft_895217419768782850 (id BIGINT PRIMARY KEY, czlx VARCHAR(50));
CREATE TABLE IF NOT EXISTS ft_8952174_mxb1 (id BIGINT PRIMARY KEY, form_data_id VARCHAR(50), is_delete INT DEFAULT 0, jarbm VARCHAR(200), xglx VARCHAR(50),
    xzfbfz VARCHAR(200), zdyfz VARCHAR(200), xgbb VARCHAR(50), xgsm TEXT, kndyx TEXT, rzck TEXT);
CREATE TABLE IF NOT EXISTS ft_8952174_mxb2 (id BIGINT PRIMARY KEY, form_data_id VARCHAR(50), is_delete INT DEFAULT 0, qdxmm VARCHAR(200), fblx VARCHAR(50),
    xgsm TEXT, kndyx TEXT, sfxytswj VARCHAR(10), rzck TEXT);
