/*
 * Handles an ESB remote call that issues a product license for a customer and returns where to get
 * it. execute reads the request parameters and resolves the employee and the E9 customer id, then
 * branches on the product name chp. Ecology7/8/9 and E-Message2 save license parameters through
 * LicenseParamService and build a download URL from the saved id. Mobile2.0-6.x calls a remote
 * license server over HTTP, and Mobile7 builds a JSON request for CreateEmLicense. calEndDate
 * supplies the expiry date that every branch uses, and escapeHtml escapes text placed into HTML
 * links. saveLicenseParam separately inserts or updates a parameter row keyed by uuid.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.E9ValTransBiz;
import com.zalmevel.seconddev.cm.license.CreateEmLicense;
import com.zalmevel.seconddev.cm.ln.ln.LicenseParamEntity;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.LicenseParamService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service("esbRpcRemoteImpl_cloudstoreAction")
public class CloudstoreAction implements EsbRpcRemoteInterface {

	@Autowired
	private HrmCommonRpcUtil hrmCommonRpcUtil;

	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;

	@Autowired
	private E9ValTransBiz e9ValTransBiz;

    @Autowired
    private LicenseParamService licenseParamService;

    /**
     * Base address of the download service; each saved-parameter branch appends
     * /api/secondev/cm/license/down/{id} to it.
     */
    @Value("${cloudstore.downloadserver}")
    private String EC_DOWNLOAD_SERVER;

	private static final Logger log = LoggerFactory.getLogger(CloudstoreAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // Stays "error" unless the inner block finishes, so any exception below makes callers see
        // "error" as licensepath.
        String resultPath = "error";
        try {
            String requestid = (String) params.get("requestid");
            String override = (String) params.get("override");
            String licbh = (String) params.get("licbh");
            String chp = (String) params.get("chp");
            String kh = (String) params.get("kh");
            String yjfbs = (String) params.get("yjfbs");
            String gsmc = (String) params.get("gsmc");
            String sbm = (String) params.get("sbm");
            String sqr = (String) params.get("sqr");
            //最新授权修改人
            String xgry = (String) params.get("xgrynew");
            String empid = (String) params.get("empid");
            String customerid = (String) params.get("customerid");

            log.info("requestid:" + requestid + ",override:" + override + ",licbh:" + licbh + ",chp:" + chp + ",kh:" + kh +
                    ",yjfbs:" + yjfbs + ",gsmc:" + gsmc + ",sbm:" + sbm + ",sqr:" + sqr + ",xgry:" + xgry + ",empid:" + empid + ",customerid:" + customerid);

            // Looked up before any branch because licenseParamService.save takes this employee,
            // which the existing comments describe as recording the downloader.
            SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(empid);

			String licensepath = "";

            //参数
			String message = "";
            // Fixed limits sent with every license: 999 users, 999 online users for mobile, and
            // concurrent flag 1.
            String integer1 = "999";
            String integer2 = "999";
            String concurrentFlag = "1";

			String customer = kh;
			String companyname = gsmc;
			String desc2 = sbm;

            String serverIp = "";
            String serverPort = "";
            String serverKey = "";
            String clients = "";
            String modules = "";
            String servername = "";
            String isuseplate = "";
            String plugintype = "";
			//License类型（1：正式，0：临时）
            String llx = "0";

            // Empty, so the Mobile2.0-6.x branch falls back to its default option list.
            String qt = "";

			/*e-message参数*/
            String scType = "1";
            String scCount = "0";

			try {
			   String e9CustomerId = e9ValTransBiz.getE9CustomerId(customerid);

				// Both date arguments are null, so with llx "0" the expiry is computed from the
				// current time and formatted yyyy-MM-dd.
				String date3 = calEndDate(llx, null, null);

				// chp selects the branch; a null chp throws here and the result stays "error". A
				// name matching no branch leaves message and licensepath empty, so the result is
				// an empty string.
				if (chp.equals("Ecology7")) {
					licensepath = "<button onclick=\"createEcology7License({''companyname'':''"
							+ gsmc + "'',''licensecode'':''"
							+ desc2
							+ "'',''usercount'':''" +integer1+ "'',''usercountconcurrent'':''" + concurrentFlag + "'',''expiration'':''" + date3 + "''});return false;\">点此下载"
							+ desc2 + ".license</button>";


                    //目的生成license文件，使用统一接口，下载地址加一个ecology7的类型选择
                    LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                    // Unlike the Ecology8/9 and E-Message2 branches, this one uses gsmc and sbm
                    // directly and sets no customer id or e-message fields.
                    licenseParamEntity.setCompanyname(gsmc);
                    licenseParamEntity.setLicensecode(sbm);
                    licenseParamEntity.setLicensetype("ecology7");
                    licenseParamEntity.setUsercounttype("0");
                    licenseParamEntity.setUsercount(integer1);
                    licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                    licenseParamEntity.setExpirationtype("0");
                    licenseParamEntity.setExpiration(date3);

                    //立即下载、记录下载人、流程相关信息、下载时间
                    licenseParamEntity.setFrom("code");
                    // save returns the generated record id, which becomes the last path segment of
                    // the download URL.
                    Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                    licensepath = EC_DOWNLOAD_SERVER + "/api/secondev/cm/license/down/" + downloadId;
                    message = "ecology7";

				} else if (chp.equals("Ecology8")) {
                    message = "ecology8";
                    //目的生成license文件，使用统一接口，下载地址加一个ecology8的类型选择
                    LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                    licenseParamEntity.setCompanyname(customer);
                    licenseParamEntity.setLicensecode(desc2);
                    licenseParamEntity.setLicensetype("ecology8");
                    licenseParamEntity.setUsercounttype("0");
                    licenseParamEntity.setUsercount(integer1);
                    licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                    licenseParamEntity.setExpirationtype("0");
                    licenseParamEntity.setExpiration(date3);
                    licenseParamEntity.setCid(e9CustomerId);
                    licenseParamEntity.setScType("0");
                    licenseParamEntity.setScCount(scCount);

                    //立即下载、记录下载人、流程相关信息、下载时间
                    licenseParamEntity.setFrom("code");
                    Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                    licensepath = EC_DOWNLOAD_SERVER + "/api/secondev/cm/license/down/" + downloadId;

				} else if (chp.equals("Ecology9")) {

                    //目的生成license文件，使用统一接口，下载地址加一个ecology9的类型选择
                    LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                    licenseParamEntity.setCompanyname(customer);
                    licenseParamEntity.setLicensecode(desc2);
                    licenseParamEntity.setLicensetype("ecology9");
                    licenseParamEntity.setUsercounttype("0");
                    licenseParamEntity.setUsercount(integer1);
                    licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                    licenseParamEntity.setExpirationtype("0");
                    licenseParamEntity.setExpiration(date3);
                    licenseParamEntity.setCid(e9CustomerId);
                    licenseParamEntity.setScType("0");
                    licenseParamEntity.setScCount(scCount);

                    //立即下载、记录下载人、流程相关信息、下载时间
                    licenseParamEntity.setFrom("code");
                    Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                    licensepath = EC_DOWNLOAD_SERVER + "/api/secondev/cm/license/down/" + downloadId;
                    message = "ecology9";

				} else if (chp.equals("Mobile2.0-6.x")) {
					// mobile6.0
					serverKey = customer;
					servername = customer;
					// Fixed server address and port that are encoded into the license request.
					serverIp = "192.168.7.17";
					serverPort = "89";
					if (qt == null || "".equals(qt)) {
						qt = "2,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,22";
					}

					String[] qtArray = qt.split(",");
					String[] mobileProType = new String[] { "iphone", "ipad", "android", "webclient" };

					// Each token is mapped by its number: 1 sets isuseplate, 2-3 append plugin
					// type 0-1, 6-9 add a client kind, and 10-26 add module 1-17. Tokens 4, 5 and
					// anything outside 1-26 are ignored.
					for (String s : qtArray) {
						// The loop counts qtIndex up until it equals the token or passes 26,
						// leaving 27 for unknown tokens. The default list gives plugintype "0",
						// clients "iphone,ipad,android,webclient" and modules "1,2,...,11,13".
						int qtIndex = 1;
						while (!s.equals(Integer.toString(qtIndex))
								&& ++qtIndex <= 26) {

						}
						if (qtIndex == 1) {// 共系统版
							isuseplate = "1";
						} else if (qtIndex >= 2 && qtIndex <= 3) {// 插件
							plugintype = plugintype + "" + (qtIndex - 2);
						} else if (qtIndex >= 6 && qtIndex <= 9) {
							clients = clients + "," + mobileProType[qtIndex - 6];
						} else if (qtIndex >= 10 && qtIndex <= 26) {
							modules = modules + "," + (qtIndex - 9);
						}
					}

					// Each value is sent as its UTF-8 bytes, written as signed decimals joined by
					// commas; for example "89" becomes "56,57", and bytes of non-ASCII text appear
					// as negative numbers. An empty source string makes substring(0, -1) throw,
					// which ends in the "error" result.
					String param1 = "";
					byte[] tempbyte1 = serverKey.getBytes("utf-8");
					for (int i = 0; i < tempbyte1.length; i++) {
						param1 = param1 + tempbyte1[i] + ",";
					}
					param1 = param1.substring(0, param1.length() - 1);

					String param2 = "";
					tempbyte1 = servername.getBytes("utf-8");
					for (int i = 0; i < tempbyte1.length; i++) {
						param2 = param2 + tempbyte1[i] + ",";
					}
					param2 = param2.substring(0, param2.length() - 1);

					String param3 = "";
					tempbyte1 = customer.getBytes("utf-8");
					for (int i = 0; i < tempbyte1.length; i++) {
						param3 = param3 + tempbyte1[i] + ",";
					}
					param3 = param3.substring(0, param3.length() - 1);

					String param4 = "";
					tempbyte1 = serverIp.getBytes("utf-8");
					for (int i = 0; i < tempbyte1.length; i++) {
						param4 = param4 + tempbyte1[i] + ",";
					}
					param4 = param4.substring(0, param4.length() - 1);

					String param5 = "";
					tempbyte1 = serverPort.getBytes("utf-8");
					for (int i = 0; i < tempbyte1.length; i++) {
						param5 = param5 + tempbyte1[i] + ",";
					}
					param5 = param5.substring(0, param5.length() - 1);

					// Tokens were appended with a leading comma, which is removed here.
					clients = clients.startsWith(",") ? clients.substring(1)
							: clients;
					modules = modules.startsWith(",") ? modules.substring(1)
							: modules;

					String url = "http://mobile-server.example/server/remoteCreateLicense.do?";
					// The configured cm.mobileLicenseUrl base, with a local default, replaces the
					// first assignment; because llx is "0", the next line switches to the
					// provisional endpoint.
					url = CmConstants.setting("cm.mobileLicenseUrl", "http://127.0.0.1:8093") + "/server/remoteCreateLicense.do?";
					if (llx.equals("0")) {
						url = CmConstants.setting("cm.mobileLicenseUrl", "http://127.0.0.1:8093") + "/server/createProvisionalLicense.do?";
					}

					url = url + "serverCode=" + desc2;
					url = url + "&serverName=" + param2;
					url = url + "&customerName=" + param3;
					url = url + "&expireDate=" + date3;
					url = url + "&serverIp=" + param4;
					url = url + "&serverPort=" + param5;
					url = url + "&serverKey=" + param1;
					url = url + "&maxUserOnlineCount=" + integer2;
					url = url + "&maxUserCount=" + integer1;
					url = url + "&isuseplate=" + isuseplate;
					url = url + "&pluginType=" + plugintype;
					url = url + "&concurrentFlag=" + concurrentFlag;
					url = url + "&clients=" + clients;
					url = url + "&modules=" + modules;
					url = url + "&customerid=" + e9CustomerId;

					URL postUrl = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) postUrl
							.openConnection();

					// Any other status leaves message and licensepath empty, so the result is an
					// empty string.
					if (connection.getResponseCode() == 200) {
						InputStream is = null;
						try {
							is = connection.getInputStream(); // 读取返回结果
							int ii = is.available(); // 得到返回结果的长度
							byte[] data = new byte[ii];
							is.read(data); // 将返回结果读入到字节数组中
							String json = new String(data);
							String serverid = "";
							if (!json.equals("")) {
								// Provisional responses are JSON carrying serverId; org.json's get
								// throws when that key is missing, which ends in the "error"
								// result.
								if (llx.equals("0")) {
									JSONObject msgjson = new JSONObject(json);
									serverid = msgjson.get("serverId") + "";
									if (StringUtils.isNotBlank(serverid)) {
										message = "true";
										// serverid is URL-encoded and desc2 HTML-escaped before
										// they go into the link markup.
										licensepath = "<a href=https://license-portal.example:91/server/getLicense.do?id="
												+ URLEncoder.encode(serverid, "UTF-8") + " target=_blank >点此下载" + escapeHtml(desc2) + ".license</a>";
									} else {
										message = "0";
										licensepath = "license生成有误，请检查数据重新申请";
									}
								} else {
									// Otherwise the body is read as "message;serverId". The first
									// token becomes message, which the shared handling below acts
									// on when it is "0" or "1".
									ArrayList s = Util.TokenizerString(json,
											";");
									if (s.size() > 1) {
										message = s.get(0) + "";
										serverid = s.get(1) + "";

										licensepath = "<a href=https://license-portal.example:91/server/getLicense.do?id="
												+ URLEncoder.encode(serverid, "UTF-8") + " target=_blank >点此下载" + escapeHtml(desc2) + ".license</a>";
									} else {
										message = "0";
										licensepath = "license生成有误，请检查数据重新申请";
									}
								}
							}
						} finally {
							if (is != null) {
								is.close();
							}
						}
					}
				} else if (chp.equals("Mobile7")) {

                    String mxb = (String) params.get("mxb");
					log.info("=================================mxb===================start");
					log.info("mxb:" + mxb);
					log.info("=================================mxb===================end");
					// Without a module list message stays empty, so this text is returned as it
					// is.
					if(mxb == null || "".equals(mxb)) {
						licensepath = "Mobile7 未选择任何模块！";
					} else {
						//构建本地请求license创建参数
						JSONObject param = new JSONObject();
						param.put("customId", e9CustomerId);
						param.put("companyName", companyname);
						param.put("identificationNumber", desc2);
						param.put("eternal", 0);
						param.put("expireDate", date3);
						param.put("userCount", 0);
						try {
							// mxb is a JSON array of Detail rows, of which only mkmc is read;
							// malformed JSON is caught below and reported as message "0".
							List<Detail> details = JSONArray.parseArray(mxb, Detail.class);
							for (Detail detail : details) {
								String mkmc = detail.getMkmc();
								if("".equals(mkmc)) {
									continue;
								}
								// Codes 1 and 2 are flags that are combined into emCount after the
								// loop; codes 3-6 each set a count of 1; other codes are skipped.
								switch (mkmc) {
									case "1":
										param.put("1", "1");
										break;
									case "2":
										param.put("2", "1");
										break;
									case "3":
										param.put("cpCount", 1);
										break;
									case "4":
										param.put("ddCount", 1);
										break;
									case "5":
										param.put("jdyzjCount", 1);
										break;
									case "6":
										param.put("salaryCount", 1);
										break;
									default:
										break;
								}
							}
							// emCount encodes which of codes 1 and 2 were chosen: both gives 1,
							// only 1 gives 2, only 2 gives 3, and with neither it stays unset.
							if(param.has("1") && param.has("2")) {
								param.put("emCount", 1);
							} else if(param.has("1")) {
								param.put("emCount", 2);
							} else if(param.has("2")) {
								param.put("emCount", 3);
							}

							log.info("=============param==============START");
							log.info(param.toString());
							//发起创建license请求
							String fileUrl = CreateEmLicense.doCreate(param);
							log.info("=============param==============END");

							// An empty URL from doCreate becomes message "0", which the shared
							// check below turns into the error text.
							if(StringUtils.isEmpty(fileUrl)) {
								message = "0";
							} else {
								message = "Mobile7";
								licensepath = fileUrl;
							}
						} catch (JSONException e) {
							log.error(e.getMessage());
							message = "0";
						}

					}
				} else if (chp.equals("E-Message2")) {
                    message = "emessage2";

                    LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
                    licenseParamEntity.setCompanyname(customer);
                    licenseParamEntity.setLicensecode(desc2);
                    licenseParamEntity.setLicensetype("emessage2");
                    licenseParamEntity.setUsercounttype("0");
                    licenseParamEntity.setUsercount(integer1);
                    licenseParamEntity.setUsercountconcurrent(concurrentFlag);
                    licenseParamEntity.setExpirationtype("0");
                    licenseParamEntity.setExpiration(date3);
                    licenseParamEntity.setCid(e9CustomerId);
                    licenseParamEntity.setScType("0");
                    licenseParamEntity.setScCount(scCount);

                    //立即下载、记录下载人、流程相关信息、下载时间
                    licenseParamEntity.setFrom("code");
                    Long downloadId = licenseParamService.save(licenseParamEntity, simpleEmployee);
                    licensepath = EC_DOWNLOAD_SERVER + "/api/secondev/cm/license/down/" + downloadId;
                }

				// Shared handling after the branches: "0" replaces licensepath with the error
				// text. "1" builds a local Ldownload.jsp link from the customer id and file name,
				// and the file name gains a _chp suffix for messager and mobile.
				if (message.equals("0")) {
					licensepath = "license生成有误，请检查数据重新申请";
				} else if (message.equals("1")) {
					licensepath = "<a href=/system/Ldownload.jsp?crmid="
							+ URLEncoder.encode(String.valueOf(e9CustomerId), "UTF-8") + "&filename="
							+ URLEncoder.encode(desc2 + ".license", "UTF-8") + ">点此下载"+escapeHtml(desc2)+".license</a>";
					if (chp.equals("messager") || chp.equals("mobile")) {
						licensepath = "<a href=/system/Ldownload.jsp?crmid="
								+ URLEncoder.encode(String.valueOf(e9CustomerId), "UTF-8") + "&filename="
								+ URLEncoder.encode(desc2 + "_" + chp + ".license", "UTF-8") + ">点此下载" + escapeHtml(desc2)
								+ ".license</a>";
					}
				}

				log.info("licensepath:{}", licensepath);


				resultPath = licensepath;
			} catch (Exception ee) {
				log.error("==ee:{}", ee);
				ee.printStackTrace();
			}
        } catch (Exception e) {
			log.error("==e:{}", e);
            e.printStackTrace();
        }

		// message is always "1"; success or failure is shown only by the content of licensepath.
		Map<String, Object> res = new HashMap<>();
        res.put("message", "1");
        res.put("licensepath", resultPath);
        return res;
    }

    /**
     * Replaces the five HTML-special characters with entities, for example A&B<1> becomes
     * A&amp;B&lt;1&gt;; null is returned unchanged.
     */
    private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * With llx "0" the end date is date2, or the current time when it parses to null, moved by the
     * 7 passed to DateUtil.addDate and formatted yyyy-MM-dd. Otherwise an empty date3 becomes
     * 9999-99-99, any other date3 is returned as given, and a null date3 throws.
     */
    public String calEndDate(String llx, String date2, String date3) {
		if (llx.equals("0")) {// 临时证书
			Date startDate = DateUtil.strToDate(date2);
			startDate = (startDate == null ? new Date() : startDate);
			Date endDate = DateUtil.addDate(startDate, 0, 0, 7, 0, 0, 0, 0);
			date3 = DateUtil.parseDateToStr(endDate, "yyyy-MM-dd");
		} else if (date3.equals("")) {
			date3 = "9999-99-99";
		}

		return date3;
	}

	/**
	 *
	 * 保存license参数
	 *
	 * @param e10LicenseParam
	 * @param optionUuid
	 * @param lcgroupId
	 */
	public void saveLicenseParam(String e10LicenseParam, String optionUuid,
								 String lcgroupId) {

		// 给数据库赋值
		// 查询表里是否有此条数据
		String querySql = "select id,uuid,params from uf_e10_license_param where uuid = ? ";
		// Keyed by uuid: an existing row has its params overwritten, otherwise a new row is
		// inserted. The lookup and the write are separate statements.
		Map<String, Object> rs5 = this.cmDataQueryUtil.ebQueryOne(querySql, new Object[]{optionUuid});
		if (!ObjectUtils.isEmpty(rs5)) {
			// 更新操作
			String updateSql = "update uf_e10_license_param set params = ?  where uuid = ?";
			this.cmDataQueryUtil.ebExecute(updateSql, new Object[]{e10LicenseParam, optionUuid});
		} else {
			// 新增操作
			String insertSql = "insert into uf_e10_license_param(uuid,params) VALUES(?,?)";
			this.cmDataQueryUtil.ebExecute(insertSql, new Object[]{optionUuid, e10LicenseParam});
		}
	}

	static
	@Data
	class Detail {
		private String mkmc;
		private String sqlx;
		private String yhs;
	}
}
