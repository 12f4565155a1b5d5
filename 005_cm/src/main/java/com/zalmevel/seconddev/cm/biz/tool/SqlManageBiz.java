/*
 * Builds downloadable SQL script bundles and rewrites SQL text between database dialects.
 * getZipFile reads each selected record's per-database script columns through getSqlContentAndType
 * and picks a folder with getSqlDir. It writes each script with generatorFile under a per-user
 * temporary directory, then doZip and handleDir pack that directory into a sibling .zip file, and
 * delFolder removes such a directory later. The other public methods are stateless text helpers:
 * covertAuthSql and filterSql adapt statements and separators to a target dialect, getVSSPath
 * renders repository paths as HTML, and checkMultilLangSql and checkDMLSql reject scripts that
 * break separator or statement-type rules.
 */
package com.zalmevel.seconddev.cm.biz.tool;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.tool.DbFieldTypeConstant;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlSystem;
import com.zalmevel.seconddev.cm.entity.tool.SqlManageSystem;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.util.Util;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so the two query services below are injected; apart from them the
 * class keeps no instance state between calls.
 */
@Component
public class SqlManageBiz {

	/**
	 * Used only by getSqlContentAndType to load one record row as a column-name to value map.
	 */
	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	
	/**
	 * Maps system-table rows onto entity objects in getZipFile and getVSSPath.
	 */
	@Autowired
	private TodoOrmService todoOrmService;

	// 多语言sql脚本类型（参考字段filetype）
	public static final String MULTI_LANG_SQL_TYPE = "10";

	private static final Logger logger = LoggerFactory.getLogger(SqlManageBiz.class);
	
	/**
	*@description:下载SQL脚本
	*/
	public File getZipFile(String selectid,String userid) throws Exception {
		// Defaults the temp-folder type to "sqlManager", which sends every entry down the generic
		// SqlManage system branch, and writes the scripts GBK-encoded.
		return getZipFile(selectid, userid, "sqlManager", "GBK");
	}

	/**
	 * selectid is a comma-separated list of entries of the form filename_systemid_dbtypeId; an
	 * entry with fewer than three underscore parts throws ArrayIndexOutOfBoundsException. Every
	 * entry's scripts are written beneath one download directory, and that directory is zipped and
	 * returned as a single file.
	 */
	public File getZipFile(String selectid,String userid, String type, String encoding) throws Exception {
		
		String downLoadDir = TodoDownLoadBiz.getTmpDownloadDir(userid, type);
		logger.info("downLoadDir:{}", downLoadDir);
		// Fixed at true, so getSqlDir always builds the "sqlupgrade" layout with no "for " prefix.
		boolean ishttps = true; //默认https
		boolean isCustomeSql = type.equals("CustomerSql");
		boolean iSE10Sql = type.equals("E10Sql");
		for(String record: selectid.split(",")) {
			String[] recordInfo = record.split("_");
			String filename = recordInfo[0];
			String systemid = recordInfo[1];
			String dbtypeId = recordInfo[2];
			// e10sql脚本处理的脚本文件名特殊处理
			boolean isET = iSE10Sql && recordInfo.length == 4;
			// Four-part E10 entries carry an extra second part, which is ignored: "A_x_7_2" gives
			// filename "A_et", systemid "7" and dbtypeId "2".
			if (isET) {
				filename = recordInfo[0] + "_et";
				systemid = recordInfo[2];
				dbtypeId = recordInfo[3];
			}
			String sqlpath = "";
			String systemName = "";
			String tableName = "";
			Map<String, String> sqlContentMap = new HashMap<>();
			Map<String, Object> sqlContentAndTypeMap = new HashMap<>();
			logger.info("isCustomeSql:{},isET:{}", isCustomeSql, isET);
			if(isCustomeSql) {
				// The system query has no filter, so the entry's systemid is not used here, and
				// the blank dbtypeId passed below exports every database variant of the record.
				String selectSystemSql = "select * from uf_cm_CustomerSql_System ";
				CustomerSqlSystem customerSqlSystem = (CustomerSqlSystem) todoOrmService.selectOne(selectSystemSql, CustomerSqlSystem.class);
				sqlpath = customerSqlSystem.getSqlpath();
				systemName = customerSqlSystem.getSystemname();
				tableName = "uf_cm_CustomerSql_Record";
				sqlContentAndTypeMap = this.getSqlContentAndType(tableName, filename, "");
			} else if (iSE10Sql){
				// E10 records have no system row: the name is fixed to "ecology10", which
				// getSqlDir recognises for its resources layout, and sqlpath stays empty.
				tableName = "uf_TODO_TOOL_E10Sql_Record";
				systemName = "ecology10";
				sqlContentAndTypeMap = this.getSqlContentAndType(tableName, filename, dbtypeId);
			} else {
	            // Single quotes in systemid are doubled so the value stays inside the SQL string
	            // literal.
	            String selectSystemSql = "select id,systemname,username,pwd,vsspath,serverurl,filepath,creater,createdate,sqlpath,dsporder,creater_bak,isclose from uf_TODO_TOOL_SqlManage_System where id = '"+systemid.replace("'", "''")+"'";
	            SqlManageSystem sqlManageSystem = (SqlManageSystem) todoOrmService.selectOne(selectSystemSql, SqlManageSystem.class);
	            sqlpath = sqlManageSystem.getSqlpath();
	            systemName = sqlManageSystem.getSystemname();
	            tableName = "uf_TODO_TOOL_SqlManage_Record";
	            sqlContentAndTypeMap = this.getSqlContentAndType(tableName, filename, dbtypeId);
			}
			// When no record matches the filename, filetype is null and the content map is empty,
			// so the loop below writes nothing for this entry.
			String filetype = (String)sqlContentAndTypeMap.get("filetype");
			sqlContentMap = (Map<String, String>) sqlContentAndTypeMap.get("sqlContentMap");
			// The first four digits of the filename are taken as the year, e.g. "ab1234cd5" gives
			// "1234"; a filename with fewer than four digits makes substring throw for every type,
			// not only E10.
			String fileYear = filename.replaceAll("[^0-9]", "").substring(0, 4);
			// One .sql file per database variant, each placed in that variant's own folder.
			for(Map.Entry<String,String> entry : sqlContentMap.entrySet()){
			    String dbTypeName = entry.getKey();
			    String sqlContent = entry.getValue();
			    String sqlDir = this.getSqlDir(downLoadDir, systemName,
			    		dbTypeName, sqlpath, ishttps, filetype);
			   	// E10脚本放在对应的年份目录中
			   	if (iSE10Sql) {
			   		// E10 scripts go one level deeper, e.g. ".../sqlupgrade/F/" becomes
			   		// ".../sqlupgrade/F/1234/".
			   		sqlDir = sqlDir+ fileYear+ File.separator;
			   	}
			    // Content is URL-decoded only when it holds a '%' and no '+', because URLDecoder
			    // would turn every '+' into a space. If decoding throws, sql_new still holds the
			    // raw text, and that is what gets written.
			    if(sqlContent!=null&&sqlContent.indexOf("+")<0&&sqlContent.indexOf("%")>-1){
			    	String sql_new = sqlContent;
			    	try {
			    		sqlContent = URLDecoder.decode(sqlContent);
			    		sql_new = sqlContent;
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			  		this.generatorFile(filename,sql_new, sqlDir, encoding);
		        } else {
		            this.generatorFile(filename,sqlContent, sqlDir, encoding);
		        }
	          
			}
		}
        return doZip(downLoadDir, downLoadDir);
	}

	/**
	 * Writes fileContent to filename + ".sql" inside filePath, creating missing directories first;
	 * an IOException is only printed, so getZipFile carries on with the remaining scripts.
	 */
	private void generatorFile(String filename,String fileContent, String filePath, String encoding) {
		File fileDir = new File(filePath);
		if(filePath!=null&&!"".equals(filePath)&&filePath.endsWith("null")){
			filePath = filePath.substring(0,filePath.length()-4);
		}
		if(!fileDir.isDirectory()){
			fileDir.mkdirs();
		}
		try {
			File targetFile = new File(filePath+File.separatorChar+filename+".sql");
			// Canonical-path containment check: a filename whose "..", separators or links resolve
			// outside filePath is logged and skipped instead of being written.
			if (!targetFile.getCanonicalFile().toPath().startsWith(new File(filePath).getCanonicalFile().toPath())) {
				logger.warn("invalid sql file name:{}", filename);
				return;
			}
			// Overwrites any existing file of the same name with the text encoded in the given
			// charset.
			FileUtils.write(targetFile, fileContent, encoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a directory path ending in a separator, built as
	 * downLoadDir/systemName/secDir/dbFolder/. For example "/t", "S", folder "F", empty sqlpath
	 * and ishttps give "/t/S/sqlupgrade/F/".
	 */
	private String getSqlDir (String downLoadDir, String systemName,
			String dbTypeName, String sqlpath, boolean ishttps,
			String fileType) {
		// Null becomes empty so the concatenation below does not append the text "null" to the
		// folder name.
		if(sqlpath == null){
			sqlpath = "";
		}
		String secDir = "";
		String dbFolder = "";
		// ~`~`7多语言脚本类
		if (StringUtils.equals(fileType, MULTI_LANG_SQL_TYPE)) {
			// Multi-language scripts share one flat "multilangSql" folder whatever their database
			// type, and this check runs before the ecology10 layout, so it applies to E10 records
			// too.
			return downLoadDir + File.separatorChar + systemName + File.separatorChar + "multilangSql" + File.separatorChar;
		}
		
		// sqlpath is appended directly to the database folder name, e.g. folder "F" with sqlpath
		// "_v" gives "F_v"; the non-https form adds a "for " prefix.
		if(ishttps){
			secDir = "sqlupgrade";
			dbFolder = dbTypeName + sqlpath;
		}else{
			secDir = "sql";
			dbFolder = "for " + dbTypeName + sqlpath;
		}
		String sqlDir = downLoadDir+File.separatorChar + 
				systemName+File.separatorChar +
				secDir+File.separatorChar + 
				dbFolder + File.separatorChar;
		// ecology10使用src/main/resources下的目录结构
		if(StringUtils.equals(systemName, "ecology10")){
			// ecology10 replaces the whole path with a src/main/resources tree, e.g.
			// "/t/ecology10/src/main/resources/sqlupgrade/F/".
			sqlDir = downLoadDir+File.separatorChar + 				
					systemName+File.separatorChar + 
					"src" + File.separator + "main" + File.separator + "resources";
			// 05、04、12类型脚本放在commondb目录下
			if (fileType.equals("05") || fileType.equals("04") || fileType.equals("12")) {
				sqlDir += File.separator + "commondb";
			}
			sqlDir += File.separator + secDir+File.separatorChar + 
				dbFolder + File.separatorChar;
		}
		return sqlDir;
	}
	
	/**
	 * Returns a map with "sqlContentMap" (database folder name to script text, possibly empty)
	 * and, only when a row is found, "filetype". A blank dbtypeId selects every DbTypeEnum
	 * constant; otherwise only the constant whose id matches.
	 */
	private Map<String, Object> getSqlContentAndType(String tableName, String filename, String dbtypeId) {
		
		Map<String, Object> map = new HashMap<>();
		Map<String, String> sqlContentMap = new HashMap<>();
		// Only filename is quote-escaped; tableName is inserted as given, and the callers pass
		// fixed table names.
		String selectSql = "SELECT * FROM " + tableName + " WHERE filename='"+filename.replace("'", "''")+"'";
        Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(selectSql);
        if(rs != null) {
        	// String concatenation turns a null column into the text "null" rather than a null
        	// value.
        	String fileType = rs.get("filetype")+"";
        	map.put("filetype", fileType);
        	// 为空时，取所有类型sql
        	if (StringUtils.isBlank(dbtypeId)) {
                for(DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {
                	// Each database variant lives in a column named after the lower-cased
                	// constant, e.g. ORACLE reads column "oracle".
                	String fieldName = dbTypeEnum.name().toLowerCase();
                	String dbTypeName = dbTypeEnum.getFolder();
                	String fileContent = Util.null2String(rs.get(fieldName));
                	if(StringUtils.isNotBlank(fileContent)) {
                		// Stored scripts keep their line breaks as "<br>" tags; these are turned
                		// back into CRLF before writing.
                		fileContent = fileContent.replaceAll("<br>", "\r\n");
                    	sqlContentMap.put(dbTypeName, fileContent);
                	}
                }
			} else {
				// 只获取选中db类型sql脚本
                DbTypeEnum selectedDbType = DbTypeEnum.getDbTypeById(dbtypeId);
            	// The selected type reads the same lower-cased column; blank content leaves the
            	// map empty, so no file is produced.
            	String fieldName = selectedDbType.name().toLowerCase();
            	String dbTypeName = selectedDbType.getFolder();
            	String fileContent = Util.null2String(rs.get(fieldName));
            	if(StringUtils.isNotBlank(fileContent)) {
            		fileContent = fileContent.replaceAll("<br>", "\r\n");
                	sqlContentMap.put(dbTypeName, fileContent);
            	}
			}
        }
        // Always present, so callers can cast it without a null check.
        map.put("sqlContentMap", sqlContentMap);
        return map;
	}

	
	public void delFolder(String filename) {
		// Defaults the type folder to "sqlManage".
		delFolder(filename, "sqlManage");
	}
	
	public void delFolder(String filename, String type) {
		// Deletes etodotmp/type/download/filename under the root path, recursively.
		String FILE_PATH = TodoDownLoadBiz.getRootPath()+"etodotmp" + File.separatorChar + type+File.separatorChar;
	  	File dir = new File(FILE_PATH + "download" + File.separatorChar + filename) ;   //此处指定删除目录
	    delTempFile(dir);
	}
	
    /**
     * Depth-first delete: children go before their parent because File.delete fails on a non-empty
     * directory. A missing path is neither a file nor listable, so it ends in a delete call that
     * changes nothing; delete results are ignored.
     */
    private void delTempFile(File dir) {
        if (dir.isFile()) {  
            dir.delete();  
        }else{  
            File[] files = dir.listFiles();  
            if(files == null || files.length == 0){
                dir.delete();  
            }else{
            	for (File file : files) {  
            		delTempFile(file);  
                }
                dir.delete();  
            }
        }  
    }
	

	/**
	 * 转换授权库变量为目标数据库类型
	 * @param oriSql
	 * @param sourceDbType
	 * @param targetDbType
	 * @return
	 */
	public String covertAuthSql(String oriSql, String sourceDbType, String targetDbType) {
		// Null and blank input come back unchanged.
		if (StringUtils.isBlank(oriSql)) {
			return oriSql;
		}
		DbTypeEnum targetDbTypeEnum = DbTypeEnum.getDbTypeByName(targetDbType);
		String newSql = oriSql;
		try {
			// Captures a quoted 'dddd-dd-dd dd:dd:dd' literal with its quotes, so $1 yields e.g.
			// to_date('…','yyyy-mm-dd hh24:mi:ss').
			String dataTimeRegex = "('[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}')";
			switch (targetDbTypeEnum) {
				case ORACLE:
					newSql = newSql.replaceAll(dataTimeRegex, "to_date($1,'yyyy-mm-dd hh24:mi:ss')");
					// Case-insensitive and allows spaces, so "NOW ( )" also becomes "sysdate".
					newSql = newSql.replaceAll("(?i)now\\s*\\(\\s*\\)", "sysdate");
					break;
				case PG:
					newSql = newSql.replaceAll(dataTimeRegex, "to_timestamp($1::varchar,'YYYY-MM-DD HH24:MI:SS')");
					// Removes "from dual" together with the whitespace before it, so "select 1
					// from dual" becomes "select 1".
					newSql = newSql.replaceAll("(?i)\\s*from\\s+dual", "");
					break;
				case SQLSERVER:
					// now()替换为getdate()
					newSql = newSql.replaceAll("(?i)now\\s*\\(\\s*\\)", "getdate()");
					newSql = newSql.replaceAll("(?i)\\s*from\\s+dual", "");
					// Then prefixes N to the label text of i18n inserts.
					newSql = handleSqlServerLabelSql(newSql);
					break;
				case DM:
					newSql = newSql.replaceAll(dataTimeRegex, "to_date($1,'yyyy-mm-dd hh24:mi:ss')");
					newSql = newSql.replaceAll("(?i)now\\s*\\(\\s*\\)", "sysdate");
					break;
				case ST:
					newSql = newSql.replaceAll(dataTimeRegex, "to_date($1,'yyyy-mm-dd hh24:mi:ss')");
					newSql = newSql.replaceAll("(?i)now\\s*\\(\\s*\\)", "sysdate");
					break;	
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Matches a line break followed by ';' at the start of the next line, an optional '\r'
		// included. For SQLSERVER "x\r\n;" becomes "x\nGO"; for the default branch "x\n;" becomes
		// "x;\n/".
		String myqlLineSep = "(\r)?\n(;)";
		String replaceLineSep = "";
		switch (targetDbTypeEnum) {
			case ORACLE:
				replaceLineSep = "\n/";
				break;
			case SQLSERVER:
				replaceLineSep = "\nGO";
				break;
			case MYSQL:
				replaceLineSep = "\n;";
				break;
			default:
				replaceLineSep = ";\n/";
				break;
		}
		newSql = newSql.replaceAll(myqlLineSep, replaceLineSep);
		
		// 替换`字符
		newSql = newSql.replace("`", "");
		
		return newSql;
	}
	
	/**
	 * sqlserver模式处理国际化sql
	 * @param newSql
	 * @return java.lang.String
	 */
	public static String handleSqlServerLabelSql (String newSql) {
		String labelRegex = "(insert\\s*?into\\s*?i18n_label\\s*?\\(id,indexid,module,labelname,languageid,create_time\\)\\s*?values\\s*?\\(.*?,.*?,.*?,)('.*?,.*?,.*?\\))";
		String labelIndexRegex = "(insert\\s*into\\s*i18n_labelindex\\s*\\(id,indexid,module,indexdesc,create_time\\)\\s*values\\s*\\(.*?,.*?,.*?,)('.*?,.*?\\))";
		newSql = newSql.replaceAll(labelRegex, "$1N$2");
		newSql = newSql.replaceAll(labelIndexRegex, "$1N$2");
		return newSql;
	}
	
	/**
	 * Zips the contents of zipDirectory into zipPath + ".zip", using the directory's parent path
	 * when zipPath is null. getZipFile passes the directory itself, so "/t/d" produces "/t/d.zip"
	 * beside it.
	 */
	public File doZip(String zipDirectory, String zipPath) {
		File zipDir = new File(zipDirectory);
		if (zipPath==null) {
			zipPath = zipDir.getParent();
		}
		String zipFileName = zipPath+".zip";
		
	    ZipOutputStream zipOut = null;
	    try {
	    	zipOut = new ZipOutputStream(new FileOutputStream(zipFileName)) ;

	    	for (File file : zipDir.listFiles()) {
	    		// The prefix length strips the parent path, so entry names are relative to
	    		// zipDirectory, e.g. "/t/d/S/a.sql" becomes "S/a.sql".
	    		handleDir(file, file.getParent().length()+1, zipOut);
	    	}
	    	
	    } catch (FileNotFoundException e1) {
	    	// Thrown only when the zip file cannot be created; it is printed and the File returned
	    	// below may not exist.
	    	e1.printStackTrace();
	    } finally {
	    	try {
	    		if (zipOut != null) {
					zipOut.close();
				}
	    	} catch (IOException e) {
				e.printStackTrace();
			}
	    }
		
		return new File(zipFileName);
	}

	/**
	 * Each top-level child reaches this method: a plain file has no listing and takes the final
	 * branch, a directory is walked recursively, and an empty directory gets its own entry ending
	 * in "/". len is the same prefix length throughout, so nested names keep their full relative
	 * path.
	 */
	private void handleDir(File dir, int len, ZipOutputStream zipOut) {   
		FileInputStream fis = null;
		File[] files = dir.listFiles();
	    // One 10 KB buffer is reused for every file copied in this call.
	    byte[] buf = new byte[10240];
	    if(files != null){
	    	if(files.length > 0){
		    	for (File fileName : files) {
					if(fileName.isDirectory()) {   //判断是否是文件夹 
		                handleDir(fileName, len, zipOut);
		            } else {   
		                try {
		                    fis = new FileInputStream(fileName);
		                    // Backslashes become '/' so entries use the zip path separator even on
		                    // Windows.
		                    zipOut.putNextEntry(new ZipEntry(fileName.getPath().substring(len).replaceAll("\\\\", "/")));
		                    int readlength = 0;
		                    while ((readlength = fis.read(buf)) > 0) {
		                        zipOut.write(buf, 0, readlength);
		                    }
		                } catch (IOException e) {
		                    e.printStackTrace();
		                } finally{
		                    try {
		                        if (fis != null) {
		                            fis.close();
		                        }
		                        // closeEntry sits in finally so a failed read does not leave the
		                        // entry open before the next putNextEntry.
		                        zipOut.closeEntry();
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    }
		                }
		            }
				}
	    	} else {
	    		try {
	    			// A trailing '/' marks the entry as a directory, so empty folders survive in
	    			// the archive.
	    			zipOut.putNextEntry(new ZipEntry(dir.getPath().substring(len)+"/"));
	    			zipOut.closeEntry();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }else{
	    	try {
	    		fis = new FileInputStream(dir);
	    		zipOut.putNextEntry(new ZipEntry(dir.getPath().substring(len)));
	    		int readlength = 0;
	    		
	    		while ((readlength = fis.read(buf)) > 0) {
	    			zipOut.write(buf, 0, readlength);
	    			zipOut.flush();
	    		}
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}finally{
	    		try {
	    			if (fis != null) {
	    				fis.close();
	    			}
	    			zipOut.closeEntry();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }

	}

	/**
	 * 获取vss路径
	 *
	 */
	public String getVSSPath(String selectid) throws Exception {
		String path = "";
		Map systemMap = new LinkedHashMap();
		String operateInfo="";
		for (String record : selectid.split(",")) {
			String[] recordInfo = record.split("_");
			String filename = recordInfo[0];
			String systemid = recordInfo[1];
			String dbtype = recordInfo[2];
			Map DBMap = (Map) systemMap.get(systemid);
			List sqlList = null;
			// The first entry for a system creates its map; later entries append to the list of
			// their dbtype code.
			if(DBMap == null) {
				DBMap = new LinkedHashMap();
				sqlList = new ArrayList();
				sqlList.add(filename);
				DBMap.put(dbtype, sqlList);
				systemMap.put(systemid, DBMap);
			}else {
				sqlList = (List) DBMap.get(dbtype);
				if(sqlList == null) {
					sqlList = new ArrayList();
				}
				sqlList.add(filename);
				DBMap.put(dbtype, sqlList);
				systemMap.put(systemid, DBMap);
				logger.info("systemMap:{}", JSON.toJSONString(systemMap));
			}
		}
		
        // CONVERT(..., CHAR) returns the columns as strings so the id can be matched against the
        // text systemid from the selection.
        String selectSystemSql = "select CONVERT(id, CHAR) id,CONVERT(sqlpath, CHAR) sqlpath, CONVERT(vsspath, CHAR) vsspath,CONVERT(systemname, CHAR) systemname from uf_TODO_TOOL_SqlManage_System";
        List<SqlManageSystem> sqlManageSystemList = todoOrmService.selectList(selectSystemSql, SqlManageSystem.class);
        for(SqlManageSystem system : sqlManageSystemList) {
        	// Systems not named in the selection are skipped by the null check below.
        	String systemid = system.getId()+"";
        	Map DBMap = (Map) systemMap.get(systemid);
    		logger.info("DBMap:{}", JSON.toJSONString(DBMap));
        	if(DBMap != null) {
        		String sqlpath = system.getSqlpath();
        		for(Object dbtype : DBMap.keySet()) {
        			List sqlList2 = (List) DBMap.get(dbtype);
            		logger.info("sqlList2:{}", JSON.toJSONString(sqlList2));
        			for(Object filename : sqlList2) {
        				String sql =filename+"";
	        			String vsspath = system.getVsspath();
	        			vsspath += "/";
	        			boolean ishttps = true;
	        			// Codes "0" to "6" become a database folder name plus sqlpath; any other
	        			// code is kept as is. After the first file dbtype holds the mapped name,
	        			// which matches no code, so later files in the list keep that same name.
	        			if (dbtype.equals("0")) {
	        				if (ishttps) {
	        					dbtype = "SQLServer"+sqlpath;
	        				} else {
	        					dbtype = "for " + "SQLServer"+sqlpath;
	        				}
	        			} else if (dbtype.equals("1")) {
	        				if (ishttps) {
	        					dbtype = "Oracle"+sqlpath;
	        				} else {
	        					dbtype = "for " + "Oracle"+sqlpath;
	        				}
	        			} else if (dbtype.equals("2")) {
	        				if (ishttps) {
	        					dbtype = "Mysql"+sqlpath;
	        				} else {
	        					dbtype = "for " + "Mysql"+sqlpath;
	        				}
	        			} else if (dbtype.equals("3")) {
	        				if (ishttps) {
	        					dbtype = "DM"+sqlpath;
	        				} else {
	        					dbtype = "for " + "DM"+sqlpath;
	        				}
	        			} else if (dbtype.equals("4")) {
	        				if (ishttps) {
	        					dbtype = "ST"+sqlpath;
	        				} else {
	        					dbtype = "for " + "ST"+sqlpath;
	        				}
	        			} else if (dbtype.equals("5")) {
	        				if (ishttps) {
	        					dbtype = "JC"+sqlpath;
	        				} else {
	        					dbtype = "for " + "JC"+sqlpath;
	        				}
	        			} else if (dbtype.equals("6")) {
	        				if (ishttps) {
	        					dbtype = "GS"+sqlpath;
	        				} else {
	        					dbtype = "for " + "GS"+sqlpath;
	        				}
	        			}
	        			String sqlfile = "sql";
	        			String version = "V1";
	        			if(ishttps){
	        				sqlfile = "sqlupgrade";
	        			}
	        			// With vsspath "$/p", empty sqlpath, code "1" and file "A", this gives
	        			// "$/p/sqlupgrade/Oracle/A.sql(V1)"; escapeHtml4 keeps characters in the
	        			// path from being read as markup.
	        			path += "<span>"+StringEscapeUtils.escapeHtml4(vsspath+sqlfile+"/"+dbtype+"/"+sql+".sql("+version+")")+"</span><br>";
	        			
	        			logger.info("zhangxiangli:{}", path);
	        			operateInfo+="<span class=\"tdSpan1\">"+(system.getSystemname())+"</span><span class=\"tdSpan2\">"+dbtype+"</span><span class=\"tdSpan3\">"+sql+".sql</span><br>";
        			}
        		}
        	}
        }
		return path;
	}
	
	/**
	 * Trims the script and adapts it to dbtype; empty input returns "". PG and other types not
	 * listed are only trimmed.
	 */
	public String filterSql(String sql, String dbtype) {
		String gensql = sql.trim();
		if (StringUtil.isNullOrEmpty(gensql)) {
			return "";
		}
		
		DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
		switch (dbTypeEnum) {
			case SQLSERVER:
				// sqlserver特殊处理
				if (!gensql.toUpperCase().endsWith("GO")) {
					gensql += "\nGO";
				}
				break;
			case ORACLE:
				if (!gensql.endsWith("/")) {
					gensql += "\n/";
				}
				break;
			case MYSQL:
				// Removes every "engine=innodb" case-insensitively, then ensures a trailing ';'.
				gensql = gensql.replaceAll("(?i)engine=innodb", "");
				if (!gensql.endsWith(";")) {
					gensql += "\n;";
				}
				break;
			case DM:
				// Removes text matched by the trigger REFERENCING pattern, rewrites sys.dual to
				// dual and turns ";/" into "/" so a statement is not terminated twice.
				gensql = gensql.replaceAll("(?i)referencing.+(old\\s+as\\s+old)|(new\\s+as\\s+new)", "");
				gensql = gensql.replaceAll("(?i)sys.dual", "dual");
				gensql = gensql.replaceAll(";/", "/");
				if (!gensql.endsWith("/")) {
					gensql += "\n/";
				}
				// 移除注释
				gensql = gensql.replaceAll("\\/\\*(?!\\*')(\\s|.)*?\\*\\/", "");
				// Normalises the '/'-separated blocks so each ends with ';' followed by a '/'
				// line.
				gensql = replaceSepForGC(gensql);
				
				break;
			case ST:
			case JC:
				gensql = gensql.replaceAll("(?i)referencing.+(old\\s+as\\s+old)|(new\\s+as\\s+new)", "");
				gensql = gensql.replaceAll("(?i)sys.dual", "dual");
				gensql = gensql.replaceAll(";/", "/");
				if (!gensql.endsWith("/")) {
					gensql += "\n/";
				}
				// 移除注释
				gensql = gensql.replaceAll("\\/\\*(?!\\*')(\\s|.)*?\\*\\/", "");
				
				// 序列最大值27~28位9替换为long最大值
				Pattern pattern = Pattern.compile("(?i)create sequence[\\s\\S]+[9]{27,28}");
				Matcher matcher = pattern.matcher(gensql);
				while(matcher.find()) {
					String beReplace = matcher.group(0);
					String toReplace = beReplace.replaceAll("[9]{27,28}", "9223372036854775807");
					// replace swaps every occurrence of the matched text, not only the matched
					// position.
					gensql = gensql.replace(beReplace, toReplace);
				}
				
				// ST特殊处理
				// 替换序列初始值 cache为nocache
				if (dbTypeEnum == DbTypeEnum.ST) {
					// Within one line of a create sequence statement, "cache 20" becomes
					// "nocache".
					pattern = Pattern.compile("(?i)create sequence.+cache\\s+\\d+");
					matcher = pattern.matcher(gensql);
					while(matcher.find()) {
						String beReplace = matcher.group(0);
						String toReplace = beReplace.replaceAll("cache\\s+\\d+", "nocache");
						gensql = gensql.replace(beReplace, toReplace);
					}
					
					// 移除varchar 后面带有的byte
					pattern = Pattern.compile("(?i)varchar\\(\\d+\\s+byte\\)|(?i)varchar2\\(\\d+\\s+byte\\)");
					matcher = pattern.matcher(gensql);
					while(matcher.find()) {
						String beReplace = matcher.group(0);
						String toReplace = beReplace.replaceAll("(?i)\\s+byte", "");
						gensql = gensql.replace(beReplace, toReplace);
					}
				}
				
				// JC特殊处理
				if (dbTypeEnum == DbTypeEnum.JC) {
					// define.weavercursor → refcursor
					gensql = gensql.replaceAll("(?i)IN\\s+OUT\\s+cursor_define.weavercursor", "OUT refcursor");
					// 序列不限制最大值
					gensql = gensql.replaceAll("(?i)NOMAXVALUE", "MAXVALUE 9223372036854775807");
					// 移除（jc）删除级联后的约束
					gensql = gensql.replaceAll("(?i)cascade\\s+constraints", "cascade");
					// 修改number的精度
					gensql = gensql.replaceAll("NUMBER\\(\\*,0\\)", "NUMBER(38,0)");
				}
				
				// Runs after all the rewrites above, so the final block layout covers the text
				// they produced.
				gensql = replaceSepForGC(gensql);

				break;
			case GS:
				gensql = gensql.replaceAll("(?i)referencing.+(old\\s+as\\s+old)|(new\\s+as\\s+new)", "");
				gensql = gensql.replaceAll("(?i)sys.dual", "dual");
				// Unlike DM, ST and JC, ";/" is removed entirely here, and a single '/' line is
				// added at the end below.
				gensql = gensql.replaceAll(";/", "");
				// 移除注释
				gensql = gensql.replaceAll("\\/\\*(?!\\*')(\\s|.)*?\\*\\/", "");
				// Cursor parameters of that type become OUT SYS_REFCURSOR.
				gensql = gensql.replaceAll("(?i)IN\\s+OUT\\s+cursor_define.weavercursor", "OUT SYS_REFCURSOR");
				// 修改number的精度
				gensql = gensql.replaceAll("NUMBER\\(\\*,0\\)", "NUMBER(38,0)");
				
				if (!gensql.endsWith("/")) {
					gensql += "\n/";
				}
				gensql = replaceSepForGC(gensql);
				break;
			default:
				break;
		}
		return gensql;
	}
	
	/**
	 * 替换以 / 为分隔符脚本的分隔符
	 * @param sql
	 * @return
	 */
	private String replaceSepForGC(String sql) {
		// Blank text and a lone "/" are returned unchanged.
		if (StringUtils.isNotBlank(sql) && !StringUtils.trim(sql).equals("/")) {
			String regex = "\n([\\s|\\t]*)/([\\s|\\t]*)\n";
			String[] sqlArr = sql.split(regex);
			List<String> list = new ArrayList<>();
			int len = sqlArr.length;
			for (int i = 0; i < sqlArr.length; i++) {
				String str = sqlArr[i];
				// 空字符的不拼接
				if (StringUtils.isNotBlank(str)) {
					if (i == len - 1) {
						int index = str.lastIndexOf("/");
						str = index > -1 ? str.substring(0, index) : str;
						str = str.trim();
						str = str.endsWith(";") ? str : str + ";";
						list.add(str);
					}else if (!str.trim().endsWith(";")) {
						list.add(str.trim()+";");
					} else {
						list.add(str);
					}
				}
			}
			StringBuffer sBuffer = new StringBuffer();
			for (String s : list) {
				sBuffer.append(s);
				sBuffer.append("\n");
				sBuffer.append("/");
				sBuffer.append("\n");
				sBuffer.append("\n");
			}
			return sBuffer.toString();
		}
		
		return sql;
	}

	/**
	*@description:校验多语言sql合法性
	*/
	public void checkMultilLangSql(String sql) {
		// The marker must appear followed by a space; the check is exact and case-sensitive.
		if (sql.indexOf("~`~`7 ") == -1) {
			throw new RuntimeException("缺少多语言sql关键字 ‘~`~`7’ !");
		}
		String splitChar = "go";
		// A quick precheck only: any "go" substring passes here, and the split below decides the
		// real statement boundaries.
		if(!StringUtils.containsIgnoreCase(sql, splitChar)){
			throw new RuntimeException("缺少sql分割符‘"+splitChar+"’!");
		}
		// (?i) placed mid-pattern makes the separator match GO, Go or go, but only on a line of
		// its own.
		String regex = "\n([\\s|\\t]*)(?i)"+splitChar+"([\\s|\\t]*)\n";
		String[] sqlArr = sql.split(regex);
		int len = sqlArr.length;
		for(String singleSql:sqlArr){
			if(StringUtils.isNotBlank(singleSql)){
				// Every non-blank piece must start with update, ignoring case and leading
				// whitespace; otherwise a RuntimeException is thrown.
				if (!singleSql.trim().toLowerCase().startsWith("update")) {
					throw new RuntimeException("多语言sql须是update语句!");
				}
			}
		}
	}

	/**
	 * @description:转换字段的默认值处理
	 * 加'',处理特殊标识:
	 * 1、CURRENT_TIMESTAMP在sqlserver下转换为getdate()，pg、mysql不处理，其它转换为sysdate
	 * 2、create_time,update_time不处理
	 * 3、非数字类型，加''
	 */
	public static String transDefaultValStr(DbTypeEnum dbTypeEnum, String columnName, int data_type, String default_value) {
		default_value = StringUtils.trim(default_value);
		String default_valueStr = default_value;
		if (org.apache.commons.lang.StringUtils.equalsIgnoreCase("CURRENT_TIMESTAMP", default_value)) {
			switch (dbTypeEnum) {
				case ORACLE : default_valueStr = "sysdate";
					break;
				case PG:
				case MYSQL:
					break;
				case SQLSERVER: default_valueStr = "getdate()";
					break;
				default: default_valueStr = "sysdate";
					break;
			}
		} else if (!DbFieldTypeConstant.isNumberType(data_type) && !columnName.equals("create_time") && !columnName.equals("update_time")) {
			default_valueStr = "'" + default_value + "'";
		}
		
		return default_valueStr;
	}

	/**
	 * DML语句校验
	 * @param sql sql内容
	 * @param dbtype 整理脚本 db类型
	 */
	public void checkDMLSql(String sql, String dbtype) {
		// Separator per type: "/" for ORACLE and any type not listed, "go" for SQLSERVER and ";"
		// for MYSQL.
		String splitChar = "go";
		DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByName(dbtype);
		switch (dbTypeEnum) {
			case ORACLE:
				splitChar = "/";
				break;
			case SQLSERVER:
				splitChar = "go";
				break;
			case MYSQL:
				splitChar = ";";
				break;
			default:
				splitChar = "/";
				break;
		}
		
		if (!StringUtils.containsIgnoreCase(sql, splitChar)) {
			throw new RuntimeException(sql+"缺少sql分割符‘" + splitChar + "’!");
		}
		// The split regex needs a line break after the separator, so the appended "\n" lets a
		// separator on the last line split as well.
		sql += "\n";
		String regex = "\n(\\s*)(?i)" + splitChar + "(\\s*)\n";
		String[] sqlArr = sql.split(regex);
		int len = sqlArr.length;
		for (String singleSql : sqlArr) {
			if (StringUtils.isNotBlank(singleSql)) {
				String lowerCaseTrimSql = StringUtils.strip(singleSql).toLowerCase();
				// A piece that is only the separator is allowed; ORACLE also accepts declare
				// blocks.
				if(!StringUtils.equalsIgnoreCase(lowerCaseTrimSql, splitChar) 
						&& !lowerCaseTrimSql.startsWith("update") 
						&& !lowerCaseTrimSql.startsWith("delete") 
						&& !lowerCaseTrimSql.startsWith("insert")
						// oracle允许declare语句块
						&& !(dbTypeEnum == DbTypeEnum.ORACLE && lowerCaseTrimSql.startsWith("declare"))) {
					throw new RuntimeException(lowerCaseTrimSql + "’07 其它‘ 类型sql只能包含update/delete/insert语句!");
				}
			}
		}
		
		// 脚本必须以分隔符结束
		String trimSql = StringUtils.trim(sql);
		String[] sqlArr2 = trimSql.split("\n");
		int len2 = sqlArr2.length;
		if (len2 >= 1 && !StringUtils.trim(sqlArr2[len2-1]).equalsIgnoreCase(splitChar)) {
			throw new RuntimeException(sqlArr2[len2-1] + ":" + dbtype + "脚本最后一行须以分隔符结束‘" + splitChar + "’!");
		}
	}
	
}
