/*
 * Serves data lookups and stored-file reads for the customer-management module. getData picks one
 * of four lookups by an operation string: a subcompany id, a manager string, an attempt number, or
 * version details decrypted from a stored file. getHomedata loads a SQL template from uf_homedata
 * by sign, fills its ${...} placeholders in a fixed order, and runs it. getInputStreamById
 * resolves an ImageFile row into a readable stream, unzipping and decrypting it with AES or SM4 as
 * the row requires. Office header stripping goes through a temp file tracked in the instance
 * fields FMsgFile, FTempName and FFileSize, which keep their values between calls.
 */
package com.zalmevel.seconddev.cm.service.impl;

import cn.hutool.core.codec.Base64;

import com.zalmevel.common.security.encryption.sm.sm4.CipherInputStreamSM4;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmFileRpcUtil;
import com.zalmevel.seconddev.cm.service.GetDataService;
import com.zalmevel.seconddev.cm.util.AliOSSObjectManager;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public  class GetDataServiceImpl implements GetDataService {
    
    /**
     * Runs the eb and workflow queries used by getData, getHomedata and the SM4 filesize lookup.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    
    @Autowired
    CmFileRpcUtil cmFileRpcUtil;

    /**
     * Used only by getInputStreamById, which sends it SQL text in Base64 form.
     */
    @Autowired
    private DataSetService dataSetService;
    
    private final Logger logger = LoggerFactory.getLogger(GetDataServiceImpl.class);
    
    /**
     * Cipher for the AES branch of decrypt(InputStream, String); ECB mode uses no IV, so only the
     * derived key is needed.
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    /**
     * Stays false here, so the SM4 branch uses the raw bytes of the key string rather than parsing
     * it as hex.
     */
    private boolean hexString = false;
    /**
     * Class-wide default mode; while it is AES, the SM4 branch runs only when a caller passes SM4
     * explicitly.
     */
    private static String ENC_MODE="AES";
    /**
     * Byte count of the last body written by MsgFileBody(byte[]); MsgFileBody() reads back exactly
     * this many bytes.
     */
    private long FFileSize = 0;
    public static final String ENC_AES = "AES";
    public static final String ENC_SM4 = "SM4";
    /**
     * Collects the text of exceptions caught in the temp-file and header helpers; it is only ever
     * appended to.
     */
    private String FError = new String();
    /**
     * Current temp file used for the office header round trip; MsgFileClear replaces it on every
     * write.
     */
    private File FMsgFile;
    /**
     * Checked by isMsgObjToDocument for the iWebOffice2003 marker.
     */
    private static final String iWebOfficeClientName = "iWebOffice2003.ocx#version=8.8.7.28";
    private static final String iWebOfficeClassId = "clsid:23739A7E-5741-4D1C-88D5-D50B18F7C347";
    /**
     * Name of the temp file created last; MsgFileClear compares it against FMsgFile before
     * deleting the old file.
     */
    private String FTempName;
    /**
     * Used by both KeyGenerator and SecretKeySpec, so the generated key and the wrapped key share
     * one algorithm.
     */
    private static final String KEY_ALGORITHM = "AES";

    @Override
    public Map<String, Object> getData(String operation, String commonid, int userid, String docid) {
        Map<String, Object> map=new HashMap<String, Object>();
        // operation must not be null. An unknown operation falls through every branch and returns
        // an empty map.
        if(operation.equals("getsubcompany")){
            // Single quotes are doubled so commonid stays inside the SQL string literal.
            String sql="SELECT subCompanyId FROM CS_SubCompany WHERE commonid ='"+Util.null2String(commonid).replace("'", "''")+"'";
            String subCompanyId="";
            Map<String, Object> result =cmDataQueryUtil.ebQueryOne(sql);
            List records = ReturnUtil.getRecords(result);

            if(records.size() > 0) {
                Map<String, Object> rowMap = (Map<String, Object>) records.get(0);
                // The id is added with a leading comma that is stripped below. A row with 12
                // becomes ",12" and then "12"; no row leaves "".
                subCompanyId+=","+rowMap.get("subCompanyId");
            }
            subCompanyId=subCompanyId.length()>0?subCompanyId.substring(1):subCompanyId;
            map.put("subCompanyId",subCompanyId);
        }else if(operation.equals("getAllManagers")){
            String managerstr="";
            // A userid of zero or less skips the query, so managerstr stays empty.
            if(userid>0){
                String querySql = "select * from employee where id= " +userid;
                Map<String, Object> result =cmDataQueryUtil.ebQueryOne(querySql);
                List records = ReturnUtil.getRecords(result);
                if(records.size() > 0) {
                    Map<String, Object> rowMap = (Map<String, Object>) records.get(0);
                    managerstr=Util.null2String(rowMap.get("managerstr"));
                }
            }
            map.put("managerstr",managerstr);
        }else if(operation.equals("getExaminationTimes")){
            // Default when there is no positive userid or no row: the first attempt.
            String num="1";
            if(userid>0){
                // Counts earlier forms for this user, skipping requests whose current node is
                // 27009, and adds one. Two matching rows give num "3".
                String  querySql =" select count(*) + 1 num  from formtable_main_3085 t1 " +
                        "          join workflow_requestbase t2 on t1.requestId = t2.requestid " +
                        " where t1.ksr = "+userid +
                        "    and t2.currentnodeid <> 27009 ";
                // Runs against the workflow source, not the eb source used by the other branches.
                Map<String, Object> result =cmDataQueryUtil.workflowQueryOne(querySql);
                List records = ReturnUtil.getRecords(result);
                if(records.size() > 0) {
                    Map<String, Object> rowMap = (Map<String, Object>) records.get(0);
                    num=Util.null2String(rowMap.get("num"));
                }
            }
            map.put("num",num);
        }else if(operation.equals("getSystemVersion")){
            String sysVersion="";
            String kbVersion="";
            String sysVersionId="";
            String kbVersionId="";
            String company = "";
            String content="";
            String comparelist="";
            InputStream is =null;

            try {
                FileData fileData=cmFileRpcUtil.getFileData(docid);
                content = cmFileRpcUtil.getContent(fileData);
                logger.info("fileData:{}",content);
                // Decryption failures return an empty string, so the split below finds no second
                // part and throws. The catch then leaves every version field empty.
                String info=decrypt("ecology",content);
                logger.info("devuser:{}",info);
                // The decrypted text must hold the company, the separator tag, then the version. A
                // missing second part throws ArrayIndexOutOfBoundsException, which the catch below
                // absorbs.
                company= info.split("#&VERSION_SPLITTAG&#")[0];
                String version= info.split("#&VERSION_SPLITTAG&#")[1];
                // The major version is the first character only; a non-numeric first character
                // gives -1 and takes the else branch.
                int versionNum=Util.getIntValue(version.substring(0,1),-1);
                if(versionNum>=9){//新版本里面没有小版本号及KB号
                    // For "9.2.1" this gives sysVersion "9.00" and kbVersion "KB921".
                    sysVersion=versionNum+".00";
                    kbVersion="KB"+version.replace(".","");
                }else {
                    // Versions before 9 carry a plus sign. "8.100+kb12" gives sysVersion "8.100"
                    // and kbVersion "KB12"; without the plus sign, index 1 throws and is caught.
                    sysVersion=version.split("\\+")[0];
                    kbVersion= version.split("\\+")[1].toUpperCase();
                }

            String sql = "SELECT id,name1 FROM uf_CE_SysVersion where name1 ='"+sysVersion.replace("'", "''")+"'";
            Map<String, Object> result1 =cmDataQueryUtil.ebQueryOne(sql);
            // The id is read straight from the returned map. A null result leaves sysVersionId
            // empty.
            if(result1!=null){
                sysVersionId= result1.get("id")+"";
            }
            sql = "SELECT id,name1 FROM uf_CE_PatchVersion where name1 ='"+kbVersion.replace("'", "''")+"'";
            Map<String, Object> rowMap =cmDataQueryUtil.ebQueryOne(sql);
            if(rowMap!=null){
                kbVersionId= rowMap.get("id")+"";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            // The map is filled even after an exception, so callers get empty strings instead of
            // an error.
            map.put("company",company);
            map.put("comparelist",comparelist);
            map.put("sysVersion",sysVersion);
            map.put("kbVersion",kbVersion);
            map.put("sysVersionId",sysVersionId);
            map.put("kbVersionId",kbVersionId);
            map.put("content",content);
        }
        return map;
    }

    @Override
    public Map<String, Object> getHomedata(Map<String, Object> paramMap, SimpleEmployee user) {
        Map<String, Object> resMap = new HashMap<>();
        // An explicit userid parameter wins; the logged-in user's id is used only when the
        // parameter is empty.
        String userid = Util.null2String(paramMap.get("userid"));
        //验证用户
        if (user != null && "".equals(userid)) {
            userid = String.valueOf(user.getUserId());
        }
        if (user == null) {
            resMap.put("status", "0");
            resMap.put("errMsg", "用户失效,请重新登录");
            return resMap;
        }
        // A caller may ask only for their own data; any other userid gets status "0" with an error
        // message.
        if (!String.valueOf(user.getUserId()).equals(userid)) {
            resMap.put("status", "0");
            resMap.put("errMsg", "no permission");
            return resMap;
        }
        String sign = Util.null2String(paramMap.get("sign"));
        String jsontype = Util.null2String(paramMap.get("jsontype"));
        //查询当前页面sign配置
        String sql = "SELECT id,ms,datasql,dataurl,datacss,template,backfields,fromSql,orderby FROM uf_homedata WHERE sign = '" + sign.replace("'", "''") + "'";
        // The sign is quoted the same way as in getData; a missing row leaves every template part
        // empty.
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
        String datasql = "";
        String backfields = "";
        String fromSql = "";
        String orderby = "";
        String id = "";
        if (map != null) {
            id = Util.null2String(map.get("id"));
            datasql = Util.null2String(map.get("datasql"));
            backfields = Util.null2String(map.get("backfields"));
            fromSql = Util.null2String(map.get("fromSql"));
            orderby = Util.null2String(map.get("orderby"));
        }
        //判断空
        if (datasql.length() == 0 && backfields.length() == 0 && fromSql.length() == 0 && orderby.length() == 0) {
            resMap.put("status", "1");
            resMap.put("msg", "查询数据sql为空");
            return resMap;
        }
        // Literal <br> markers are removed before the Util conversion and placeholder
        // substitution.
        datasql = datasql.replaceAll("<br>", "");
        datasql = Util.toExcelData(datasql);
        //参数配置
        String dtlSql = "SELECT param,value FROM uf_homedata_dt1 WHERE form_data_id = " + id;
        // Each detail row becomes one param-to-value entry in keyMap; a later duplicate param
        // replaces an earlier one.
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(dtlSql);
        Map keyMap = new HashMap();
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map2 : mapList) {
                keyMap.put(Util.null2String(map2.get("param")), Util.null2String(map2.get("value")));
            }
        }
        //下属权限
        String datarangesql = "SELECT datasql FROM uf_homedata WHERE sign = 'datarange' and datacss like '" + userid.replace("'", "''") + "'";
        // The user id is used as the LIKE pattern itself, with no wildcards added. A matching row
        // with non-empty datasql replaces userid, so ${userid} and ${hrmid} both receive that
        // text.
        Map<String, Object> map2 = cmDataQueryUtil.ebQueryOne(datarangesql);
        if (map2 != null) {
            String h = Util.null2String(map2.get("datasql"));
            if (h.length() > 0) {
                userid = h;
            }
        }
        //替换sql中的参数
        datasql = datasql.replaceAll(getStr2("userid"), userid);
        // Only ${userid} has been filled at this point. Any ifexist block that still holds a
        // placeholder, including ${fromDate}, ${toDate} or ${hrmid}, is therefore removed before
        // those are substituted.
        datasql = parseSql(datasql);
        datasql = datasql.replaceAll(getStr2("fromDate"), TimeUtil.getFirstDayOfTheYear());
        // Keeps the first four characters of the current date string as the year. A date beginning
        // with YYYY gives YYYY-12-31.
        datasql = datasql.replaceAll(getStr2("toDate"), TimeUtil.getCurrentDateString().substring(0, 4) + "-12-31");
        datasql = datasql.replaceAll(getStr2("hrmid"), userid);
        //配置日期数字
        String islastsql = "SELECT datasql FROM uf_homedata WHERE sign = 'islastyear'";
        // A configured value other than "0" replaces every current-year SQL expression with that
        // value as a quoted literal. For value V the SQL sees 'V'.
        Map<String, Object> map3 = cmDataQueryUtil.ebQueryOne(islastsql);
        if (map3 != null) {
            String y = Util.null2String(map3.get("datasql"));
            if (!y.equals("0")) {
                datasql = datasql.replaceAll("CONVERT\\(VARCHAR\\(4\\), GETDATE\\(\\), 120\\)", "'" + y + "'");
            }
        }
        //加上009的排除
        datasql = datasql.replaceAll("AND t1.yjny", "AND t1.yjny NOT LIKE '%-009%' AND t1.yjny");
        //查询数据
        List<Map<String, Object>> mapList1 = cmDataQueryUtil.ebQueryList(datasql);
        //组装返回数据
        if (jsontype.equals("1")) {
            // Rows are returned only when jsontype is "1"; any other value returns an empty map
            // with no status.
            List<Map> data = new ArrayList<>();
            int count = mapList1.size();
            if (count > 0) {
                data.addAll(mapList1);
            }
            resMap.put("datas", data);
            resMap.put("totalSize", count);
            resMap.put("status", "0");
        }
        return resMap;
    }

    public static String parseSql(String sql) {
        // Runs of two or more spaces become one, so blocks typed with extra spaces still match the
        // single-space pattern. Because "." does not match newlines, a block must sit on one line.
        sql = sql.replaceAll(" {2,}+", " ");
        Pattern p = Pattern.compile("ifexist (.*?) endifeixst");
        Matcher m = p.matcher(sql);
        StringBuffer newsql = new StringBuffer();
        int index = 0;
        // Text between matches is always copied. A block is kept whole when it holds no "${", and
        // dropped otherwise. "a ifexist x=${p} endifeixst b" becomes "a  b".
        while (m.find()) {
            String temp = m.group();
            if (temp.indexOf("${") == -1) {
                newsql.append(sql.substring(index, m.end()));
            } else {
                newsql.append(sql.substring(index, m.start()));
            }
            index = m.end();
        }
        // Appends whatever follows the last block, or the whole string when nothing matched.
        newsql.append(sql.substring(index));
        sql = newsql.toString();
        return sql;
    }

    public String getStr2(String field) {
        // Builds a regex for the literal placeholder: "userid" gives \$\{userid\}, which matches
        // the text ${userid}.
        return "\\$\\{" + field + "\\}";
    }


    /**
     * 解密
     */
    public static <SecretKey> String decrypt(String key, String encryptTxt){
        // The input is a 12-character Base64 salt followed by Base64 ciphertext; anything shorter
        // is returned unchanged.
        int saltLength=12;
        try {
            if(encryptTxt.length()<saltLength){
                return encryptTxt;
            }
            String salt = encryptTxt.substring(0, saltLength);
            String ciphertext = encryptTxt.substring(saltLength, encryptTxt.length());
            byte[] saltarray = Base64.decode(salt.getBytes());
            byte[] ciphertextArray = Base64.decode(ciphertext.getBytes());
            PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            // SecretKey here is the method's own type parameter, not javax.crypto.SecretKey, which
            // is why it is cast to Key for init.
            SecretKey skey = (SecretKey) keyFactory.generateSecret(keySpec);
            // The salt and an iteration count of 20 must match the values used when the text was
            // encrypted, or doFinal fails.
            PBEParameterSpec paramSpec = new PBEParameterSpec(saltarray,20);
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, (Key) skey, paramSpec);
            byte[] plaintextArray = cipher.doFinal(ciphertextArray);
            // Plaintext bytes are decoded with the platform default charset.
            return new String(plaintextArray);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including bad Base64, a wrong passphrase or bad padding, yields ""
            // rather than an exception.
            return "";
        }
    }

    public InputStream getInputStreamById(int imageFileId){
        InputStream imagefile = null;
        try{
            //首先获取storageStatus和tokenKey 判断是不是要下载的阿里云的文件 已经文件路径等其他信息
            // 调用集群查询接口
            DataSetService dataSetService = this.dataSetService;
            // A single metadata row decides where the bytes live, whether they are zipped, and how
            // they are encrypted.
            String sql = "select imagefilename,fileRealPath,isZip,isaesencrypt,aescode,tokenKey,storageStatus  from ImageFile where imageFileId = " + imageFileId;
            Map<String, Object> result2 = dataSetService.executeSql(SourceType.LOGIC, "tpgroupId", Base64.encode(sql));
            List records2 = ReturnUtil.getRecords(result2);
            if (records2.size() > 0) {
                Map<String, Object> rowMap1 = (Map<String, Object>) records2.get(0);
                String static_fileRealPath = Util.null2String(rowMap1.get("fileRealPath"));
                String static_isZip = Util.null2String(rowMap1.get("isZip"));
                // The isaesencrypt value is cast to String. Any other type throws, and the outer
                // catch returns the stream as it stands at that point.
                int static_isaesencrypt = Util.getIntValue((String) rowMap1.get("isaesencrypt"), 0);
                String static_aescode = Util.null2String(rowMap1.get("aescode"));
                String static_tokenKey = Util.null2String(rowMap1.get("tokenKey"));
                String static_storageStatus = Util.null2String(rowMap1.get("storageStatus"));
                String imagefilename = Util.null2String(rowMap1.get("imagefilename"));
                //先判断是否云存储 0是本地 1是云存储
                boolean useYunDown = false;
                // Cloud download requires all three: a token key, storageStatus "1", and OSS being
                // usable.
                if (!static_tokenKey.equals("") && static_storageStatus.equals("1") && AliOSSObjectManager.canUseAliOSS()) {//走阿里云 oss下载
                    useYunDown = true;
                }
                if (!useYunDown) {
                    if (static_fileRealPath != null && !static_fileRealPath.equals("")) {
                        File thefile = new File(static_fileRealPath);

                        // Only the first zip entry is read. An archive with no entries leaves
                        // imagefile null.
                        if (static_isZip.equals("1")) {
                            ZipInputStream zin = new ZipInputStream(new FileInputStream(thefile));
                            if (zin.getNextEntry() != null) {
                                imagefile = new BufferedInputStream(zin);
                            }
                        } else {
                            imagefile = new BufferedInputStream(new FileInputStream(thefile));
                        }
                    } else {
                        try {
                            boolean isoracle = true;
                            // With no file path, the bytes come from the imagefile column of the
                            // same row.
                            sql = "select imagefile from ImageFile where imagefileid = " + imageFileId;
                            Map<String, Object> result3 = dataSetService.executeSql(SourceType.LOGIC, "tpgroupId", Base64.encode(sql));
                            List records3 = ReturnUtil.getRecords(result3);
                            if (records3.size() > 0) {
                                Map<String, Object> rowMap2 = (Map<String, Object>) records3.get(0);
                                if (isoracle) {
                                    imagefile = new BufferedInputStream(((InputStream) rowMap2.get("imagefile")));
                                } else {
                                    imagefile = new BufferedInputStream(((InputStream) rowMap2.get("imagefile")));
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    //如果文件被加密,首先解密
                    if (static_isaesencrypt == 1) {
                        // Decryption wraps the stream with the per-file aescode as key, and runs
                        // only for local or database bytes.
                        imagefile = decrypt(imagefile, static_aescode);
                    }
                }


                // office文件去掉iWebOffice文件头后返回
                if (null != imagefile) {
                    String extName = getFileExt(imagefilename);
                    byte[] data = new byte[1024];
                    // Header stripping needs both an office extension and isMsgObjToDocument
                    // returning true.
                    if (isOfficeToDocument(extName) && isMsgObjToDocument()) {
                        ByteArrayOutputStream bout = null;
                        try {
                            bout = new ByteArrayOutputStream();
                            int byteread = 0; // 读出的数据流长度
                            // The whole file is buffered in memory 1024 bytes at a time before the
                            // header is parsed.
                            while ((byteread = imagefile.read(data)) != -1) {
                                bout.write(data, 0, byteread);
                                bout.flush();
                            }

                            byte[] fileBody = bout.toByteArray();
                            // Writes the buffer to a fresh temp file and reads it back, so
                            // FFileSize and FMsgFile must be set by the write before the read.
                            MsgFileBody(fileBody);
                            fileBody = ToDocument(MsgFileBody());
                            imagefile = new ByteArrayInputStream(fileBody);

                            bout.close();
                        } catch (Exception e) {
                            // On failure imagefile may already be half read, and that stream is
                            // still returned.
                            if (null != bout) {
                                bout.close();
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){

        }

        // Errors anywhere above are swallowed, so callers must handle null.
        return imagefile;
    }
    /**
     * Reads four little-endian ints: signature, body size, page size and flag size. A matching
     * signature returns the next body-size bytes after the 16-byte header; anything else returns
     * the whole input.
     */
    public byte[] ToDocument(byte[] Value) {
        byte[] mIntBuf = {0,0,0,0};
        byte[] mFlagBuf = {68,73,82,71};
        byte[] mOutBuf = null;
        int HeadFlag = 0;
        int Signature = 0;
        int WordSize = 0;
        int PageSize = 0;
        int FlagSize = 0;

        try {
            HeadFlag = byteToInt(mFlagBuf);
            ByteArrayInputStream mStream = new ByteArrayInputStream(Value);
            mStream.read(mIntBuf,0,4);
            Signature = byteToInt(mIntBuf);
            mStream.read(mIntBuf,0,4);
            WordSize = byteToInt(mIntBuf);
            mStream.read(mIntBuf,0,4);
            PageSize = byteToInt(mIntBuf);
            mStream.read(mIntBuf,0,4);
            FlagSize = byteToInt(mIntBuf);

            if(Signature != HeadFlag) {
                // ByteArrayInputStream resets to position 0 when no mark was set, so the full
                // input is copied.
                mStream.reset();
                WordSize = mStream.available();
            }

            // A negative or oversized size throws, and the catch returns null because mOutBuf is
            // never assigned. A body size of 1000 copies bytes 16 through 1015.
            mOutBuf = new byte[WordSize];
            mStream.read(mOutBuf,0,WordSize);

        } catch (Exception e) {
            FError = FError + e.toString();
            System.out.println(e.toString());
        }
        return mOutBuf;
    }
    /**
     * Combines four bytes as unsigned little-endian, with b[0] least significant. {0,1,0,0} gives
     * 256, and a byte of -1 counts as 255. A top byte of 128 or more wraps the int negative.
     */
    private static int byteToInt(byte[] b) {
        int s = 0;
        for (int i = 3; i > 0; i--) {
            if (b[i] >= 0) {
                s = s + b[i];
            } else {
                s = s + 256 + b[i];
            }
            s = s * 256;
        }
        if (b[0] >= 0) {
            s = s + b[0];
        } else {
            s = s + 256 + b[0];
        }
        return s;
    }
    public void MsgFileBody(byte[] Value) {
        // Deletes the previous temp file and creates a new one before writing, so each write
        // replaces the last body.
        MsgFileClear();

        try {
            FileOutputStream mFile = new FileOutputStream(FMsgFile);
            mFile.write(Value);
            mFile.close();
        } catch (Exception e) {
            FError=FError+e.toString();
            System.out.println(FError);
        }
        // Set even when the write failed, so a later read may return a zero-filled buffer of this
        // length.
        FFileSize = Value.length;
    }
    public void MsgFileClear() {

        FFileSize = 0;
        // 删除旧的临时文件
        String fileName = FTempName;
        // The old file is deleted only when the stored name still matches the current file's name.
        if(fileName != null && FMsgFile != null && fileName.matches(FMsgFile.getName())) {
            FMsgFile.delete();
        }

        try {
            // Created in the default temp directory and removed only by a later MsgFileClear call.
            FMsgFile = File.createTempFile("~GG",".tmp");
            FTempName = FMsgFile.getName();
        } catch (Exception e) {
            FError = FError + e.toString();
            System.out.println(e.toString());
        }
    }
    public byte[] MsgFileBody() {
        // The cast to int limits the body to Integer.MAX_VALUE bytes; one read call fills the
        // buffer.
        byte[] mBuffer = new byte[(int)FFileSize];
        try {
            FileInputStream mFile = new FileInputStream(FMsgFile);
            mFile.read(mBuffer,0,(int)FFileSize);
            mFile.close();
        } catch (Exception e) {
            FError = FError + e.toString();
            System.out.println(e.toString());
        }
        return mBuffer;
    }
    /**
     * 是否office转成document类型读取,按文件后缀判断
     */
    public boolean isOfficeToDocument(String extName) {
        boolean isOfficeForToDocument = false;
        // Case-insensitive, so "DOCX" matches; any extension not in these seven, and "", gives
        // false.
        if("xls".equalsIgnoreCase(extName)
                || "doc".equalsIgnoreCase(extName)
                || "wps".equalsIgnoreCase(extName)
                || "ppt".equalsIgnoreCase(extName)
                || "docx".equalsIgnoreCase(extName)
                || "xlsx".equalsIgnoreCase(extName)
                || "pptx".equalsIgnoreCase(extName)) {
            isOfficeForToDocument = true;
        }
        return isOfficeForToDocument;
    }
    /**
     * 是否IE中的插件使用的是MsgObj对象
     */
    public boolean isMsgObjToDocument() {
        boolean isMsgObjToDocument = true;

        String mClientName = Util.null2String(iWebOfficeClientName);
        // The client name constant contains the iWebOffice2003 marker, so this is true and the
        // method returns false.
        boolean isIWebOffice2003 = (mClientName.indexOf("iWebOffice2003") > -1 ? true : false);
        String isHandWriteForIWebOffice2009 = null;
        isHandWriteForIWebOffice2009 = Util.null2String(isHandWriteForIWebOffice2009); // 0 即为IE中的插件使用的是MsgObj对象
        if(isIWebOffice2003 || isHandWriteForIWebOffice2009.equals("0")) {
            isMsgObjToDocument = false;
        }
        return isMsgObjToDocument;
    }
    public InputStream decrypt(InputStream in, String code) throws Exception{
        // A code framed by sm4start and sm4end selects SM4. Any other code is treated as an AES
        // seed.
        if(code.startsWith("sm4start")&&code.endsWith("sm4end")) {
            // SM4 needs the plaintext size, which is looked up by the same aescode. No matching
            // row returns null instead of a stream.
            String sql = "select filesize  from imagefile where aescode='" + code.replace("'", "''") + "'";
            Map<String, Object> result3 = cmDataQueryUtil.ebQueryOne(sql);
            List records3 = ReturnUtil.getRecords(result3);
            if (records3.size() > 0) {
                Map<String, Object> rowMap2 = (Map<String, Object>) records3.get(0);
               int fileSize = Util.getIntValue((String) rowMap2.get("filesize"));
               in = decrypt(in, code, fileSize, ENC_SM4);
                return in;
            }else {
                return null;
            }
        }else {
            // The AES key is derived from the code string, so the same code always gives the same
            // key.
            byte[] key = initSecretKey(code);
            Key k = toKey(key);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, k);
            // Decryption happens lazily as the caller reads; padding errors appear only at end of
            // stream.
            CipherInputStream cis = new CipherInputStream(in, cipher);
            return cis;
        }
    }
    public InputStream decrypt(InputStream in,  String secretKey,long factSize)  throws Exception{

        // A null mode defers to ENC_MODE, which selects AES while it holds "AES".
        return decrypt(in,secretKey,factSize,null);
    }
    public InputStream decrypt(InputStream in,  String secretKey,long factSize,String enc_mode)  throws Exception{
        // SM4 is chosen if the caller asks for it, or if the class default is SM4 and the caller
        // did not ask for AES.
        if(ENC_SM4.equalsIgnoreCase(enc_mode)||(ENC_MODE.equalsIgnoreCase(ENC_SM4)&&!ENC_AES.equalsIgnoreCase(enc_mode))) {
            byte [] keyBytes ;
            if(hexString) {
                keyBytes = Util.hexStringToBytes(secretKey);
            }else {
                keyBytes = secretKey.getBytes();
            }
            // factSize comes from the filesize column and is passed with offset 0.
            CipherInputStreamSM4 cis = new CipherInputStreamSM4(in, keyBytes, 0, factSize);
            return cis;
        }else {
            // Falls back to the two-argument decrypt, which checks the sm4start and sm4end framing
            // again.
            return decrypt(in,secretKey);
        }
    }

    private static Key toKey(byte[] key) {
        //实例化
        javax.crypto.SecretKey secretKey = new SecretKeySpec(key, KEY_ALGORITHM);
        //返回
        return secretKey;

    }
    public static byte[] initSecretKey(String code) {
        KeyGenerator kg = null;
        javax.crypto.SecretKey secretKey = null;
        try {
            kg = KeyGenerator.getInstance(KEY_ALGORITHM);
            // 指定种子使得每次生成的key一致
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(code.getBytes());
            // A 128-bit size gives a 16-byte key.
            kg.init(128, secureRandom);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            // Callers get an empty key, which fails later when wrapped.
            return new byte[0];
        }
        secretKey = kg.generateKey();
        return secretKey.getEncoded();
    }
    public static String getFileExt(String file) {
        // Null, empty or blank names give "".
        if (file == null || file.trim().equals("")) {
            return "";
        }
        // Only the text after the last dot counts: "a.tar.gz" gives "gz", ".bashrc" gives
        // "bashrc", and "report." and "noext" give "".
        int idx = file.lastIndexOf(".");
        if (idx == -1) {
            return "";
        }
        // . 在字符串的最右边
        if (idx + 1 >= file.length()) {
            return "";
        }
        return file.substring(idx + 1);
    }
}
