-- The portals' own tables (011_portal), created at start. Every table carries the tenant
-- (tenant_key) and the deletion mark (delete_type, 0 = live).

-- The jump links of the portals' numbers: one row per portal, component and number.
CREATE TABLE IF NOT EXISTS uf_portal_url_detail (
    id BIGINT PRIMARY KEY,
    portal_key VARCHAR(100),
    component_key VARCHAR(100),
    detail_key VARCHAR(100),
    detail_name VARCHAR(200),
    url_address VARCHAR(1000),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);

-- 员工档案: one row per employee (id: the employee's id). personnel_status takes the codes of
-- PersonnelStatusEnum; yglx the employee type (formal, outsourcing, labor); xl the education id;
-- sfgg 1 for a key employee; zhgzr the last working day (yyyy-MM-dd, empty while on the job);
-- yjsyjsrq the expected end of the probation; rzzt 1 once the entry is done; htjsrq, sfzyxq and
-- jkzyxq the end of the labour contract, of the identity card and of the health certificate.
CREATE TABLE IF NOT EXISTS uf_ygda (
    id BIGINT PRIMARY KEY,
    username VARCHAR(100),
    job_num VARCHAR(100),
    department BIGINT,
    position BIGINT,
    personnel_status VARCHAR(10),
    yglx VARCHAR(50),
    xl VARCHAR(50),
    sfgg INT DEFAULT 0,
    hiredate DATE,
    birthday DATE,
    zhgzr VARCHAR(10),
    yjsyjsrq DATE,
    rzzt INT DEFAULT 0,
    htjsrq DATE,
    sfzyxq DATE,
    jkzyxq DATE,
    email VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);

-- 入职申请 (entry requests): ssbm the department, sqsj the request date, flow_status 0-2 while the
-- request runs, 3 once it is done.
CREATE TABLE IF NOT EXISTS uf_rzsq (
    id BIGINT PRIMARY KEY,
    request_id BIGINT,
    username VARCHAR(100),
    email VARCHAR(200),
    ssbm BIGINT,
    sqsj DATE,
    flow_status INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);

-- 离职申请 (resignations): ygxm the employee, lzqbm the department before leaving, sqrq the
-- request date, zhgzr the last working day, lzzt 1 once the employee has left.
CREATE TABLE IF NOT EXISTS uf_lzsq (
    id BIGINT PRIMARY KEY,
    ygxm BIGINT,
    lzqbm BIGINT,
    sqrq DATE,
    zhgzr VARCHAR(10),
    lzzt INT DEFAULT 0,
    flow_status INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);

-- 转正申请, 合同签订, 代理申请: the requests for the probation's end, the contracts to sign and the
-- proxies; flow_status 0-2 while a request runs.
CREATE TABLE IF NOT EXISTS uf_zzsq (
    id BIGINT PRIMARY KEY,
    ygxm BIGINT,
    flow_status INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_htqd (
    id BIGINT PRIMARY KEY,
    ygxm BIGINT,
    flow_status INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_dlsq (
    id BIGINT PRIMARY KEY,
    ygxm BIGINT,
    flow_status INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);

-- 绩效数据台账 (performance ledger, also written by 004_chapanda, hence the columns added to
-- whichever definition ran first): bkhr the employee's id, khnf the year, khzq the review period,
-- ppdj the grade.
CREATE TABLE IF NOT EXISTS uf_jxsjtz (
    id BIGINT AUTO_INCREMENT PRIMARY KEY
);
ALTER TABLE uf_jxsjtz
    ADD COLUMN IF NOT EXISTS bkhr VARCHAR(100),
    ADD COLUMN IF NOT EXISTS khnf VARCHAR(20),
    ADD COLUMN IF NOT EXISTS khzq VARCHAR(50),
    ADD COLUMN IF NOT EXISTS ppdj VARCHAR(50),
    ADD COLUMN IF NOT EXISTS tenant_key VARCHAR(50),
    ADD COLUMN IF NOT EXISTS delete_type INT DEFAULT 0;

-- The segments of the manager portal's pie charts (pie_type: education, age, company), in
-- show_order: the education ids that a segment sums, or its range in years [start_index,
-- end_index) (a missing bound is open).
CREATE TABLE IF NOT EXISTS uf_portal_pie_config (
    id BIGINT PRIMARY KEY,
    pie_type VARCHAR(50),
    name VARCHAR(200),
    education_ids VARCHAR(500),
    start_index INT,
    end_index INT,
    show_order INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);

-- The departments' own fields (BaseParam.table_dept_cus, also used by 004_chapanda, hence the
-- columns added to whichever definition ran first): the row whose form_data_id is a department's
-- formdata; bmfzr the employee who manages the department.
CREATE TABLE IF NOT EXISTS ft_1154218872715993098 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY
);
ALTER TABLE ft_1154218872715993098
    ADD COLUMN IF NOT EXISTS form_data_id VARCHAR(100),
    ADD COLUMN IF NOT EXISTS bmfzr BIGINT,
    ADD COLUMN IF NOT EXISTS tenant_key VARCHAR(50),
    ADD COLUMN IF NOT EXISTS delete_type INT DEFAULT 0;

-- The positions (BaseParam.table_job_cus; id: the position's id) and their names.
CREATE TABLE IF NOT EXISTS ft_1155455711525494797 (
    id BIGINT PRIMARY KEY,
    name VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);

-- The data templates of form fields (the options of a select field) and their entries.
CREATE TABLE IF NOT EXISTS formdata_template (
    id BIGINT PRIMARY KEY,
    field_id BIGINT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS formdata_template_details (
    id BIGINT PRIMARY KEY,
    template_id BIGINT,
    name VARCHAR(200),
    value_key VARCHAR(100),
    show_order INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
