-- Tables of 007_jrkcustom, created at start (only the columns that its SQL and forms name).
-- The development/test task form (fto_62, the table of 002_zalmevel's schema): the columns
-- that the overtime reminders read and write.
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS form_data_id BIGINT;
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS kffzr VARCHAR(500);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS multiresource5 VARCHAR(500);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS csfzr VARCHAR(500);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS mutiresource7 VARCHAR(500);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS sxmk VARCHAR(100);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS date1 VARCHAR(20);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS date2 VARCHAR(20);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS date3 VARCHAR(20);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS date4 VARCHAR(20);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS date5 VARCHAR(20);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS date6 VARCHAR(20);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS tempgroupid VARCHAR(50);
ALTER TABLE fto_62 ADD COLUMN IF NOT EXISTS tenant_key VARCHAR(50);
-- Its detail rows: module, owners and supervisors per task (form_data_id is the fto_62 id).
CREATE TABLE IF NOT EXISTS mxtb_62_dt_1 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    form_data_id BIGINT,
    e9e10ssmk VARCHAR(100),
    sxmk VARCHAR(100),
    xmfzr VARCHAR(500),
    csfzr VARCHAR(500),
    kfr VARCHAR(500),
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(50)
);
-- The problem form (fto_83, the table of 002_zalmevel's schema): its developers.
ALTER TABLE fto_83 ADD COLUMN IF NOT EXISTS is_delete INT DEFAULT 0;
ALTER TABLE fto_83 ADD COLUMN IF NOT EXISTS mutiresource VARCHAR(500);
-- Multi-developer change statistics of a problem request (form 100002760000001806) and its
-- detail rows, one per change.
CREATE TABLE IF NOT EXISTS uf_MultiDeveloper (
    id BIGINT PRIMARY KEY,
    xtj VARCHAR(10),
    reqid VARCHAR(50),
    lcid VARCHAR(50),
    lcmc VARCHAR(500),
    lccjrq VARCHAR(20),
    lccjsj VARCHAR(20),
    tjr VARCHAR(50),
    tjrbm VARCHAR(50),
    tjrfb VARCHAR(50),
    sfygd INT DEFAULT 0,
    lcgdrq VARCHAR(20),
    lcgdsj VARCHAR(20),
    groupid VARCHAR(50),
    groupname VARCHAR(500),
    groupcdate VARCHAR(20),
    groupctime VARCHAR(20),
    groupcreator VARCHAR(50),
    cnum INT DEFAULT 0,
    mk VARCHAR(500),
    mkfzr VARCHAR(500),
    kfry VARCHAR(500),
    sfcf INT DEFAULT 0,
    cflx INT DEFAULT 0,
    udate VARCHAR(20),
    utime VARCHAR(20),
    sybgmk VARCHAR(1000),
    sybgmkfzr VARCHAR(1000),
    sybgkfry VARCHAR(1000),
    creator BIGINT,
    is_delete INT DEFAULT 0,
    tenant_key VARCHAR(50),
    create_time VARCHAR(20),
    update_time VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS uf_MultiDeveloper_dt1 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    form_data_id BIGINT,
    reqid VARCHAR(50),
    btmk VARCHAR(100),
    btmkfzr VARCHAR(500),
    btkfry VARCHAR(500),
    allnum INT,
    cnum INT,
    tdnum INT,
    dtsybgcs INT,
    cdate VARCHAR(20),
    ctime VARCHAR(20),
    udate VARCHAR(20),
    utime VARCHAR(20),
    issamemk INT,
    issendem INT,
    groupid VARCHAR(50),
    emreceiverid VARCHAR(1000),
    ematuserid VARCHAR(1000),
    cflx INT DEFAULT 0,
    dtsybgmk VARCHAR(1000),
    dtsybgmkfzr VARCHAR(1000),
    dtsybgkfry VARCHAR(1000),
    dtzhytjl INT,
    sfyx INT DEFAULT 1,
    sfcfxtkf INT DEFAULT 0,
    sfcfxtmk INT DEFAULT 0,
    update_time VARCHAR(20)
);
-- The chat group of a problem request (form 889386391635779587).
CREATE TABLE IF NOT EXISTS uf_multidevlog (
    id BIGINT PRIMARY KEY,
    requestid VARCHAR(50),
    groupid VARCHAR(50),
    creator BIGINT,
    tenant_key VARCHAR(50),
    create_time VARCHAR(20),
    update_time VARCHAR(20),
    delete_type INT DEFAULT 0
);
-- Who read a document (the platform's document log, read only by the licence expiry reminder).
CREATE TABLE IF NOT EXISTS doc_documentlogs (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    targetid BIGINT,
    log_operator BIGINT,
    operatetype VARCHAR(20),
    tenant_key VARCHAR(50),
    delete_type INT DEFAULT 0
);
