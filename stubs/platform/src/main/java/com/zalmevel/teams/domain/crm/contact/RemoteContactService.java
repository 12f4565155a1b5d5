// Stands in for the host platform.
package com.zalmevel.teams.domain.crm.contact;

import com.zalmevel.teams.domain.crm.RemoteCustomerService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Customers' contacts, read from the host's contact table. */
@Service
public class RemoteContactService {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RemoteCustomerService remoteCustomerService;

    /** The contact with this id, or null when there is none. */
    public SimpleContact get(Long id) {
        List<SimpleContact> contacts = contacts("select * from contact where id = ? and delete_type = 0", id);
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    /** The tenant's contacts of these customers, in id order. */
    public List<SimpleContact> getContactByCustomerIds(String tenantKey, List<Long> customerIds) {
        if (customerIds == null || customerIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> args = new ArrayList<>(customerIds);
        args.add(0, tenantKey);
        String marks = String.join(",", Collections.nCopies(customerIds.size(), "?"));
        return contacts("select * from contact where tenant_key = ? and customer_id in (" + marks + ") and delete_type = 0 order by id", args.toArray());
    }

    private List<SimpleContact> contacts(String sql, Object... args) {
        List<SimpleContact> contacts = new ArrayList<>();
        for (Map<String, Object> row : jdbc.queryForList(sql, args)) {
            SimpleContact contact = new SimpleContact();
            contact.setId(((Number) row.get("id")).longValue());
            contact.setUsername((String) row.get("username"));
            contact.setEmail((String) row.get("email"));
            contact.setTelephone((String) row.get("telephone"));
            if (row.get("customer_id") != null) {
                contact.setCustomer(remoteCustomerService.get(((Number) row.get("customer_id")).longValue()));
            }
            contacts.add(contact);
        }
        return contacts;
    }
}
