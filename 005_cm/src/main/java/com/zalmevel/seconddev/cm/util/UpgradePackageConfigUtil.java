/*
 * Resolves a server URL or iframe address for a request source label by reading one row of
 * uf_dbfwqlb. getServerId turns the label into a row id, and each public method reads one column
 * of that row and trims it. When type is null or no row is found, they fall back to the local
 * public URL or the iframeurl property.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.prop.CEUpdateProp;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpgradePackageConfigUtil{

	/**
	 * Labels recognised by getServerId; "other" is not matched there and falls to row 1 like any
	 * unknown label.
	 */
	public static final String source_from_etodo = "e-Todo";
	public static final String source_from_versionUprade = "version-upgrade";
	public static final String source_from_workFlow = "workFlow";
	public static final String source_from_other = "other";

	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;
	/**
	 * Returns the trimmed ym column whenever the row map is non-empty, even if ym itself is blank.
	 */
	public String getPackageServerUrl(String type){
		String serverUrl="";
		if(type != null){
			int serverId = getServerId(type);
			String querySQL = "select * from uf_dbfwqlb where id = " + serverId;
			Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL);
			if(MapUtils.isNotEmpty(dataMap)){
				serverUrl = Util.null2String(dataMap.get("ym")+"").trim();
				return serverUrl;
			}
		}
		serverUrl = CmConstants.localpublicurl;
		return serverUrl;
	}
	private static int getServerId(String type){
		byte id = 1;
		if(type.equals(source_from_versionUprade)){
			id = 1;
		}else if(type.equals(source_from_etodo)){
			id = 2;
		}else if(type.equals(source_from_workFlow)){
			id = 4;
		}
		return id;
	}
	/**
	 * Same lookup as getPackageServerUrl, but reads the ip column and falls back to iframeurl from
	 * CEUpdateProp.
	 */
	public String getIFrameUrl(String type) {
		String iframeUrl = "";
		if (type != null) {
			int serverId = getServerId(type);
			String querySQL = "select * from uf_dbfwqlb where id =" + serverId;
			Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL);
			if (MapUtils.isNotEmpty(dataMap)) {
				//ip地址
				iframeUrl = Util.null2String(dataMap.get("ip") + "").trim();
				return iframeUrl;
			}
		}
		iframeUrl = Util.null2String(CEUpdateProp.get("iframeurl"));
		return iframeUrl;
	}

}
