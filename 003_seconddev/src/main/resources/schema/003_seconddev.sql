-- Tables of 003_seconddev (employee TXT import and export), with the columns that its SQL names.
-- uf_employee_exp: an import form entry; drwj is the id of the uploaded TXT file, the counts are
-- written back after the import (drsl read, xzsl added, gxsl updated, sbsl failed).
CREATE TABLE IF NOT EXISTS uf_employee_exp (
    id BIGINT PRIMARY KEY,
    form_data_id BIGINT,
    drwj VARCHAR(50),
    drsl VARCHAR(20),
    xzsl VARCHAR(20),
    gxsl VARCHAR(20),
    sbsl VARCHAR(20),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- uf_employee_imp: one record per export (count, success, exporter, date, time, type).
CREATE TABLE IF NOT EXISTS uf_employee_imp (
    id BIGINT PRIMARY KEY,
    dcsl VARCHAR(20),
    sfdccg VARCHAR(10),
    dcr VARCHAR(50),
    dcrq VARCHAR(10),
    dcsj VARCHAR(8),
    dclx VARCHAR(10),
    creator BIGINT,
    create_time DATETIME,
    update_time DATETIME,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- uf_prop: code to value pairs by kind (dl 0: native place).
CREATE TABLE IF NOT EXISTS uf_prop (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    dl VARCHAR(20),
    pkey VARCHAR(100),
    pvalue VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- uf_xl: job sequences (code and remark) of the prod export.
CREATE TABLE IF NOT EXISTS uf_xl (
    id BIGINT PRIMARY KEY,
    xl VARCHAR(100),
    xlms VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- The employee and person extension form tables that the prod export joins.
CREATE TABLE IF NOT EXISTS ft_1104523695920578614 (
    id BIGINT PRIMARY KEY,
    form_data_id BIGINT,
    nwq VARCHAR(50),
    update_time DATETIME
);
CREATE TABLE IF NOT EXISTS ft_1104525443890176000 (
    id BIGINT PRIMARY KEY,
    form_data_id BIGINT,
    rzdqbmrq VARCHAR(20),
    rdqgwrq VARCHAR(20),
    yglx VARCHAR(50),
    ygzj VARCHAR(50),
    xlms VARCHAR(50),
    zxms VARCHAR(200),
    update_time DATETIME
);
