/*
 * Sends HTML email from a configured sender address, either through the JavaMailSender given by
 * setJavaMailSender or through a pool of SMTP connections built from host, port, username,
 * password and javaMailProperties. All four send methods fill the same headers: to, optional cc
 * and bcc, from, subject and an HTML body. The attachment variants switch the message to multipart
 * and add each EmailAttachment. The pool exists only after start, so the V2 methods need start to
 * have run, and the connection settings must be set before it, because start reads them once.
 */
package com.tellario.platform.email;

import com.tellario.core.IkonApplication;
import com.tellario.core.control.Control;
import com.tellario.core.utils.CommonUtils;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.nlab.smtp.pool.SmtpConnectionPool;
import org.nlab.smtp.transport.connection.ClosableSmtpConnection;
import org.nlab.smtp.transport.factory.SmtpConnectionFactory;
import org.nlab.smtp.transport.factory.SmtpConnectionFactoryBuilder;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.stereotype.Component;

@Component
public class EmailSender extends Control {

	private static Log log = IkonApplication.getInstance().getLog();

	private JavaMailSender javaMailSender;

	/**
	 * Parsed into an InternetAddress on every send, so a malformed value fails each message rather
	 * than failing at configuration time.
	 */
	private String fromEmailAddress;
	private String host;
	private int port;
	private String username;
	private String password;
	/**
	 * Starts empty and is passed as the session properties of the pooled connections when start
	 * builds the factory.
	 */
	private Properties javaMailProperties = new Properties();

	private SmtpConnectionPool smtpConnectionPool;

	public void setJavaMailSender(JavaMailSender javaMailSender) {
		this.javaMailSender = javaMailSender;
	}

	public void setJavaMailProperties(Properties javaMailProperties) {
		this.javaMailProperties = javaMailProperties;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}

	/**
	 * to must be non-null, because it is logged through Arrays.asList before the message is built.
	 * cc and bcc may be null and are then left out.
	 */
	public void sendPlainMail(final String subject, final String body, final String[] to, final String[] cc,
			final String[] bcc) throws Exception {
		log.info(CommonUtils.strcat("Sending email with subject ", subject, " to ", Arrays.asList(to)));

		MimeMessagePreparator preparator = new MimeMessagePreparator() {
			public void prepare(MimeMessage mimeMessage) throws MessagingException {
				// A non-multipart helper is enough for a body without attachments. setText with
				// true marks the body as HTML.
				MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(mimeMessage);
				mimeMessageHelper.setTo(to);
				if (cc != null) {
					mimeMessageHelper.setCc(cc);
				}
				if (bcc != null) {
					mimeMessageHelper.setBcc(bcc);
				}
				// The from address is read when the sender runs the preparator, so the value in
				// force at send time is used.
				mimeMessage.setFrom(new InternetAddress(EmailSender.this.fromEmailAddress));
				mimeMessageHelper.setSubject(subject);
				mimeMessageHelper.setText(body, true);
			}
		};
		javaMailSender.send(preparator);
	}

	public void sendAttachmentMail(final String subject, final String body, final EmailAttachment[] attachments,
			final String to[], final String[] cc, final String[] bcc) throws Exception {
		log.info(CommonUtils.strcat("Sending email with subject ", subject, " to ", Arrays.asList(to)));

		MimeMessagePreparator preparator = new MimeMessagePreparator() {
			public void prepare(MimeMessage mimeMessage) throws MessagingException {
				// Multipart mode is required, because a non-multipart helper refuses attachments.
				MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(mimeMessage, true);
				mimeMessageHelper.setTo(to);
				if (cc != null) {
					mimeMessageHelper.setCc(cc);
				}
				if (bcc != null) {
					mimeMessageHelper.setBcc(bcc);
				}
				mimeMessage.setFrom(new InternetAddress(EmailSender.this.fromEmailAddress));
				mimeMessageHelper.setSubject(subject);
				mimeMessageHelper.setText(body, true);
				// attachments must be non-null. A failure on any one attachment is rethrown
				// unchecked from prepare, which ends preparation before the send.
				for (EmailAttachment attachment : attachments) {
					try {
						mimeMessageHelper.addAttachment(attachment.getAttachmentName(),
								new ByteArrayResource(attachment.getAttachment()));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		};
		javaMailSender.send(preparator);
	}

	public void sendPlainMailV2(final String subject, final String body, final String[] to, final String[] cc,
			final String[] bcc) throws Exception {
		log.info(CommonUtils.strcat("Sending email with subject ", subject, " to ", Arrays.asList(to)));

		// Builds the message on the borrowed connection's session. try-with-resources closes the
		// connection even when building or sending throws. smtpConnectionPool is null until start
		// runs.
		try (ClosableSmtpConnection transport = smtpConnectionPool.borrowObject()) {
			MimeMessage mimeMessage = new MimeMessage(transport.getSession());
			MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(mimeMessage, false);

			mimeMessageHelper.setTo(to);
			if (cc != null) {
				mimeMessageHelper.setCc(cc);
			}
			if (bcc != null) {
				mimeMessageHelper.setBcc(bcc);
			}
			mimeMessage.setFrom(new InternetAddress(fromEmailAddress));
			mimeMessageHelper.setSubject(subject);
			mimeMessageHelper.setText(body, true);

			transport.sendMessage(mimeMessage);
		}
	}

	public void sendAttachmentMailV2(final String subject, final String body, final EmailAttachment[] attachments,
			final String to[], final String[] cc, final String[] bcc) throws Exception {
		log.info(CommonUtils.strcat("Sending email with subject ", subject, " to ", Arrays.asList(to)));

		// Follows the same flow as sendPlainMailV2, but with a multipart helper so that the loop
		// below can add attachments.
		try (ClosableSmtpConnection transport = smtpConnectionPool.borrowObject()) {
			MimeMessage mimeMessage = new MimeMessage(transport.getSession());
			MimeMessageHelper mimeMessageHelper = new MimeMessageHelper(mimeMessage, true);

			mimeMessageHelper.setTo(to);
			if (cc != null) {
				mimeMessageHelper.setCc(cc);
			}
			if (bcc != null) {
				mimeMessageHelper.setBcc(bcc);
			}
			mimeMessage.setFrom(new InternetAddress(fromEmailAddress));
			mimeMessageHelper.setSubject(subject);
			mimeMessageHelper.setText(body, true);
			// An attachment failure is rethrown before sendMessage, so a partly built message is
			// never sent.
			for (EmailAttachment attachment : attachments) {
				try {
					mimeMessageHelper.addAttachment(attachment.getAttachmentName(),
							new ByteArrayResource(attachment.getAttachment()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			transport.sendMessage(mimeMessage);
		}
	}

	@Override
	protected void start() throws Exception {
		// The factory captures the current host, port, credentials and properties, so replacing
		// them through setters afterwards does not change the pool.
		SmtpConnectionFactory factory = SmtpConnectionFactoryBuilder.newSmtpBuilder() //
				.protocol("smtp") //
				.host(host)//
				.port(port) //
				.username(username) //
				.password(password) //
				.session(javaMailProperties) //
				.build();
		smtpConnectionPool = new SmtpConnectionPool(factory);
	}

	@Override
	protected void stop() throws Exception {
		// Throws NullPointerException if start never ran, because the pool is only created there.
		smtpConnectionPool.close();
	}

}
