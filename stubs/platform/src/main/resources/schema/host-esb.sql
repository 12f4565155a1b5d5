-- The host platform's tables of the ESB, message center, IM and invoice stand-ins, created at start.
CREATE TABLE IF NOT EXISTS esb_flow (
    id BIGINT PRIMARY KEY,
    bean_name VARCHAR(200) NOT NULL
);
CREATE TABLE IF NOT EXISTS mc_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    module VARCHAR(50),
    module_id INT,
    event VARCHAR(50),
    event_id INT,
    channels VARCHAR(200),
    sender_id BIGINT,
    sender_name VARCHAR(200),
    text TEXT,
    dynamic_params TEXT,
    entity_id VARCHAR(100),
    entity_module VARCHAR(100),
    entity_name VARCHAR(1000),
    entity_url VARCHAR(2000),
    opt_type VARCHAR(100),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS mc_message_receiver (
    message_id BIGINT,
    employee_id BIGINT,
    name VARCHAR(200),
    phone VARCHAR(50),
    email VARCHAR(200),
    tenant_key VARCHAR(50),
    language INT
);
CREATE TABLE IF NOT EXISTS im_company (
    tenant_key VARCHAR(50) PRIMARY KEY,
    cid BIGINT
);
CREATE TABLE IF NOT EXISTS im_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sender_id BIGINT,
    tenant_key VARCHAR(50),
    type VARCHAR(10),
    target_type VARCHAR(10),
    content TEXT,
    entity_module VARCHAR(100),
    entity_type VARCHAR(50),
    entity_id VARCHAR(100),
    entity_name VARCHAR(1000),
    entity_ups TEXT,
    at_targets TEXT,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS im_message_receiver (
    message_id BIGINT,
    receiver_type VARCHAR(10),
    cid VARCHAR(50),
    receiver_id VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS im_group (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(500),
    creator_cid VARCHAR(50),
    creator_uid VARCHAR(100),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS im_group_member (
    group_id BIGINT,
    cid VARCHAR(50),
    uid VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS inc_token (
    token VARCHAR(64) PRIMARY KEY,
    tenant_key VARCHAR(50),
    employee_id BIGINT,
    user_id BIGINT,
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS inc_invoice (
    id BIGINT PRIMARY KEY,
    tenant_key VARCHAR(50),
    number VARCHAR(100),
    type INT,
    iele INT,
    total DECIMAL(18, 2),
    orf INT,
    attr INT,
    ext TEXT,
    archived INT DEFAULT 0
);
