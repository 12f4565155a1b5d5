/*
 * Runs pieces of the cm module inside the full host application against its real database. Each
 * test seeds rows with fixed ids through a plain JdbcTemplate, calls one injected bean, then
 * checks the bean's answer or the rows it changed. The database is the only state the tests share.
 * Each test first deletes its own ids, so rows left by a run that stopped midway do not break its
 * inserts, and the tests need no particular order.
 */
package com.zalmevel.seconddev.cm;

import com.zalmevel.host.HostApplication;
import com.zalmevel.seconddev.cm.biz.PackageNumBiz;
import com.zalmevel.seconddev.cm.biz.TodoSnBiz;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskPackUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The foundations of 005_cm through the host: data access with bound values, settings kept in the
 * database, named sequences under their lock, and package numbering.
 */
@SpringBootTest(classes = HostApplication.class)
class CmFoundationJobsTest {

    /**
     * Used only to seed and inspect rows directly, around the beans under test, so every assertion
     * sees what the database actually holds.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CMConfigComponent cmConfigComponent;

    @Autowired
    private TodoSnBiz todoSnBiz;

    @Autowired
    private PackageNumBiz packageNumBiz;

    @Autowired
    private TodoTaskPackUtil todoTaskPackUtil;

    @Autowired
    private HisPathUtil hisPathUtil;

    @Test
    void queriesBindTheirValuesAndFailuresSurface() {
        // The delete runs before the insert because the cleanup at the end is not in a finally
        // block and is skipped when an assertion fails.
        jdbc.update("delete from uf_cm_constants where id in (150101, 150102)");
        // The doubled quote in the SQL literal stores x'y, which the lookup must read back
        // unchanged.
        jdbc.update("insert into uf_cm_constants (id, name1, value) values (150101, 'cm.t.a', 'x''y'), (150102, 'cm.t.b', 'z')");
        Map<String, Object> row = cmDataQueryUtil.ebQueryOne("select value from uf_cm_constants where name1 = ?", "cm.t.a");
        assertEquals("x'y", row.get("value"));
        // The value is passed as a bound parameter, so the quotes and the or clause are compared
        // as plain text against name1. No row has that name, and ebQueryOne answers null for no
        // row instead of throwing.
        assertNull(cmDataQueryUtil.ebQueryOne("select value from uf_cm_constants where name1 = ?", "' or '1'='1"));
        // An unknown column must raise an exception rather than come back as an empty list, so
        // database errors reach the caller.
        assertThrows(RuntimeException.class, () -> cmDataQueryUtil.ebQueryList("select nosuchcolumn from uf_cm_constants"));
        jdbc.update("delete from uf_cm_constants where id in (150101, 150102)");
    }

    @Test
    void settingsAreReadAndWrittenInTheDatabase() {
        jdbc.update("delete from uf_cm_constants where id = 150111");
        jdbc.update("insert into uf_cm_constants (id, name1, value) values (150111, 'cm.t.limit', '5')");
        assertEquals("5", cmConfigComponent.getString("cm.t.limit"));
        // The direct query afterwards confirms that the row itself changed, so a value held only
        // in memory would fail the check.
        cmConfigComponent.updateFieldVal("cm.t.limit", "7");
        assertEquals("7", jdbc.queryForObject("select value from uf_cm_constants where id = 150111", String.class));
        // A name with no row yields an empty string, not null.
        assertEquals("", cmConfigComponent.getFieldVal("cm.t.missing"));
        jdbc.update("delete from uf_cm_constants where id = 150111");
    }

    @Test
    void sequenceIsHandedOutUnderItsLock() throws Exception {
        jdbc.update("delete from uf_todo_sn where id = 150121");
        jdbc.update("delete from uf_todo_lock where lock_name like 'TODO_SN_cmtest%'");
        jdbc.update("delete from form_field where id in (150122, 150123)");
        jdbc.update("delete from form_table where form_id = 150124");
        jdbc.update("insert into uf_todo_sn (id, name1, nextsn) values (150121, 'cmtest', 41)");
        jdbc.update("insert into form_table (form_id, table_name, delete_type) values (150124, 'uf_todo_lock', 0)");
        jdbc.update("insert into form_field (id, form_id, data_key, delete_type) values "
                + "(150122, 150124, 'lock_name', 0), (150123, 150124, 'lock_time', 0)");
        SimpleEmployee user = new SimpleEmployee();
        user.setId(1L);

        assertEquals("41", todoSnBiz.get("cmtest", user));
        assertEquals(42, jdbc.queryForObject("select nextsn from uf_todo_sn where id = 150121", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from uf_todo_lock where lock_name = 'TODO_SN_cmtest'", Integer.class));
        // A sequence name with no uf_todo_sn row fails with an exception whose message carries the
        // expected prefix.
        Exception e = assertThrows(Exception.class, () -> todoSnBiz.get("cmtest-missing", user));
        assertTrue(e.getMessage().startsWith("获取序列号失败"));

        jdbc.update("delete from uf_todo_sn where id = 150121");
        jdbc.update("delete from form_field where id in (150122, 150123)");
        jdbc.update("delete from form_table where form_id = 150124");
    }

    @Test
    void sequenceIsNotHandedOutWhileAnotherCallerHoldsItsLock() {
        jdbc.update("delete from uf_todo_sn where id = 150125");
        jdbc.update("delete from uf_todo_lock where lock_name = 'TODO_SN_cmtest2'");
        jdbc.update("insert into uf_todo_sn (id, name1, nextsn) values (150125, 'cmtest2', 41)");
        // The lock row is stamped with the current time, so it reads as freshly held by another
        // caller rather than as stale.
        jdbc.update("insert into uf_todo_lock (id, lock_name, lock_time) values (150126, 'TODO_SN_cmtest2', date_format(now(), '%Y-%m-%d %H:%i:%s'))");
        SimpleEmployee user = new SimpleEmployee();
        user.setId(1L);

        // the other caller's lock is waited for, then the call fails and leaves that lock in place
        assertThrows(RuntimeException.class, () -> todoSnBiz.get("cmtest2", user));
        // nextsn stays at 41 and the foreign lock row survives: the failed call neither consumes a
        // number nor removes a lock it did not take.
        assertEquals(41, jdbc.queryForObject("select nextsn from uf_todo_sn where id = 150125", Integer.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from uf_todo_lock where id = 150126", Integer.class));

        jdbc.update("delete from uf_todo_sn where id = 150125");
        jdbc.update("delete from uf_todo_lock where id = 150126");
    }

    @Test
    void packageNumbersFollowTheCustomersUpgradePath() {
        // packageNum takes the number after the hyphen and adds one, keeping leading zeros: 009
        // gives 010 and 0999 gives 1000. A value with no hyphen starts at 001.
        assertEquals("010", packageNumBiz.packageNum("Aecology20240101-009"));
        assertEquals("001", packageNumBiz.packageNum("安装光盘"));
        assertEquals("1000", packageNumBiz.packageNum("x-0999"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 150131");
        // The record's upgrade path S上海客户 drives the prefix. The expected number is that path
        // without its leading S, then shkh, then ecology, today's date, a hyphen and the given
        // number.
        jdbc.update("insert into uf_ce_customersystemrecord (id, customerid1, upgradepath1, deleted1, is_delete) "
                + "values (150131, '150131', 'S上海客户', 0, 0)");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals("上海客户shkhecology" + today + "-005", packageNumBiz.packageNumber("005", "150131"));
        // A customer with no system record gets no prefix at all, only ecology, the date and the
        // number.
        assertEquals("ecology" + today + "-005", packageNumBiz.packageNumber("005", "150139"));
        jdbc.update("delete from uf_ce_customersystemrecord where id = 150131");
    }

    @Test
    void packServerIsChosenByModeAndDebugUsers() {
        jdbc.update("delete from uf_cm_constants where id between 150141 and 150144");
        jdbc.update("insert into uf_cm_constants (id, name1, value) values (150141, 'autoPackMode', '2'), "
                + "(150142, 'autoPackDevIP', '10.0.0.2'), (150143, 'autoPackProIP', '10.0.0.1'), (150144, 'autoPackDebugUsers', '7,18')");
        assertEquals("10.0.0.2", todoTaskPackUtil.getAutoPackServerIP("18"));
        assertEquals("10.0.0.1", todoTaskPackUtil.getAutoPackServerIP("8"));
        jdbc.update("delete from uf_cm_constants where id between 150141 and 150144");
    }

    @Test
    void historyPathRuleFollowsTheUpgradePathsFirstLetter() {
        jdbc.update("delete from uf_his_path_rule_setting where id in (150151, 150152)");
        // S上海客户 matches the SH rule while S深圳客户 matches none, so the lookup is not by the first
        // character alone. ruleid 2.0 comes back as the integer 2, a leading space is ignored, and
        // an empty path gives 0.
        jdbc.update("insert into uf_his_path_rule_setting (id, letter, ruleid) values (150151, 'SH', '1'), (150152, 'Q', '2.0')");
        assertEquals(1, hisPathUtil.getRuleSettingByUpgradePath("S上海客户"));
        assertEquals(2, hisPathUtil.getRuleSettingByUpgradePath(" Q青岛客户"));
        assertEquals(0, hisPathUtil.getRuleSettingByUpgradePath("S深圳客户"));
        assertEquals(0, hisPathUtil.getRuleSettingByUpgradePath(""));
        jdbc.update("delete from uf_his_path_rule_setting where id in (150151, 150152)");
    }
}
