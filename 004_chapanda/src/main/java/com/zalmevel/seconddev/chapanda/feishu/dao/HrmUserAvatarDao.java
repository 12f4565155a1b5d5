/*
 * Runs one avatar query through DatabaseUtils, either for every avatar row of the tenant or only
 * for rows updated within a number of days, and returns the rows as maps. Any failure is logged
 * and turned into an empty list.
 */
package com.zalmevel.seconddev.chapanda.feishu.dao;

import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.feishu.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Employee avatars (image file ids p1, p2, p3 of uf_hrm_avatar) with the employee's mobile and
 * stored open_id ("" when none is stored).
 */
@Component
public class HrmUserAvatarDao {
	private final static Logger log = LoggerFactory.getLogger(HrmUserAvatarDao.class);

	/**
	 * The left join keeps avatars whose employee has no chat row, with coalesce turning the
	 * missing open_id into "". The inner join on eteams.employee drops avatars that have no
	 * matching employee.
	 */
	private static final String AVATAR_SQL = " select a.employee_id,a.p1,a.p2,a.p3,e.mobile,coalesce(f.open_id,'') as open_id from uf_hrm_avatar a " +
			" join eteams.employee e on e.id=a.employee_id " +
			" left join uf_feishu_user f on f.employee_id=a.employee_id and f.delete_type=0 " +
			" where a.delete_type=0 and a.tenant_key=? ";

	@Autowired
	private DatabaseUtils databaseUtils;

	/** every avatar */
	public List<Map<String, Object>> queryHrmAvatarList() {
		return query(AVATAR_SQL, Arrays.asList(Constants.TENANT_KEY));
	}

	/** the avatars changed within the last days */
	public List<Map<String, Object>> queryHrmAvatarByDate(int days) {
		// The condition is appended after AVATAR_SQL, so its placeholder comes second, after the
		// tenant key. For example, days 7 keeps rows updated in the seven days before now.
		return query(AVATAR_SQL + " and a.update_time >= date_sub(now(), interval ? day) ",
				Arrays.asList(Constants.TENANT_KEY, String.valueOf(days)));
	}

	private List<Map<String, Object>> query(String dataSql, List<String> paramList) {
		try {
			return databaseUtils.getSqlList("LOGIC", "weaver-ebuilder-form-service", dataSql, paramList);
		} catch (Exception e) {
			log.error("e:" + e);
			return new ArrayList<>();
		}
	}
}
