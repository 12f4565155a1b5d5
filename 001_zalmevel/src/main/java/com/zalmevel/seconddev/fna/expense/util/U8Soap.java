/*
 * Sends an XML accounting document to a SOAP service through Apache Axis. callService turns a JDOM
 * Document into a UTF-8 string with doc2String, picks the endpoint from the db value, and invokes
 * createVoucher with four positional string parameters: dataxml, requestid, db and key. readU8Xml
 * loads such a Document from a file. Failures end as values rather than exceptions: "FAIL" from
 * callService, "" from doc2String and null from readU8Xml.
 */
package com.zalmevel.seconddev.fna.expense.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class U8Soap {

	private static final Logger log = LoggerFactory.getLogger(U8Soap.class);

	/**
	 * The ERP address used for "013" databases when the call gives none: the setting fna.u8.qys-url.
	 */
	private static String defaultQysUrl = "http://127.0.0.1:8092/services/U8Service";

	/**
	 * The setter writes the static field, so the injected URL applies to every U8Soap instance and
	 * to calls made after injection.
	 */
	@Value("${fna.u8.qys-url}")
	public void setDefaultQysUrl(String url) {
		U8Soap.defaultQysUrl = url;
	}
	
	public String callService(Document doc, String requestid, String db, String u8ServiceUrl, String u8ServiceKey,
			String u8ServiceNameSpace, String u8ServiceUrlQYS) {

		try {
			// 调用服务
			String code = "UTF-8";
			// doc2String returns "" when writing fails, so in that case an empty dataxml is still
			// sent.
			String xml = doc2String(doc,code); // 此方法将document对象转换为xml格式的字符串
			// For a db without "013", u8ServiceUrl is used unchanged as the endpoint.
			String wsdlUrl = u8ServiceUrl; // u8服务wsdl地址
			String key = u8ServiceKey; // u8凭证推送方密钥
			
			String namespace = u8ServiceNameSpace; // 命名空间
			
			// Any db containing "013" is sent to u8ServiceUrlQYS, or to the fna.u8.qys-url setting
			// when that URL is empty; a null u8ServiceUrlQYS throws and the method returns "FAIL".
			if (db.indexOf("013") >= 0) {
				wsdlUrl = u8ServiceUrlQYS;
				if (wsdlUrl.equals(""))
					wsdlUrl = defaultQysUrl;
			}
			String operationName = "createVoucher";
			String inParaName1 = "dataxml";
			String inParaName2 = "requestid";
			String inParaName3 = "db";
			String inParaName4 = "key";

			// 请求服务，并获取服务器返回值
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(wsdlUrl);
			call.setOperationName(new QName(namespace, operationName));
			// The four parameters are declared in the same order as the paraObj slots filled
			// below; invoke matches them by position.
			call.addParameter(new QName(namespace, inParaName1), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName(namespace, inParaName2), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName(namespace, inParaName3), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName(namespace, inParaName4), XMLType.XSD_STRING, ParameterMode.IN);
			
			log.info("[总部报销]callService call:"+JSON.toJSONString(call,SerializerFeature.IgnoreNonFieldGetter));
			
			// The reply is declared as a SOAP string, which allows the cast to String in invoke.
			call.setReturnType(XMLType.SOAP_STRING);
			Object[] paraObj = new Object[4];
			paraObj[0] = xml;
			paraObj[1] = requestid;
			paraObj[2] = db;
			paraObj[3] = key;
			String retStr = (String) call.invoke(paraObj);// 调用服务并传参数
			log.info("推送凭证返回值=>{}",retStr);
			// The service's reply is passed through as-is; this method itself produces "FAIL" only
			// on the exception path.
			return retStr;

		} catch (Exception e) {
			e.printStackTrace();
			log.error("推送凭证异常",e);
		}
		return "FAIL";
	}

	/**
	 * 此方法将document对象转换为xml格式的字符串
	 * 
	 * @param doc，Document对象
	 */
	public String doc2String(Document doc, String code) {
		String str = "";
		try {

			// Pretty format indents the output, and setEncoding makes the XML declaration name the
			// code charset.
			Format format = Format.getPrettyFormat();
			format.setEncoding(code);
			XMLOutputter xmlout = new XMLOutputter(format);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			xmlout.output(doc, bo);
			// toString(code) decodes the bytes with the charset given in code, the same encoding
			// the XML declaration states.
			str = bo.toString(code);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 此方法读取xml文件对象，并返回一个Document文档对象
	 * 
	 * @param filepath
	 *            ，文件路径
	 */
	public Document readU8Xml(String filepath) {
		Document doc = null;
		SAXBuilder builder = new SAXBuilder();
		// 不解析外部实体与外部DTD
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		File f = new File(filepath);
		try {
			// A missing file or malformed XML leaves doc as null, which is returned with no error
			// raised.
			doc = builder.build(f);
		} catch (Exception e) {
		}
		return doc;
	}
}
