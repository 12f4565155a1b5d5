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
DROP TABLE IF EXISTS CE_CustomerDemoRecord;
CREATE OR REPLACE VIEW CE_CustomerDemoRecord AS SELECT * FROM uf_ce_customerdemorecord;
-- TaskPackController.canUpdate keeps the package number and the applicant of a customer's
-- can-update record (form 1705009, table uf_ce_customercanupdate of 005_cm-actions.sql) and reads
-- live rows (is_delete 0, as a new form row is); the view of the other spelling is made again so
-- that it shows the added columns.
ALTER TABLE uf_ce_customercanupdate ADD COLUMN IF NOT EXISTS packagenumber VARCHAR(255), ADD COLUMN IF NOT EXISTS hrmid VARCHAR(50),
    MODIFY COLUMN is_delete VARCHAR(255) DEFAULT '0';
CREATE OR REPLACE VIEW uf_CE_CustomerCanUpdate AS SELECT * FROM uf_ce_customercanupdate;
INSERT IGNORE INTO form_field (id, form_id, data_key, delete_type) VALUES
    (180200401, 1705009, 'packageNumber', 0), (180200402, 1705009, 'hrmid', 0);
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
