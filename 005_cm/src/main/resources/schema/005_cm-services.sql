-- Tables and columns that 005_cm's services and components read and write (cm/service,
-- cm/component, cm/taskpack, cm/license, cm/thread). A table that another 005_cm schema file
-- makes gets its columns there.
-- Log of operations on a customer's update (CusOperateRecLogService, PageController).
CREATE TABLE IF NOT EXISTS uf_CE_CustomerUpdateOperateLog (id BIGINT AUTO_INCREMENT PRIMARY KEY,
    operatorId VARCHAR(50), operateDate VARCHAR(20), operateTime VARCHAR(20), operateType VARCHAR(500),
    operatorIp VARCHAR(50), baseId VARCHAR(50), status VARCHAR(20));
-- Settings by name (CreateAccountService: svnPasswordLength; CMConfigComponent, CMConfigUtil).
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
CREATE TABLE IF NOT EXISTS uf_ronglog (id BIGINT AUTO_INCREMENT PRIMARY KEY, customerid VARCHAR(50),
    appkey VARCHAR(200), appSecret VARCHAR(200), changedate VARCHAR(20), isdel INT);
-- Day serial numbers of SQL script files (TodoToolService).
CREATE TABLE IF NOT EXISTS uf_sqlManage_SerialNum (id BIGINT AUTO_INCREMENT PRIMARY KEY, number INT,
    createdate VARCHAR(20));
-- Columns that the services write through the form service (data.sql maps them).
ALTER TABLE uf_sqlManage_SerialNum ADD COLUMN IF NOT EXISTS creater VARCHAR(50);
ALTER TABLE uf_sqlManage_SerialNum ADD COLUMN IF NOT EXISTS creater_bak VARCHAR(50);
CREATE TABLE IF NOT EXISTS uf_E10Sql_SerialNumber (id BIGINT AUTO_INCREMENT PRIMARY KEY, number INT,
    createdate VARCHAR(20));
CREATE TABLE IF NOT EXISTS uf_CustomerSql_SerialNumber (id BIGINT AUTO_INCREMENT PRIMARY KEY, number INT,
    createdate VARCHAR(20));
ALTER TABLE uf_CustomerSql_SerialNumber ADD COLUMN IF NOT EXISTS creater VARCHAR(50);
ALTER TABLE uf_CustomerSql_SerialNumber ADD COLUMN IF NOT EXISTS creater_bak VARCHAR(50);
ALTER TABLE uf_CustomerSql_SerialNumber ADD COLUMN IF NOT EXISTS rel_customer VARCHAR(50);
-- Languages of the label resources (TodoResourceService).
CREATE TABLE IF NOT EXISTS uf_TODO_RES_syslanguage (id BIGINT AUTO_INCREMENT PRIMARY KEY, e9_id INT, activable INT);
-- Columns that the services write through the form service (form metadata in data.sql, ids 16080xx):
-- a customer's update operation (AutoUpdate.saveCustomerUpdateOperate), a customer's Rongyun
-- keys (AutoUpdate.updateRongyunInfo), an E10 project package (PrjPackagePapiComponent), a
-- search resource (TodoToolService.saveESearchResource), a front-end publish (TodoToolService),
-- the customer system record log (CustomerLogUtil.writeSystemRecordLog) and the error log of
-- a cloud-store non-standard request (AutoUpdate.writeError).
ALTER TABLE uf_ronglog ADD COLUMN IF NOT EXISTS createdate VARCHAR(20), ADD COLUMN IF NOT EXISTS createtime VARCHAR(20);
CREATE TABLE IF NOT EXISTS uf_CE_CustomerSystemRecordLog (id BIGINT AUTO_INCREMENT PRIMARY KEY, customerId VARCHAR(50),
    sysVersionId VARCHAR(50), principalId VARCHAR(255), upgradepackag VARCHAR(255), upgradePackage VARCHAR(255), isStandard VARCHAR(10),
    patchversioni VARCHAR(50), patchVersionId VARCHAR(50), osVersionId VARCHAR(50), dbVersionId VARCHAR(50),
    upgradePath VARCHAR(255), baseRemark TEXT, isMonitor VARCHAR(10), isMobile VARCHAR(10), oemVersionId VARCHAR(50),
    asVersionId VARCHAR(50), jdkVersionId VARCHAR(50), updaterId VARCHAR(50), contacter VARCHAR(255), contactPhone VARCHAR(100),
    linkMode VARCHAR(255), userId VARCHAR(50), recordId VARCHAR(50));
CREATE TABLE IF NOT EXISTS uf_FeiBiaoApplyLog (id BIGINT AUTO_INCREMENT PRIMARY KEY, mainid VARCHAR(50), msg TEXT,
    createdate VARCHAR(20), createtime VARCHAR(20));
-- The packages made for the test customers (AutoUpdate, cm.testCustomerKBPackRecordTable).
CREATE TABLE IF NOT EXISTS uf_csckbsjbjl (id BIGINT PRIMARY KEY, zjjlx VARCHAR(10), customerid VARCHAR(50), customername VARCHAR(200),
    currentsv VARCHAR(50), currentpv VARCHAR(50), updatesv VARCHAR(50), updatepv VARCHAR(50), currentpvname VARCHAR(200),
    packagenumber VARCHAR(200), packresult LONGTEXT, creator BIGINT, tenant_key VARCHAR(50), create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
-- The upgrade request's columns that AutoUpdate.doUpdate reads and writes (service product, HR
-- headcount, install service, the package's document), and the upgrade people per path rule of
-- the upgrade record workflow (AutoUpdate.createUpgradeRecordWF).
CREATE TABLE IF NOT EXISTS formtable_main_225 (id BIGINT AUTO_INCREMENT PRIMARY KEY, rulestr VARCHAR(1000), sjry VARCHAR(500));
-- The version dependencies that a package workflow's request confirms with the packer
-- (E10PrjVersionReleaseComponent.confirmPrjVersionDep: the main row's fixed/abandoned/covered packages, the detail rows' dependencies).
CREATE TABLE IF NOT EXISTS formtable_main_4884_dt1 (id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, yldqtfwbb VARCHAR(100),
    is_delete INT DEFAULT 0);
