/*
 * Caches rows of the uf_CE_CustomerSystemRecord table in memory as parallel lists, one per column,
 * where the same position in every list belongs to the same record and ids gives each position its
 * record id. Rows enter through addCache, which loads one record by id, and through getIndex,
 * which calls addCache when a keyed getter asks for an id that is not yet cached. updateCache
 * reloads the live record of a customer already cached, and deleteCache removes one position from
 * every list. Reads go either by record id through the keyed getters, or by cursor: setTofirstRow,
 * then next() until it returns false, with the keyless getters read in between. The lists and
 * array_size are shared by every caller of the bean, while the cursor is kept per thread.
 */
package com.zalmevel.seconddev.cm.entity;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerSystemRecordCominfo {
    /**
     * Query helper used by addCache and updateCache; Spring injects it, so the cache only loads
     * data on an instance obtained from the container.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * Record ids as text; indexOf on this list gives the row position used in all the other lists,
     * so every list must gain and lose entries at the same positions in the same order, or the
     * columns of different records get mixed.
     */
    private ArrayList ids = new ArrayList();
    private ArrayList customerIds = new ArrayList();
    private ArrayList principalIds = new ArrayList();
    private ArrayList sysVersionIds = new ArrayList();
    private ArrayList upgradePackages = new ArrayList();
    private ArrayList isStandards = new ArrayList();
    private ArrayList patchVersionIds = new ArrayList();
    private ArrayList osVersionIds = new ArrayList();
    private ArrayList dbVersionIds = new ArrayList();
    private ArrayList upgradePaths = new ArrayList();
    private ArrayList baseRemarks = new ArrayList();
    private ArrayList sysPathIds = new ArrayList();

    private ArrayList serverIpIds = new ArrayList();
    private ArrayList dbnames = new ArrayList();
    private ArrayList usernames = new ArrayList();
    private ArrayList passwords = new ArrayList();
    private ArrayList installUpgrades = new ArrayList();
    private ArrayList lastUsePersonIds = new ArrayList();
    private ArrayList lastUseDates = new ArrayList();
    private ArrayList otherRemarks = new ArrayList();
    private ArrayList updaterIds = new ArrayList();

    private ArrayList contacters = new ArrayList();
    private ArrayList contactPhones = new ArrayList();
    private ArrayList linkModes = new ArrayList();
    private ArrayList isMonitors = new ArrayList();
    private ArrayList isMobiles = new ArrayList();
    private ArrayList oemVersionIds = new ArrayList();
    private ArrayList asVersionIds = new ArrayList();
    private ArrayList jdkVersionIds = new ArrayList();

    /**
     * Cursor for next(), one per thread as the bean is shared; -1 means before the first row, so the
     * getters without a key may only be called after next() has returned true.
     */
    private ThreadLocal<Integer> current_index = ThreadLocal.withInitial(() -> -1);
    /**
     * Row count that next() walks up to; it is copied from ids.size() at the end of addCache and
     * deleteCache rather than tracked per change.
     */
    private int array_size = 0;

    /**
     * Advances this thread's cursor by one. Example with array_size 2: -1 becomes 0 and true is
     * returned, 0 becomes 1 and true is returned, then 2 is not below 2, so the cursor resets to
     * -1 and false comes back, which lets a later loop start over without setTofirstRow.
     */
    public boolean next() {
        if (current_index.get() + 1 < array_size) {
            current_index.set(current_index.get() + 1);
            return true;
        } else {
            current_index.set(-1);
            return false;
        }
    }

    public boolean next(String key) {
        while (current_index.get() + 1 < array_size) {
            current_index.set(current_index.get() + 1);
        }
        if (current_index.get() + 1 >= array_size) {
            current_index.set(-1);
            return false;
        } else {
            current_index.set(current_index.get() + 1);
            return true;
        }
    }

    /**
     * Resets only the calling thread's cursor; other threads keep their positions.
     */
    public void setTofirstRow() {
        current_index.set(-1);
    }

    /**
     * Keyless getters read the list at this thread's cursor; at -1, before the first next() or
     * after it returned false, ArrayList.get throws IndexOutOfBoundsException.
     */
    public String getId() {
        return (String) ids.get(current_index.get());
    }

    public String getCustomerId() {
        return (String) customerIds.get(current_index.get());
    }

    /**
     * Keyed getters take a record id, not a customer id: getIndex finds its position or loads the
     * record from the database first, and "" comes back only when no row was found, while a column
     * that came back null is returned as null.
     */
    public String getCustomerId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) customerIds.get(index);
        return "";
    }

    public String getPrincipalId() {
        return (String) principalIds.get(current_index.get());
    }

    public String getPrincipalId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) principalIds.get(index);
        return "";
    }

    public String getSysVersionId() {
        return (String) sysVersionIds.get(current_index.get());
    }

    public String getUpgradePackage(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) upgradePackages.get(index);
        return "";
    }

    public String getUpgradePackage() {
        return (String) upgradePackages.get(current_index.get());
    }

    public String getSysVersionId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) sysVersionIds.get(index);
        return "";
    }

    public String getIsStandard() {
        return (String) isStandards.get(current_index.get());
    }

    public String getIsStandard(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) isStandards.get(index);
        return "";
    }

    public String getPatchVersionId() {
        return (String) patchVersionIds.get(current_index.get());
    }

    public String getPatchVersionId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) patchVersionIds.get(index);
        return "";
    }

    public String getOsVersionId() {
        return (String) osVersionIds.get(current_index.get());
    }

    public String getOsVersionId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) osVersionIds.get(index);
        return "";
    }

    public String getDbVersionId() {
        return (String) dbVersionIds.get(current_index.get());
    }

    public String getDbVersionId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) dbVersionIds.get(index);
        return "";
    }

    public String getUpgradePath() {
        return (String) upgradePaths.get(current_index.get());
    }

    public String getUpgradePath(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) upgradePaths.get(index);
        return "";
    }

    /**
     * Returns the remark as changed by Util.convertDB2Input when the row was cached, not the raw
     * column; the same holds for getOtherRemark and getLinkMode.
     */
    public String getBaseRemark() {
        return (String) baseRemarks.get(current_index.get());
    }

    public String getBaseRemark(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) baseRemarks.get(index);
        return "";
    }

    public String getSysPathId() {
        return (String) sysPathIds.get(current_index.get());
    }

    public String getSysPathId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) sysPathIds.get(index);
        return "";
    }

    public String getServerIpId() {
        return (String) serverIpIds.get(current_index.get());
    }

    public String getServerIpId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) serverIpIds.get(index);
        return "";
    }

    public String getDbname() {
        return (String) dbnames.get(current_index.get());
    }

    public String getDbname(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) dbnames.get(index);
        return "";
    }

    public String getUsername() {
        return (String) usernames.get(current_index.get());
    }

    public String getUsername(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) usernames.get(index);
        return "";
    }

    public String getPassword() {
        return (String) passwords.get(current_index.get());
    }

    public String getPassword(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) passwords.get(index);
        return "";
    }

    public String getInstallUpgrade() {
        return (String) installUpgrades.get(current_index.get());
    }

    public String getInstallUpgrade(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) installUpgrades.get(index);
        return "";
    }

    public String getLastUsePersonId() {
        return (String) lastUsePersonIds.get(current_index.get());
    }

    public String getLastUsePersonId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) lastUsePersonIds.get(index);
        return "";
    }

    public String getLastUseDate() {
        return (String) lastUseDates.get(current_index.get());
    }

    public String getLastUseDate(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) lastUseDates.get(index);
        return "";
    }

    public String getOtherRemark() {
        return (String) otherRemarks.get(current_index.get());
    }

    public String getOtherRemark(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) otherRemarks.get(index);
        return "";
    }

    public String getUpdaterId() {
        return (String) updaterIds.get(current_index.get());
    }

    public String getUpdaterId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) updaterIds.get(index);
        return "";
    }


    public String getContacter() {
        return (String) contacters.get(current_index.get());
    }

    public String getContacter(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) contacters.get(index);
        return "";
    }

    public String getContactPhone() {
        return (String) contactPhones.get(current_index.get());
    }

    public String getContactPhone(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) contactPhones.get(index);
        return "";
    }

    public String getLinkMode() {
        return (String) linkModes.get(current_index.get());
    }

    public String getLinkMode(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) linkModes.get(index);
        return "";
    }

    public String getIsMonitor() {
        return (String) isMonitors.get(current_index.get());
    }

    public String getIsMonitor(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) isMonitors.get(index);
        return "";
    }

    public String getIsMobile() {
        return (String) isMobiles.get(current_index.get());
    }

    public String getIsMobile(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) isMobiles.get(index);
        return "";
    }

    public String getOemVersionId() {
        return (String) oemVersionIds.get(current_index.get());
    }

    public String getOemVersionId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) oemVersionIds.get(index);
        return "";
    }

    public String getAsVersionId() {
        return (String) asVersionIds.get(current_index.get());
    }

    public String getAsVersionId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) asVersionIds.get(index);
        return "";
    }

    public String getJdkVersionId() {
        return (String) jdkVersionIds.get(current_index.get());
    }

    public String getJdkVersionId(String key) {
        int index = getIndex(key);
        if (index != -1)
            return (String) jdkVersionIds.get(index);
        return "";
    }

    /**
     * 移除对应id数据缓存
     *
     * @param CustomerSystemId
     */
    public void deleteCache(String CustomerSystemId) {
        // indexOf compares with equals, so the argument must equal the text stored in ids.
        // Removing the same position from every list keeps them aligned; rows after it move down
        // one place, so a cursor held on that position by any thread now points at the following
        // record.
        int index = ids.indexOf(CustomerSystemId);
        if (index != -1) {
            ids.remove(index);
            customerIds.remove(index);
            principalIds.remove(index);
            sysVersionIds.remove(index);
            upgradePackages.remove(index);
            isStandards.remove(index);
            patchVersionIds.remove(index);
            osVersionIds.remove(index);
            dbVersionIds.remove(index);
            upgradePaths.remove(index);
            baseRemarks.remove(index);
            sysPathIds.remove(index);
            serverIpIds.remove(index);
            dbnames.remove(index);
            usernames.remove(index);
            passwords.remove(index);
            installUpgrades.remove(index);
            lastUsePersonIds.remove(index);
            lastUseDates.remove(index);
            otherRemarks.remove(index);
            updaterIds.remove(index);
            contacters.remove(index);
            contactPhones.remove(index);
            linkModes.remove(index);
            isMonitors.remove(index);
            isMobiles.remove(index);
            oemVersionIds.remove(index);
            asVersionIds.remove(index);
            jdkVersionIds.remove(index);
        }
        this.array_size = ids.size();
    }

    /**
     * Example: key "42" is not in ids, so addCache("42") queries by id; if a row exists it is
     * appended and the second indexOf finds it at the last position, and if not, nothing is
     * appended and -1 is returned, which the keyed getters turn into "". An id with no row is
     * queried again on every lookup.
     */
    private int getIndex(String key) {
        int index = ids.indexOf(key);
        // 如果缓存中没有，则往缓存中增加该数据并从新获取下标
        if (index == -1) {
            addCache(key);
            index = ids.indexOf(key);
        }
        return index;
    }


    /**
     * Static, so one lock is shared by every instance of this class; only addCache takes it.
     */
    private static Object syncObject = new Object();

    /**
     * 单个数据加入缓存
     * @param arg_id 主键
     */
    public void addCache(String arg_id){
        // The query and all 29 appends run under the lock, so two addCache calls cannot interleave
        // their appends and misalign the lists.
        synchronized(syncObject){
            String sql = "select * from uf_CE_CustomerSystemRecord where id = ? ";
            // ebQueryOne gets the id as a bind parameter; when it returns null nothing is appended
            // and only array_size is refreshed.
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{arg_id});
           // There is no check for an id already cached: a second addCache for the same id appends
           // a duplicate row, and indexOf then keeps finding the first copy.
           if(map!=null){
                // The id is kept as text, the form the keys are looked up in; the other values as
                // returned by the query. The getters cast them to String, so each column must come
                // back as a String or null.
                ids.add(Util.null2String(map.get("id")));
                // customerIds holds the value as returned, and updateCache and getId(customerId)
                // search it with equals, so a match needs the column to come back as a String
                // equal to the argument.
                customerIds.add(map.get("customerId1"));
                principalIds.add(map.get("principalId1"));
                sysVersionIds.add(map.get("sysVersionId1"));
                upgradePackages.add(map.get("upgradePackag1"));
                isStandards.add(map.get("isStandard1"));
                patchVersionIds.add(map.get("patchversioni1"));
                osVersionIds.add(map.get("osVersionId1"));
                dbVersionIds.add(map.get("dbVersionId1"));
                upgradePaths.add(map.get("upgradePath1"));
                // The remark and link mode columns pass through Util.convertDB2Input before
                // caching, so both kinds of getter return the converted text rather than the raw
                // column.
                baseRemarks.add(Util.convertDB2Input((String)map.get("baseRemark1")));
                sysPathIds.add(map.get("systemPathId1"));
                serverIpIds.add(map.get("serverIpId1"));
                dbnames.add(map.get("dbname1"));
                usernames.add(map.get("username1"));
                passwords.add(map.get("password1"));

                installUpgrades.add(map.get("installupgrad1"));
                lastUsePersonIds.add(map.get("lastuseperson1"));
                lastUseDates.add(map.get("lastUseDate1"));
                otherRemarks.add(Util.convertDB2Input((String)map.get("otherRemark1")));
                updaterIds.add(map.get("updaterId1"));
                contacters.add(map.get("contacter1"));
                contactPhones.add(map.get("contactPhone1"));
                linkModes.add(Util.convertDB2Input((String)map.get("linkMode1")));
                // These five columns pass through Util.null2String like id, while the other
                // columns, apart from the remarks and link mode, are stored as the query returned
                // them.
                isMonitors.add(Util.null2String(map.get("isMonitor1")));
                isMobiles.add(Util.null2String(map.get("isMobile1")));
                oemVersionIds.add(Util.null2String(map.get("oemVersionId1")));
                asVersionIds.add(Util.null2String(map.get("asVersionId1")));
                jdkVersionIds.add(Util.null2String(map.get("jdkVersionId1")));
            }
            // Refreshed inside the lock, and also when the query found no row.
            this.array_size = ids.size();
        }
    }

    /**
     * 单个数据更新到缓存
     * 根据客户id找对应数据从新引入缓存
     *
     * @param customerId 客户id
     */
    public void updateCache(String customerId) {
        //判断客户是否存在缓存
        int index = customerIds.indexOf(customerId);
        //判断客户是否存在缓存
        if (index != -1) {
            // Only runs for a customer already in the cache, matched with equals against the
            // stored customerId1 value. The query looks for a row with deleted1 0 or null and
            // is_delete 0; if none is found, the old cached entry stays unchanged.
            String sql = "select * from uf_CE_CustomerSystemRecord where customerId1 = ? and (deleted1 = 0 or deleted1 is null) and is_delete = 0";
            // The customer id is given to ebQueryOne as a bind parameter, not joined into the SQL
            // text.
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
            if(map!=null){
                // Removes any cached copy of this record, then appends the fresh row. array_size is
                // set before the append, so next() only reaches this row after a later addCache or deleteCache.
                deleteCache(Util.null2String(map.get("id")));
                // The appends repeat addCache's column mapping field by field, so a new or renamed
                // column has to be changed in both places.
                ids.add(Util.null2String(map.get("id")));
                customerIds.add(map.get("customerId1"));
                principalIds.add(map.get("principalId1"));
                sysVersionIds.add(map.get("sysVersionId1"));
                upgradePackages.add(map.get("upgradePackag1"));
                isStandards.add(map.get("isStandard1"));
                patchVersionIds.add(map.get("patchversioni1"));
                osVersionIds.add(map.get("osVersionId1"));
                dbVersionIds.add(map.get("dbVersionId1"));
                upgradePaths.add(map.get("upgradePath1"));
                baseRemarks.add(Util.convertDB2Input((String)map.get("baseRemark1")));
                sysPathIds.add(map.get("systemPathId1"));
                serverIpIds.add(map.get("serverIpId1"));
                dbnames.add(map.get("dbname1"));
                usernames.add(map.get("username1"));
                passwords.add(map.get("password1"));

                installUpgrades.add(map.get("installupgrad1"));
                lastUsePersonIds.add(map.get("lastuseperson1"));
                lastUseDates.add(map.get("lastUseDate1"));
                otherRemarks.add(Util.convertDB2Input((String)map.get("otherRemark1")));
                updaterIds.add(map.get("updaterId1"));
                contacters.add(map.get("contacter1"));
                contactPhones.add(map.get("contactPhone1"));
                linkModes.add(Util.convertDB2Input((String)map.get("linkMode1")));
                isMonitors.add(Util.null2String(map.get("isMonitor1")));
                isMobiles.add(Util.null2String(map.get("isMobile1")));
                oemVersionIds.add(Util.null2String(map.get("oemVersionId1")));
                asVersionIds.add(Util.null2String(map.get("asVersionId1")));
                jdkVersionIds.add(Util.null2String(map.get("jdkVersionId1")));
            }
        }
    }

    /**
     * 根据客户id获取客户系统新架构自定义数据表的id
     *
     * @param customerId 客户id
     * @return 客户系统新架构自定义数据表的id
     */
    public String getId(String customerId) {
        // Reverse lookup over cached rows only: unlike the keyed getters it never queries the
        // database, returns "" when the customer is not cached, and takes the first cached row
        // when several share the customer.
        int i = customerIds.indexOf(customerId);
        if (i != -1)
            return (String) ids.get(i);
        return "";
    }
}
