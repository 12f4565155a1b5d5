-- The host platform's form metadata, created at start by the stand-in (ebuilder group): which
-- table a form or object id names, and which column (data_key) a field id names.
CREATE TABLE IF NOT EXISTS form_table (
    form_id BIGINT PRIMARY KEY,
    table_name VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS form_field (
    id BIGINT PRIMARY KEY,
    form_id BIGINT,
    sub_form_id BIGINT,
    title VARCHAR(200),
    data_key VARCHAR(200),
    field_type VARCHAR(50),
    tenant_key VARCHAR(50),
    is_delete INT DEFAULT 0,
    delete_type INT DEFAULT 0
);
-- browser_table: the host table whose rows (id, shown by username) a browser field picks.
ALTER TABLE form_field ADD COLUMN IF NOT EXISTS browser_table VARCHAR(200);
CREATE TABLE IF NOT EXISTS ebdf_obj (
    id BIGINT PRIMARY KEY,
    app_id BIGINT,
    table_name VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- field_option: the options of a select field (value_key: the stored value, name: its label).
CREATE TABLE IF NOT EXISTS field_option (
    id BIGINT PRIMARY KEY,
    field_id BIGINT,
    value_key VARCHAR(100),
    name VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
ALTER TABLE field_option ADD COLUMN IF NOT EXISTS tenant_key VARCHAR(50), ADD COLUMN IF NOT EXISTS delete_type INT DEFAULT 0;
