-- The host platform's common tables (com.zalmevel.common), created at start by the stand-in.
-- form_data: which form (and layout) a filled form belongs to; its values stand in the form's
-- own tables (form_table, form_field), in the rows whose form_data_id is its id.
CREATE TABLE IF NOT EXISTS form_data (
    id BIGINT PRIMARY KEY,
    form_id BIGINT,
    layout_id BIGINT,
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time DATETIME
);
-- Layout versions of forms (layout_type: pc or mobile); form_layout_multiple names the version
-- that a node's layout uses.
CREATE TABLE IF NOT EXISTS form_layout_version (
    id BIGINT PRIMARY KEY,
    form_id BIGINT,
    name VARCHAR(200),
    layout_type VARCHAR(20) DEFAULT 'pc',
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS form_layout_multiple (
    id BIGINT PRIMARY KEY,
    version_id BIGINT
);
-- Label texts by label id and language (7 Chinese, 8 English, 9 traditional Chinese), and the
-- language that an employee chose.
CREATE TABLE IF NOT EXISTS i18n_label (
    label_id BIGINT,
    language_id INT,
    label_name VARCHAR(1000),
    PRIMARY KEY (label_id, language_id)
);
CREATE TABLE IF NOT EXISTS i18n_user_language (
    employee_id BIGINT PRIMARY KEY,
    language_id INT
);
-- The page size set for a list page.
CREATE TABLE IF NOT EXISTS common_page_size (
    page_uid VARCHAR(200) PRIMARY KEY,
    page_size INT
);
-- The permission sets of menus that employees hold.
CREATE TABLE IF NOT EXISTS auth_menu_permission (
    menu_code VARCHAR(200),
    permission_set_code VARCHAR(200),
    employee_id BIGINT
);
