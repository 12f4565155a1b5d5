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
