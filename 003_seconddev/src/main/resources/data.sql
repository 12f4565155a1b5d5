-- Data of 003_seconddev, loaded after every schema: the form metadata that the import and export jobs
-- look their forms up by (table name, data keys, options), for the tenant that they work for (the
-- setting cpic.tenant-key, cpic_tenant). Ids 1003000000000000001-...; an extension form's id is the
-- number in its table name.
-- Forms: the export records (uf_employee_imp, also an e-builder object), the import entries
-- (uf_employee_exp), the person and the employee extension forms.
INSERT IGNORE INTO ebdf_obj (id, table_name, tenant_key, delete_type) VALUES
    (1003000000000000001, 'uf_employee_imp', 'cpic_tenant', 0);
INSERT IGNORE INTO form_table (form_id, table_name, tenant_key, delete_type) VALUES
    (1003000000000000001, 'uf_employee_imp', 'cpic_tenant', 0),
    (1003000000000000002, 'uf_employee_exp', 'cpic_tenant', 0),
    (1085594606753972224, 'ft_1085594606753972224', 'cpic_tenant', 0),
    (1088177870727446575, 'ft_1088177870727446575', 'cpic_tenant', 0);
INSERT IGNORE INTO form_field (id, form_id, data_key, field_type, tenant_key, delete_type) VALUES
    (1003000000000000101, 1003000000000000001, 'dcsl', 'text', 'cpic_tenant', 0),
    (1003000000000000102, 1003000000000000001, 'sfdccg', 'text', 'cpic_tenant', 0),
    (1003000000000000103, 1003000000000000001, 'dcr', 'text', 'cpic_tenant', 0),
    (1003000000000000104, 1003000000000000001, 'dcrq', 'text', 'cpic_tenant', 0),
    (1003000000000000105, 1003000000000000001, 'dcsj', 'text', 'cpic_tenant', 0),
    (1003000000000000106, 1003000000000000001, 'dclx', 'text', 'cpic_tenant', 0),
    (1003000000000000201, 1003000000000000002, 'drwj', 'text', 'cpic_tenant', 0),
    (1003000000000000202, 1003000000000000002, 'drsl', 'text', 'cpic_tenant', 0),
    (1003000000000000203, 1003000000000000002, 'xzsl', 'text', 'cpic_tenant', 0),
    (1003000000000000204, 1003000000000000002, 'gxsl', 'text', 'cpic_tenant', 0),
    (1003000000000000205, 1003000000000000002, 'sbsl', 'text', 'cpic_tenant', 0),
    (1003000000000000301, 1085594606753972224, 'zy', 'text', 'cpic_tenant', 0),
    (1003000000000000302, 1085594606753972224, 'kssj', 'date', 'cpic_tenant', 0),
    (1003000000000000303, 1085594606753972224, 'jssj', 'date', 'cpic_tenant', 0),
    (1003000000000000304, 1085594606753972224, 'zjlx', 'select', 'cpic_tenant', 0),
    (1003000000000000305, 1085594606753972224, 'jkzk', 'select', 'cpic_tenant', 0),
    (1003000000000000306, 1085594606753972224, 'hysxrq', 'date', 'cpic_tenant', 0),
    (1003000000000000401, 1088177870727446575, 'wbxtgh', 'text', 'cpic_tenant', 0);
-- The options of the select fields: the import file's code (value_key) and the name sent for it.
INSERT IGNORE INTO field_option (id, field_id, value_key, name, tenant_key, delete_type) VALUES
    (1003000000000000501, 1003000000000000304, '1', '身份证', 'cpic_tenant', 0),
    (1003000000000000502, 1003000000000000304, '2', '军官证', 'cpic_tenant', 0),
    (1003000000000000503, 1003000000000000304, '3', '护照', 'cpic_tenant', 0),
    (1003000000000000504, 1003000000000000304, '4', '香港回乡证', 'cpic_tenant', 0),
    (1003000000000000505, 1003000000000000304, '5', '台湾通行证', 'cpic_tenant', 0),
    (1003000000000000506, 1003000000000000304, '6', '外国人定居证', 'cpic_tenant', 0),
    (1003000000000000511, 1003000000000000305, '1', '良好', 'cpic_tenant', 0),
    (1003000000000000512, 1003000000000000305, '2', '较弱', 'cpic_tenant', 0),
    (1003000000000000513, 1003000000000000305, '3', '一般', 'cpic_tenant', 0);
