/*
 * Loads single keys from classpath .properties files using a caller-chosen charset, and lazily
 * caches the folder holding property files under the application root, preferring WEB-INF/prop
 * when it exists.
 */
package com.zalmevel.seconddev.cm.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import com.zalmevel.seconddev.cm.general.GCONST;
import org.springframework.core.io.ClassPathResource;

public class TodoPropUtil {

	public static String propertyPath = "";
	private static String ROOT_PATH = GCONST.getRootPath();
	/**
	 * 获取prop中properties配置文件
	 */
	public static String getPropValue(String filename, String key, String encode) {
		Properties p = new Properties();
		try {
			ClassPathResource classPathResource = new ClassPathResource(filename + ".properties");
			// The filename is given without its extension, and a missing resource returns null
			// instead of throwing.
			if (!classPathResource.exists()) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(classPathResource.getInputStream(), encode));
			p.load(reader);
			return p.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String getPropertyPath() {
		// A cached path that is empty, null or contains the text "null" is recomputed on each call
		// until a valid one is stored.
		if (propertyPath == null || "".equals(propertyPath) || propertyPath.contains("null")) {
			File f = new File(ROOT_PATH + "WEB-INF" + File.separatorChar + "prop");
			if (f.exists()) {
				propertyPath = ROOT_PATH + "WEB-INF" + File.separatorChar + "prop" + File.separatorChar;
			} else {
				propertyPath = ROOT_PATH + "prop" + File.separatorChar;
			}
		}
		return propertyPath;
	}
}
