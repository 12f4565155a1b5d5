-- Tables of 004_chapanda (its form tables and custom field tables), with the columns that its SQL
-- and its form writes name. Created at start; the database outlives a run.
CREATE TABLE IF NOT EXISTS uf_beisen_position (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    bs_gwid VARCHAR(100), bs_gwbm VARCHAR(100), bs_gwmc VARCHAR(200),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_hrm_position (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(100), oid VARCHAR(100), odeptid VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_beisen_assessment360 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    gh VARCHAR(100), ryid VARCHAR(100), gsyx VARCHAR(200), hdid VARCHAR(100), hdmc VARCHAR(200),
    wjid VARCHAR(100), wjmc VARCHAR(200), zzjg VARCHAR(500), cjsj VARCHAR(50), wcsj VARCHAR(50),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- performance results (the form of the performance sync); 011_portal reads this table too, so
-- the columns are added to whichever definition ran first
CREATE TABLE IF NOT EXISTS uf_jxsjtz (
    id BIGINT AUTO_INCREMENT PRIMARY KEY
);
ALTER TABLE uf_jxsjtz
    ADD COLUMN IF NOT EXISTS form_data_id BIGINT,
    ADD COLUMN IF NOT EXISTS bkhr VARCHAR(100),
    ADD COLUMN IF NOT EXISTS gh VARCHAR(100),
    ADD COLUMN IF NOT EXISTS mc VARCHAR(200),
    ADD COLUMN IF NOT EXISTS yx VARCHAR(200),
    ADD COLUMN IF NOT EXISTS gs VARCHAR(200),
    ADD COLUMN IF NOT EXISTS bm VARCHAR(200),
    ADD COLUMN IF NOT EXISTS bm1 VARCHAR(200),
    ADD COLUMN IF NOT EXISTS bm2 VARCHAR(200),
    ADD COLUMN IF NOT EXISTS bm3 VARCHAR(200),
    ADD COLUMN IF NOT EXISTS bm4 VARCHAR(200),
    ADD COLUMN IF NOT EXISTS gzdd VARCHAR(200),
    ADD COLUMN IF NOT EXISTS jxhdid VARCHAR(100),
    ADD COLUMN IF NOT EXISTS jxhdmc VARCHAR(200),
    ADD COLUMN IF NOT EXISTS jxxbmmc VARCHAR(200),
    ADD COLUMN IF NOT EXISTS jxxs VARCHAR(100),
    ADD COLUMN IF NOT EXISTS khnf VARCHAR(20),
    ADD COLUMN IF NOT EXISTS khzq VARCHAR(50),
    ADD COLUMN IF NOT EXISTS khzqlx VARCHAR(50),
    ADD COLUMN IF NOT EXISTS lzrq VARCHAR(50),
    ADD COLUMN IF NOT EXISTS ppdj VARCHAR(50),
    ADD COLUMN IF NOT EXISTS ryzt VARCHAR(50),
    ADD COLUMN IF NOT EXISTS rzrq VARCHAR(50),
    ADD COLUMN IF NOT EXISTS zzdf VARCHAR(50),
    ADD COLUMN IF NOT EXISTS zzrq VARCHAR(50),
    ADD COLUMN IF NOT EXISTS tenant_key VARCHAR(50),
    ADD COLUMN IF NOT EXISTS delete_type INT DEFAULT 0;
CREATE TABLE IF NOT EXISTS uf_jcl_employee_information (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, glzzyg VARCHAR(100), hiredate VARCHAR(50), zhgzr VARCHAR(50),
    zzrq VARCHAR(50), personnel_status VARCHAR(50), subcompany VARCHAR(200), yjbm VARCHAR(200),
    ejbm VARCHAR(200), sanjbm VARCHAR(200), sijbm VARCHAR(200), rylb VARCHAR(100), location VARCHAR(200),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_jfgl (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, ry VARCHAR(100), jf DECIMAL(18,2),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_jfgl_mxb1 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, rcxx VARCHAR(100), hqjf DECIMAL(18,2),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_rcrt_candidate_stage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, talent_id BIGINT, stage_id BIGINT, candidate_id BIGINT, arrive_status INT,
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_rcrt_candidate_batch (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, archive_status VARCHAR(50),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_rcrt_talent (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, referrer_id BIGINT,
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS attend_vacation_info_v2 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, employee BIGINT, year VARCHAR(10), base DECIMAL(18,2),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- custom fields of employees (gryx: personal mail) and of departments
CREATE TABLE IF NOT EXISTS ft_1152026012537184302 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, department BIGINT, gryx VARCHAR(200), frgs VARCHAR(100), cbzx VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- 011_portal keeps other custom fields of departments in this table too
CREATE TABLE IF NOT EXISTS ft_1154218872715993098 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY
);
ALTER TABLE ft_1154218872715993098
    ADD COLUMN IF NOT EXISTS form_data_id VARCHAR(100),
    ADD COLUMN IF NOT EXISTS oid VARCHAR(100),
    ADD COLUMN IF NOT EXISTS frgs VARCHAR(100),
    ADD COLUMN IF NOT EXISTS cbzx VARCHAR(100),
    ADD COLUMN IF NOT EXISTS tenant_key VARCHAR(50),
    ADD COLUMN IF NOT EXISTS delete_type INT DEFAULT 0;
CREATE TABLE IF NOT EXISTS uf_cos_center (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, bh VARCHAR(100), mc VARCHAR(200),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_legal_entity (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, bh VARCHAR(100), mc VARCHAR(200), sapbm VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- seals of both services: yzzl 1 e-signature seal, 2 physical seal
CREATE TABLE IF NOT EXISTS uf_seal_manage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, sealid VARCHAR(100), orgno VARCHAR(100),
    sealname VARCHAR(200), sealstatus VARCHAR(50), sealtype VARCHAR(50), sealno VARCHAR(100), yzzl VARCHAR(10),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_dzqmbgl (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, mbid VARCHAR(100), mbmc VARCHAR(200), sfqy VARCHAR(10),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_dzqmbgl_zdb (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, zdm VARCHAR(100), zdmc VARCHAR(200),
    zdlx VARCHAR(50), zdlx_obj VARCHAR(200), zdz VARCHAR(500),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_jcl_rshtgl (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id VARCHAR(100), glhtlylc VARCHAR(100), qslcid VARCHAR(100),
    wjid VARCHAR(200), fj_6pgb VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- seal application form, details: seal id, use count, cross-page count
CREATE TABLE IF NOT EXISTS uf_yysq_dt1 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, ykyyzid VARCHAR(100), yysl VARCHAR(20), qfzcs VARCHAR(20),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- chat service ids of employees, their avatars (image file ids), bot messages, urgency names
CREATE TABLE IF NOT EXISTS uf_feishu_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, employee_id VARCHAR(50), open_id VARCHAR(100), user_id VARCHAR(100), union_id VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_hrm_avatar (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, employee_id BIGINT, p1 BIGINT DEFAULT 0, p2 BIGINT DEFAULT 0, p3 BIGINT DEFAULT 0,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_feishu_bot_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, requestid VARCHAR(50), nodeid VARCHAR(50), operatorid VARCHAR(50), message_id VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uf_workflow_degree (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, level_key VARCHAR(20), name VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
