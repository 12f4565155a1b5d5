-- Data of part 005_cm loaded at every start after the schema: the host's form metadata of the
-- part's form tables (form and field ids; each field's column is its data_key).
-- Forms written by 005_cm's controllers (ids 18020xx): mobile and E10 licence options, demo update log.
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES
    (1802001, 'uf_cm_mobileLicenseOption', 0),
    (1802002, 'uf_e10_license_option', 0),
    (1802003, 'uf_CE_CustomerDemoRecordLog', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180200101, 1802001, 'uuid', 0), (180200102, 1802001, 'mobileType', 0), (180200103, 1802001, 'mkbs', 0),
    (180200104, 1802001, 'isConcurrent', 0), (180200105, 1802001, 'userCount', 0), (180200106, 1802001, 'expireDate', 0),
    (180200107, 1802001, 'override', 0),
    (180200201, 1802002, 'uuid', 0), (180200202, 1802002, 'tenantType', 0), (180200203, 1802002, 'tenantCount', 0),
    (180200204, 1802002, 'moduleIds', 0), (180200205, 1802002, 'fbids', 0), (180200206, 1802002, 'moduleInfos', 0),
    (180200207, 1802002, 'supplierNum', 0), (180200208, 1802002, 'pcUserTotal', 0), (180200209, 1802002, 'mobileUserTotal', 0),
    (180200301, 1802003, 'baseId', 0), (180200302, 1802003, 'customerId', 0), (180200303, 1802003, 'systemPathId', 0),
    (180200304, 1802003, 'serverIpId', 0), (180200305, 1802003, 'dbname', 0), (180200306, 1802003, 'username', 0),
    (180200307, 1802003, 'password', 0), (180200308, 1802003, 'docName', 0), (180200309, 1802003, 'lastUsePersonId', 0),
    (180200310, 1802003, 'lastUseDate', 0), (180200311, 1802003, 'otherRemark', 0), (180200312, 1802003, 'useStatus', 0);
-- DemoOperationController reads a demo record from uf_CE_CustomerDemoRecord and updates it as
-- CE_CustomerDemoRecord: both names stand for the demo record table uf_ce_customerdemorecord (schema
-- 005_cm.sql), the second as a view made here, after all schema files have run.
-- TaskPackController.canUpdate keeps the package number and the applicant of a customer's
-- can-update record (form 1705009, table uf_ce_customercanupdate of 005_cm-actions.sql) and reads
-- live rows (is_delete 0, as a new form row is); the view of the other spelling is made again so
-- that it shows the added columns.
ALTER TABLE uf_ce_customercanupdate ADD COLUMN IF NOT EXISTS packagenumber VARCHAR(255), ADD COLUMN IF NOT EXISTS hrmid VARCHAR(50),
    MODIFY COLUMN is_delete VARCHAR(255) DEFAULT '0';
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180200401, 1705009, 'packageNumber', 0), (180200402, 1705009, 'hrmid', 0);
-- E10 labels (TodoResourceController: save, list, delete): the columns that its SQL names on the label
-- tables of 005_cm-actions.sql / 005_cm.sql, and the forms that it writes (ids 1802005-6).
ALTER TABLE uf_todo_res_i18n_labelindex ADD COLUMN IF NOT EXISTS indexdesc VARCHAR(500), ADD COLUMN IF NOT EXISTS module VARCHAR(200),
    ADD COLUMN IF NOT EXISTS creator VARCHAR(50), ADD COLUMN IF NOT EXISTS create_time VARCHAR(30), ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
ALTER TABLE uf_todo_res_i18n_label ADD COLUMN IF NOT EXISTS module VARCHAR(200), ADD COLUMN IF NOT EXISTS secmodule VARCHAR(200),
    ADD COLUMN IF NOT EXISTS isfront VARCHAR(10), ADD COLUMN IF NOT EXISTS labelname VARCHAR(1000), ADD COLUMN IF NOT EXISTS languageid VARCHAR(10),
    ADD COLUMN IF NOT EXISTS isexisted_env VARCHAR(10), ADD COLUMN IF NOT EXISTS isfront_env VARCHAR(10), ADD COLUMN IF NOT EXISTS create_time VARCHAR(30),
    ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
ALTER TABLE uf_todo_res_i18n_modulelabel ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES
    (1802005, 'uf_todo_res_i18n_labelindex', 0), (1802006, 'uf_todo_res_i18n_label', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180200501, 1802005, 'indexid', 0), (180200502, 1802005, 'indexdesc', 0), (180200503, 1802005, 'module', 0),
    (180200504, 1802005, 'creator', 0), (180200505, 1802005, 'create_time', 0),
    (180200601, 1802006, 'indexid', 0), (180200602, 1802006, 'module', 0), (180200603, 1802006, 'secmodule', 0),
    (180200604, 1802006, 'isfront', 0), (180200605, 1802006, 'labelname', 0), (180200606, 1802006, 'languageid', 0),
    (180200607, 1802006, 'isexisted_env', 0), (180200608, 1802006, 'isfront_env', 0), (180200609, 1802006, 'create_time', 0);
-- Forms written by 005_cm's ESB actions and scheduled jobs (ids 17050xx).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES
    (1705001, 'uf_ce_customerdemorecord', 0),
    (1705002, 'uf_CE_CustomerUpdateRecord', 0),
    (1705003, 'uf_CE_CustomerUpdateRecordLog', 0),
    (1705004, 'uf_yysjkmc', 0),
    (1705005, 'uf_EM7Resource', 0),
    (1705006, 'uf_CusUpgrade_RelativeQC', 0),
    (1705007, 'uf_e10_license_param', 0),
    (1705008, 'uf_CE_AutoUpdateList', 0),
    (1705009, 'uf_CE_CustomerCanUpdate', 0),
    (1705010, 'uf_gitaccount_1', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (170500101, 1705001, 'baseId', 0), (170500102, 1705001, 'customerId', 0), (170500103, 1705001, 'dbname', 0), (170500104, 1705001, 'installupgrade', 0),
    (170500105, 1705001, 'lastusedate', 0), (170500106, 1705001, 'lastusepersonid', 0), (170500107, 1705001, 'otherremark', 0), (170500108, 1705001, 'password1', 0),
    (170500109, 1705001, 'ptype', 0), (170500110, 1705001, 'serveripid', 0), (170500111, 1705001, 'systempath', 0), (170500112, 1705001, 'systempathid', 0),
    (170500113, 1705001, 'username', 0), (170500114, 1705001, 'usestatus', 0), (170500201, 1705002, 'baseId', 0), (170500202, 1705002, 'customerId', 0),
    (170500203, 1705002, 'days', 0), (170500204, 1705002, 'docId', 0), (170500205, 1705002, 'expectDate', 0), (170500206, 1705002, 'expectTime', 0),
    (170500207, 1705002, 'requestid', 0), (170500208, 1705002, 'status', 0), (170500209, 1705002, 'supplyDate', 0), (170500210, 1705002, 'supplyTime', 0),
    (170500211, 1705002, 'updateDate', 0), (170500212, 1705002, 'updateTime', 0), (170500213, 1705002, 'updateType', 0), (170500214, 1705002, 'updaterid', 0),
    (170500301, 1705003, 'recordId', 0), (170500302, 1705003, 'operateDate', 0), (170500303, 1705003, 'operateTime', 0), (170500304, 1705003, 'operateType', 0),
    (170500305, 1705003, 'operatorId', 0), (170500306, 1705003, 'operatorIp', 0), (170500401, 1705004, 'yysjkmc', 0), (170500501, 1705005, 'applyDate', 0),
    (170500502, 1705005, 'customerName', 0), (170500503, 1705005, 'em7_password', 0), (170500504, 1705005, 'em7_userName', 0), (170500505, 1705005, 'hjid', 0),
    (170500506, 1705005, 'hjlx', 0), (170500507, 1705005, 'hjmc', 0), (170500508, 1705005, 'ip', 0), (170500509, 1705005, 'lastUser', 0),
    (170500510, 1705005, 'planEndDate', 0), (170500511, 1705005, 'relCustomer', 0), (170500512, 1705005, 'serverName', 0), (170500513, 1705005, 'server_password', 0),
    (170500514, 1705005, 'server_userName', 0), (170500515, 1705005, 'useStatus', 0), (170500601, 1705006, 'qcNumber', 0), (170500602, 1705006, 'relRequestId', 0),
    (170500603, 1705006, 'requestid', 0), (170500604, 1705006, 'status', 0), (170500701, 1705007, 'params', 0), (170500702, 1705007, 'uuid', 0),
    (170500801, 1705008, 'requestid', 0), (170500802, 1705008, 'status', 0), (170500901, 1705009, 'customerid', 0), (170501001, 1705010, 'loginid', 0);
-- Forms written by 005_cm's services through the form service (ids 16070xx, fields 16070xxnn):
-- task unlocks, SVN accounts, emergency-package and common-problem logs of upgrade packages, the
-- SQL script records and logs and their day serial numbers, the table dictionary log, the results
-- of upgrade packages.
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES
    (1607001, 'uf_rwsjbzzjs2', 0), (1607002, 'uf_svnaccount', 0), (1607003, 'uf_emegency_pack_log', 0),
    (1607004, 'uf_commonProblemOfferLog', 0), (1607005, 'uf_TODO_TOOL_SqlManage_Record', 0), (1607006, 'uf_TODO_TOOL_SqlManage_Log', 0),
    (1607007, 'uf_TODO_TOOL_E10Sql_Record', 0), (1607008, 'uf_TODO_TOOL_E10Sql_Log', 0), (1607009, 'uf_cm_CustomerSql_Record', 0),
    (1607010, 'uf_TODO_TOOL_CustomerSql_Log', 0), (1607011, 'uf_todo_tool_table_log', 0), (1607012, 'uf_sqlManage_SerialNum', 0),
    (1607013, 'uf_E10Sql_SerialNumber', 0), (1607014, 'uf_CustomerSql_SerialNumber', 0), (1607015, 'uf_CE_CustomerUpdateResult', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (160700101, 1607001, 'task_id', 0), (160700102, 1607001, 'jsr', 0), (160700103, 1607001, 'jssj', 0), (160700104, 1607001, 'zt', 0),
    (160700201, 1607002, 'loginid', 0), (160700202, 1607002, 'pwd_70', 0), (160700203, 1607002, 'pwd_71', 0), (160700204, 1607002, 'pwd_207', 0),
    (160700205, 1607002, 'groups_70', 0), (160700206, 1607002, 'groups_71', 0), (160700207, 1607002, 'groups_207', 0), (160700301, 1607003, 'customerId', 0),
    (160700302, 1607003, 'emergencyProblemId', 0), (160700303, 1607003, 'packageName', 0), (160700304, 1607003, 'offerTime', 0), (160700401, 1607004, 'customerId', 0),
    (160700402, 1607004, 'commonProblemId', 0), (160700403, 1607004, 'packageName', 0), (160700404, 1607004, 'offerTime', 0), (160700405, 1607004, 'taskId', 0),
    (160700501, 1607005, 'filename', 0), (160700502, 1607005, 'filetype', 0), (160700503, 1607005, 'dbtype', 0), (160700504, 1607005, 'systemid', 0),
    (160700505, 1607005, 'aboutqc', 0), (160700506, 1607005, 'creater', 0), (160700507, 1607005, 'createdate', 0), (160700508, 1607005, 'creater_bak', 0),
    (160700509, 1607005, 'status', 0), (160700510, 1607005, 'note', 0), (160700511, 1607005, 'sqlserver', 0), (160700512, 1607005, 'oracle', 0),
    (160700513, 1607005, 'mysql', 0), (160700514, 1607005, 'dm', 0), (160700515, 1607005, 'st', 0), (160700516, 1607005, 'jc', 0),
    (160700517, 1607005, 'gs', 0), (160700518, 1607005, 'pg', 0), (160700601, 1607006, 'rel_filename', 0), (160700602, 1607006, 'filename', 0),
    (160700603, 1607006, 'operatetype', 0), (160700604, 1607006, 'filetype', 0), (160700605, 1607006, 'dbtype', 0), (160700606, 1607006, 'systemid', 0),
    (160700607, 1607006, 'systemname', 0), (160700608, 1607006, 'aboutqc', 0), (160700609, 1607006, 'userid', 0), (160700610, 1607006, 'createdate', 0),
    (160700611, 1607006, 'note', 0), (160700612, 1607006, 'sqlserver', 0), (160700613, 1607006, 'oracle', 0), (160700614, 1607006, 'mysql', 0),
    (160700615, 1607006, 'dm', 0), (160700616, 1607006, 'st', 0), (160700617, 1607006, 'jc', 0), (160700618, 1607006, 'gs', 0),
    (160700619, 1607006, 'pg', 0), (160700701, 1607007, 'filename', 0), (160700702, 1607007, 'filetype', 0), (160700703, 1607007, 'dbtype', 0),
    (160700704, 1607007, 'systemid', 0), (160700705, 1607007, 'aboutqc', 0), (160700706, 1607007, 'creater', 0), (160700707, 1607007, 'createdate', 0),
    (160700708, 1607007, 'status', 0), (160700709, 1607007, 'note', 0), (160700710, 1607007, 'isET', 0), (160700711, 1607007, 'sqlserver', 0),
    (160700712, 1607007, 'oracle', 0), (160700713, 1607007, 'mysql', 0), (160700714, 1607007, 'dm', 0), (160700715, 1607007, 'st', 0),
    (160700716, 1607007, 'jc', 0), (160700717, 1607007, 'pg', 0), (160700801, 1607008, 'rel_filename', 0), (160700802, 1607008, 'filename', 0),
    (160700803, 1607008, 'operatetype', 0), (160700804, 1607008, 'filetype', 0), (160700805, 1607008, 'dbtype', 0), (160700806, 1607008, 'systemid', 0),
    (160700807, 1607008, 'systemname', 0), (160700808, 1607008, 'aboutqc', 0), (160700809, 1607008, 'userid', 0), (160700810, 1607008, 'createdate', 0),
    (160700811, 1607008, 'note', 0), (160700812, 1607008, 'sqlserver', 0), (160700813, 1607008, 'oracle', 0), (160700814, 1607008, 'mysql', 0),
    (160700815, 1607008, 'dm', 0), (160700816, 1607008, 'st', 0), (160700817, 1607008, 'jc', 0), (160700818, 1607008, 'pg', 0),
    (160700901, 1607009, 'filename', 0), (160700902, 1607009, 'filetype', 0), (160700903, 1607009, 'dbtype', 0), (160700904, 1607009, 'systemid', 0),
    (160700905, 1607009, 'aboutqc', 0), (160700906, 1607009, 'rel_customer', 0), (160700907, 1607009, 'customerName', 0), (160700908, 1607009, 'creater', 0),
    (160700909, 1607009, 'createdate', 0), (160700910, 1607009, 'status', 0), (160700911, 1607009, 'sqlserver', 0), (160700912, 1607009, 'oracle', 0),
    (160700913, 1607009, 'mysql', 0), (160700914, 1607009, 'dm', 0), (160700915, 1607009, 'st', 0), (160700916, 1607009, 'jc', 0),
    (160700917, 1607009, 'gs', 0), (160700918, 1607009, 'pg', 0), (160701001, 1607010, 'rel_filename', 0), (160701002, 1607010, 'filename', 0),
    (160701003, 1607010, 'operatetype', 0), (160701004, 1607010, 'filetype', 0), (160701005, 1607010, 'dbtype', 0), (160701006, 1607010, 'systemid', 0),
    (160701007, 1607010, 'systemname', 0), (160701008, 1607010, 'aboutqc', 0), (160701009, 1607010, 'rel_customer', 0), (160701010, 1607010, 'sqlserver', 0),
    (160701011, 1607010, 'oracle', 0), (160701012, 1607010, 'mysql', 0), (160701013, 1607010, 'dm', 0), (160701014, 1607010, 'st', 0),
    (160701015, 1607010, 'jc', 0), (160701016, 1607010, 'gs', 0), (160701017, 1607010, 'pg', 0), (160701101, 1607011, 'table_id', 0),
    (160701102, 1607011, 'name', 0), (160701103, 1607011, 'cname', 0), (160701104, 1607011, 'db_name', 0), (160701105, 1607011, 'description', 0),
    (160701106, 1607011, 'primary_key', 0), (160701107, 1607011, 'sys_module', 0), (160701108, 1607011, 'micro_server', 0), (160701109, 1607011, 'version', 0),
    (160701110, 1607011, 'release_versi', 0), (160701111, 1607011, 'fieldInfo', 0), (160701112, 1607011, 'dbIndexInfo', 0), (160701113, 1607011, 'operator', 0),
    (160701114, 1607011, 'tableType', 0), (160701115, 1607011, 'charger', 0), (160701116, 1607011, 'iscommonconfi', 0), (160701117, 1607011, 'operate_date', 0),
    (160701201, 1607012, 'number', 0), (160701202, 1607012, 'createdate', 0), (160701203, 1607012, 'creater', 0), (160701204, 1607012, 'creater_bak', 0),
    (160701301, 1607013, 'number', 0), (160701302, 1607013, 'createdate', 0), (160701401, 1607014, 'number', 0), (160701402, 1607014, 'createdate', 0),
    (160701403, 1607014, 'creater', 0), (160701404, 1607014, 'creater_bak', 0), (160701405, 1607014, 'rel_customer', 0),
    (160701501, 1607015, 'result', 0), (160701502, 1607015, 'recordId', 0), (160701503, 1607015, 'uuid', 0), (160701504, 1607015, 'updateId', 0);
-- Other spellings of 005_cm's tables: views of the one table, made after every schema file has run.
DROP TABLE IF EXISTS Bill_BoHaiEvection;
CREATE OR REPLACE VIEW Bill_BoHaiEvection AS SELECT * FROM bill_bohaievection;
DROP TABLE IF EXISTS CRM_CustomerInfo;
CREATE OR REPLACE VIEW CRM_CustomerInfo AS SELECT * FROM crm_customerinfo;
DROP TABLE IF EXISTS TODO_TASK;
CREATE OR REPLACE VIEW TODO_TASK AS SELECT * FROM todo_task;
DROP TABLE IF EXISTS uf_CE_AutoUpdateList;
CREATE OR REPLACE VIEW uf_CE_AutoUpdateList AS SELECT * FROM uf_ce_autoupdatelist;
DROP TABLE IF EXISTS uf_CE_BaseSetting;
CREATE OR REPLACE VIEW uf_CE_BaseSetting AS SELECT * FROM uf_ce_basesetting;
DROP TABLE IF EXISTS uf_CE_CustomerCanUpdate;
CREATE OR REPLACE VIEW uf_CE_CustomerCanUpdate AS SELECT * FROM uf_ce_customercanupdate;
DROP TABLE IF EXISTS uf_ce_customerupdateoperate;
CREATE OR REPLACE VIEW uf_ce_customerupdateoperate AS SELECT * FROM uf_CE_CustomerUpdateOperate;
DROP TABLE IF EXISTS uf_CE_CustomerUpdateRecord;
CREATE OR REPLACE VIEW uf_CE_CustomerUpdateRecord AS SELECT * FROM uf_ce_customerupdaterecord;
DROP TABLE IF EXISTS uf_CE_envBuilder;
CREATE OR REPLACE VIEW uf_CE_envBuilder AS SELECT * FROM uf_ce_envbuilder;
DROP TABLE IF EXISTS uf_CusUpgrade_RelativeQC;
CREATE OR REPLACE VIEW uf_CusUpgrade_RelativeQC AS SELECT * FROM uf_cusupgrade_relativeqc;
DROP TABLE IF EXISTS uf_E10BB;
CREATE OR REPLACE VIEW uf_E10BB AS SELECT * FROM uf_e10bb;
DROP TABLE IF EXISTS UF_EM7Resource;
CREATE OR REPLACE VIEW UF_EM7Resource AS SELECT * FROM uf_em7resource;
DROP TABLE IF EXISTS uf_EM7Resource;
CREATE OR REPLACE VIEW uf_EM7Resource AS SELECT * FROM uf_em7resource;
DROP TABLE IF EXISTS uf_ESearchResource;
CREATE OR REPLACE VIEW uf_ESearchResource AS SELECT * FROM uf_esearchresource;
DROP TABLE IF EXISTS uf_GitAccount_1;
CREATE OR REPLACE VIEW uf_GitAccount_1 AS SELECT * FROM uf_gitaccount_1;
DROP TABLE IF EXISTS uf_Product_BeiAnRen;
CREATE OR REPLACE VIEW uf_Product_BeiAnRen AS SELECT * FROM uf_product_beianren;
DROP TABLE IF EXISTS uf_svnAccount;
CREATE OR REPLACE VIEW uf_svnAccount AS SELECT * FROM uf_svnaccount;
DROP TABLE IF EXISTS uf_unAutoBuildEnv;
CREATE OR REPLACE VIEW uf_unAutoBuildEnv AS SELECT * FROM uf_unautobuildenv;
DROP TABLE IF EXISTS workflow_requestLog;
CREATE OR REPLACE VIEW workflow_requestLog AS SELECT * FROM workflow_requestlog;
DROP TABLE IF EXISTS workflow_SelectItem;
CREATE OR REPLACE VIEW workflow_SelectItem AS SELECT * FROM workflow_selectitem;
DROP TABLE IF EXISTS uf_TODO_SN;
CREATE OR REPLACE VIEW uf_TODO_SN AS SELECT * FROM uf_todo_sn;
DROP TABLE IF EXISTS uf_TODO_LOCK;
CREATE OR REPLACE VIEW uf_TODO_LOCK AS SELECT * FROM uf_todo_lock;
DROP TABLE IF EXISTS uf_CE_ASVersion;
CREATE OR REPLACE VIEW uf_CE_ASVersion AS SELECT * FROM uf_ce_asversion;
DROP TABLE IF EXISTS uf_CE_ServerIP;
CREATE OR REPLACE VIEW uf_CE_ServerIP AS SELECT * FROM uf_ce_serverip;
DROP TABLE IF EXISTS uf_CE_DBVersion;
CREATE OR REPLACE VIEW uf_CE_DBVersion AS SELECT * FROM uf_ce_dbversion;
DROP TABLE IF EXISTS uf_CE_JDKVersion;
CREATE OR REPLACE VIEW uf_CE_JDKVersion AS SELECT * FROM uf_ce_jdkversion;
DROP TABLE IF EXISTS uf_CE_NonstandardFunction;
CREATE OR REPLACE VIEW uf_CE_NonstandardFunction AS SELECT * FROM uf_ce_nonstandardfunction;
DROP TABLE IF EXISTS uf_CE_OSVersion;
CREATE OR REPLACE VIEW uf_CE_OSVersion AS SELECT * FROM uf_ce_osversion;
DROP TABLE IF EXISTS uf_CE_PatchVersion;
CREATE OR REPLACE VIEW uf_CE_PatchVersion AS SELECT * FROM uf_ce_patchversion;
DROP TABLE IF EXISTS uf_CE_SysVersion;
CREATE OR REPLACE VIEW uf_CE_SysVersion AS SELECT * FROM uf_ce_sysversion;
DROP TABLE IF EXISTS uf_ce_SysVersion;
CREATE OR REPLACE VIEW uf_ce_SysVersion AS SELECT * FROM uf_ce_sysversion;
DROP TABLE IF EXISTS uf_SDKjb;
CREATE OR REPLACE VIEW uf_SDKjb AS SELECT * FROM uf_sdkjb;
DROP TABLE IF EXISTS uf_Sdkjb;
CREATE OR REPLACE VIEW uf_Sdkjb AS SELECT * FROM uf_sdkjb;
DROP TABLE IF EXISTS uf_CE_CustomerSystemRecord;
CREATE OR REPLACE VIEW uf_CE_CustomerSystemRecord AS SELECT * FROM uf_ce_customersystemrecord;
DROP TABLE IF EXISTS uf_CE_CustomerDemoRecord;
CREATE OR REPLACE VIEW uf_CE_CustomerDemoRecord AS SELECT * FROM uf_ce_customerdemorecord;
DROP TABLE IF EXISTS uF_TODO_TOOL_E10Sql_Record;
CREATE OR REPLACE VIEW uF_TODO_TOOL_E10Sql_Record AS SELECT * FROM uf_TODO_TOOL_E10Sql_Record;
DROP TABLE IF EXISTS labelIdGenerator;
CREATE OR REPLACE VIEW labelIdGenerator AS SELECT * FROM uf_labelIdGenerator;
DROP TABLE IF EXISTS commonProblemOfferLog;
CREATE OR REPLACE VIEW commonProblemOfferLog AS SELECT * FROM uf_commonProblemOfferLog;
DROP TABLE IF EXISTS uf_ce_nonstandardcustomer;
CREATE OR REPLACE VIEW uf_ce_nonstandardcustomer AS SELECT * FROM uf_CE_NonstandardCustomer;
DROP TABLE IF EXISTS CE_CustomerSystemRecord;
CREATE OR REPLACE VIEW CE_CustomerSystemRecord AS SELECT * FROM uf_ce_customersystemrecord;
DROP TABLE IF EXISTS CE_CustomerDemoRecord;
CREATE OR REPLACE VIEW CE_CustomerDemoRecord AS SELECT * FROM uf_ce_customerdemorecord;
-- Forms written through the form service by the package locks (TodoLockBiz, e.g. a new E9 label's
-- number) and by the log of operations on a customer's update (CustomerLogUtil.writeOperateLog).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES
    (1802007, 'uf_todo_lock', 0), (1802008, 'uf_CE_CustomerUpdateOperateLog', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180200701, 1802007, 'lock_name', 0), (180200702, 1802007, 'lock_time', 0),
    (180200801, 1802008, 'operatorId', 0), (180200802, 1802008, 'operatorIp', 0), (180200803, 1802008, 'operateDate', 0),
    (180200804, 1802008, 'operateTime', 0), (180200805, 1802008, 'operateType', 0), (180200806, 1802008, 'baseId', 0),
    (180200807, 1802008, 'status', 0);
-- The assistant delivery log written through the form service (AutoUpdate.recordXiaoE; table in 005_cm-controllers.sql).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES (1802009, 'uf_easst_log', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180200901, 1802009, 'createdate', 0), (180200902, 1802009, 'createtime', 0), (180200903, 1802009, 'appId', 0),
    (180200904, 1802009, 'appSecret', 0), (180200905, 1802009, 'customerid', 0);
-- The licence parameters saved through the form service (LicenseParamServiceImpl; table in 005_cm-services.sql).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES (1830100, 'uf_cm_ln_param', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (183010001, 1830100, 'psw', 0), (183010002, 1830100, 'companyname', 0), (183010003, 1830100, 'licensecode', 0),
    (183010004, 1830100, 'licensetype', 0), (183010005, 1830100, 'usercounttype', 0), (183010006, 1830100, 'usercount', 0),
    (183010007, 1830100, 'usercountconcurrent', 0), (183010008, 1830100, 'expirationtype', 0), (183010009, 1830100, 'expiration', 0),
    (183010010, 1830100, 'errorurl', 0), (183010011, 1830100, 'from2', 0), (183010012, 1830100, 'cid', 0),
    (183010013, 1830100, 'sc_type', 0), (183010014, 1830100, 'sc_count', 0), (183010015, 1830100, 'tenant_type', 0),
    (183010016, 1830100, 'tenant_count', 0), (183010017, 1830100, 'available_module', 0), (183010018, 1830100, 'start_date', 0),
    (183010019, 1830100, 'uuid', 0), (183010020, 1830100, 'appHrmNum', 0), (183010021, 1830100, 'deployType', 0),
    (183010022, 1830100, 'hrmNum', 0), (183010023, 1830100, 'supplierNum', 0);
-- The host's ESB flows that TaskQueryBiz triggers by id and that the host's task table answers:
-- a task's number (1669991129476685825), the numbers of several tasks (1679072543459405825) and
-- the task ids of a task number (1660955017557549057).
INSERT IGNORE INTO esb_flow (id, bean_name) VALUES
    (1669991129476685825, 'hostTaskTailnum'), (1679072543459405825, 'hostTaskTailnums'),
    (1660955017557549057, 'hostTailnumTaskIds');
-- The sequence of new E9 label numbers (TodoSnBiz "SN_LABEL", todo/resource/saveE9Label), from 1.
INSERT IGNORE INTO uf_todo_sn (id, name1, nextsn) VALUES (1850001, 'SN_LABEL', 1);
-- Forms written through the form service by 005_cm's services and components (ids 16080xx, fields
-- 16080xxnn): a customer's update operation and its document password, the non-standard functions
-- of a customer and the log of their release, the customer system record log (both spellings of
-- its name, as the field cache keys tables in lower case), the error log of cloud-store requests,
-- Rongyun keys, E10 project packages, all-in-one check ids, merged services, search resources,
-- front-end publishes, module labels and the i18n glossary (columns in schema/005_cm-services.sql).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES
    (1608001, 'uf_CE_CustomerUpdateOperate', 0), (1608002, 'uf_CE_NonstandardCustomer', 0), (1608003, 'uf_CE_NonstandardCustomerLog', 0), (1608004, 'uf_cm_i18n_glossary_cloud', 0),
    (1608005, 'uf_db_allinone_checkid', 0), (1608006, 'uf_e10_project_package', 0), (1608007, 'uf_esearchresource', 0), (1608008, 'uf_khhtfw', 0),
    (1608009, 'uf_ronglog', 0), (1608010, 'uf_todo_front_pub_log', 0), (1608011, 'uf_todo_res_i18n_modulelabel', 0), (1608012, 'uf_uppackage_pass', 0),
    (1608013, 'uf_CE_CustomerSystemRecordLog', 0), (1608014, 'uf_FeiBiaoApplyLog', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (160800101, 1608001, 'customerId1', 0), (160800102, 1608001, 'customerNumber', 0), (160800103, 1608001, 'pmId', 0), (160800104, 1608001, 'service', 0),
    (160800105, 1608001, 'currentSV', 0), (160800106, 1608001, 'currentPV', 0), (160800107, 1608001, 'packageNumber', 0), (160800108, 1608001, 'updateContent', 0),
    (160800109, 1608001, 'nonstandard', 0), (160800110, 1608001, 'updateSV', 0), (160800111, 1608001, 'updatePV', 0), (160800112, 1608001, 'person', 0),
    (160800113, 1608001, 'phone', 0), (160800114, 1608001, 'productType', 0), (160800115, 1608001, 'packageType', 0), (160800116, 1608001, 'qc', 0),
    (160800117, 1608001, 'developer', 0), (160800118, 1608001, 'tester', 0), (160800119, 1608001, 'requestId', 0), (160800120, 1608001, 'docId', 0),
    (160800121, 1608001, 'status', 0), (160800122, 1608001, 'lastOperator', 0), (160800123, 1608001, 'lastDate', 0), (160800124, 1608001, 'lastTime', 0),
    (160800125, 1608001, 'remark', 0), (160800126, 1608001, 'isStandard', 0), (160800127, 1608001, 'isMobile', 0), (160800128, 1608001, 'updatelog', 0),
    (160800129, 1608001, 'requestFrom', 0), (160800201, 1608002, 'customerId', 0), (160800202, 1608002, 'functionId', 0), (160800301, 1608003, 'customerId', 0),
    (160800302, 1608003, 'operatorId', 0), (160800303, 1608003, 'operatorIp', 0), (160800304, 1608003, 'operateDate', 0), (160800305, 1608003, 'operateTime', 0),
    (160800306, 1608003, 'operateType', 0), (160800307, 1608003, 'recordId', 0), (160800401, 1608004, 'glossary_id', 0), (160800402, 1608004, 'term_cn', 0),
    (160800403, 1608004, 'entrans', 0), (160800404, 1608004, 'remarks', 0), (160800405, 1608004, 'labelid', 0), (160800406, 1608004, 'module', 0),
    (160800407, 1608004, 'project_version', 0), (160800501, 1608005, 'check_id', 0), (160800502, 1608005, 'db_type', 0), (160800601, 1608006, 'projectName', 0),
    (160800602, 1608006, 'packageNum', 0), (160800603, 1608006, 'operateId', 0), (160800604, 1608006, 'requestId', 0), (160800605, 1608006, 'packageId', 0),
    (160800606, 1608006, 'operateDate', 0), (160800607, 1608006, 'packageTitle', 0), (160800608, 1608006, 'commitSha', 0), (160800609, 1608006, 'npmVersion', 0),
    (160800610, 1608006, 'status', 0), (160800611, 1608006, 'weaverparents', 0), (160800612, 1608006, 'taskId', 0), (160800613, 1608006, 'packer', 0),
    (160800701, 1608007, 'ip', 0), (160800702, 1608007, 'serverName', 0), (160800703, 1608007, 'server_account', 0), (160800704, 1608007, 'server_password', 0),
    (160800705, 1608007, 'relCustomer', 0), (160800706, 1608007, 'customerName', 0), (160800707, 1608007, 'lastUser', 0), (160800708, 1608007, 'useStatus', 0),
    (160800709, 1608007, 'applyDate', 0), (160800710, 1608007, 'planEndDate', 0), (160800801, 1608008, 'htfwmc', 0), (160800802, 1608008, 'e10khhj', 0),
    (160800901, 1608009, 'customerid', 0), (160800902, 1608009, 'appkey', 0), (160800903, 1608009, 'appSecret', 0), (160800904, 1608009, 'createdate', 0),
    (160800905, 1608009, 'createtime', 0), (160800906, 1608009, 'changedate', 0), (160801001, 1608010, 'uuid', 0), (160801002, 1608010, 'project_id', 0),
    (160801003, 1608010, 'project_name', 0), (160801004, 1608010, 'branch_name', 0), (160801005, 1608010, 'branch_id', 0), (160801006, 1608010, 'rel_customer', 0),
    (160801007, 1608010, 'kb_version', 0), (160801008, 1608010, 'dependency', 0), (160801009, 1608010, 'dependency_name', 0), (160801010, 1608010, 'jar_version', 0),
    (160801011, 1608010, 'modify_type', 0), (160801012, 1608010, 'destructive_version', 0), (160801013, 1608010, 'demand_version', 0), (160801014, 1608010, 'bug_version', 0),
    (160801015, 1608010, 'need_ts', 0), (160801016, 1608010, 'operate_type', 0), (160801017, 1608010, 'build_log_url', 0), (160801018, 1608010, 'job_name', 0),
    (160801019, 1608010, 'build_num', 0), (160801020, 1608010, 'log_id', 0), (160801021, 1608010, 'create_userid', 0), (160801022, 1608010, 'status', 0),
    (160801023, 1608010, 'msg', 0), (160801024, 1608010, 'modify_note', 0), (160801025, 1608010, 'effect_note', 0), (160801026, 1608010, 'commit_hash', 0),
    (160801027, 1608010, 'precommit_hash', 0), (160801028, 1608010, 'weaparent_hash', 0), (160801101, 1608011, 'indexid', 0), (160801102, 1608011, 'module', 0),
    (160801103, 1608011, 'frontsecmodule', 0), (160801201, 1608012, 'doc_pass', 0), (160801202, 1608012, 'uuid', 0), (160801203, 1608012, 'docid', 0),
    (160801204, 1608012, 'sjbmc', 0), (160801301, 1608013, 'customerId', 0), (160801302, 1608013, 'sysVersionId', 0), (160801303, 1608013, 'principalId', 0),
    (160801304, 1608013, 'upgradepackag', 0), (160801305, 1608013, 'upgradePackage', 0), (160801306, 1608013, 'isStandard', 0), (160801307, 1608013, 'patchversioni', 0),
    (160801308, 1608013, 'patchVersionId', 0), (160801309, 1608013, 'osVersionId', 0), (160801310, 1608013, 'dbVersionId', 0), (160801311, 1608013, 'upgradePath', 0),
    (160801312, 1608013, 'baseRemark', 0), (160801313, 1608013, 'isMonitor', 0), (160801314, 1608013, 'isMobile', 0), (160801315, 1608013, 'oemVersionId', 0),
    (160801316, 1608013, 'asVersionId', 0), (160801317, 1608013, 'jdkVersionId', 0), (160801318, 1608013, 'updaterId', 0), (160801319, 1608013, 'contacter', 0),
    (160801320, 1608013, 'contactPhone', 0), (160801321, 1608013, 'linkMode', 0), (160801322, 1608013, 'userId', 0), (160801323, 1608013, 'recordId', 0),
    (160801401, 1608014, 'mainid', 0), (160801402, 1608014, 'msg', 0), (160801403, 1608014, 'createdate', 0), (160801404, 1608014, 'createtime', 0);
-- Columns of the detail row that createModDetail/execute inserts (table in 005_cm-actions.sql).
ALTER TABLE mxtb_94_dt_0 ADD COLUMN IF NOT EXISTS kfr VARCHAR(255), ADD COLUMN IF NOT EXISTS kfzfzr VARCHAR(255),
    ADD COLUMN IF NOT EXISTS data_index INT, ADD COLUMN IF NOT EXISTS tenant_key VARCHAR(50), ADD COLUMN IF NOT EXISTS create_time DATETIME;
-- Forms written through the form service by the customer system record routes
-- (CustomerSystemRecordOperationController add/add2/edit_*; ids 18030xx, fields 18030xxnn): the record
-- (the names that the routes give it that are its columns) and the uuids of handled operations. The record's
-- log and the customer's update operation are forms 1608013 and 1608001. The route edit_base names the
-- update operations as CE_CustomerUpdateOperate: a view of the table.
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES
    (1803001, 'uf_ce_customersystemrecord', 0), (1803002, 'uf_LoopCheck', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180300101, 1803001, 'customerId1', 0), (180300102, 1803001, 'sysVersionId1', 0), (180300103, 1803001, 'principalId1', 0),
    (180300104, 1803001, 'upgradePackag1', 0), (180300105, 1803001, 'isStandard1', 0), (180300106, 1803001, 'patchversioni1', 0),
    (180300107, 1803001, 'osVersionId1', 0), (180300108, 1803001, 'dbVersionId1', 0), (180300109, 1803001, 'upgradePath1', 0),
    (180300110, 1803001, 'baseRemark1', 0), (180300111, 1803001, 'isMonitor1', 0), (180300112, 1803001, 'isMobile1', 0),
    (180300113, 1803001, 'oemVersionId1', 0), (180300114, 1803001, 'asVersionId1', 0), (180300115, 1803001, 'jdkVersionId1', 0),
    (180300116, 1803001, 'hisPathRule1', 0), (180300117, 1803001, 'ispatch1', 0), (180300118, 1803001, 'svnpath1', 0),
    (180300119, 1803001, 'svnpathw1', 0), (180300120, 1803001, 'isauth1', 0), (180300121, 1803001, 'startsysVersion1', 0),
    (180300122, 1803001, 'startpatchVersion1', 0), (180300123, 1803001, 'updaterId1', 0), (180300124, 1803001, 'contacter1', 0),
    (180300125, 1803001, 'contactPhone1', 0), (180300126, 1803001, 'systemPathId1', 0), (180300127, 1803001, 'serverIpId1', 0),
    (180300128, 1803001, 'dbname1', 0), (180300129, 1803001, 'username1', 0), (180300130, 1803001, 'password1', 0),
    (180300131, 1803001, 'lastUseDate1', 0),
    (180300201, 1803002, 'uuid', 0);
DROP TABLE IF EXISTS CE_CustomerUpdateOperate;
CREATE OR REPLACE VIEW CE_CustomerUpdateOperate AS SELECT * FROM uf_CE_CustomerUpdateOperate;
-- The VSS-to-SVN file list written through the form service (CmPApiController.vSS2SVNFileSaveData; ids 18040xx,
-- fields 18040xxnn; table in 005_cm-controllers.sql).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES (1804001, 'uf_vss_svn_filelist', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180400101, 1804001, 'VSS_file_fullname', 0), (180400102, 1804001, 'SVN_file_fullname', 0), (180400103, 1804001, 'customer', 0),
    (180400104, 1804001, 'developer', 0), (180400105, 1804001, 'vss_version', 0);
-- The E9/E10 customer id comparison written through the form service (CusIdComparisonComponent.saveToComparison;
-- table in 005_cm-services.sql).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES (1608015, 'uf_customerid_comparison', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (160801501, 1608015, 'glkh', 0), (160801502, 1608015, 'e9khid', 0);
-- The test customers' package records written through the form service (AutoUpdate; table in 005_cm-services.sql).
INSERT IGNORE INTO form_table (form_id, table_name, delete_type) VALUES (1608016, 'uf_csckbsjbjl', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (160801601, 1608016, 'zjjlx', 0), (160801602, 1608016, 'customerid', 0), (160801603, 1608016, 'customername', 0),
    (160801604, 1608016, 'currentsv', 0), (160801605, 1608016, 'currentpv', 0), (160801606, 1608016, 'updatesv', 0),
    (160801607, 1608016, 'updatepv', 0), (160801608, 1608016, 'currentpvname', 0), (160801609, 1608016, 'packagenumber', 0),
    (160801610, 1608016, 'packresult', 0);
-- The nodes of workflow 232 (the EMobile5 upgrade problem that esbRpcRemoteImpl_wTCLCreate creates and submits):
-- created, then handled by its creator, then archived.
INSERT IGNORE INTO wfp_node (id, workflowid, nodename, nodetype, nodeorder, delete_type) VALUES
    (1705232001, 232, '创建', 0, 0, 0), (1705232002, 232, '问题处理', 2, 1, 0), (1705232003, 232, '归档', 3, 2, 0);
