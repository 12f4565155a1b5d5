/*
 * Keeps an in-memory list of rows from one table, which each subclass defines through getQuerySql
 * and createVO. setComInfo runs the query and converts each row with toVO, which lets the subclass
 * build the object and then fills id, name, description and e9Id. Lookups scan the list and reload
 * it when an id is missing.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.CEBaseVO;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseAbstract<T extends CEBaseVO>  {
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    private final Logger logger = LoggerFactory.getLogger(BaseAbstract.class);
    protected List<T> dataList = new ArrayList<>();

    protected abstract String getQuerySql();

    protected void setComInfo() {
        // The list is replaced only after every row converts. If the query or a conversion throws,
        // the error is logged and the previous list stays in use.
        synchronized (this) {
            try {
                List<Map<String, Object>> dataMapList = cmDataQueryUtil.ebQueryList(getQuerySql());
                dataList = dataMapList.stream().map(item -> toVO(item))
                        .collect(Collectors.toList());
            } catch (Exception e) {
                logger.error("{}", e);
            }
        }
    }

    protected String filterDecimal(String e9Id){
        // Keeps the text before the first dot, so "12.0" becomes "12". A string with no dot, or
        // with a dot at index 0, is returned unchanged.
        int index=e9Id.indexOf(".");
        e9Id=index>0?e9Id.substring(0,index):e9Id;
        return e9Id;
    }

    abstract T createVO(Map<String, Object> item);

    protected T toVO(Map<String, Object> item) {

        T t =createVO(item);
        String e9Id=Util.null2String( item.get("e9Id"));
        e9Id=filterDecimal(e9Id);
        t.setE9Id(e9Id);
        t.setId(Util.getLongValue(Util.null2String(item.get("id"))));
        t.setDescription(Util.null2String(item.get("description")));
        t.setName(Util.null2String(item.get("name")));
        return t;
    }


    /**
     * 根据id查询，未找到时重新加载缓存后再查
     *
     * @param id
     * @return
     */
    public T getById(long id) {
        Optional<T> dataOptional = dataList.stream()
                .filter(item -> item.getId() == id).findFirst();
        // Each miss reloads the whole table once and scans again. An id that is still absent
        // returns null, and every later lookup of it reloads again.
        if (!dataOptional.isPresent()) {
            try {
                setComInfo();
            } catch (Exception e) {
                logger.info("{}", e);
            }

            dataOptional = dataList.stream()
                    .filter(item -> item.getId() == id).findFirst();
        }
        return dataOptional.isPresent() ? dataOptional.get() : null;
    }

    public String queryName(String id) {
        T t = getById(Util.getLongValue(id));
        return t != null ? t.getName() : null;
    }

    public String getName(String id) {
        // Ids whose value is at most Integer.MAX_VALUE return "" without any lookup. For example,
        // "42" returns "", while "3000000000" goes on to queryName.
        if (Util.getLongValue(id)<= Integer.MAX_VALUE) {
            return "";
        }
        String name = queryName(id);
        if(StringUtils.isNotBlank(name)){
            return name;
        }

        // queryName already reloads on a miss, so this is a second reload, and its result can
        // still be null.
        try{
            setComInfo();
            return queryName(id);
        }catch (Exception e){
            return "";
        }
    }


}
