package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.biz.tool.SqlManageBiz;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.DbFieldTypeConstant;
import com.zalmevel.seconddev.cm.entity.tool.DbField;
import com.zalmevel.seconddev.cm.entity.tool.DbIndex;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;


// 单引号内的内容转义制表符、换行、反斜杠和双引号
private String convertSql_4display2(String sql) {
    // Null, blank and "undefined" input is returned as it is, so callers get back exactly what
    // they passed in those cases.
    if (sql == null || "".equals(sql.trim()) || "undefined".equalsIgnoreCase(sql.trim())) {
        return sql;
    }
    String sql_rep = sql;
    StringBuffer sb = new StringBuffer();
    int start = -1, end = -1;
    // Quotes are taken in pairs: the first quote opens a literal and the next one closes it. Only
    // the text between them, including the closing quote, is escaped. If the last quote has no
    // partner, the loop ends and the rest is appended without escaping.
    while (sql_rep.indexOf("'") > -1) {
        if (start == -1) {
            start = sql_rep.indexOf("'");
            sb.append(sql_rep.substring(0, start + 1));
            sql_rep = sql_rep.substring(start + 1, sql_rep.length());
        } else if (end == -1) {
            end = sql_rep.indexOf("'");
            sb.append(convertSqlPartReplace2(sql_rep.substring(0, end + 1)));
            sql_rep = sql_rep.substring(end + 1, sql_rep.length());
            start = -1;
            end = -1;
        }
    }
    sb.append(sql_rep);
    return sb.toString();
}

/**
 * Escapes tab, newline, backslash and double quote as two-character sequences. For example, a tab
 * becomes a backslash followed by t. All other characters, including carriage return, are copied
 * unchanged.
 */
private String convertSqlPartReplace2(String sql) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < sql.length(); i++) {
        if (sql.charAt(i) == '\t') {
            sb.append("\\t");
        } else if (sql.charAt(i) == '\n') {
            sb.append("\\n");
        } else if (sql.charAt(i) == '\\') {
            sb.append("\\\\");
        } else if (sql.charAt(i) == '\"') {
            sb.append("\\\"");
        } else {
            sb.append(sql.charAt(i));
        }
    }
    return sb.toString();
}



    /**
     * Ends the output with two CRLF pairs, after whatever statements genSingleSql produced.
     */
    private String genAllSql(String dbtype, String dbLineSeparator, String ids) throws Exception {
        String gensql = genSingleSql(ids, dbtype, dbLineSeparator) + "\r\n" +
        "\r\n";

        return gensql;
    }

    private String genSingleSql(String ids, String dbtype, String dbLineSeparator) throws Exception {
        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        String genSql = "";
        for (String indexid : ids.split(",")) {
            // 表id，只接受数字
            if (!StringUtils.isNumeric(indexid.trim())) {
                continue;
            }
            String querySql = "select name1 name,primary_key,convert(fieldinfo,CHAR) fieldinfo,convert(dbindexinfo,CHAR) dbindexinfo from uf_todo_tool_e10_table where id = " + indexid.trim();
            Map<String,Object> map_t = cmDataQueryUtil.ebQueryOne(querySql);
            String tableName = Util.null2String(map_t.get("name"));
            String primary_key = Util.null2String(map_t.get("primary_key"));
            String fieldInfo = Util.null2String(map_t.get("fieldinfo"));
            String dbIndexInfo = Util.null2String(map_t.get("dbindexinfo"));

            List<DbField> dbFieldList =  JSON.parseArray(fieldInfo,DbField.class);
            List<String> fieldSqlList = new ArrayList<>();
            for (DbField dbField :dbFieldList){
                String columnName = dbField.getColumn_name();
                int data_type = Util.getIntValue(dbField.getData_type());
                String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);
                String length = dbField.getLength();
                String default_value = dbField.getDefault_value();
                boolean is_not_null = dbField.is_not_null();
                boolean is_foreign_key = dbField.is_foreign_key();
                // A column named "id" is always made the primary key, whatever its is_primary_key
                // flag says.
                boolean is_primary_key = dbField.isIs_primary_key()||(columnName.equals("id"));
                String comment = dbField.getColumn_desc();
                String tempSql = "  "+columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                if (StringUtils.isNotBlank(default_value)) {
                    String defaultValStr = SqlManageBiz.transDefaultValStr(dbTypeEnum, columnName, data_type, default_value);
                    tempSql += " default " + defaultValStr;
                }
                if (is_not_null) {
                    tempSql += " not null";
                }

                if (is_primary_key) {
                    tempSql += " primary key ";
                }

                // 字段描述
                if (StringUtils.isNotBlank(comment) && dbTypeEnum == DbTypeEnum.MYSQL) {
                    tempSql += " comment '"+comment+"' ";
                }
                fieldSqlList.add(tempSql);
            }
            String sql = "create table " + tableName;
            sql += "\r\n";
            sql += "(";
            sql += "\r\n";
            // Column definitions are joined with a comma and CRLF, so the last one has no trailing
            // comma.
            sql += StringUtils.join(fieldSqlList,",\r\n");
            sql += "\r\n";
            sql += ")";
            genSql += sql;
            genSql += dbLineSeparator;
            genSql += "\r\n";

            // Index statements are emitted only when the table row has index info. Each one
            // follows its create table and ends with dbLineSeparator and CRLF.
            if (dbIndexInfo != null && !dbIndexInfo.equals("")) {
                List<DbIndex> dbIndexList = JSON.parseArray(dbIndexInfo, DbIndex.class);
                for (DbIndex dbIndex : dbIndexList) {
                    String indexName = dbIndex.getIndex_name();
                    String indexColumns = dbIndex.getIndex_columns();
                    String indexType = dbIndex.getIndex_type();
                    String indexSql = "";
                    // Here an index is unique when index_type is "1" or "true". The diff in
                    // geneDiffDbIndexSql accepts only "1".
                    if(Util.null2String(indexType).equals("1") || Util.null2String(indexType).equals("true")){
                        String indexTypeDesc= "unique";
                        indexSql = "create " + indexTypeDesc + " index "+indexName+" on " + tableName + "("+indexColumns+")";
                    }else{
                        indexSql = "create index "+indexName+" on " + tableName + "("+indexColumns+")";
                    }
                    genSql += indexSql;
                    genSql += dbLineSeparator;
                    genSql += "\r\n";
                }
            }
        }
        return genSql;

    }

    /**
     * Appends a length suffix to tempSql. A blank length, or a type not listed below, leaves
     * tempSql unchanged.
     */
    public String setLength(DbTypeEnum dbTypeEnum, int data_type, String length, String tempSql) {
        if (StringUtils.isNotBlank(length)) {
            // Plain "(length)" is written for types 1 and 13 on every database, and for types 2
            // and 3 only on MYSQL.
            if (data_type == 1 || data_type == 13 || (dbTypeEnum == DbTypeEnum.MYSQL && (data_type == 2 || data_type == 3))) {
                tempSql += "("+length+")";
            }else if(data_type == 4){
                // For type 4, length is used as the scale and the precision is 38 minus it. For
                // example, length "2" gives "(36,2)".
                tempSql += "("+(38-Util.getIntValue(length))+","+length+")";
            }
        }
        return tempSql;
    }

    private String genSingleSql(String dbtype, String dbLineSeparator, long newTableId, long oldTableId) throws Exception {
        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        // 自增长字段sql
        String auto_increment_sql = " IDENTITY(1, 1) ";
        if (dbTypeEnum == DbTypeEnum.MYSQL) {
            auto_increment_sql = " AUTO_INCREMENT ";
        }
        String sql = "select name1,fieldinfo from uf_todo_tool_table_log where id = " + newTableId;
        Map<String,Object> newMap = cmDataQueryUtil.ebQueryOne(sql);
        String newTableName = Util.null2String(newMap.get("name1"));
        String lastFieldInfo = Util.null2String(newMap.get("fieldinfo"));
        String genSql = "";

        List<DbField> lastDbFieldList =  JSON.parseArray(lastFieldInfo,DbField.class);

        sql = "select fieldinfo from uf_todo_tool_table_log where id = " + oldTableId;
        Map<String,Object> oldMap = cmDataQueryUtil.ebQueryOne(sql);
        String oldFieldInfo = Util.null2String(oldMap.get("fieldinfo"));
        List<DbField> oldDbFieldList =  JSON.parseArray(oldFieldInfo,DbField.class);
        List<String> fieldNameList1 = new ArrayList<>();
        for (DbField field : lastDbFieldList) {
            fieldNameList1.add(field.getColumn_name());
        }
        List<String> fieldNameList2 = new ArrayList<>();
        for (DbField field : oldDbFieldList) {
            fieldNameList2.add(field.getColumn_name());
        }
        // 新增的字段
        List<DbField> addFieldList = lastDbFieldList.stream().filter(item -> !oldDbFieldList.stream().map(e -> e.getColumn_name()).collect(Collectors.toList()).contains(item.getColumn_name())).collect(Collectors.toList());
        // 待删除字段
        List<DbField> delFieldList = oldDbFieldList.stream().filter(item -> !lastDbFieldList.stream().map(e -> e.getColumn_name()).collect(Collectors.toList()).contains(item.getColumn_name())).collect(Collectors.toList());

        // 可能修改了字段名、字段类型、字段是否空，默认值、长度
        List<DbField> commonFieldList = lastDbFieldList.stream().filter(item -> oldDbFieldList.stream().map(e -> e.getColumn_name()).collect(Collectors.toList()).contains(item.getColumn_name())).collect(Collectors.toList());
        List<String>  deleteColumnList = new ArrayList<>();
        for(DbField dbField:commonFieldList){
            String columnName = dbField.getColumn_name();
            int data_type = Util.getIntValue(dbField.getData_type());
            String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);
            String length = dbField.getLength();
            String default_value = dbField.getDefault_value();
            boolean is_not_null = dbField.is_not_null();
            boolean is_foreign_key = dbField.is_foreign_key();
            List<DbField> dbField2List =  oldDbFieldList.stream().filter(item->item.getColumn_name().equals(columnName)).collect(Collectors.toList());

            // commonFieldList only holds names found in the old list, so a match always exists. If
            // a name appears twice, the first old entry is used.
            DbField dbField2 = dbField2List.get(0);
            int data_type2 = Util.getIntValue(dbField2.getData_type());
            String dbfield_type2 = DbFieldTypeConstant.getDbFieldType(dbtype, data_type2);
            String length2 = dbField2.getLength();
            String default_value2 = dbField2.getDefault_value();
            boolean is_not_null2 = dbField2.is_not_null();
            boolean is_foreign_key2 = dbField2.is_foreign_key();

            String tempSql = "";
            // Columns whose type, length, default and nullability are all unchanged produce no
            // statement. The foreign-key flag is not part of this check.
            if(data_type == data_type2 && StringUtils.equals(length,length2) && StringUtils.equals(default_value,default_value2) && is_not_null == is_not_null2){
                continue;
            }
            // One column's statements build up in tempSql in a fixed order: type or length change,
            // then default, then nullability. Each step ends with dbLineSeparator and CRLF.
            if (data_type != data_type2 || !StringUtils.equals(length,length2)) {
                if (dbTypeEnum == DbTypeEnum.MYSQL) {
                    tempSql = "alter table " + newTableName + " modify column " + columnName + " " + dbfield_type;
                } else if (dbTypeEnum == DbTypeEnum.PG) {
                    tempSql = "alter table " + newTableName + " alter column " + columnName + " type " + dbfield_type;
                } else if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                    tempSql = "alter table " + newTableName + " alter column " + columnName + " " + dbfield_type;
                } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                    tempSql = "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                }else{
                    tempSql = "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                }
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";
            }

            // A default that was removed, i.e. the new value is blank, produces no statement. Only
            // a new non-blank default is written.
            if (!StringUtils.equals(default_value,default_value2) && StringUtils.isNotBlank(default_value)) {
                tempSql = setDefaultValue(dbLineSeparator, dbTypeEnum, newTableName, columnName, dbfield_type, data_type, length, default_value, is_not_null, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";
            }

            // The MYSQL and SQLSERVER forms restate the type and length, so they use the new
            // column's type.
            if (is_not_null != is_not_null2) {
                tempSql = setNotNull(dbLineSeparator, dbTypeEnum, newTableName, columnName, dbfield_type, data_type, is_not_null, length, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";
            }
            genSql += tempSql;
        }
        boolean isModifyColumnName = false;
        // A rename is assumed only when exactly one column disappeared and exactly one appeared,
        // and every attribute, including the foreign-key flag, matches. Any other mix is treated
        // as plain adds and drops.
        if(delFieldList.size() == 1 && addFieldList.size() == 1){
            DbField delDbField = delFieldList.get(0);
            String delColumnName = delDbField.getColumn_name();
            int data_type = Util.getIntValue(delDbField.getData_type());
            String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);
            String length = delDbField.getLength();
            String default_value = delDbField.getDefault_value();
            boolean is_not_null = delDbField.is_not_null();
            boolean is_foreign_key = delDbField.is_foreign_key();

            DbField addDbField = addFieldList.get(0);
            String addColumnName = addDbField.getColumn_name();
            int data_type2 = Util.getIntValue(addDbField.getData_type());
            String length2 = addDbField.getLength();
            String default_value2 = addDbField.getDefault_value();
            boolean is_not_null2 = addDbField.is_not_null();
            boolean is_foreign_key2 = addDbField.is_foreign_key();

            if(data_type == data_type2 && StringUtils.equals(length,length2) && StringUtils.equals(default_value,default_value2)
            && is_not_null == is_not_null2 && is_foreign_key == is_foreign_key2){
                isModifyColumnName = true;
                // The sp_rename form is the starting value. The SQLSERVER branch writes the same
                // text again, and every other database replaces it.
                String tempSql = "execute sp_rename '"+newTableName+"."+delColumnName+"','"+addColumnName+"'";
                if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                    tempSql = "execute sp_rename '"+newTableName+"."+delColumnName+"','"+addColumnName+"'" ;
                } else if (dbTypeEnum == DbTypeEnum.MYSQL) {
                    // MYSQL's change clause needs the full column type, so it is rebuilt from the
                    // deleted column's type and length.
                    tempSql = "alter table " + newTableName + " change " + delColumnName + " "+addColumnName+" " + dbfield_type;
                    tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                } else if (dbTypeEnum == DbTypeEnum.PG) {
                    tempSql = "alter table " + newTableName + " rename " + delColumnName + " to "+addColumnName+"";
                } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                    tempSql = "alter table " + newTableName + " rename column " + delColumnName + " to "+addColumnName+"";
                }else{
                    tempSql = "alter table " + newTableName + " rename column " + delColumnName + " to "+addColumnName+"";
                }

                genSql += tempSql;
                genSql += dbLineSeparator;
                genSql += "\r\n";
            }

        }

        // add 直接加字段
        if(!isModifyColumnName){
            for (DbField dbField : addFieldList) {
                String columnName = dbField.getColumn_name();
                int data_type = Util.getIntValue(dbField.getData_type());
                String dbfield_type = DbFieldTypeConstant.getDbFieldType(dbtype, data_type);

                String length = dbField.getLength();
                String default_value = dbField.getDefault_value();
                boolean is_not_null = dbField.is_not_null();
                boolean is_foreign_key = dbField.is_foreign_key();


                String tempSql = "alter table " + newTableName + " add " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += dbLineSeparator;
                tempSql += "\r\n";

                //设置默认值
                if (StringUtils.isNotBlank(default_value)) {
                    tempSql = setDefaultValue(dbLineSeparator, dbTypeEnum, newTableName, columnName, dbfield_type, data_type, length, default_value, is_not_null, tempSql);
                    tempSql += dbLineSeparator;
                    tempSql += "\r\n";
                }

                genSql += tempSql;
            }
        }


        // Columns are dropped only when nothing was added. If columns were both added and removed,
        // and it was not a single rename, the removed columns get no drop statement.
        if(addFieldList.size() == 0 && delFieldList.size() >0){
            for (DbField dbField : delFieldList) {
                String columnName = dbField.getColumn_name();
                String tempSql = "alter table " + newTableName + " drop column " + columnName;
                // MYSQL uses "drop"; every other database uses "drop column".
                if (dbTypeEnum == DbTypeEnum.MYSQL) {
                    tempSql = "alter table " + newTableName + " drop " + columnName;
                }
                genSql += tempSql;
                genSql += dbLineSeparator;
                genSql += "\r\n";
            }
        }

        // 索引
        String indexDiffSql = geneDiffDbIndexSql(dbtype, dbLineSeparator, oldTableId, newTableId);
        if(StringUtils.isNotBlank(indexDiffSql)){
            genSql += indexDiffSql;
        }
        return genSql;
    }

    /**
     * Appends one nullability statement to tempSql and returns it. PG, ORACLE and the default
     * branch change only the null flag, while MYSQL and SQLSERVER restate the type with its
     * length.
     */
    private String setNotNull(String dbLineSeparator, DbTypeEnum dbTypeEnum, String newTableName, String columnName, String dbfield_type, int data_type, boolean is_not_null, String length, String tempSql) {
        if (is_not_null) {
            if (dbTypeEnum == DbTypeEnum.PG) {
                tempSql += "alter table " + newTableName + " alter column " + columnName + " set not null ";
            } else if (dbTypeEnum == DbTypeEnum.MYSQL) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " not null ";
            } else if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                tempSql += "alter table " + newTableName + " alter column " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " not null ";
            } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " not null";
            }else{
                tempSql += "alter table " + newTableName + " modify " + columnName + " not null";
            }
        } else {
            if (dbTypeEnum == DbTypeEnum.PG) {
                tempSql += "alter table " + newTableName + " alter column " + columnName + " drop not null";
            } else if (dbTypeEnum == DbTypeEnum.MYSQL) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " null ";
            } else if (dbTypeEnum == DbTypeEnum.SQLSERVER) {
                tempSql += "alter table " + newTableName + " alter column  " + columnName + " " + dbfield_type;
                tempSql = setLength(dbTypeEnum, data_type, length, tempSql);
                tempSql += " null ";
            } else if (dbTypeEnum == DbTypeEnum.ORACLE) {
                tempSql += "alter table " + newTableName + " modify " + columnName + " null";
            }else{
                tempSql += "alter table " + newTableName + " modify " + columnName + " null";
            }
        }
        return tempSql;
    }

    private String geneDiffDbIndexSql(String dbtype, String dbLineSeparator, long oldTableId, long newTableId) throws Exception {
        DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
        // Both records are read from the log table. The table name is taken from the new record
        // only.
        String sql = "select name1, dbindexinfo from uf_todo_tool_table_log where id = " + newTableId;
        Map<String,Object> newMap = cmDataQueryUtil.ebQueryOne(sql);

        sql = "select dbindexinfo from uf_todo_tool_table_log where id = " + oldTableId;
        Map<String,Object> oldMap = cmDataQueryUtil.ebQueryOne(sql);

        String lastDbIndexInfo = Util.null2String(newMap.get("dbindexinfo"));
        // 上一个record
        String oldDbIndexInfo = Util.null2String(oldMap.get("dbindexinfo"));

        String tableName = Util.null2String(newMap.get("name1"));

        String genSql = "";
        List<DbIndex> lastDbIndexList =  JSON.parseArray(lastDbIndexInfo,DbIndex.class);
        // Index info that is empty or parses to null counts as no indexes, so the name lists below
        // are never null.
        lastDbIndexList = lastDbIndexList == null ? new ArrayList<>():lastDbIndexList;
        List<DbIndex> oldDbIndexList =  JSON.parseArray(oldDbIndexInfo,DbIndex.class);
        oldDbIndexList = oldDbIndexList == null ? new ArrayList<>():oldDbIndexList;

        List<String> newIndexNameList = new ArrayList<>();
        for (DbIndex dbIndex : lastDbIndexList) {
            newIndexNameList.add(dbIndex.getIndex_name());
        }
        List<String> oldIndexNameList = new ArrayList<>();
        for (DbIndex dbIndex : oldDbIndexList) {
            oldIndexNameList.add(dbIndex.getIndex_name());
        }
        // 新增的索引
        List<DbIndex> addIndexList = lastDbIndexList.stream().filter(item -> !oldIndexNameList.contains(item.getIndex_name())).collect(Collectors.toList());
        // 待删除索引
        List<DbIndex> delIndexList = oldDbIndexList.stream().filter(item -> !newIndexNameList.contains(item.getIndex_name())).collect(Collectors.toList());

        // Create statements for new indexes come before drops of removed ones.
        for (DbIndex dbIndex: addIndexList){
            String indexName = dbIndex.getIndex_name();
            String indexColumns = dbIndex.getIndex_columns();
            String indexType = dbIndex.getIndex_type();
            String indexSql = "";
            // Only index_type "1" makes a unique index in the diff; any other value, including
            // "true", gives a plain index.
            if(Util.null2String(indexType).equals("1")){
                String indexTypeDesc = Util.null2String(indexType).equals("1")?"unique":"";
                indexSql = "create " + indexTypeDesc + " index "+indexName+" on " + tableName + "("+indexColumns+")";
            }else{
                indexSql = "create index "+indexName+" on " + tableName + "("+indexColumns+")";
            }
            genSql += indexSql;
            genSql += dbLineSeparator;
            genSql += "\r\n";
        }
        for (DbIndex dbIndex: delIndexList) {
            String indexName = dbIndex.getIndex_name();
            String tempSql = "";
            // MYSQL and SQLSERVER need the table named in drop index. Other databases drop by
            // index name alone.
            if (dbTypeEnum == DbTypeEnum.MYSQL || dbTypeEnum == DbTypeEnum.SQLSERVER) {
                tempSql = "drop index " + indexName + " on " + tableName;
            } else {
                tempSql = "drop index " + indexName;
            }
            genSql += tempSql;
            genSql += dbLineSeparator;
            genSql += "\r\n";
        }
        return genSql;
    }


}
