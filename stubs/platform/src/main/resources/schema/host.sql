-- The host platform's own tables, created at start by the stand-in.
-- employee: the host's employees; the setting host.user-id names the current one.
CREATE TABLE IF NOT EXISTS employee (
    id BIGINT PRIMARY KEY,
    username VARCHAR(100),
    name VARCHAR(100),
    loginid VARCHAR(100),
    department BIGINT,
    mobile VARCHAR(50),
    telephone VARCHAR(50),
    email VARCHAR(200),
    job_num VARCHAR(100),
    status VARCHAR(50) DEFAULT 'normal',
    personnel_status VARCHAR(50),
    type VARCHAR(50) DEFAULT 'inside',
    sec_level INT DEFAULT 0,
    hiredate DATE,
    active_date DATE,
    created DATETIME,
    update_time DATETIME,
    position BIGINT,
    jobtitle BIGINT,
    superior BIGINT,
    grade BIGINT,
    id_no VARCHAR(50),
    outkey VARCHAR(100),
    avatar VARCHAR(500),
    formdata BIGINT,
    form_data_id BIGINT,
    tenant_key VARCHAR(50),
    permanently_delete INT DEFAULT 0,
    delete_type INT DEFAULT 0
);
-- the employee's office location (008_meishi reads it); added apart, as the database outlives a run
ALTER TABLE employee ADD COLUMN IF NOT EXISTS location VARCHAR(200);
-- department: departments and sub-companies (type 'department' or 'subcompany').
CREATE TABLE IF NOT EXISTS department (
    id BIGINT PRIMARY KEY,
    name VARCHAR(200),
    shortname VARCHAR(200),
    code VARCHAR(100),
    parent BIGINT,
    subcompanyid BIGINT,
    type VARCHAR(50) DEFAULT 'department',
    status INT DEFAULT 1,
    formdata BIGINT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- the department's full name (002_zalmevel's service report reads it); added apart, as the database outlives a run
ALTER TABLE department ADD COLUMN IF NOT EXISTS fullname VARCHAR(500);
-- position: positions (description: the outside HR system's position number), each in a department.
CREATE TABLE IF NOT EXISTS `position` (
    id BIGINT PRIMARY KEY,
    code VARCHAR(100),
    name VARCHAR(200),
    description VARCHAR(200),
    department BIGINT,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- grade: employee grades.
CREATE TABLE IF NOT EXISTS grade (
    id BIGINT PRIMARY KEY,
    name VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- Hrmemployeedefined: the rows of the employees' extension form (employee.formdata is its form_data_id).
CREATE TABLE IF NOT EXISTS Hrmemployeedefined (
    form_data_id BIGINT PRIMARY KEY,
    textfield2 VARCHAR(200)
);
-- The parts read the employee and department tables as eteams.EMPLOYEE and eteams.DEPARTMENT (010_page's
-- demo list and form, 005_cm's CreateE10SQL); the data service drops the database name, and table names
-- are case-sensitive here: those spellings are views.
CREATE OR REPLACE VIEW EMPLOYEE AS SELECT * FROM employee;
CREATE OR REPLACE VIEW DEPARTMENT AS SELECT * FROM department;
