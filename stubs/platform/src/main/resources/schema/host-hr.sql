-- Stands in for the host platform: the HR service's tables, created at start by the stand-in.
-- hr_userinfo: a person's HR record (user: the employee id, id_no: the national id number).
CREATE TABLE IF NOT EXISTS hr_userinfo (
    id BIGINT PRIMARY KEY,
    `user` BIGINT,
    id_no VARCHAR(50),
    form_data BIGINT,
    update_time DATETIME,
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
-- hr_dictionary_setting: the HR dictionaries (type: nation, politicsStatus, education,
-- householdType, degree, ...), each entry a code with its name.
CREATE TABLE IF NOT EXISTS hr_dictionary_setting (
    id BIGINT PRIMARY KEY,
    type VARCHAR(50),
    code VARCHAR(50),
    name VARCHAR(200),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
