/*
 * Turns the stored mail server address into JavaMail SMTP properties and opens a session that
 * signs in with the Creds account. It then builds a two-part message, the HTML body followed by
 * the log file, and sends it. Any exception while the message is built or sent is logged and
 * answered as false.
 */
package com.calvirix.driver.utils;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Mails a problem or crash report with its zipped logs to Logger's recipients, through the SMTP
 * server of PreferenceUtil.getMailServerAddress, signed in with the account of Creds.
 */
public class ProblemReportSender {
    private static final String TAG = "ProblemReportSender";

    public static class ProblemReportItem {
        public String message;
        public String info;
        public File file;
        public boolean isCrash;
        public String fileName;
        public String mailBody;
    }

    /**
     * Blocks until the server has taken the mail. Answers false when no mail server is set or the
     * sending fails.
     */
    public static boolean sendProblemReport(ProblemReportItem item) {
        String server = PreferenceUtil.getMailServerAddress();
        if (Utils.isNullOrEmpty(server)) {
            Logger.e(TAG, "No mail server is set");
            return false;
        }
        // The address may carry a port after its last colon, so "host:587" gives host "host" and
        // port 587. Without a colon, JavaMail's default SMTP port is used.
        int colon = server.lastIndexOf(':');
        Properties props = new Properties();
        props.put("mail.smtp.host", colon < 0 ? server : server.substring(0, colon));
        if (colon >= 0)
            props.put("mail.smtp.port", server.substring(colon + 1));
        // With auth on, JavaMail asks the Authenticator for the account and password. STARTTLS
        // upgrades the connection when the server offers it.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        final String account = Creds.getEmail();
        // the envelope sender is the signed-in account, taken as it is
        props.put("mail.smtp.from", account);
        final String password = Creds.getPassword();
        // getInstance builds a fresh session on each call, so a changed server address takes
        // effect with the next report.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(account, password);
            }
        });

        try {
            MimeMessage mail = new MimeMessage(session);
            InternetAddress from = new InternetAddress();
            from.setAddress(account);
            mail.setFrom(from);
            // A malformed recipient throws an AddressException, which the catch below turns into
            // false, and no mail goes out.
            for (String recipient : Logger.recipients)
                mail.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
            mail.setSubject(String.format("%s %s: %s", Logger.APP_NAME, item.isCrash ? "Crash Report" : "Problem Report", item.message), "UTF-8");

            MimeBodyPart body = new MimeBodyPart();
            body.setContent(item.mailBody, "text/html; charset=utf-8");
            MimeBodyPart logs = new MimeBodyPart();
            // attachFile reads item.file, and a missing file ends in false. setFileName then gives
            // the attachment the name the recipients see instead of the file's own name.
            logs.attachFile(item.file);
            logs.setFileName(item.fileName);
            mail.setContent(new MimeMultipart(body, logs));

            Transport.send(mail);
            Logger.i(TAG, "Report mailed: " + item.fileName);
            return true;
        } catch (Exception ex) {
            Logger.e(TAG, "Mailing the report failed", ex);
            return false;
        }
    }
}
