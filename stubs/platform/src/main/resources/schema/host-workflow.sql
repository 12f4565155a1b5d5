-- The host platform's workflow tables, created at start by the stand-in: workflow paths and their
-- nodes, requests, their form data, current nodes, operators, logs and shares.
CREATE TABLE IF NOT EXISTS wfp_base (
    id BIGINT PRIMARY KEY,
    workflowname VARCHAR(200),
    workflowtype BIGINT,
    formid BIGINT,
    isbill INT DEFAULT 1,
    requestid BIGINT,
    currentnodeid BIGINT,
    requestname VARCHAR(500),
    requestlevel INT,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

-- nodetype: 0 create (its operator is the creator), 1 approve, 2 handle, 3 archive (the end). A
-- request moves through the nodes of its workflow in the order of nodeorder; operatorids lists the
-- employee ids that operate a node (empty: the creator).
CREATE TABLE IF NOT EXISTS wfp_node (
    id BIGINT PRIMARY KEY,
    workflowid BIGINT,
    nodename VARCHAR(200),
    nodetype INT DEFAULT 1,
    nodeorder INT DEFAULT 0,
    operatorids VARCHAR(1000),
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS wfp_multilang_nodelink (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    target_id BIGINT,
    tablefield VARCHAR(100),
    fieldvalue VARCHAR(500),
    langid INT,
    delete_type INT DEFAULT 0
);

-- The form of a workflow: relatekey is the form_id of the form's form_table row.
CREATE TABLE IF NOT EXISTS wfp_relateform (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    workflowid BIGINT,
    relatekey BIGINT,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS wfp_node_form_relate (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    nodeid BIGINT,
    layoutid BIGINT
);

CREATE TABLE IF NOT EXISTS wfc_requestbase (
    requestid BIGINT PRIMARY KEY,
    workflowid BIGINT,
    requestname VARCHAR(500),
    requestmark VARCHAR(200),
    requestlevel INT DEFAULT 0,
    creater BIGINT,
    -- the same creator under the name that 001_zalmevel's SQL reads
    creator BIGINT AS (creater) VIRTUAL,
    usertype INT DEFAULT 0,
    createdatetime DATETIME,
    currentnodeid BIGINT,
    currentnodetype INT,
    flowstatus INT DEFAULT 0,
    lastoperator BIGINT,
    lastoperatedatetime DATETIME,
    deleted INT DEFAULT 0,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

-- The main form data of a request: dataid is the id of its row in the form's table.
CREATE TABLE IF NOT EXISTS wfc_form_data (
    dataid BIGINT PRIMARY KEY,
    requestid BIGINT,
    form_id BIGINT,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS wfc_currentnode (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    requestid BIGINT,
    nodeid BIGINT,
    nodetype INT,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

-- isremark: 0 node operator still to act, 1 forwarded to, still to act, 2 has acted.
CREATE TABLE IF NOT EXISTS wfc_operate (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    requestid BIGINT,
    nodeid BIGINT,
    userid BIGINT,
    isremark INT,
    preisremark INT,
    receivedatetime DATETIME,
    operatedatetime DATETIME,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

-- logtype: 0 create, 2 submit (approve), 3 reject, 4 forward, 5 intervene.
CREATE TABLE IF NOT EXISTS wfc_requestlog (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    requestid BIGINT,
    nodeid BIGINT,
    logtype INT,
    operator BIGINT,
    operatedatetime DATETIME,
    remark TEXT,
    delete_type INT DEFAULT 0,
    tenant_key VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS wfl_request_share (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    requestid BIGINT,
    share_id BIGINT,
    share_type INT,
    share_obj_id BIGINT,
    min_seclevel INT,
    max_seclevel INT,
    permission_type INT
);
