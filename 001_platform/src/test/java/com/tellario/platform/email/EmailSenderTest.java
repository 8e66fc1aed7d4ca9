/*
 * Sends four mails through EmailSender to a GreenMail SMTP server started for the test, and reads
 * them back as the "to" recipient. Two mails are plain and two carry an attachment, one of each
 * for each of its two send styles. assertReceived checks the shared headers and the HTML body, and
 * then either the attachment part or an HTML content type.
 */
package com.tellario.platform.email;

import static org.assertj.core.api.Assertions.assertThat;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mail.javamail.JavaMailSenderImpl;

class EmailSenderTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	/**
	 * Points both the JavaMailSenderImpl and the EmailSender at GreenMail's test SMTP port on
	 * localhost, and calls start before the sender is handed out.
	 */
	private EmailSender sender() throws Exception {
		JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
		javaMailSender.setHost("localhost");
		javaMailSender.setPort(ServerSetupTest.SMTP.getPort());
		EmailSender sender = new EmailSender();
		sender.setJavaMailSender(javaMailSender);
		sender.setHost("localhost");
		sender.setPort(ServerSetupTest.SMTP.getPort());
		sender.setFromEmailAddress("ikon@localhost");
		sender.start();
		return sender;
	}

	/**
	 * A null attachment name stands for a mail sent without attachments, whose whole content must
	 * then be HTML.
	 */
	private static void assertReceived(MimeMessage message, String subject, String attachment) throws Exception {
		assertThat(message.getSubject()).isEqualTo(subject);
		assertThat(message.getFrom()[0].toString()).isEqualTo("ikon@localhost");
		assertThat(message.getRecipients(RecipientType.TO)[0].toString()).isEqualTo("to@localhost");
		assertThat(message.getRecipients(RecipientType.CC)[0].toString()).isEqualTo("cc@localhost");
		String body = GreenMailUtil.getBody(message);
		assertThat(body).contains("<b>hello</b>");
		if (attachment != null) {
			// With an attachment the content is multipart, and part 1, after the body, must carry
			// the file name and the bytes "data".
			MimeMultipart multipart = (MimeMultipart) message.getContent();
			assertThat(multipart.getBodyPart(1).getFileName()).isEqualTo(attachment);
			assertThat(GreenMailUtil.getBody(multipart.getBodyPart(1))).isEqualTo("data");
		} else {
			assertThat(message.getContentType()).startsWith("text/html");
		}
	}

	@Test
	void mailArrivesBothWaysWithItsAttachments() throws Exception {
		EmailSender sender = sender();
		String[] to = { "to@localhost" };
		String[] cc = { "cc@localhost" };
		String[] bcc = { "bcc@localhost" };
		EmailAttachment[] attachments = { new EmailAttachment("a.txt", "data".getBytes()) };
		sender.sendPlainMail("plain", "<b>hello</b>", to, cc, bcc);
		sender.sendAttachmentMail("attached", "<b>hello</b>", attachments, to, cc, bcc);
		sender.sendPlainMailV2("plain v2", "<b>hello</b>", to, cc, bcc);
		sender.sendAttachmentMailV2("attached v2", "<b>hello</b>", attachments, to, cc, null);
		// GreenMail keeps one copy per recipient: to, cc and, but for the last mail, bcc.
		MimeMessage[] all = greenMail.getReceivedMessagesForDomain("to@localhost");
		assertThat(greenMail.getReceivedMessages()).hasSize(11);
		// The indexes 0 to 3 rely on the messages coming back in the order the four calls above
		// sent them.
		assertReceived(all[0], "plain", null);
		assertReceived(all[1], "attached", "a.txt");
		assertReceived(all[2], "plain v2", null);
		assertReceived(all[3], "attached v2", "a.txt");
	}

}
