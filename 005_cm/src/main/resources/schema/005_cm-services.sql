-- Tables and columns that 005_cm's services and components read and write (cm/service,
-- cm/component, cm/taskpack, cm/license, cm/thread). A table that another 005_cm schema file
-- creates with these columns is not repeated here.
-- Log of operations on a customer's update (CusOperateRecLogService, PageController).
CREATE TABLE IF NOT EXISTS uf_CE_CustomerUpdateOperateLog (id BIGINT AUTO_INCREMENT PRIMARY KEY,
    operatorId VARCHAR(50), operateDate VARCHAR(20), operateTime VARCHAR(20), operateType VARCHAR(500),
    operatorIp VARCHAR(50), baseId VARCHAR(50), status VARCHAR(20));
-- Settings by name (CreateAccountService: svnPasswordLength).
-- (005_cm.sql, which runs after this file, defines the table the same way.)
CREATE TABLE IF NOT EXISTS uf_cm_constants (id BIGINT PRIMARY KEY, name1 VARCHAR(200), value TEXT);
ALTER TABLE uf_cm_constants ADD COLUMN IF NOT EXISTS name VARCHAR(200);
-- Home page data blocks by sign and their parameters (GetDataService.getHomedata).
CREATE TABLE IF NOT EXISTS uf_homedata (id BIGINT AUTO_INCREMENT PRIMARY KEY, sign VARCHAR(100), ms VARCHAR(500),
    datasql TEXT, dataurl VARCHAR(500), datacss VARCHAR(500), template VARCHAR(500), backfields VARCHAR(2000),
    fromSql VARCHAR(2000), orderby VARCHAR(500));
CREATE TABLE IF NOT EXISTS uf_homedata_dt1 (id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    param VARCHAR(200), value VARCHAR(2000));
-- Customer key files and the state of their making (CustomerRecordKeyService, GenerateKeyThread).
CREATE TABLE IF NOT EXISTS uf_customerkey (id BIGINT PRIMARY KEY, customerid VARCHAR(50), operatordate VARCHAR(20),
    operatortime VARCHAR(20), keylabel VARCHAR(20), status INT, imagefileid VARCHAR(50), filerealpath VARCHAR(1000),
    filename VARCHAR(500));
CREATE TABLE IF NOT EXISTS uf_customerkeythreadinfo (id BIGINT AUTO_INCREMENT PRIMARY KEY, customerid VARCHAR(50),
    cuskey_status INT);
-- Licence parameters kept for a later download (LicenseParamService, LicenseController).
CREATE TABLE IF NOT EXISTS uf_cm_ln_param (id BIGINT AUTO_INCREMENT PRIMARY KEY, psw VARCHAR(200),
    companyname VARCHAR(500), licensecode VARCHAR(200), licensetype VARCHAR(100), usercounttype VARCHAR(10),
    usercount VARCHAR(20), usercountconcurrent VARCHAR(10), expirationtype VARCHAR(10), expiration VARCHAR(20),
    errorurl VARCHAR(500), from2 VARCHAR(20), cid VARCHAR(50), sc_type VARCHAR(10), sc_count VARCHAR(20),
    tenant_type VARCHAR(10), tenant_count VARCHAR(20), available_module TEXT, start_date VARCHAR(20), uuid VARCHAR(100),
    appHrmNum VARCHAR(20), deployType VARCHAR(20), hrmNum VARCHAR(20), supplierNum VARCHAR(20));
-- E10 specifications (fb) of modules and the services linked to sub-modules (E10LicenseUtil).
CREATE TABLE IF NOT EXISTS uf_E10FBGL (id BIGINT AUTO_INCREMENT PRIMARY KEY, szmk VARCHAR(50), fbmc VARCHAR(200),
    gnbs VARCHAR(200), szfw VARCHAR(50), bqid VARCHAR(50), zt INT);
CREATE TABLE IF NOT EXISTS uf_wfwlb_dt2 (id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    xgzmk VARCHAR(50), apiurlqz VARCHAR(500));
-- Check ids of the all-in-one databases (AllInOnePrjComponent).
CREATE TABLE IF NOT EXISTS uf_db_allinone_checkid (id BIGINT AUTO_INCREMENT PRIMARY KEY, check_id VARCHAR(100),
    db_type VARCHAR(50), is_delete INT DEFAULT 0);
-- Project version releases and their dependent service versions (E10PrjVersionReleaseComponent).
CREATE TABLE IF NOT EXISTS uf_xmbbfbu (id BIGINT AUTO_INCREMENT PRIMARY KEY, xmmc VARCHAR(200), bbh VARCHAR(100),
    operateId VARCHAR(100), jjdbzbb VARCHAR(100), xzfdwtbb VARCHAR(100), jrdhotfixbb VARCHAR(100));
CREATE TABLE IF NOT EXISTS uf_xmbbfbu_mxb1 (id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    yldqtfwbb VARCHAR(500), is_delete INT DEFAULT 0);
-- E10 and E9 customer ids side by side (CusIdComparisonComponent).
CREATE TABLE IF NOT EXISTS uf_customerid_comparison (id BIGINT AUTO_INCREMENT PRIMARY KEY, glkh VARCHAR(50),
    e9khid VARCHAR(50));
-- Task states of the package lock, jars, high-risk tables, customers' leaders, loop checks, cloud
-- messaging keys (TaskPackLockComponent, TodoToolService, AutoPackService, AutoUpdate).
CREATE TABLE IF NOT EXISTS uf_rwsjbzzjs2 (id BIGINT AUTO_INCREMENT PRIMARY KEY, task_id VARCHAR(50), zt VARCHAR(20),
    is_delete INT DEFAULT 0);
ALTER TABLE uf_rwsjbzzjs2 ADD COLUMN IF NOT EXISTS jsr VARCHAR(50), ADD COLUMN IF NOT EXISTS jssj VARCHAR(30);
CREATE TABLE IF NOT EXISTS uf_jarlb (id BIGINT AUTO_INCREMENT PRIMARY KEY, jarmc VARCHAR(200), fbcs VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_highrisktables (id BIGINT AUTO_INCREMENT PRIMARY KEY, tableName VARCHAR(200));
CREATE TABLE IF NOT EXISTS uf_relatehrm (id BIGINT AUTO_INCREMENT PRIMARY KEY, customerId VARCHAR(50),
    leader VARCHAR(50), csmanager VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_LoopCheck (id BIGINT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(100));
CREATE TABLE IF NOT EXISTS uf_ronglog (id BIGINT AUTO_INCREMENT PRIMARY KEY, customerid VARCHAR(50),
    appkey VARCHAR(200), appSecret VARCHAR(200), changedate VARCHAR(20), isdel INT);
-- Day serial numbers of SQL script files (TodoToolService).
CREATE TABLE IF NOT EXISTS uf_sqlManage_SerialNum (id BIGINT AUTO_INCREMENT PRIMARY KEY, number INT,
    createdate VARCHAR(20));
CREATE TABLE IF NOT EXISTS uf_E10Sql_SerialNumber (id BIGINT AUTO_INCREMENT PRIMARY KEY, number INT,
    createdate VARCHAR(20));
CREATE TABLE IF NOT EXISTS uf_CustomerSql_SerialNumber (id BIGINT AUTO_INCREMENT PRIMARY KEY, number INT,
    createdate VARCHAR(20));
-- Languages of the label resources (TodoResourceService).
CREATE TABLE IF NOT EXISTS uf_TODO_RES_syslanguage (id BIGINT AUTO_INCREMENT PRIMARY KEY, e9_id INT, activable INT);
-- Micro-service projects and modules (TodoToolService.exportE10Data, E10LicenseUtil); other schema
-- files of the part make these tables too, with other columns.
CREATE TABLE IF NOT EXISTS uf_wfwlb (id BIGINT AUTO_INCREMENT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS uf_mkfzr (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_wfwlb ADD COLUMN IF NOT EXISTS fzrd VARCHAR(50), ADD COLUMN IF NOT EXISTS fzr VARCHAR(50),
    ADD COLUMN IF NOT EXISTS warbmc VARCHAR(200), ADD COLUMN IF NOT EXISTS pzwj VARCHAR(200),
    ADD COLUMN IF NOT EXISTS szmk VARCHAR(50), ADD COLUMN IF NOT EXISTS yysjkmc1 VARCHAR(200),
    ADD COLUMN IF NOT EXISTS xmlx VARCHAR(20), ADD COLUMN IF NOT EXISTS xmyt VARCHAR(20),
    ADD COLUMN IF NOT EXISTS xmxz VARCHAR(20), ADD COLUMN IF NOT EXISTS xmzt VARCHAR(20),
    ADD COLUMN IF NOT EXISTS fbzt VARCHAR(20), ADD COLUMN IF NOT EXISTS gitUrl VARCHAR(500),
    ADD COLUMN IF NOT EXISTS sfcydthb VARCHAR(20), ADD COLUMN IF NOT EXISTS dtazms VARCHAR(500),
    ADD COLUMN IF NOT EXISTS kxywbmd VARCHAR(500), ADD COLUMN IF NOT EXISTS syldggfw VARCHAR(500),
    ADD COLUMN IF NOT EXISTS syldqtkxfw VARCHAR(500), ADD COLUMN IF NOT EXISTS bfwyldsdk VARCHAR(500),
    ADD COLUMN IF NOT EXISTS jarxz VARCHAR(20), ADD COLUMN IF NOT EXISTS jardyyfw VARCHAR(500),
    ADD COLUMN IF NOT EXISTS jargfsfqymwu VARCHAR(20), ADD COLUMN IF NOT EXISTS byscjarmc VARCHAR(500),
    ADD COLUMN IF NOT EXISTS wfwmc VARCHAR(200), ADD COLUMN IF NOT EXISTS fwurlqz VARCHAR(500),
    ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
ALTER TABLE uf_mkfzr ADD COLUMN IF NOT EXISTS mkmc VARCHAR(200), ADD COLUMN IF NOT EXISTS mkbs VARCHAR(200),
    ADD COLUMN IF NOT EXISTS mklx VARCHAR(20), ADD COLUMN IF NOT EXISTS sjmk VARCHAR(50),
    ADD COLUMN IF NOT EXISTS label_id VARCHAR(50), ADD COLUMN IF NOT EXISTS ebappid VARCHAR(50),
    ADD COLUMN IF NOT EXISTS sfyxsq INT;
-- Who made a customer's update records (CusSysRecordService.getUpInfolistRecords).
CREATE TABLE IF NOT EXISTS uf_CE_CustomerUpdateRecordLog (id BIGINT AUTO_INCREMENT PRIMARY KEY, recordId VARCHAR(50),
    operateType VARCHAR(10), operatorId VARCHAR(50));
-- Columns that the services write through the form service (form metadata in data.sql, ids 16080xx):
-- a customer's update operation (AutoUpdate.saveCustomerUpdateOperate), a customer's Rongyun
-- keys (AutoUpdate.updateRongyunInfo), an E10 project package (PrjPackagePapiComponent), a
-- search resource (TodoToolService.saveESearchResource), a front-end publish (TodoToolService),
-- the customer system record log (CustomerLogUtil.writeSystemRecordLog) and the error log of
-- a cloud-store non-standard request (AutoUpdate.writeError).
CREATE TABLE IF NOT EXISTS uf_CE_CustomerUpdateOperate (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_CE_CustomerUpdateOperate ADD COLUMN IF NOT EXISTS customerNumber VARCHAR(50), ADD COLUMN IF NOT EXISTS pmId VARCHAR(255),
    ADD COLUMN IF NOT EXISTS service VARCHAR(255), ADD COLUMN IF NOT EXISTS currentSV VARCHAR(50), ADD COLUMN IF NOT EXISTS currentPV VARCHAR(50),
    ADD COLUMN IF NOT EXISTS updateSV VARCHAR(50), ADD COLUMN IF NOT EXISTS updatePV VARCHAR(50), ADD COLUMN IF NOT EXISTS person VARCHAR(50),
    ADD COLUMN IF NOT EXISTS phone VARCHAR(50), ADD COLUMN IF NOT EXISTS productType VARCHAR(10), ADD COLUMN IF NOT EXISTS packageType VARCHAR(10),
    ADD COLUMN IF NOT EXISTS tester VARCHAR(255), ADD COLUMN IF NOT EXISTS remark TEXT, ADD COLUMN IF NOT EXISTS isStandard VARCHAR(10),
    ADD COLUMN IF NOT EXISTS isMobile VARCHAR(10), ADD COLUMN IF NOT EXISTS updatelog TEXT, ADD COLUMN IF NOT EXISTS requestFrom VARCHAR(50);
ALTER TABLE uf_ronglog ADD COLUMN IF NOT EXISTS createdate VARCHAR(20), ADD COLUMN IF NOT EXISTS createtime VARCHAR(20);
CREATE TABLE IF NOT EXISTS uf_e10_project_package (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_e10_project_package ADD COLUMN IF NOT EXISTS requestId VARCHAR(50);
CREATE TABLE IF NOT EXISTS uf_esearchresource (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_esearchresource ADD COLUMN IF NOT EXISTS ip VARCHAR(100), ADD COLUMN IF NOT EXISTS serverName VARCHAR(200),
    ADD COLUMN IF NOT EXISTS server_account VARCHAR(200), ADD COLUMN IF NOT EXISTS server_password VARCHAR(200);
CREATE TABLE IF NOT EXISTS uf_todo_front_pub_log (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_todo_front_pub_log ADD COLUMN IF NOT EXISTS project_id VARCHAR(50), ADD COLUMN IF NOT EXISTS branch_id VARCHAR(100),
    ADD COLUMN IF NOT EXISTS rel_customer VARCHAR(50), ADD COLUMN IF NOT EXISTS kb_version VARCHAR(100), ADD COLUMN IF NOT EXISTS dependency VARCHAR(255),
    ADD COLUMN IF NOT EXISTS modify_type VARCHAR(10), ADD COLUMN IF NOT EXISTS destructive_version VARCHAR(100),
    ADD COLUMN IF NOT EXISTS demand_version VARCHAR(100), ADD COLUMN IF NOT EXISTS bug_version VARCHAR(100), ADD COLUMN IF NOT EXISTS need_ts VARCHAR(10),
    ADD COLUMN IF NOT EXISTS operate_type VARCHAR(10), ADD COLUMN IF NOT EXISTS build_log_url VARCHAR(500), ADD COLUMN IF NOT EXISTS job_name VARCHAR(255),
    ADD COLUMN IF NOT EXISTS build_num VARCHAR(20), ADD COLUMN IF NOT EXISTS log_id VARCHAR(100), ADD COLUMN IF NOT EXISTS create_userid VARCHAR(50),
    ADD COLUMN IF NOT EXISTS msg TEXT, ADD COLUMN IF NOT EXISTS modify_note TEXT, ADD COLUMN IF NOT EXISTS effect_note TEXT,
    ADD COLUMN IF NOT EXISTS precommit_hash VARCHAR(255);
CREATE TABLE IF NOT EXISTS uf_CE_CustomerSystemRecordLog (id BIGINT AUTO_INCREMENT PRIMARY KEY, customerId VARCHAR(50),
    sysVersionId VARCHAR(50), principalId VARCHAR(255), upgradepackag VARCHAR(255), upgradePackage VARCHAR(255), isStandard VARCHAR(10),
    patchversioni VARCHAR(50), patchVersionId VARCHAR(50), osVersionId VARCHAR(50), dbVersionId VARCHAR(50),
    upgradePath VARCHAR(255), baseRemark TEXT, isMonitor VARCHAR(10), isMobile VARCHAR(10), oemVersionId VARCHAR(50),
    asVersionId VARCHAR(50), jdkVersionId VARCHAR(50), updaterId VARCHAR(50), contacter VARCHAR(255), contactPhone VARCHAR(100),
    linkMode VARCHAR(255), userId VARCHAR(50), recordId VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_FeiBiaoApplyLog (id BIGINT AUTO_INCREMENT PRIMARY KEY, mainid VARCHAR(50), msg TEXT,
    createdate VARCHAR(20), createtime VARCHAR(20));
-- The upgrade request's columns that AutoUpdate.doUpdate reads and writes (service product, HR
-- headcount, install service, the package's document), and the upgrade people per path rule of
-- the upgrade record workflow (AutoUpdate.createUpgradeRecordWF).
CREATE TABLE IF NOT EXISTS fto_94 (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE fto_94 ADD COLUMN IF NOT EXISTS fwcp VARCHAR(10), ADD COLUMN IF NOT EXISTS rlshbsqyhs VARCHAR(50),
    ADD COLUMN IF NOT EXISTS check8 VARCHAR(10), ADD COLUMN IF NOT EXISTS xgsjbwd VARCHAR(50);
CREATE TABLE IF NOT EXISTS formtable_main_225 (id BIGINT AUTO_INCREMENT PRIMARY KEY, rulestr VARCHAR(1000), sjry VARCHAR(500));
-- The errors cleared when a request's packing starts again (AutoUpdate.doUpdate).
CREATE TABLE IF NOT EXISTS uf_ce_autoupdatelist (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_ce_autoupdatelist ADD COLUMN IF NOT EXISTS errors TEXT;
-- The E10 package workflow's form row found by the packer's operation id (PrjPackagePapiComponent.updateMainTable).
CREATE TABLE IF NOT EXISTS formtable_main_4884 (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE formtable_main_4884 ADD COLUMN IF NOT EXISTS form_data_id BIGINT, ADD COLUMN IF NOT EXISTS xmmc VARCHAR(255),
    ADD COLUMN IF NOT EXISTS operateId VARCHAR(100), ADD COLUMN IF NOT EXISTS zbzt VARCHAR(10), ADD COLUMN IF NOT EXISTS bbh VARCHAR(100),
    ADD COLUMN IF NOT EXISTS yqybbcywd VARCHAR(1000);
-- The version dependencies that a package workflow's request confirms with the packer
-- (E10PrjVersionReleaseComponent.confirmPrjVersionDep: the main row's fixed/abandoned/covered packages, the detail rows' dependencies).
ALTER TABLE formtable_main_4884 ADD COLUMN IF NOT EXISTS jjdbzbb VARCHAR(1000), ADD COLUMN IF NOT EXISTS xzfdwtbb VARCHAR(1000),
    ADD COLUMN IF NOT EXISTS jrdhotfixbb VARCHAR(1000);
CREATE TABLE IF NOT EXISTS formtable_main_4884_dt1 (id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, yldqtfwbb VARCHAR(100),
    is_delete INT DEFAULT 0);
-- A Git account's state, set when the Git server has made (1) or removed (0) it (GitLabUtil.addUser / deleteUser).
ALTER TABLE uf_gitaccount_1 ADD COLUMN IF NOT EXISTS status1 VARCHAR(10), ADD COLUMN IF NOT EXISTS create_time DATETIME;
