-- Tables of part 005_cm that its controllers' SQL names (cm/controller, cm/netmanage/controller),
-- with the columns that this SQL names. Table names keep the case that the SQL writes. A table
-- that another schema file of the part also creates gets its columns here by ADD COLUMN IF NOT
-- EXISTS, so that the order in which the files run does not matter.
-- Upgrade operations on a document (RestoreStatusController).
CREATE TABLE IF NOT EXISTS uf_CE_CustomerUpdateOperate (id BIGINT PRIMARY KEY);
ALTER TABLE uf_CE_CustomerUpdateOperate ADD COLUMN IF NOT EXISTS docId VARCHAR(50), ADD COLUMN IF NOT EXISTS status VARCHAR(10);
-- ... and the customer's last package (TaskPackController.canUpdate, through E9PackageNumberComponent).
ALTER TABLE uf_CE_CustomerUpdateOperate ADD COLUMN IF NOT EXISTS customerid1 VARCHAR(50), ADD COLUMN IF NOT EXISTS lastdate VARCHAR(20),
    ADD COLUMN IF NOT EXISTS packageNumber VARCHAR(200), ADD COLUMN IF NOT EXISTS is_delete VARCHAR(10) DEFAULT '0';
-- Results of customer updates by uuid (CustomerSystemOperationController).
CREATE TABLE IF NOT EXISTS uf_CE_CustomerUpdateResult (id BIGINT PRIMARY KEY, uuid VARCHAR(100), updateId VARCHAR(50));
-- Upgrade package documents and their pick-up codes (UpgradePackDocController).
CREATE TABLE IF NOT EXISTS uf_uppackage_pass (id BIGINT PRIMARY KEY, uuid VARCHAR(100), docid VARCHAR(50), sjbmc VARCHAR(200), doc_pass VARCHAR(100));
-- Mobile modules and the mobile licence options chosen for them (CustomerServiceOperationController).
CREATE TABLE IF NOT EXISTS uf_mobileAuthority (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_mobileAuthority ADD COLUMN IF NOT EXISTS name VARCHAR(255), ADD COLUMN IF NOT EXISTS mkbs VARCHAR(255),
    ADD COLUMN IF NOT EXISTS qy INT, ADD COLUMN IF NOT EXISTS xssx INT;
CREATE TABLE IF NOT EXISTS uf_cm_mobileLicenseOption (id BIGINT PRIMARY KEY, uuid VARCHAR(100), mobileType VARCHAR(50),
    mkbs VARCHAR(255), isConcurrent VARCHAR(10), userCount VARCHAR(20), expireDate VARCHAR(20), override VARCHAR(10));
-- E10 licence options (CustomerServiceOperationController).
CREATE TABLE IF NOT EXISTS uf_e10_license_option (id BIGINT PRIMARY KEY, uuid VARCHAR(100), tenantType VARCHAR(50),
    tenantCount VARCHAR(20), moduleIds TEXT, fbids TEXT, moduleInfos TEXT, supplierNum VARCHAR(20), pcUserTotal VARCHAR(20),
    mobileUserTotal VARCHAR(20));
-- Network mapping (NetManageController): access codes of mapping requests, the mappings, and the
-- customers' security check list.
CREATE TABLE IF NOT EXISTS formtable_main_969_dt1 (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE formtable_main_969_dt1 ADD COLUMN IF NOT EXISTS form_data_id VARCHAR(255), ADD COLUMN IF NOT EXISTS uuid_code VARCHAR(255),
    ADD COLUMN IF NOT EXISTS uuid_use_status INT, ADD COLUMN IF NOT EXISTS use_date VARCHAR(30), ADD COLUMN IF NOT EXISTS use_ip VARCHAR(100);
CREATE TABLE IF NOT EXISTS formtable_main_89_dt1 (id BIGINT PRIMARY KEY, sqr VARCHAR(50), dezrr VARCHAR(50), ktsj VARCHAR(20),
    sxsj VARCHAR(20), ym VARCHAR(200), yt VARCHAR(500), zt VARCHAR(10), gwxy VARCHAR(10), gwip VARCHAR(100), gwdk VARCHAR(10),
    tyrz VARCHAR(10), nwxy VARCHAR(10), nwip VARCHAR(100), nwdk VARCHAR(10), fwqfzr VARCHAR(50), proxy VARCHAR(10), sfgx INT);
CREATE TABLE IF NOT EXISTS uf_cussecchecklist (id BIGINT PRIMARY KEY);
ALTER TABLE uf_cussecchecklist ADD COLUMN IF NOT EXISTS khmc VARCHAR(200), ADD COLUMN IF NOT EXISTS sfdxtx VARCHAR(10),
    ADD COLUMN IF NOT EXISTS xtfwdz VARCHAR(500), ADD COLUMN IF NOT EXISTS xtlx VARCHAR(50), ADD COLUMN IF NOT EXISTS xtzx VARCHAR(50),
    ADD COLUMN IF NOT EXISTS sfty INT DEFAULT 0, ADD COLUMN IF NOT EXISTS sfgx INT, ADD COLUMN IF NOT EXISTS jcjg INT,
    ADD COLUMN IF NOT EXISTS zjjcsj VARCHAR(30), ADD COLUMN IF NOT EXISTS yjjb INT, ADD COLUMN IF NOT EXISTS ycclfs VARCHAR(500);
-- Log of the demo environments' package updates (DemoOperationController), written through the form service.
CREATE TABLE IF NOT EXISTS uf_CE_CustomerDemoRecordLog (id BIGINT PRIMARY KEY, baseId VARCHAR(50), customerId VARCHAR(50),
    systemPathId VARCHAR(50), serverIpId VARCHAR(50), dbname VARCHAR(200), username VARCHAR(200), password VARCHAR(200),
    docName VARCHAR(500), lastUsePersonId VARCHAR(50), lastUseDate VARCHAR(20), otherRemark TEXT, useStatus VARCHAR(10));
-- A customer's update operations as listed (CustomerSysRecordController.getFileInfo).
ALTER TABLE uf_CE_CustomerUpdateOperate ADD COLUMN IF NOT EXISTS updateContent TEXT, ADD COLUMN IF NOT EXISTS qc VARCHAR(500),
    ADD COLUMN IF NOT EXISTS developer VARCHAR(255), ADD COLUMN IF NOT EXISTS requestId VARCHAR(50),
    ADD COLUMN IF NOT EXISTS lastOperator VARCHAR(50), ADD COLUMN IF NOT EXISTS lastTime VARCHAR(20);
-- E9 labels, listed while not deleted (TodoResourceController.getE9LabelListDataKey).
CREATE TABLE IF NOT EXISTS uf_TODO_RES_HtmlLabelIndex (id BIGINT PRIMARY KEY, indexdesc VARCHAR(500), indexId VARCHAR(50));
ALTER TABLE uf_TODO_RES_HtmlLabelIndex ADD COLUMN IF NOT EXISTS e9_id VARCHAR(50), ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
-- Non-standard functions, their numbers and the versions they fit (PageController.getFuncids,
-- CustomerSysRecordController.getFuncInfo); data.sql makes the view uf_CE_NonstandardFunction again.
CREATE TABLE IF NOT EXISTS uf_ce_nonstandardfunction (id BIGINT PRIMARY KEY, pname VARCHAR(200), name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
ALTER TABLE uf_ce_nonstandardfunction ADD COLUMN IF NOT EXISTS number VARCHAR(100), ADD COLUMN IF NOT EXISTS versionDesc VARCHAR(10),
    ADD COLUMN IF NOT EXISTS lowSV VARCHAR(50), ADD COLUMN IF NOT EXISTS lowPV VARCHAR(50), ADD COLUMN IF NOT EXISTS highSV VARCHAR(50),
    ADD COLUMN IF NOT EXISTS highPV VARCHAR(50), ADD COLUMN IF NOT EXISTS aboutDoc VARCHAR(500), ADD COLUMN IF NOT EXISTS sysModule VARCHAR(50);
-- How the customer wants to be reached, on the upgrade request's form (CustomerSysRecordController.getUpInfoFrom).
CREATE TABLE IF NOT EXISTS fto_49 (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE fto_49 ADD COLUMN IF NOT EXISTS desc8 TEXT;
-- Customers whose assistant (xiao e) data was delivered (PageController.getFuncids reads it, AutoUpdate.recordXiaoE writes it).
CREATE TABLE IF NOT EXISTS uf_easst_log (id BIGINT AUTO_INCREMENT PRIMARY KEY, createdate VARCHAR(20), createtime VARCHAR(20),
    appId VARCHAR(200), appSecret VARCHAR(200), customerid VARCHAR(50));
-- E10 project packages as the packer writes them back (CmPApiController.e10PrjPackageOperation).
CREATE TABLE IF NOT EXISTS uf_e10_project_package (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_e10_project_package ADD COLUMN IF NOT EXISTS projectName VARCHAR(255), ADD COLUMN IF NOT EXISTS packageNum VARCHAR(255),
    ADD COLUMN IF NOT EXISTS status VARCHAR(50), ADD COLUMN IF NOT EXISTS operateId VARCHAR(100), ADD COLUMN IF NOT EXISTS operateDate VARCHAR(30),
    ADD COLUMN IF NOT EXISTS packageTitle VARCHAR(500), ADD COLUMN IF NOT EXISTS npmVersion VARCHAR(100), ADD COLUMN IF NOT EXISTS taskId VARCHAR(50),
    ADD COLUMN IF NOT EXISTS projectId VARCHAR(50), ADD COLUMN IF NOT EXISTS showName VARCHAR(500), ADD COLUMN IF NOT EXISTS packer VARCHAR(50),
    ADD COLUMN IF NOT EXISTS sys_module VARCHAR(50);
-- Front-end publish log as the publish flow writes it back (CmPApiController.e10PubOperation).
CREATE TABLE IF NOT EXISTS uf_todo_front_pub_log (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_todo_front_pub_log ADD COLUMN IF NOT EXISTS uuid VARCHAR(100), ADD COLUMN IF NOT EXISTS status INT,
    ADD COLUMN IF NOT EXISTS commit_hash VARCHAR(255), ADD COLUMN IF NOT EXISTS ori_commit_hash VARCHAR(255),
    ADD COLUMN IF NOT EXISTS weaparent_hash VARCHAR(255);
-- Product package request as the packer writes it back (CmPApiController.e10PrdPackageOperation).
CREATE TABLE IF NOT EXISTS formtable_main_4289 (id BIGINT AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE formtable_main_4289 ADD COLUMN IF NOT EXISTS operationId VARCHAR(255), ADD COLUMN IF NOT EXISTS packagePath VARCHAR(1000),
    ADD COLUMN IF NOT EXISTS errMsg TEXT, ADD COLUMN IF NOT EXISTS exceptiontype VARCHAR(255),
    ADD COLUMN IF NOT EXISTS checkCodeFileTmpDownloadUrl VARCHAR(1000), ADD COLUMN IF NOT EXISTS encryptFileTmpDownloadUrl VARCHAR(1000),
    ADD COLUMN IF NOT EXISTS upPackageName VARCHAR(500), ADD COLUMN IF NOT EXISTS packageStauts VARCHAR(255),
    ADD COLUMN IF NOT EXISTS sjbwdlj VARCHAR(1000), ADD COLUMN IF NOT EXISTS azxtsfbh VARCHAR(255);
-- customerEnv/execute getCusInfo (CusSysRecordServiceImpl.get) filters the customer system record on customerId:
-- the record's customer id column customerid1 under that name
CREATE TABLE IF NOT EXISTS uf_ce_customersystemrecord (id bigint AUTO_INCREMENT PRIMARY KEY);
ALTER TABLE uf_ce_customersystemrecord ADD COLUMN IF NOT EXISTS customerid1 varchar(255);
ALTER TABLE uf_ce_customersystemrecord ADD COLUMN IF NOT EXISTS customerId varchar(255) AS (customerid1) VIRTUAL;
-- EtodoFileOrganizationOperation htmlExport / modifyUpgradeStandard: the host's task-form links, the development
-- task form's record id, module and upgrade standard (task form 841071879487258624), and the module lists
-- that the QC report names (EtodoFileOrganizationUtil.getSysModule).
CREATE TABLE IF NOT EXISTS task_form_data (task_id BIGINT, form_id VARCHAR(50), form_data_id BIGINT, delete_type INT DEFAULT 0);
-- (made as in 002_zalmevel.sql, whichever file runs first)
CREATE TABLE IF NOT EXISTS ft_841071879487258624 (form_data_id BIGINT PRIMARY KEY, jhcsjzrq VARCHAR(20), sjkfjzrq VARCHAR(20));
ALTER TABLE ft_841071879487258624 ADD COLUMN IF NOT EXISTS id BIGINT, ADD COLUMN IF NOT EXISTS ssmk VARCHAR(50),
    ADD COLUMN IF NOT EXISTS upgrade_standard BIGINT;
ALTER TABLE formtable_main_178 ADD COLUMN IF NOT EXISTS xqfzr VARCHAR(255), ADD COLUMN IF NOT EXISTS dsporder VARCHAR(20);
ALTER TABLE uf_mkfzr ADD COLUMN IF NOT EXISTS csfzr VARCHAR(255), ADD COLUMN IF NOT EXISTS xqfzr VARCHAR(255),
    ADD COLUMN IF NOT EXISTS zt INT;
-- Customer system records (CustomerSystemRecordOperationController): batchedit sets the updater as
-- updaterId; a record added through the form service is live (is_delete 0, as the code reads it).
ALTER TABLE uf_ce_customersystemrecord ADD COLUMN IF NOT EXISTS updaterId VARCHAR(50), ADD COLUMN IF NOT EXISTS is_delete VARCHAR(255) DEFAULT '0';
ALTER TABLE uf_ce_customersystemrecord ALTER COLUMN is_delete SET DEFAULT '0';
-- The result of a restore, kept by the operation's uuid (edit_base2).
CREATE TABLE IF NOT EXISTS uf_LoopCheck (id BIGINT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(100));
ALTER TABLE uf_LoopCheck ADD COLUMN IF NOT EXISTS msg TEXT;
-- A demo environment being updated (customerDemoRecordOperation doUpdate: the time it started, '0' when done).
ALTER TABLE uf_ce_customerdemorecord ADD COLUMN IF NOT EXISTS doUpdate VARCHAR(20);
