/*
 * Sends one e-mail from a background thread and, when asked, tells the user the outcome on the
 * main thread. The constructors only store what to send; doInBackground then builds a MIME message
 * with the sender, recipients and subject, plus a plain or HTML body or a multipart with the files
 * attached, and hands it to the SMTP server taken from the string resources. Its true or false
 * result travels to onPostExecute, which shows a success or error toast only when showResult was
 * set. Each instance sends once, as AsyncTask allows a single execute.
 */
package com.obnovia.utils.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one e-mail over SMTP in the background, through the server named by the smtp_host and
 * smtp_port strings. The type is "html" for an HTML body, anything else for plain text. With
 * showResult the user is told whether it went out. It takes no parameters; callers that hold it
 * as a raw AsyncTask execute it with an empty Object array.
 */
public class Mail extends AsyncTask<Object, Void, Boolean> {

    private final Context context;
    private final String to;
    private final String cc;
    private final String subject;
    private final String body;
    private final String type;
    private final boolean showResult;
    /**
     * Null when the mail has no files; doInBackground then sends a single-part message.
     */
    private final ArrayList<String> attachments;

    public Mail(Context context, String to, String subject, String body, String type, boolean showResult) {
        this(context, to, null, subject, body, type, showResult);
    }

    public Mail(Context context, String to, String cc, String subject, String body, String type, boolean showResult) {
        this(context, to, cc, subject, body, null, type, showResult);
    }

    // The files at the given paths go with the mail as attachments.
    public Mail(Context context, String to, String subject, String body, ArrayList<String> attachments, String type, boolean showResult) {
        // The list is copied so that later changes by the caller do not alter what this task
        // attaches; a null list here throws NullPointerException before the task exists.
        this(context, to, null, subject, body, new ArrayList<>(attachments), type, showResult);
    }

    private Mail(Context context, String to, String cc, String subject, String body, ArrayList<String> attachments, String type, boolean showResult) {
        // Keeps the application context, which outlives any screen, because the task reads
        // resources and shows its toast after the calling screen may be gone.
        this.context = context.getApplicationContext();
        this.to = to;
        this.cc = cc;
        this.subject = subject;
        this.body = body;
        this.type = type;
        this.showResult = showResult;
        this.attachments = attachments;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", context.getString(R.string.smtp_host));
        props.put("mail.smtp.port", context.getString(R.string.smtp_port));
        // Both the connection and each socket read give up after 10000 ms, so a dead server ends
        // in a false result instead of a task that never finishes.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(new InternetAddress(context.getString(R.string.mail_from)));
            // InternetAddress.parse accepts a comma-separated list, so several recipients fit in
            // one string; a malformed address throws AddressException, a MessagingException, and
            // the mail is reported as not sent.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            // A null or empty cc adds no CC header.
            if (cc != null && !cc.isEmpty())
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
            message.setSubject(subject, "UTF-8");
            // With attachments, the body becomes the first part and each file follows in list
            // order; the body keeps the same html or plain-text choice as the single-part branch.
            if (attachments != null && !attachments.isEmpty()) {
                MimeMultipart multipart = new MimeMultipart();
                MimeBodyPart text = new MimeBodyPart();
                if ("html".equals(type))
                    text.setContent(body, "text/html; charset=UTF-8");
                else
                    text.setText(body, "UTF-8");
                multipart.addBodyPart(text);
                for (String path : attachments) {
                    MimeBodyPart file = new MimeBodyPart();
                    // Every path must name a readable file: an unreadable one makes the whole send
                    // fail through one of the two caught exceptions, and nothing is sent.
                    file.attachFile(new File(path));
                    multipart.addBodyPart(file);
                }
                message.setContent(multipart);
            } else if ("html".equals(type))
                message.setContent(body, "text/html; charset=UTF-8");
            else
                message.setText(body, "UTF-8");
            // Transport.send opens the connection, sends and closes it, blocking the thread; that
            // is why this runs in doInBackground.
            Transport.send(message);
            return true;
        } catch (MessagingException | IOException e) {
            // Only the exception text is logged; the caller learns of the failure only through the
            // false result.
            Log.e("obnovia", "Error enviando correo: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // Runs on the main thread after doInBackground, so toasts can be shown here.
        if (!showResult)
            return;
        if (sent)
            Toast_Dynamic.successMessage(context, "Correo enviado");
        else
            Toast_Dynamic.errorMessage(context, "Error enviando el correo");
    }
}
