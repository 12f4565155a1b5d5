package com.focussend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Small working replacement of the mail service client: instead of calling the service, it does
 * the service's part on this machine. The address names a folder ({@code file:/path} or a plain
 * path); each task is kept there in a file of its own, with its sender, subject, mail body and
 * every receiver that it was handed, and reports are counted from those files. Any other address
 * (a web service) is not reachable from here: calls to it fail.
 */
public class FocusSendWebServiceSoapProxy {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final String endpoint;

    public FocusSendWebServiceSoapProxy(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Records the task, its mail and the receivers (added to those of earlier batches of the same
     * task); answers {@code success}, or what is missing.
     */
    public synchronized String batchSend(FocusUser user, FocusEmail email, FocusTask task, FocusReceiver[] receivers)
            throws RemoteException {
        if (user == null || isEmpty(user.getEmail()) || isEmpty(user.getPassword())) {
            return "user not given";
        }
        if (task == null || isEmpty(task.getTaskName())) {
            return "task name not given";
        }
        if (email == null || isEmpty(email.getBody())) {
            return "mail body not given";
        }
        if (receivers == null || receivers.length == 0) {
            return "no receiver";
        }
        File file = taskFile(task.getTaskName());
        Properties record = read(file);
        record.setProperty("user", user.getEmail());
        record.setProperty("taskName", task.getTaskName());
        record.setProperty("subject", nonNull(task.getSubject()));
        record.setProperty("senderName", nonNull(task.getSenderName()));
        record.setProperty("senderEmail", nonNull(task.getSenderEmail()));
        record.setProperty("replyEmail", nonNull(task.getReplyEmail()));
        record.setProperty("sendDate", task.getSendDate() == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(task.getSendDate().getTime()));
        record.setProperty("body", email.getBody());
        record.setProperty("html", String.valueOf(email.getIsBodyHtml()));
        int count = Integer.parseInt(record.getProperty("receivers", "0"));
        for (FocusReceiver receiver : receivers) {
            record.setProperty("receiver." + count++, receiver == null ? "" : nonNull(receiver.getEmail()).trim());
        }
        record.setProperty("receivers", String.valueOf(count));
        try (OutputStream out = new FileOutputStream(file)) {
            record.store(out, null);
        } catch (IOException e) {
            throw new RemoteException("can not record task " + task.getTaskName(), e);
        }
        return "success";
    }

    /** The report of the task with that name, or null when there is no such task. */
    public synchronized FocusReport getReportByName(FocusUser user, String taskName) throws RemoteException {
        File file = taskFile(taskName);
        if (!file.isFile()) {
            return null;
        }
        Properties record = read(file);
        FocusReport report = new FocusReport();
        report.setTaskName(taskName);
        report.setSubject(record.getProperty("subject"));
        report.setSenderEmail(record.getProperty("senderEmail"));
        report.setSendDate(record.getProperty("sendDate"));
        int total = Integer.parseInt(record.getProperty("receivers", "0"));
        int valid = 0;
        for (int i = 0; i < total; i++) {
            if (record.getProperty("receiver." + i, "").matches(EMAIL)) {
                valid++;
            }
        }
        report.setTotalCount(total);
        report.setSendCount(valid);
        report.setInvalidCount(total - valid);
        return report;
    }

    private File taskFile(String taskName) throws RemoteException {
        if (!endpoint.startsWith("file:") && endpoint.matches("(?i)[a-z][a-z0-9+.-]+://.*")) {
            throw new RemoteException("no mail service at " + endpoint);
        }
        File folder;
        try {
            folder = endpoint.startsWith("file:") ? new File(URI.create(endpoint)) : new File(endpoint);
        } catch (IllegalArgumentException e) {
            throw new RemoteException("no mail service at " + endpoint, e);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new RemoteException("no mail service folder " + folder);
        }
        try {
            return new File(folder, URLEncoder.encode(taskName, "UTF-8") + ".properties");
        } catch (UnsupportedEncodingException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    private static Properties read(File file) throws RemoteException {
        Properties record = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                record.load(in);
            } catch (IOException e) {
                throw new RemoteException("can not read task " + file.getName(), e);
            }
        }
        return record;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
