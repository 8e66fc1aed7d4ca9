/*
 * Runs a MySQL check query every five minutes and emails one address when the query is slow,
 * fails, or is still running after 30 seconds. The two threads share the volatile checkStarted
 * flag: the self-test thread sets it around each query and the auxiliary thread polls it, so a
 * hung query is reported even while the querying thread is blocked. start launches both threads
 * and stop interrupts them.
 */
package com.tellario.platform.server.util;

import com.tellario.core.IkonApplication;
import com.tellario.core.control.Control;
import com.tellario.core.utils.CommonUtils;
import com.tellario.platform.email.EmailSender;

import java.util.Date;

import org.springframework.jdbc.core.JdbcTemplate;

public class SelfTest extends Control {
	
	private String emailId;
	private String ikonInstanceName;

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	
	public void setIkonInstanceName(String ikonInstanceName) {
		this.ikonInstanceName = ikonInstanceName;
	}

	private Thread selfTestThread = new Thread() {
		@Override
		public void run() {
			while (!Thread.interrupted()) {
				JdbcTemplate rootJdbcTemplate = ((JdbcTemplate) IkonApplication.getInstance().getBean("rootJdbcTemplate"));
				
				// Lets the auxiliary thread detect a hanging query
				auxiliaryThread.checkStarted = true;
				try {
					Date d1 = new Date();
					rootJdbcTemplate.queryForList("select * from ikon_user where user_login = 'admin@root';");
					Date d2 = new Date();
					IkonApplication.getInstance().getLog().debug("Mysql self test successful : took " + (d2.getTime() - d1.getTime()) + " ms");
					
					// Anything over 5000 ms counts as slow; a 40 s query gets both this mail and
					// the emergency mail from the auxiliary thread.
					if(d2.getTime() - d1.getTime() > 5000) {
						sendMail(
								CommonUtils.strcat("IKON Mysql Slow Query - ", ikonInstanceName),
								"Slow query executing IKON mysql self test"
								);
					}
					
				} catch (Throwable t) {
					IkonApplication.getInstance().getLog().error(t, t);
					sendMail(
							CommonUtils.strcat("IKON Mysql Error - ", ikonInstanceName),
							"Error executing IKON mysql self test"
							);
				} finally {
					auxiliaryThread.checkStarted = false;
				}
				
				try {
					// An interrupt during this 300 s sleep ends the loop, and one that arrives
					// while the query runs leaves the interrupt flag set, so this sleep throws at
					// once and the loop still ends.
					Thread.sleep(300 * 1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	};
	
	private AuxiliaryThread auxiliaryThread = new AuxiliaryThread();
	
	private class AuxiliaryThread extends Thread {
		private volatile boolean checkStarted = false;
		
		@Override
		public void run() {
			while (!Thread.interrupted()) {
				try {
					// The flag is read again after the 30 s wait, and if the query finished in
					// that time it is false and no mail goes out.
					if(checkStarted) {
						Thread.sleep(30 * 1000);
						if(checkStarted) {
							sendMail(
									CommonUtils.strcat("IKON Mysql Emergency!! - ", ikonInstanceName),
									"Mysql query not responding"
									);
						}
					} else {
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * Failures are logged and swallowed, so a mail problem cannot end either monitoring thread.
	 */
	private void sendMail(String subject, String body) {
		try {
			EmailSender emailSender = (EmailSender) IkonApplication.getInstance().getBean("emailSender");
			emailSender.sendPlainMail(
					subject,
					body,
					new String[]{emailId},
					null,
					null);
		} catch (Throwable t) {
			IkonApplication.getInstance().getLog().error(t, t);
		}
		
	}

	protected void start() throws Exception {
		auxiliaryThread.start();
		selfTestThread.start();
	}

	protected void stop() throws Exception {
		selfTestThread.interrupt();
		auxiliaryThread.interrupt();
	}

}
