-- Tables of 002_zalmevel (customer service), with the columns that its SQL and its forms name.
-- Dates that the SQL compares with text ('2024-01-31') are kept as text.

-- Customer contact records (form 840784893821861933), their contents, modes and content names
CREATE TABLE IF NOT EXISTS uf_khlxjl_10_6 (
    id BIGINT PRIMARY KEY,
    subject VARCHAR(500),
    khmc VARCHAR(50),
    khlxr VARCHAR(50),
    kffzr VARCHAR(50),
    employee_id VARCHAR(50),
    nbry VARCHAR(200),
    extra_file_id VARCHAR(200),
    contactmodeid VARCHAR(20),
    content_ids VARCHAR(1000),
    other_id VARCHAR(50),
    other TEXT,
    bz TEXT,
    startdate VARCHAR(20),
    enddate VARCHAR(20),
    starttime VARCHAR(20),
    endtime VARCHAR(20),
    is_send_email VARCHAR(10),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME,
    update_time DATETIME,
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_CS_ContactRecordContent (
    id BIGINT PRIMARY KEY,
    recordId VARCHAR(50),
    contentId VARCHAR(20),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS uf_CS_CustomerContactMode (
    modeid VARCHAR(20) PRIMARY KEY,
    modename VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS uf_CS_CustomerContactContent (
    contentid VARCHAR(20) PRIMARY KEY,
    contentname VARCHAR(200)
);

-- Mail batches (form 884972208867696640), one row per contact (884946443357700096), the
-- parameters kept for the later writes (885294937121947659), sent mails (878907899852587017),
-- the link to the previous records (855628867938172928) and the mail marks (860809917079093256)
CREATE TABLE IF NOT EXISTS uf_cs_record_batch (
    id BIGINT PRIMARY KEY,
    subject VARCHAR(500),
    success_count INT,
    fail_count INT,
    unsent_count INT,
    total_count INT,
    is_error VARCHAR(10),
    error_msg TEXT,
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS uf_cs_record_batch_detail (
    id BIGINT PRIMARY KEY,
    batch_id VARCHAR(50),
    customer_id VARCHAR(50),
    contact_id VARCHAR(50),
    cs_customer_id VARCHAR(50),
    contact_mode_id VARCHAR(20),
    subject VARCHAR(500),
    sender VARCHAR(50),
    sender_email VARCHAR(200),
    contact_email VARCHAR(200),
    send_status INT,
    error_msg TEXT,
    record_id VARCHAR(50),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS uf_cs_batch_param (
    id BIGINT PRIMARY KEY,
    record_id VARCHAR(50),
    other_id VARCHAR(50),
    other TEXT,
    task_name VARCHAR(1000),
    batch_id VARCHAR(50),
    contact_id VARCHAR(50),
    customer_id VARCHAR(50),
    email_creater VARCHAR(50),
    status VARCHAR(10),
    content_ids VARCHAR(1000),
    last_record_ids VARCHAR(1000),
    error_msg TEXT,
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME,
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS uf_cs_email_send (
    id BIGINT PRIMARY KEY,
    task_name VARCHAR(1000),
    record_id VARCHAR(50),
    contact_id VARCHAR(50),
    customer_id VARCHAR(50),
    email_creater VARCHAR(50),
    send_result VARCHAR(50),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS uf_cs_last_record (
    id BIGINT PRIMARY KEY,
    record_id VARCHAR(50),
    last_record_id VARCHAR(50),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS uf_cs_other (
    id BIGINT PRIMARY KEY,
    other_id VARCHAR(50),
    other TEXT,
    other_key VARCHAR(50),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME
);
-- Mail signatures by their owner (878912134627844098), senders' mail addresses (100002760000001003)
CREATE TABLE IF NOT EXISTS uf_cs_email_sign (
    id BIGINT PRIMARY KEY,
    owner VARCHAR(50),
    sign TEXT
);
-- the fields that resolveImg reads of the signature form under its other id (1571545527878657)
ALTER TABLE uf_cs_email_sign ADD COLUMN IF NOT EXISTS creater VARCHAR(50), ADD COLUMN IF NOT EXISTS dxwb_fqrm TEXT;
CREATE TABLE IF NOT EXISTS uf_cs_sender (
    id BIGINT PRIMARY KEY,
    xtzry VARCHAR(50),
    xtz_email VARCHAR(200),
    fp_email VARCHAR(200)
);

-- Service reports made by the export (form 840784893821862097)
CREATE TABLE IF NOT EXISTS uf_cs_service_report (
    id BIGINT PRIMARY KEY,
    customerid VARCHAR(50),
    reportperson VARCHAR(50),
    serviceperiod VARCHAR(50),
    lastserviceperiod VARCHAR(50),
    createdate VARCHAR(20),
    validdate VARCHAR(20),
    fileid VARCHAR(50),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME
);

-- Customers' service staff, groups, use status, contacts to keep in touch with, payments
CREATE TABLE IF NOT EXISTS uf_CS_CustomerPrincipal (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customerid BIGINT,
    principalid VARCHAR(50),
    is_delete INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS CS_CustomerPrincipal (
    customerId VARCHAR(50),
    principalId VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS uf_RelateHrm (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customerid BIGINT,
    leader VARCHAR(50),
    csmanager VARCHAR(200),
    is_delete INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_CustomerUseStatus (
    cus_id BIGINT PRIMARY KEY,
    usestatus INT
);
CREATE TABLE IF NOT EXISTS crm_customercontacter (
    form_data_id BIGINT PRIMARY KEY,
    isneedcontact INT,
    status INT,
    textfield1 VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS uf_CS_CustomerEinzug (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    kh VARCHAR(50),
    fundContent VARCHAR(500),
    realReceivable VARCHAR(50),
    realPaymentDate VARCHAR(20),
    mayPaymentDate VARCHAR(20),
    signDate VARCHAR(20),
    zt VARCHAR(10)
);

-- Contract review list (qysContractAction): the staff who review each product's contracts
CREATE TABLE IF NOT EXISTS uf_htlccslb (
    id VARCHAR(50) PRIMARY KEY,
    pt VARCHAR(50),
    bm VARCHAR(50),
    fpfs VARCHAR(10),
    csr VARCHAR(1000),
    fzkf VARCHAR(1000),
    dqfzkf VARCHAR(50)
);
-- Contract workflow form 1107
CREATE TABLE IF NOT EXISTS formtable_main_1107 (
    id BIGINT PRIMARY KEY,
    requestId VARCHAR(50),
    xgcp INT,
    bm INT,
    sqr INT,
    crm VARCHAR(50),
    cskf VARCHAR(1000),
    cskfry VARCHAR(1000)
);

-- Workflow forms that the service report reads: problems (fto_83, fto_94), secondary development
-- (fto_62), demands (formtable_main_2), upgrades (fto_49), licenses (formtable_main_675 and its
-- detail), third-party demands (fto_90), contracts (formtable_main_25)
CREATE TABLE IF NOT EXISTS fto_83 (
    id VARCHAR(50) PRIMARY KEY,
    customer VARCHAR(50),
    sendmail INT,
    sfyjdc INT,
    dcfsrq VARCHAR(20),
    mutiresource VARCHAR(500),
    date5 VARCHAR(20),
    date6 VARCHAR(20),
    integer2 VARCHAR(50),
    wtsjjjrq VARCHAR(20),
    is_delete INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS fto_94 (
    id VARCHAR(50) PRIMARY KEY,
    customer VARCHAR(50),
    sendmail INT,
    sfyjdc INT,
    dcfsrq VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS fto_62 (
    id VARCHAR(50) PRIMARY KEY,
    relatedcustomer VARCHAR(50),
    sendmail INT,
    sfyjdc INT,
    dcfsrq VARCHAR(20),
    renwuxiangxishuo TEXT,
    desc1 TEXT,
    date1 VARCHAR(20),
    date2 VARCHAR(20),
    date4 VARCHAR(20),
    kffzr VARCHAR(500),
    multiresource5 VARCHAR(500),
    mutiresource7 VARCHAR(500),
    is_delete INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS formtable_main_2 (
    id VARCHAR(50) PRIMARY KEY,
    xiangukh VARCHAR(50),
    kaifaren VARCHAR(500),
    yujiwanchengriqi VARCHAR(20),
    jianyi VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS fto_49 (
    id VARCHAR(50) PRIMARY KEY,
    customer VARCHAR(50),
    date_n VARCHAR(20),
    remark TEXT,
    mutiresource VARCHAR(500),
    mutiresource8 VARCHAR(500),
    duorenliziyuan3 VARCHAR(500),
    desc3 TEXT,
    document VARCHAR(500),
    is_delete INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS formtable_main_675 (
    id VARCHAR(50) PRIMARY KEY,
    form_data_id BIGINT,
    khmc VARCHAR(50),
    sqyuanyin TEXT,
    licesenyt VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS formtable_main_675_dt1 (
    id VARCHAR(50) PRIMARY KEY,
    form_data_id BIGINT,
    wjbzm VARCHAR(200),
    jsrq VARCHAR(20),
    wjyhs VARCHAR(50),
    cplx VARCHAR(50),
    sfkzfb VARCHAR(10)
);
-- sfkzfb is a column of the detail table only (an earlier run put it on the main table too)
ALTER TABLE formtable_main_675 DROP COLUMN IF EXISTS sfkzfb;
ALTER TABLE formtable_main_675_dt1 ADD COLUMN IF NOT EXISTS sfkzfb VARCHAR(10);
CREATE TABLE IF NOT EXISTS fto_90 (
    id VARCHAR(50) PRIMARY KEY,
    relatedcustomer VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS formtable_main_25 (
    id VARCHAR(50) PRIMARY KEY,
    KHMC VARCHAR(500),
    HTH VARCHAR(200)
);
-- Delivery dates of development tasks (task form 841071879487258624)
CREATE TABLE IF NOT EXISTS ft_841071879487258624 (
    form_data_id BIGINT PRIMARY KEY,
    jhcsjzrq VARCHAR(20),
    sjkfjzrq VARCHAR(20)
);

-- Customer projects and their members (relate/hrm/get)
CREATE TABLE IF NOT EXISTS proj_pms_base (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    rel_custom BIGINT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS mainline_form_data (
    form_data_id BIGINT PRIMARY KEY,
    mainline_id BIGINT,
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS mainline (
    id BIGINT PRIMARY KEY,
    manager VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS mainline_ph_mainline_share (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    source_id BIGINT,
    target_id VARCHAR(50),
    module_id VARCHAR(50),
    source_origin_id INT
);
