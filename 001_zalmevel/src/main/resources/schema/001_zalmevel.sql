-- Tables of 001_zalmevel (expense): the expense bill and its details, the expense settings, the
-- part's workflow and e-builder form tables, with the columns that its SQL names.

-- Expense bill (main) and its detail rows, write-off details
CREATE TABLE IF NOT EXISTS bill_hrmfinance (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    resourceid BIGINT,
    departmentid BIGINT,
    occurdate VARCHAR(20),
    relatedresource VARCHAR(255),
    amount DECIMAL(18, 2),
    realamount DECIMAL(18, 2),
    debitledgeid VARCHAR(20),
    debitremark VARCHAR(1000),
    description VARCHAR(1000),
    remark VARCHAR(1000),
    accountingperiod VARCHAR(20),
    accessory VARCHAR(20),
    relatedproject VARCHAR(255),
    qc556099_bankname VARCHAR(255),
    qc556099_acntToName VARCHAR(255),
    qc556099_explain VARCHAR(1000),
    qc556099_acnttono VARCHAR(100),
    formmd5 VARCHAR(64),
    field_1021512971 VARCHAR(255),
    field_1188321876 VARCHAR(64),
    field_1372898906 VARCHAR(1000),
    field_1385508322 VARCHAR(64),
    field_1400945499 VARCHAR(64),
    field_1519959310 DECIMAL(18, 2),
    field_1539128019 VARCHAR(100),
    field_1557094856 DECIMAL(18, 2),
    field_1630749550 DECIMAL(18, 2),
    field_1700397263 VARCHAR(10),
    field_1707022303 VARCHAR(64),
    field_1772107054 VARCHAR(64),
    field_1789097348 DECIMAL(18, 2),
    field_1957813167 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS bill_expenseDetail (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    data_index INT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    feetypeid VARCHAR(64),
    feesum DECIMAL(18, 2),
    shenqingje DECIMAL(18, 2),
    relatedate VARCHAR(20),
    detailremark VARCHAR(1000),
    relaterequest VARCHAR(1000),
    shifoutz VARCHAR(10),
    fybz VARCHAR(255),
    tiaozhengsm VARCHAR(1000),
    field_1113647268 VARCHAR(1000),
    field_1477022998 VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS Bill_ExpenseDetailCx (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    jklc2 BIGINT,
    bccxje2 DECIMAL(18, 2)
);

-- Expense settings: subjects, decimal places, default workflows
CREATE TABLE IF NOT EXISTS fexs_subject (
    id BIGINT PRIMARY KEY,
    subject_name VARCHAR(255),
    account_subject_number VARCHAR(64),
    resouce_account VARCHAR(10),
    department_account VARCHAR(10),
    project_account VARCHAR(10),
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS fexs_decimalpalces (
    id BIGINT PRIMARY KEY,
    decimalpalces INT,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS fexs_defaultwf (
    id BIGINT PRIMARY KEY,
    workflow_formid BIGINT,
    tenant_key VARCHAR(64)
);

-- Activity fee: yearly standard, per-person balance (and its backup), change records
CREATE TABLE IF NOT EXISTS uf_hdfqjsz (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    nd VARCHAR(10),
    hdlx VARCHAR(10),
    jebz DECIMAL(18, 2),
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS uf_hdfzxqkb (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    data_index INT,
    create_time DATETIME,
    update_time DATETIME,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    ry VARCHAR(64),
    bm VARCHAR(64),
    nd VARCHAR(10),
    hdlx VARCHAR(10),
    ndkyje DECIMAL(18, 2),
    syys DECIMAL(18, 2),
    kyys DECIMAL(18, 2),
    djzys DECIMAL(18, 2),
    kyfdys DECIMAL(18, 2)
);

CREATE TABLE IF NOT EXISTS uf_uf_hdfzxqkb_bak (
    id BIGINT,
    form_data_id BIGINT,
    data_index INT,
    create_time DATETIME,
    update_time DATETIME,
    is_delete INT,
    ry VARCHAR(64),
    nd VARCHAR(10),
    hdlx VARCHAR(10),
    kyys DECIMAL(18, 2),
    ndkyje DECIMAL(18, 2),
    bm VARCHAR(64),
    djzys DECIMAL(18, 2),
    syys DECIMAL(18, 2)
);

CREATE TABLE IF NOT EXISTS uf_yghdxfjl (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    create_time DATETIME,
    update_time DATETIME,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    ry VARCHAR(64),
    jebd DECIMAL(18, 2),
    lcsjid VARCHAR(64),
    czdz VARCHAR(10),
    sfysf VARCHAR(10),
    nd VARCHAR(10)
);

-- Batch print of expense bills
CREATE TABLE IF NOT EXISTS uf_pldy (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    create_time DATETIME,
    update_time DATETIME,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    lcbt VARCHAR(255),
    lcbh VARCHAR(100),
    cjrq VARCHAR(30),
    bxr VARCHAR(64),
    lcid VARCHAR(64),
    lclx VARCHAR(10),
    xgkh VARCHAR(64),
    cdgs VARCHAR(64),
    bxzje VARCHAR(30),
    cjrbm VARCHAR(64),
    cjrfb VARCHAR(64),
    bxfs VARCHAR(20),
    sfqdp VARCHAR(10),
    sfxs VARCHAR(10),
    dyzt VARCHAR(10)
);

-- Logs: voucher pushes, data-system pushes, expense imports
CREATE TABLE IF NOT EXISTS uf_fexs_hqer_voucher_log (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    create_time DATETIME,
    update_time DATETIME,
    creator BIGINT,
    delete_type INT DEFAULT 0,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    push_status VARCHAR(10),
    request_id VARCHAR(64),
    applicant VARCHAR(64),
    subcompany VARCHAR(64),
    department VARCHAR(64),
    xml_path VARCHAR(500),
    issubcompany VARCHAR(10),
    ismerge VARCHAR(10),
    filename VARCHAR(255),
    realname VARCHAR(255),
    isdownload VARCHAR(10),
    vouchercompany VARCHAR(64),
    fsubcompany VARCHAR(64),
    message LONGTEXT
);

CREATE TABLE IF NOT EXISTS uf_qc_exception_statics (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    create_time DATETIME,
    update_time DATETIME,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    push_status VARCHAR(10),
    source_request_id VARCHAR(64),
    date VARCHAR(20),
    time VARCHAR(20),
    system_ip VARCHAR(64),
    json LONGTEXT,
    local_ip VARCHAR(64),
    exception LONGTEXT
);

CREATE TABLE IF NOT EXISTS uf_fexs_import_log (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    create_time DATETIME,
    update_time DATETIME,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    drlcrequestid VARCHAR(64),
    drsj VARCHAR(30),
    drlcbt VARCHAR(255),
    drlcxh VARCHAR(20),
    drlcfzkey VARCHAR(500),
    xlcrequstid VARCHAR(64),
    xlcbt VARCHAR(255),
    sfcg VARCHAR(20)
);

-- Workflow forms: activity applications (default and QYS), loans and repayments, subsidies,
-- voucher subjects
CREATE TABLE IF NOT EXISTS formtable_main_106 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    create_time DATETIME,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    fycdbm VARCHAR(64),
    sqje DECIMAL(18, 2),
    jhsj VARCHAR(20),
    hdnr VARCHAR(10),
    sfysy VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS ft_883338399043241287 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    create_time DATETIME,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    fycdbm VARCHAR(64),
    sqje DECIMAL(18, 2),
    jhsj VARCHAR(20),
    hdnr VARCHAR(10),
    sfysy VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS fto_23 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    requestid BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    resource_n VARCHAR(64),
    date1 VARCHAR(20),
    amount DECIMAL(18, 2),
    jehjxx DECIMAL(18, 2),
    jhhjdx DECIMAL(18, 2),
    sfchwb VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS formtable_main_394_dt2 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    data_index INT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    jklc BIGINT,
    bccxje DECIMAL(18, 2),
    cxsm VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS formtable_main_34 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    ybted DECIMAL(18, 2)
);

CREATE TABLE IF NOT EXISTS formtable_main_4811 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    ybted DECIMAL(18, 2)
);

CREATE TABLE IF NOT EXISTS formtable_main_568 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    tenant_key VARCHAR(64),
    mc VARCHAR(255),
    bm VARCHAR(1000),
    fb VARCHAR(1000),
    sqrdx VARCHAR(1000),
    nd VARCHAR(20),
    zt VARCHAR(20)
);

-- Workflow forms whose table the workflow names (form_table): invoice applications (the three
-- invoice jobs read the columns of their form), cafe expense, resignation
CREATE TABLE IF NOT EXISTS formtable_main_kp (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    description VARCHAR(255),
    begindate VARCHAR(255),
    desc1 VARCHAR(255),
    sh VARCHAR(255),
    dzdh VARCHAR(255),
    khh VARCHAR(255),
    ddh VARCHAR(255),
    kpnr VARCHAR(255),
    desc8 VARCHAR(255),
    daxiaoxiejine VARCHAR(255),
    desc6 VARCHAR(255),
    date1 VARCHAR(255),
    ggbb VARCHAR(255),
    fplx VARCHAR(255),
    resource_n VARCHAR(255),
    sfyht VARCHAR(255),
    cplx VARCHAR(255),
    ssgs VARCHAR(255),
    yjdz VARCHAR(255),
    concurrentFlag VARCHAR(255),
    gsmc VARCHAR(255),
    fph VARCHAR(255),
    sscpbbh VARCHAR(255),
    sqr VARCHAR(255),
    sqbh VARCHAR(255),
    sqrq VARCHAR(255),
    khmc VARCHAR(255),
    khsh VARCHAR(255),
    khdz VARCHAR(255),
    bz VARCHAR(255),
    pm VARCHAR(255),
    sl VARCHAR(255),
    je VARCHAR(255),
    hth VARCHAR(255),
    kprq VARCHAR(255),
    bbh VARCHAR(255),
    htlx VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS formtable_main_xct (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    yczje DECIMAL(18, 2),
    xglc VARCHAR(64),
    yclx VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS formtable_main_lz (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    resource_n VARCHAR(64)
);

-- Loan form's payment lines, where a repayment writes its write-off line
CREATE TABLE IF NOT EXISTS fto_23_dt1 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    loanfs VARCHAR(20),
    chje DECIMAL(18, 2),
    chsj VARCHAR(30),
    loansm VARCHAR(1000),
    loanlc VARCHAR(64)
);

-- Expense import form: the import request and its lines (one new expense request per title,
-- bearing company and subject)
CREATE TABLE IF NOT EXISTS formtable_main_dr (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    lclx VARCHAR(10),
    bxry VARCHAR(64),
    bxbm VARCHAR(64),
    tdrq VARCHAR(20),
    bxfs VARCHAR(20),
    manager VARCHAR(64),
    bmbh VARCHAR(64),
    rybh VARCHAR(64),
    htbh VARCHAR(100),
    fb VARCHAR(64),
    zffs VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS formtable_main_dr_dt1 (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    form_data_id BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(64),
    bxlcbt VARCHAR(255),
    bxsy VARCHAR(1000),
    sqje DECIMAL(18, 2),
    sbje DECIMAL(18, 2),
    xgkh VARCHAR(64),
    fycdjg VARCHAR(64),
    cdgs VARCHAR(64),
    xgfj VARCHAR(255),
    zhmc VARCHAR(255),
    zh VARCHAR(100),
    khjgmc VARCHAR(255),
    zyyt VARCHAR(1000),
    fyrq VARCHAR(20),
    fykm VARCHAR(64),
    fysm VARCHAR(1000),
    pjzs VARCHAR(20),
    xgfp VARCHAR(1000),
    cdzt VARCHAR(64)
);
