// Backend stand-in (replacement for servers that can't be had): the SMTP server the app's Mail
// sends to (host smtp.example, port 25, as the app's smtp_host and smtp_port strings say), a
// subethasmtp server on 127.0.0.1 that keeps every mail it receives for the tests to read.
package com.obnovia.backend;

import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Bound once per JVM; like {@link BackendStandIn} the server and the received mails are published
 * as a platform MBean, so every copy of this class (one per Robolectric sandbox) sees the same
 * mails. Each mail is a map with from, to, cc, subject, contentType and body (decoded; for a mail
 * with attached files, its text, and "attachments" their number).
 */
public class MailReceiver {

    public static final int PORT = 25;
    private static final String MBEAN = "com.obnovia.backend:type=MailReceiver";

    static void start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            try {
                ObjectName name = new ObjectName(MBEAN);
                if (mbs.isRegistered(name))
                    return;
                List<Map<String, String>> mails = Collections.synchronizedList(new ArrayList<>());
                SMTPServer server = SMTPServer.port(PORT)
                        .bindAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}))
                        .hostName("smtp.example")
                        .messageHandler((context, from, to, data) -> mails.add(parse(from, data)))
                        .build();
                server.start();
                mbs.registerMBean(new Mails(mails), name);
            } catch (Exception e) {
                throw new IllegalStateException("SMTP receiver failed to start", e);
            }
        }
    }

    /** The mails received so far, oldest first (a live list: clear it to start afresh). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> mails() {
        try {
            return (List<Map<String, String>>) ManagementFactory.getPlatformMBeanServer()
                    .getAttribute(new ObjectName(MBEAN), "Mails");
        } catch (Exception e) {
            throw new IllegalStateException("SMTP receiver not started", e);
        }
    }

    private static Map<String, String> parse(String from, byte[] data) {
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("from", from);
        try {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data));
            mail.put("to", join(m.getRecipients(Message.RecipientType.TO)));
            mail.put("cc", join(m.getRecipients(Message.RecipientType.CC)));
            mail.put("subject", m.getSubject());
            mail.put("contentType", m.getContentType());
            Object content = m.getContent();
            if (content instanceof javax.mail.Multipart) {
                // The text first, then the attached files: the body is the text, and
                // "attachments" counts the files.
                javax.mail.Multipart parts = (javax.mail.Multipart) content;
                mail.put("body", String.valueOf(parts.getBodyPart(0).getContent()));
                mail.put("attachments", String.valueOf(parts.getCount() - 1));
            } else {
                mail.put("body", String.valueOf(content));
            }
        } catch (Exception e) {
            mail.put("body", new String(data, java.nio.charset.StandardCharsets.UTF_8));
        }
        return mail;
    }

    private static String join(Address[] addresses) {
        if (addresses == null)
            return "";
        StringBuilder b = new StringBuilder();
        for (Address a : addresses)
            b.append(b.length() == 0 ? "" : ",").append(a.toString());
        return b.toString();
    }

    public interface MailsMBean {
        List<Map<String, String>> getMails();
    }

    public static class Mails implements MailsMBean {
        private final List<Map<String, String>> mails;

        Mails(List<Map<String, String>> mails) {
            this.mails = mails;
        }

        @Override
        public List<Map<String, String>> getMails() {
            return mails;
        }
    }
}
