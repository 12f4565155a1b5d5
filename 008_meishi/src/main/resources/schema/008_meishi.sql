-- Tables of 008_meishi (its form tables), with the columns that its SQL and the workflows it
-- creates name. Created at start; the database outlives a run.
-- departments' extension form (eteams.department.formdata = form_data_id): head and level
CREATE TABLE IF NOT EXISTS ft_1090502818035523594 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    bmfzr BIGINT, bmcj INT,
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- target breakdown: main form and its people (each row gets one request, its id in gllc)
CREATE TABLE IF NOT EXISTS ft_mbtxrysjb (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    tjr VARCHAR(100), tjrbm VARCHAR(100), rq_urvy VARCHAR(50), zq VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ft_mbtxrys_rymx (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    xm BIGINT, bm BIGINT, sfcj INT DEFAULT 0, gllc VARCHAR(100), cwxx VARCHAR(1000),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- performance target filling (the form of the submit workflows) and its detail table 2
CREATE TABLE IF NOT EXISTS ft_1090784675255934977 (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    tjr VARCHAR(100), bm VARCHAR(100), yjtbnf VARCHAR(50), zq VARCHAR(100), bmlx VARCHAR(20),
    sfzdcf VARCHAR(20), sjbm VARCHAR(100), sjbmfzr VARCHAR(100), zlc VARCHAR(2000),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ft_1090784_mbtx (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    kt VARCHAR(1000), qz VARCHAR(100), bmxz_t3k6 VARCHAR(1000), ryxz_odvm VARCHAR(1000),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
-- target forms (the form of the breakdown workflows): one row per person; its three target
-- groups and their items (fjmb<row>, kpi1<row> ...: up to 5 items a group) and detail tables
CREATE TABLE IF NOT EXISTS ft_msmbjx (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT,
    tjr VARCHAR(100), bm VARCHAR(100), yjtbnf VARCHAR(50), zq VARCHAR(100), bmlx VARCHAR(20),
    sjbm VARCHAR(100), sjbmfzr VARCHAR(100), zlc VARCHAR(100), zc VARCHAR(20), sfbmfzr VARCHAR(20),
    ryxz_3ezm VARCHAR(100), bgdd VARCHAR(200),
    dxwb_p8r4 TEXT, txktbt VARCHAR(200), qz VARCHAR(100),
    dxwb_3m7o TEXT, txkt2bt VARCHAR(200), qz2 VARCHAR(100),
    kts TEXT, txkt3bt VARCHAR(200), qz3 VARCHAR(100),
    sfact INT, kty TEXT, ktbt11 VARCHAR(200), qz11 VARCHAR(100),
    kte TEXT, ktbt22 VARCHAR(200), qz22 VARCHAR(100),
    kts33 TEXT, ktbt33 VARCHAR(200), qz33 VARCHAR(100),
    fjmb1 TEXT, kpi11 VARCHAR(100),
    fjmb2 TEXT, kpi12 VARCHAR(100),
    fjmb3 TEXT, kpi13 VARCHAR(100),
    fjmb4 TEXT, kpi14 VARCHAR(100),
    fjmb5 TEXT, kpi15 VARCHAR(100),
    fjmb12 TEXT, kpi21 VARCHAR(100),
    fjmb22 TEXT, kpi22 VARCHAR(100),
    fjmb32 TEXT, kpi23 VARCHAR(100),
    fjmb42 TEXT, kpi24 VARCHAR(100),
    fjmb52 TEXT, kpi25 VARCHAR(100),
    fjmb13 TEXT, kpi31 VARCHAR(100),
    fjmb23 TEXT, kpi32 VARCHAR(100),
    fjmb33 TEXT, kpi33 VARCHAR(100),
    fjmb43 TEXT, kpi34 VARCHAR(100),
    fjmb53 TEXT, kpi35 VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ft_msmbjx_kty (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, data_index INT,
    dxwb_ckts VARCHAR(1000), dxwb_07dy VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ft_msmbjx_kte (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, data_index INT,
    dxwb_ckts VARCHAR(1000), dxwb_07dy VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ft_msmbjx_kts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY, form_data_id BIGINT, data_index INT,
    dxwb_ckts VARCHAR(1000), dxwb_07dy VARCHAR(100),
    tenant_key VARCHAR(50), delete_type INT DEFAULT 0
);
