-- 010_page's own form tables, with the columns that its SQL names: the work orders (工单) that the
-- demo list and form show, and the order types (工单类型) that the order-type browser offers.
CREATE TABLE IF NOT EXISTS uf_gdjcxx (
    id BIGINT NOT NULL PRIMARY KEY,
    bt VARCHAR(255),
    cjrq VARCHAR(50),
    fqr BIGINT,
    bm BIGINT,
    wtms TEXT,
    wd VARCHAR(500),
    tenant_key VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS uf_gdlx (
    id BIGINT NOT NULL PRIMARY KEY,
    mc VARCHAR(255),
    tenant_key VARCHAR(50)
);
