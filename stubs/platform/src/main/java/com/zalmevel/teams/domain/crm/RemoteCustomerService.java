// Stands in for the host platform.
package com.zalmevel.teams.domain.crm;

import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Customers, read from the host's customer table. */
@Service
public class RemoteCustomerService {

    @Autowired
    private JdbcTemplate jdbc;

    /** The customer with this id, or null when there is none. */
    public SimpleCustomer get(Long id) {
        List<Map<String, Object>> rows = jdbc.queryForList("select id, name from customer where id = ? and delete_type = 0", id);
        if (rows.isEmpty()) {
            return null;
        }
        SimpleCustomer customer = new SimpleCustomer();
        customer.setId(id);
        customer.setName((String) rows.get(0).get("name"));
        return customer;
    }
}
