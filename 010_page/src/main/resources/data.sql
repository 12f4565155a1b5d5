-- The demo list and form read the host's employee and department tables as eteams.EMPLOYEE and
-- eteams.DEPARTMENT; the data service drops the database name, and table names are case-sensitive
-- here. Run after every schema file, once the host's tables exist.
CREATE OR REPLACE VIEW EMPLOYEE AS SELECT * FROM employee;
CREATE OR REPLACE VIEW DEPARTMENT AS SELECT * FROM department;
