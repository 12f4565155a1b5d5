-- Tables of part 005_cm that its controllers' SQL names (cm/controller, cm/netmanage/controller),
-- with the columns that this SQL names. Table names keep the case that the SQL writes. A table
-- that another schema file of the part makes gets its columns there.
-- Results of customer updates by uuid (CustomerSystemOperationController).
CREATE TABLE IF NOT EXISTS uf_CE_CustomerUpdateResult (id BIGINT PRIMARY KEY, uuid VARCHAR(100), updateId VARCHAR(50));
ALTER TABLE uf_CE_CustomerUpdateResult ADD COLUMN IF NOT EXISTS recordId VARCHAR(50);
ALTER TABLE uf_CE_CustomerUpdateResult ADD COLUMN IF NOT EXISTS result TEXT;
-- Upgrade package documents and their pick-up codes (UpgradePackDocController).
CREATE TABLE IF NOT EXISTS uf_uppackage_pass (id BIGINT PRIMARY KEY, uuid VARCHAR(100), docid VARCHAR(50), sjbmc VARCHAR(200), doc_pass VARCHAR(100));
-- Mobile modules and the mobile licence options chosen for them (CustomerServiceOperationController).
CREATE TABLE IF NOT EXISTS uf_cm_mobileLicenseOption (id BIGINT PRIMARY KEY, uuid VARCHAR(100), mobileType VARCHAR(50),
    mkbs VARCHAR(255), isConcurrent VARCHAR(10), userCount VARCHAR(20), expireDate VARCHAR(20), override VARCHAR(10));
-- E10 licence options (CustomerServiceOperationController).
CREATE TABLE IF NOT EXISTS uf_e10_license_option (id BIGINT PRIMARY KEY, uuid VARCHAR(100), tenantType VARCHAR(50),
    tenantCount VARCHAR(20), moduleIds TEXT, fbids TEXT, moduleInfos TEXT, supplierNum VARCHAR(20), pcUserTotal VARCHAR(20),
    mobileUserTotal VARCHAR(20));
-- Network mapping (NetManageController): access codes of mapping requests, the mappings, and the
-- customers' security check list.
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
-- E9 labels, listed while not deleted (TodoResourceController.getE9LabelListDataKey).
CREATE TABLE IF NOT EXISTS uf_TODO_RES_HtmlLabelIndex (id BIGINT PRIMARY KEY, indexdesc VARCHAR(500), indexId VARCHAR(50));
ALTER TABLE uf_TODO_RES_HtmlLabelIndex ADD COLUMN IF NOT EXISTS e9_id VARCHAR(50), ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
-- Non-standard functions, their numbers and the versions they fit (PageController.getFuncids,
-- CustomerSysRecordController.getFuncInfo); data.sql makes the view uf_CE_NonstandardFunction again.
CREATE TABLE IF NOT EXISTS uf_ce_nonstandardfunction (id BIGINT PRIMARY KEY, pname VARCHAR(200), name1 VARCHAR(200), description VARCHAR(500), e9_id VARCHAR(50));
ALTER TABLE uf_ce_nonstandardfunction ADD COLUMN IF NOT EXISTS number VARCHAR(100), ADD COLUMN IF NOT EXISTS versionDesc VARCHAR(10),
    ADD COLUMN IF NOT EXISTS lowSV VARCHAR(50), ADD COLUMN IF NOT EXISTS lowPV VARCHAR(50), ADD COLUMN IF NOT EXISTS highSV VARCHAR(50),
    ADD COLUMN IF NOT EXISTS highPV VARCHAR(50), ADD COLUMN IF NOT EXISTS aboutDoc VARCHAR(500), ADD COLUMN IF NOT EXISTS sysModule VARCHAR(50);
-- Customers whose assistant (xiao e) data was delivered (PageController.getFuncids reads it, AutoUpdate.recordXiaoE writes it).
CREATE TABLE IF NOT EXISTS uf_easst_log (id BIGINT AUTO_INCREMENT PRIMARY KEY, createdate VARCHAR(20), createtime VARCHAR(20),
    appId VARCHAR(200), appSecret VARCHAR(200), customerid VARCHAR(50));
-- EtodoFileOrganizationOperation htmlExport / modifyUpgradeStandard: the host's task-form links, the development
-- task form's record id, module and upgrade standard (task form 841071879487258624), and the module lists
-- that the QC report names (EtodoFileOrganizationUtil.getSysModule).
CREATE TABLE IF NOT EXISTS task_form_data (task_id BIGINT, form_id VARCHAR(50), form_data_id BIGINT, delete_type INT DEFAULT 0);
-- (the table of 002_zalmevel.sql)
ALTER TABLE ft_841071879487258624 ADD COLUMN IF NOT EXISTS id BIGINT, ADD COLUMN IF NOT EXISTS ssmk VARCHAR(50),
    ADD COLUMN IF NOT EXISTS upgrade_standard BIGINT;
-- The result of a restore, kept by the operation's uuid (edit_base2).
CREATE TABLE IF NOT EXISTS uf_LoopCheck (id BIGINT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(100));
ALTER TABLE uf_LoopCheck ADD COLUMN IF NOT EXISTS msg TEXT;
-- The modules offered in the E10 label search (TodoResourceController.getE10LabelSearchConditionItems).
CREATE TABLE IF NOT EXISTS uf_i18n_moduleinfo_zs (id BIGINT PRIMARY KEY, module VARCHAR(100), name1 VARCHAR(200));
-- Files moved from VSS to SVN, recorded through the form service (CmPApiController.vSS2SVNFileSaveData).
CREATE TABLE IF NOT EXISTS uf_vss_svn_filelist (id BIGINT PRIMARY KEY, VSS_file_fullname VARCHAR(500), SVN_file_fullname VARCHAR(500),
    customer VARCHAR(200), developer VARCHAR(200), vss_version VARCHAR(50));
-- The upgrade path of a customer record request's form (CustomerSystemRecordOperationController add2).
CREATE TABLE IF NOT EXISTS formtable_main_1317 (id BIGINT PRIMARY KEY, KHSJBLJ VARCHAR(255));
