/*
 * Sends HTML mail in bulk through the FocusSend SOAP web service, then fetches the delivery
 * report. The constructor builds a SOAP proxy for the default endpoint and a FocusUser whose
 * password is the SHA-1 hex digest of the configured one; bytes2Hex produces that digest's text.
 * When Spring manages the bean, setAddress then replaces the proxy with one for the configured
 * address. send maps an EmailEntity onto a FocusEmail body, a FocusTask with subject and sender,
 * and one FocusReceiver per semicolon-separated address. It then calls batchSend and looks the
 * report up by task name. readFile is a standalone helper.
 */
package com.zalmevel.seconddev.customerservice.email;

import com.alibaba.fastjson.JSON;
import com.focussend.FocusEmail;
import com.focussend.FocusReceiver;
import com.focussend.FocusReport;
import com.focussend.FocusSendWebServiceSoapProxy;
import com.focussend.FocusTask;
import com.focussend.FocusUser;
import com.zalmevel.seconddev.customerservice.email.entity.EmailEntity;
import com.zalmevel.seconddev.customerservice.email.entity.ResultDTO;
import com.zalmevel.seconddev.customerservice.email.service.CsFormFieldSecService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class FocusSendUtil {

	private static final Logger log = LoggerFactory.getLogger(FocusSendUtil.class);



	@Autowired
	private CsFormFieldSecService customerServiceUtil;

	private static FocusSendUtil focusSend = null;

	private FocusSendWebServiceSoapProxy soapProxy = null;

	private FocusUser fUser = null;

	// 替换发件人邮箱域名所用的后缀
	private String emailSuffix = "@letter2020.corp.";

	/**
	 * Lazily creates one shared instance under the class lock. That instance is built with new
	 * rather than by Spring, so it keeps the default endpoint set in the constructor.
	 */
	public static synchronized FocusSendUtil getInStance() {

		if (null == focusSend) {
			focusSend = new FocusSendUtil();
		}
		return focusSend;
	}

	public FocusSendUtil() {
		soapProxy = new FocusSendWebServiceSoapProxy(EmailConstant.ADDRESS);
		fUser = new FocusUser();
		fUser.setEmail(EmailConstant.EMAIL);
		byte[] encodedPwdByte = null;
		String encodedPwd = null;
		try {
			// If SHA-1 is unavailable, the exception is only logged and fUser is left without a
			// password.
			MessageDigest alg = MessageDigest.getInstance("SHA-1");
			alg.update(EmailConstant.PWD.getBytes());
			encodedPwdByte = alg.digest();
			encodedPwd = bytes2Hex(encodedPwdByte);
			fUser.setPassword(encodedPwd);
		} catch (NoSuchAlgorithmException ex) {
			log.error(">>>>>>msg={}", ex.getMessage());
		}
	}

	// 邮件服务地址（设置 customerservice.focussend.address）
	@Value("${customerservice.focussend.address:" + EmailConstant.ADDRESS + "}")
	public void setAddress(String address) {
		// Spring calls this after construction with the customerservice.focussend.address
		// property, or the constant endpoint when that property is unset, so it replaces the proxy
		// built in the constructor.
		soapProxy = new FocusSendWebServiceSoapProxy(address);
	}

	public ResultDTO send(EmailEntity email, String title) {
		FocusEmail fEmail = new FocusEmail();
		String content = email.getContent();
		fEmail.setBody(content);
		email.setSendTime(Calendar.getInstance());
		AtomicReference<byte[]> fileBytes = new AtomicReference<>(null);
		fEmail.setIsBodyHtml(true);
		FocusTask fTask = new FocusTask();
		fTask.setSubject(title);
		fTask.setTaskName(email.getTaskName());
		fTask.setReplyEmail(email.getReplyEmail());
		fTask.setSenderName(email.getSendName());


		// Every "@corp." in the sender address is replaced by emailSuffix. An address without
		// "@corp." passes through unchanged.
		String tempEmail = email.getSenderEmail().replace("@corp.", emailSuffix);
		fTask.setSenderEmail(tempEmail);

		fTask.setSendDate(email.getSendTime());

		List<FocusReceiver> list = new ArrayList<>();
		// Splitting on ";" gives one receiver per address. Trailing separators add nothing because
		// String.split drops trailing empty strings; for example, "a;b;" gives two receivers.
		for (String s : email.getReceiverList().split(";")) {
			FocusReceiver receiver = new FocusReceiver();
			receiver.setEmail(s);
			list.add(receiver);
		}
		if (CollectionUtils.isEmpty(list)) {
			log.error(">>>>>>not found email receiver");
			throw new RuntimeException("not found email receiver");
		}
		String result = "";
		try {
			// The task is dated with the send time set above, and the report is looked up by the
			// same task name right after batchSend returns.
			result = soapProxy.batchSend(fUser, fEmail, fTask, list.toArray(new FocusReceiver[list.size()]));
			log.info(">>>>>>batchSend result={}", result);
			FocusReport report = soapProxy.getReportByName(fUser,email.getTaskName());
			log.info(">>>>>>email send success result={}, receiver={}, report={}", result, email.getReceiverList(), JSON.toJSONString(report));
			return ResultDTO.builder().result(result).report(report).build();
		}
		catch (RemoteException exp) {
			log.error(">>>>>>send email error result={} msg={},", result, exp.getMessage());
			throw new RuntimeException("send email error result="+ result  + " ex=" + exp.getMessage());
		}

	}

	/**
	 * Turns each byte into two lowercase hex digits, padding single digits with a leading zero;
	 * for example, bytes 0x0A and 0xFF give "0aff". The & 0xFF stops negative bytes from producing
	 * sign-extended hex.
	 */
	public String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	/**
	 * Reads a whole file into an array sized from File.length(), looping because read may return
	 * fewer bytes than requested. If the file is missing, unreadable or shorter than its reported
	 * length, it returns null instead of throwing.
	 */
	public byte[] readFile(String filePath) {
		try {
			File file = new File(filePath);
			long fileSize = file.length();
			FileInputStream fi = new FileInputStream(file);
			byte[] buffer = new byte[(int) fileSize];
			int offset = 0;
			int numRead = 0;
			while (offset < buffer.length
					&& (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
				offset += numRead;
			}
			// 确保所有数据均被读取
			if (offset != buffer.length) {
				throw new IOException("Could not completely read file "
						+ file.getName());
			}

			fi.close();
			return buffer;
		} catch (Exception e) {
			log.error(">>>>>>e.getMessage()", e.getMessage());
			return null;
		}
	}
}
