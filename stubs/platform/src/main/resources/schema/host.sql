-- The host platform's own tables, created at start by the stand-in.
CREATE TABLE IF NOT EXISTS employee (
    id BIGINT PRIMARY KEY,
    username VARCHAR(100),
    name VARCHAR(100),
    department BIGINT,
    mobile VARCHAR(50),
    email VARCHAR(200),
    job_num VARCHAR(100),
    status VARCHAR(50),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
