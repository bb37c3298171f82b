package org.vallavik.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through the given SMTP host (JavaMail). Other mail.smtp.* settings,
 * such as mail.smtp.port, may be given as system properties.
 */
public class SimpleSender {

	/** Returns false, after printing why, if the mail could not be sent. */
	public static boolean send(String smtp, String to, String from, String subject, String body) {
		try {
			Properties props = new Properties();
			// System properties are copied first and the host put after, so the smtp argument
			// takes the place of any mail.smtp.host property.
			props.putAll(System.getProperties());
			props.put("mail.smtp.host", smtp);
			Session session = Session.getInstance(props);
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// InternetAddress.parse takes a comma-separated list, so to may name several
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject);
			msg.setText(body);
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			System.err.println("SimpleSender: unable to send mail through " + smtp + ": " + e);
			return false;
			}
		}
	}
