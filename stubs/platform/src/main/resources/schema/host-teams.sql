-- The host platform's tables of customers, shares, attendance, documents, files, tasks,
-- comments and roles, created at start by the stand-in.
CREATE TABLE IF NOT EXISTS customer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(200),
    manager BIGINT,
    form_data_id BIGINT,
    xckh INT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS contact (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customer_id BIGINT,
    username VARCHAR(100),
    email VARCHAR(200),
    telephone VARCHAR(50),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0,
    customer BIGINT,
    form_data_id BIGINT,
    title VARCHAR(100),
    mobile VARCHAR(50),
    im VARCHAR(100),
    create_time DATETIME
);
-- contact_extend_property: further values of a contact by key (002_zalmevel's SQL).
CREATE TABLE IF NOT EXISTS contact_extend_property (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contact_id BIGINT,
    `key` VARCHAR(100),
    value VARCHAR(500)
);
-- share_entry: a record (entity_id of a module) shared with a user, department or group (sid).
CREATE TABLE IF NOT EXISTS share_entry (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    module VARCHAR(50),
    entity_id BIGINT,
    entry_type VARCHAR(50),
    sid BIGINT,
    share_level INT,
    share_type VARCHAR(50),
    role_id BIGINT,
    source_module VARCHAR(50),
    source_id BIGINT,
    creator BIGINT,
    tenant_key VARCHAR(50)
);
-- attend_day: an employee's day that is not the usual (Monday to Friday WORK, else REST).
CREATE TABLE IF NOT EXISTS attend_day (
    employee_id BIGINT,
    day DATE,
    day_type VARCHAR(20),
    tenant_key VARCHAR(50),
    PRIMARY KEY (employee_id, day)
);
CREATE TABLE IF NOT EXISTS document (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(500),
    summary TEXT,
    folder_id BIGINT,
    creator BIGINT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
ALTER TABLE document MODIFY summary TEXT;
-- file_obj: uploaded files; the bytes are in the folder that host.file.dir names, named by id
-- (object_key: the object storage key of a file whose bytes were uploaded there beforehand).
CREATE TABLE IF NOT EXISTS file_obj (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(500),
    size BIGINT,
    content_type VARCHAR(200),
    module VARCHAR(50),
    doc_id BIGINT DEFAULT 0,
    ref_id BIGINT DEFAULT 0,
    creator BIGINT
);
ALTER TABLE file_obj ADD COLUMN IF NOT EXISTS object_key VARCHAR(500);
CREATE TABLE IF NOT EXISTS task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tailnum BIGINT,
    name VARCHAR(500),
    content TEXT,
    priority VARCHAR(20),
    status VARCHAR(20),
    status_id BIGINT,
    progress FLOAT,
    task_type BIGINT,
    creator BIGINT,
    manager BIGINT,
    create_time DATETIME,
    update_time DATETIME,
    share_beans TEXT,
    form_datas TEXT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS comment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    module VARCHAR(50),
    target_id BIGINT,
    commentor BIGINT,
    creator BIGINT,
    content TEXT,
    origin_content TEXT,
    comment_type VARCHAR(50),
    client VARCHAR(20),
    privy VARCHAR(10),
    external VARCHAR(10),
    is_include VARCHAR(10),
    flow_type VARCHAR(10),
    serial_no VARCHAR(10),
    add_time DATETIME,
    create_time DATETIME,
    update_time DATETIME,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS auth_role_member (
    role_id BIGINT,
    employee_id BIGINT,
    member_level INT DEFAULT 1,
    tenant_key VARCHAR(50)
);
