/*
 * Turns a loosely typed job request map into a call on JobManagerClient. It reads the script id,
 * an optional start delay and the schedule fields, picks one of the three numbered submit methods
 * from scheduleType, and returns a freshly generated job id.
 */
package com.tellario.platform.server.job;

import com.tellario.core.IkonApplication;
import com.tellario.platform.schedule.CronSchedule;
import com.tellario.platform.schedule.SimpleSchedule;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;

public class ProcessJobUtil {

	private static Log log = IkonApplication.getInstance().getLog();

	public static String submitJob(String ticket, UUID accountId, UUID softwareId, String processId, int version, String processInstanceId,
			Map<String, Object> jobDetails, JobManagerClient jobManagerClient) throws Exception {

		String jobId = UUID.randomUUID().toString();
		String jobScriptId = (String) jobDetails.get("jobScriptId");

		JobStartDelay jobStartDelay = null;

		// A delay needs both entries: jobDelay must be an Integer and jobDelayUnit must be
		// present, otherwise a ClassCastException or NullPointerException follows.
		if (jobDetails.containsKey("jobDelay")) {
			jobStartDelay = new JobStartDelay(((Integer) jobDetails.get("jobDelay")).intValue(),
					jobDetails.get("jobDelayUnit").toString());
		}

		// A missing scheduleType throws NullPointerException. Any value other than "once" and
		// "simple", for example "daily", falls through to the cron branch.
		if (jobDetails.get("scheduleType").equals("once")) { // Handle once only schedule job
			log.debug("Submitting once only job");
			jobManagerClient.submitProcessJob1(ticket, jobId, accountId, softwareId, processId, version, processInstanceId, jobScriptId,
					jobStartDelay);

		} else if (jobDetails.get("scheduleType").equals("simple")) { // Handle simple schedule job
			// Example: interval 5, intervalUnit "minutes" and no repeatCount give
			// SimpleSchedule(5, "minutes", 0).
			SimpleSchedule schedule = new SimpleSchedule(((Integer) jobDetails.get("interval")).intValue(),
					(String) jobDetails.get("intervalUnit"), jobDetails.containsKey("repeatCount")
							? ((Integer) jobDetails.get("repeatCount")).intValue() : 0);

			log.debug("Submitting job with simple schedule");
			jobManagerClient.submitProcessJob2(ticket, jobId, accountId, softwareId, processId, version, processInstanceId, jobScriptId,
					jobStartDelay, schedule);

		} else { // Handle cron schedule job
			CronSchedule schedule = new CronSchedule((String) jobDetails.get("cronExpression"));
			log.debug("Submitting job with cron schedule");
			jobManagerClient.submitProcessJob3(ticket, jobId, accountId, softwareId, processId, version, processInstanceId, jobScriptId,
					jobStartDelay, schedule);
		}

		// The id is generated here, so the caller learns it only from this return value.
		return jobId;
	}

}
