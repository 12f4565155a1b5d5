-- Data of 007_jrkcustom, loaded after every schema: the forms that the multi-developer change
-- jobs read and write (form id -> table, field id -> column), in the host's form metadata tables.
-- Field ids named in the code are kept; the other fields of the form get ids of 7007xxxxx.
INSERT IGNORE INTO ebdf_obj (id, table_name) VALUES
    (100002760000001806, 'uf_MultiDeveloper'),
    (889386391635779587, 'uf_multidevlog');
INSERT IGNORE INTO form_field (id, form_id, title, data_key) VALUES
    (100003720552965173, 100002760000001806, 'lcid', 'lcid'),
    (100003723811686284, 100002760000001806, 'reqid', 'reqid'),
    (100003723825225854, 100002760000001806, 'xtj', 'xtj'),
    (100003720164528566, 100002760000001806, 'groupid', 'groupid'),
    (100003723359661686, 100002760000001806, 'groupcdate', 'groupcdate'),
    (100003721369585783, 100002760000001806, 'groupctime', 'groupctime'),
    (100003722418862007, 100002760000001806, 'groupcreator', 'groupcreator'),
    (100003720064230257, 100002760000001806, 'cnum', 'cnum'),
    (100003723260730545, 100002760000001806, 'mk', 'mk'),
    (100003720582139483, 100002760000001806, 'mkfzr', 'mkfzr'),
    (100003723812385179, 100002760000001806, 'kfry', 'kfry'),
    (100003722061371290, 100002760000001806, 'sfcf', 'sfcf'),
    (100003723142637658, 100002760000001806, 'cflx', 'cflx'),
    (700700001, 100002760000001806, 'lcmc', 'lcmc'),
    (700700002, 100002760000001806, 'lccjrq', 'lccjrq'),
    (700700003, 100002760000001806, 'lccjsj', 'lccjsj'),
    (700700004, 100002760000001806, 'tjr', 'tjr'),
    (700700005, 100002760000001806, 'tjrbm', 'tjrbm'),
    (700700006, 100002760000001806, 'tjrfb', 'tjrfb'),
    (700700007, 100002760000001806, 'sfygd', 'sfygd'),
    (700700008, 100002760000001806, 'groupname', 'groupname'),
    (700700009, 100002760000001806, 'udate', 'udate'),
    (700700010, 100002760000001806, 'utime', 'utime'),
    (700700011, 100002760000001806, 'sybgmk', 'sybgmk'),
    (700700012, 100002760000001806, 'sybgmkfzr', 'sybgmkfzr'),
    (700700013, 100002760000001806, 'sybgkfry', 'sybgkfry'),
    (889386438964305930, 889386391635779587, 'requestid', 'requestid'),
    (889386438964305931, 889386391635779587, 'groupid', 'groupid');
