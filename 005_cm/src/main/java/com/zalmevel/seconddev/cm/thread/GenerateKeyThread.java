/*
 * Runs one key-generation job off the calling thread and picks a path from the "operation" value
 * in the JSON it was built with. For "generatekey2" it looks up a share path from the upgrade path
 * and URL-encodes it into the JSON. It then sets the customer's uf_customerkey row to status 0 and
 * calls DataUtil.execute2. For "generatekey2Result" it calls execute2, uploads the returned bytes
 * as a key file and sets the row to status 1 with the file id. Any other operation only calls
 * execute2. The JSON object is changed in place before the chosen method reads it.
 */
package com.zalmevel.seconddev.cm.thread;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.DataUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.Util;

import dm.jdbc.util.IDGenerator;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生成key多线程
 */
public class GenerateKeyThread implements Runnable {
	/**
	 * Request payload. run() writes serverAddress into this same object before generatekey2 reads
	 * it.
	 */
	private JSONObject object;
	private final Logger logger = LoggerFactory.getLogger(GenerateKeyThread.class);
	/**
	 * These formats fill the operatordate and operatortime columns. SimpleDateFormat is not
	 * thread-safe, and each job object has its own pair.
	 */
	SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
	private HisPathUtil hisPathUtil;
	private CmDataQueryUtil rs;
	private FileUploadService fileUploadService;

	public GenerateKeyThread(JSONObject object,HisPathUtil hisPathUtil, CmDataQueryUtil cmDataQueryUtil, FileUploadService fileUploadService) {
		this.object = object;
		this.hisPathUtil = hisPathUtil;
		this.rs = cmDataQueryUtil;
		this.fileUploadService = fileUploadService;
	}

	@Override
	public void run() {
		try{
			DataUtil du=new DataUtil();
			// A missing or unreadable operation gives an empty string, which falls through to
			// generatekey.
			String operation=getJSONValue(this.object, "operation");
			if(operation.equals("generatekey2")) {
				String upgradepath = Util.null2String(this.object.get("customername106"));
				Map<String,String> map = hisPathUtil.getHisEnvPathByUpgradePath(upgradepath);
				String serverAddress = Util.null2String(map.get("sharePath"));
				// The share path is URL-encoded as UTF-8 so it travels as one value. For example,
				// spaces become plus signs and a backslash becomes %5C.
				this.object.put("serverAddress", URLEncoder.encode(serverAddress, "UTF-8"));
				logger.info("开始生成key111:"+ this.object.toString());
				generatekey2(this.object);
			} else {
				if(operation.equals("generatekey2Result")) {
					generatekey2Result(this.object);
				} else {
					generatekey(this.object);
				}
			}
		}catch (Exception e){
			logger.info("=====生成Key失败:"+new Date());
		}


	}

	
	/**
	 * Fetches the finished key through execute2. When data comes back, it stores the data as
	 * ecology_<customerid>.key and links the file to the customer's row. Returns the raw bytes, or
	 * null if any step throws.
	 */
	public byte[] generatekey2Result(JSONObject json)
	{
		DataUtil du=new DataUtil();
		try
		{

			String customerid=(String) json.get("customerid");
			String keylabel=(String) json.get("keylabel");
			byte[] zipFileStr=null;

			logger.info("开始获取key文件:"+object.toString());
			zipFileStr=du.execute2(json);
			// An empty array, or a body whose trimmed text is "null", counts as no key. In that
			// case the row is left unchanged, but the bytes are still returned.
			if(zipFileStr!=null&&zipFileStr.length>0&&!(new String(zipFileStr)).trim().equals("null"))
			{
				du.writeLog("远程调用结束，已返回数据zipFileStr=============================customerid:"+customerid+"=======zipFileStr.length():"+new String(zipFileStr).length()+"===========front of 1000 length content:");
				
				String filename="ecology_"+customerid+".key";
				// The uploading user's id is taken from employeeid in the JSON.
				long employeeid = Util.getLongValue(Util.null2String(json.get("employeeid")));
				FileObj fileobj=du.buildFile2(zipFileStr,filename,employeeid,fileUploadService);
				String fileobjid=fileobj.getFileid()+"";
				
			
				logger.info("生成key文件-----fileobjid-:"+fileobjid);
				
				String updatsql= " update uf_customerkey  set imagefileid = ? ,filerealpath= ? ,filename= ? ,status = ?  where customerid = ?";
				// Status 1 marks the key as stored. The file name goes into both filerealpath and
				// filename, and the row is matched by customerid.
				rs.ebExecute(updatsql,new Object[]{fileobjid,filename,filename,1,customerid});

			}
			return zipFileStr;
		}catch (Exception e)
		{
			du.writeLog(e.toString());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 远程接口生成key
	 * @param json
	 */
	public void generatekey2(JSONObject json)
	{
		DataUtil du=new DataUtil();
		try
		{

			String customerid=(String) json.get("customerid");
			String keylabel=(String) json.get("keylabel");
			byte[] zipFileStr=null;

			try
			{
				//开始生成标识
				Date now= new Date();
				// The lookup decides update versus insert. An existing row gets a new date, time
				// and label with status 0; otherwise a new row is inserted with an id from
				// IDGenerator. Single quotes in customerid are doubled before being spliced into
				// the SQL text.
				Map rssult = rs.ebQueryOne("select * from uf_customerkey where customerid = '" + Util.null2String(customerid).replace("'", "''") + "'");
				if(rssult!=null){

					logger.info(customerid+ "查询到，执行更新uf_customerkey"  );

					//执行更新
					String updatsql= " update uf_customerkey  set operatordate = ?," +
							"operatortime= ?," +
							"keylabel= ?, status = 0  where customerid= ?";

					rs.ebExecute(updatsql,new Object[]{ymd.format(now),hm.format(now),keylabel,customerid});

				}else{

					logger.info(customerid+ "未查询到，执行插入uf_customerkey"  );

					//执行插入
					String insertsql= " insert into  uf_customerkey (customerid,operatordate,operatortime,keylabel,status,id) values" +
							" (?,?,?," +
							"?,0,?)";

					rs.ebExecute(insertsql,new Object[]{customerid,ymd.format(now),hm.format(now),keylabel,IDGenerator.generateId()+""});

				}
				
					//执行生成

				du.writeLog("远程调用开始：keylabel:"+keylabel);

				// The bytes execute2 returns are not stored on this path; only the
				// generatekey2Result path writes a key file.
				du.execute2(json);
			}catch (Exception e)
			{

				// If the row write or execute2 throws, the row is set to status 1 with the current
				// date and time.
				Date now= new Date();
				//执行更新: 恢复状态=1

				String updatsql= " update uf_customerkey  set operatordate = ?," +
						"operatortime= ?, status = 1  where customerid= ?";

				rs.ebExecute(updatsql,new Object[]{ymd.format(now),hm.format(now),customerid});
				du.writeLog("远程调用失败,恢复customerkey表记录状态= = =");

				e.printStackTrace();
			}

		}catch (Exception e)
		{

			// Reached when a step outside the inner try fails, for example the recovery update in
			// the inner catch. It sets cuskey_status 2 in uf_customerkeythreadinfo and drops the
			// customer from DataUtil.cutorkeyrecordmap.
			try {
				String customerid=(String) json.get("customerid");
				rs.ebExecute("update uf_customerkeythreadinfo set cuskey_status=2 where customerid= ?",new Object[]{customerid});

				if(DataUtil.cutorkeyrecordmap.containsKey(customerid)){
					DataUtil.cutorkeyrecordmap.remove(customerid);
				}
			} catch (Exception e1)
			{
					e1.printStackTrace();
			}

			du.writeLog(e.toString());
			e.printStackTrace();
		}
	}

	
	/**
	 * Runs execute2 with the payload and returns null whether or not it succeeds.
	 */
	public byte[] generatekey(JSONObject json) {
		try{
			DataUtil du=new DataUtil();
			String requestid=(String)json.get("requestid");
			
			String customerid=(String) json.get("customerid");
			String filedname=(String) json.get("fieldname");
			int workflowid=0;
	
			
			byte[] zipFileStr=du.execute2(json);
			if(zipFileStr!=null&&!"".equals(zipFileStr))
			{
				
			}
		
		}catch(Exception e){
		}
		return null;
	}

	/**
	 * Returns the key's value as a string, or an empty string when the key is absent or reading it
	 * throws. Callers such as run() can therefore call equals on the result directly.
	 */
	public String getJSONValue(JSONObject json,String key)
	{
		try
		{
			return json.has(key) ?Util.null2String(json.getString(key)):"";
		}catch (Exception e)
		{
			return "";
		}
	}
	
	
}
