/*
 * Turns job requests into Kafka job events. Email and SMS requests become IkonEmailJobEvent and
 * IkonSmsJobEvent, process jobs become an IkonProcessJobEvent with a SUBMIT operation, a start
 * delay and a schedule, and cancelJob sends a CANCEL event for an existing job. Each event kind
 * goes out through its own publisher, built in the constructor around the matching KafkaTemplate.
 * Process events are assembled by buildProcessJobEvent or buildProcessJobEventFromConfig, and both
 * hand the schedule to putScheduleDataInProcessJobEvent, which picks ONCE, SIMPLE or CRON from the
 * schedule object's type.
 */
package com.tellario.platform.server.job;

import com.tellario.core.converter.FreeJsonConverter;
import com.tellario.core.utils.CommonUtils;
import com.tellario.jobservice.event.IkonEmailJobEvent;
import com.tellario.jobservice.event.IkonProcessJobEvent;
import com.tellario.jobservice.event.IkonSmsJobEvent;
import com.tellario.jobservice.event.enums.IkonJobDelayUnitType;
import com.tellario.jobservice.event.enums.IkonJobScheduleType;
import com.tellario.jobservice.event.enums.IkonJobType;
import com.tellario.jobservice.event.enums.IkonProcessJobOperationType;
import com.tellario.jobservice.job.IkonJobSchedule;
import com.tellario.jobservice.job.IkonJobStartDelay;
import com.tellario.platform.schedule.CronSchedule;
import com.tellario.platform.schedule.SimpleSchedule;
import com.tellario.platform.server.publisher.IkonEmailJobPublisher;
import com.tellario.platform.server.publisher.IkonProcessJobEventPublisher;
import com.tellario.platform.server.publisher.IkonSmsJobPublisher;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class JobManagerClient {

	private final Log log;
	private final IkonEmailJobPublisher emailJobPublisher;
	private final IkonSmsJobPublisher smsJobPublisher;
	private final IkonProcessJobEventPublisher processJobEventPublisher;

	/**
	 * Each publisher wraps exactly one template, so the three event types never share a Kafka
	 * template.
	 */
	public JobManagerClient(KafkaTemplate<String, IkonEmailJobEvent> emailEventKafkaTemplate,
			KafkaTemplate<String, IkonSmsJobEvent> smsEventKafkaTemplate,
			KafkaTemplate<String, IkonProcessJobEvent> processJobEventKafkaTemplate, Log logger) {
		this.emailJobPublisher = new IkonEmailJobPublisher(emailEventKafkaTemplate);
		this.smsJobPublisher = new IkonSmsJobPublisher(smsEventKafkaTemplate);
		this.processJobEventPublisher = new IkonProcessJobEventPublisher(processJobEventKafkaTemplate);
		this.log = logger;
	}

	/**
	 * The recipient array becomes an immutable list; a null element in it makes List.of throw a
	 * NullPointerException.
	 */
	public void submitEmailJob(String ticket, String subject, String body, String[] to) throws Exception {
		emailJobPublisher
				.publishEvent(IkonEmailJobEvent.newBuilder().setSubject(subject).setBody(body).setTo(List.of(to))
						.build());
	}

	/**
	 * The single recipient becomes a one-element list, so this method and submitBulkSmsJob build
	 * the same event shape and differ only in how many recipients they carry.
	 */
	public void submitSmsJob(String ticket, String body, String to) throws Exception {
		smsJobPublisher.publishEvent(IkonSmsJobEvent.newBuilder().setBody(body).setRecipients(List.of(to)).build());
	}

	public void submitBulkSmsJob(String ticket, String body, String[] to) throws Exception {
		smsJobPublisher.publishEvent(IkonSmsJobEvent.newBuilder().setBody(body).setRecipients(List.of(to)).build());
	}

	public void submitProbeDataProcessingJob(Map<String, Object> instructionResponse) throws Exception {

	}

	public void submitProbeMultipartDataProcessingJob(Map<String, Object> instructionResponse) throws Exception {

	}

	public void submitProbeError(Map<String, Object> instructionError) throws Exception {

	}

	/**
	 * The three numbered variants differ only in the schedule they pass on: null here, which gives
	 * a ONCE schedule, a SimpleSchedule in submitProcessJob2 and a CronSchedule in
	 * submitProcessJob3.
	 */
	public void submitProcessJob1(String ticket, String jobId, UUID accountId, UUID softwareId, String processId,
			int version, String processInstanceId, String jobScriptId, JobStartDelay jobStartDelay) throws Exception {
		// Handle once only schedule job
		IkonProcessJobEvent jobEventData = buildProcessJobEvent(ticket, jobId, accountId, softwareId, processId,
				version, processInstanceId, jobStartDelay, null);
		// buildProcessJobEvent does not take the script id, so it is set on the finished event
		// before publishing.
		jobEventData.setJobScriptId(jobScriptId);
		log.debug(CommonUtils.strcat("Submitting job with once only schedule ", jobId));
		processJobEventPublisher.publishEvent(jobEventData);
	}

	public void submitProcessJob2(String ticket, String jobId, UUID accountId, UUID softwareId, String processId,
			int version, String processInstanceId, String jobScriptId, JobStartDelay jobStartDelay,
			SimpleSchedule simpleSchedule) throws Exception {
		// Handle simple schedule job
		IkonProcessJobEvent jobEventData = buildProcessJobEvent(ticket, jobId, accountId, softwareId, processId,
				version, processInstanceId, jobStartDelay, simpleSchedule);
		jobEventData.setJobScriptId(jobScriptId);
		log.debug(CommonUtils.strcat("Submitting job with simple schedule ", jobId));
		processJobEventPublisher.publishEvent(jobEventData);
	}

	public void submitProcessJob3(String ticket, String jobId, UUID accountId, UUID softwareId, String processId,
			int version, String processInstanceId, String jobScriptId, JobStartDelay jobStartDelay,
			CronSchedule cronSchedule) throws Exception {
		// Handle cron schedule job
		IkonProcessJobEvent jobEventData = buildProcessJobEvent(ticket, jobId, accountId, softwareId, processId,
				version, processInstanceId, jobStartDelay, cronSchedule);
		jobEventData.setJobScriptId(jobScriptId);
		log.debug(CommonUtils.strcat("Submitting job with cron schedule ", jobId));
		processJobEventPublisher.publishEvent(jobEventData);
	}

	/**
	 * Unlike the numbered variants, this one reads the delay, schedule, context data and end date
	 * from the config map through buildProcessJobEventFromConfig.
	 */
	public void submitProcessJobV2(String ticket, String jobId, UUID accountId, UUID softwareId, String processId,
			int version, String processInstanceId, String jobScriptName, Map<String, Object> config) throws Exception {

		IkonProcessJobEvent jobEventData = buildProcessJobEventFromConfig(ticket, jobId, accountId, softwareId, processId,
				version, processInstanceId, config);

		jobEventData.setJobScriptId(jobScriptName);
		log.debug(CommonUtils.strcat("Submitting job via submitProcessJobV2 ", jobId));
		processJobEventPublisher.publishEvent(jobEventData);

	}

	private IkonProcessJobEvent buildProcessJobEventFromConfig(String ticket, String jobId, UUID accountId, UUID softwareId,
			String processId, int version, String processInstanceId, Map<String, Object> config) throws Exception {

		IkonProcessJobEvent event = IkonProcessJobEvent.newBuilder()
				.setOperation(IkonProcessJobOperationType.SUBMIT)
				.setJobType(IkonJobType.PROCESS)
				.setTicket(ticket)
				.setAccountId(accountId)
				.setSoftwareId(softwareId)
				.setJobId(jobId)
				.setProcessId(UUID.fromString(processId))
				.setVersion(version)
				.setProcessInstanceId(processInstanceId)
				.build();

		// The value must already be a JobStartDelay; any other type under this key throws
		// ClassCastException, and a missing key means no delay.
		JobStartDelay jobStartDelay = (JobStartDelay) config.get("jobStartDelay");
		if (jobStartDelay != null) {

			// The unit text is upper-cased before the enum lookup, so "minutes" and "MINUTES"
			// resolve to the same constant. A name with no matching IkonJobDelayUnitType constant
			// throws IllegalArgumentException, and a null unit throws NullPointerException.
			event.setJobStartDelay(IkonJobStartDelay.newBuilder()
					.setJobStartDelay(jobStartDelay.getJobStartDelay())
					.setJobStartDelayUnit(
							IkonJobDelayUnitType.valueOf(jobStartDelay.getJobStartDelayUnit().toUpperCase()))
					.build());

		}

		// A missing "schedule" entry is null, which putScheduleDataInProcessJobEvent turns into a
		// ONCE schedule.
		Object schedule = config.get("schedule");
		putScheduleDataInProcessJobEvent(schedule, event);

		// Context data is optional and is stored on the event as a JSON string, not as a map.
		Map<String, Object> contextData = (Map<String, Object>) config.get("contextData");
		if (contextData != null) {
			event.setJobContextData(FreeJsonConverter.convertObjectToJson(contextData));
		}

		// The end date may arrive either as a LocalDate or as a java.util.Date
		Object jobEndDate = config.get("jobEndDate");
		if (jobEndDate != null) {
			if (jobEndDate instanceof LocalDate) {
				event.setJobEndDate((LocalDate) jobEndDate);
			} else if (jobEndDate instanceof Date) {
				Date endDate = (Date) jobEndDate;
				// The Date is read in the JVM's default time zone, so the calendar day depends on
				// it: an instant at 23:30 UTC becomes the following day on a server running at
				// UTC+2. Values of any other type are ignored and leave the end date unset.
				LocalDate localDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
				event.setJobEndDate(localDate);
			}
		}

		return event;

	}

	/**
	 * Shared by the three numbered submit methods. A null jobStartDelay leaves the delay unset,
	 * and a null schedule becomes ONCE.
	 */
	private IkonProcessJobEvent buildProcessJobEvent(String ticket, String jobId, UUID accountId, UUID softwareId,
			String processId, int version, String processInstanceId, JobStartDelay jobStartDelay, Object schedule) {

		// processId must be a UUID string; UUID.fromString throws on null or malformed input
		// before the event exists.
		IkonProcessJobEvent event = IkonProcessJobEvent.newBuilder()
				.setOperation(IkonProcessJobOperationType.SUBMIT)
				.setJobType(IkonJobType.PROCESS)
				.setTicket(ticket)
				.setAccountId(accountId)
				.setSoftwareId(softwareId)
				.setJobId(jobId)
				.setProcessId(UUID.fromString(processId))
				.setVersion(version)
				.setProcessInstanceId(processInstanceId)
				.build();

		if (jobStartDelay != null) {

			event.setJobStartDelay(IkonJobStartDelay.newBuilder()
					.setJobStartDelay(jobStartDelay.getJobStartDelay())
					.setJobStartDelayUnit(
							IkonJobDelayUnitType.valueOf(jobStartDelay.getJobStartDelayUnit().toUpperCase()))
					.build());

		}

		putScheduleDataInProcessJobEvent(schedule, event);
		return event;
	}

	/**
	 * Only the operation, ticket, job id, process instance id and reason are set, so the job is
	 * identified by jobId and processInstanceId alone.
	 */
	public void cancelJob(String ticket, String processInstanceId, String jobId, String cancellationReason)
			throws Exception {

		IkonProcessJobEvent jobEventData = IkonProcessJobEvent.newBuilder()
				.setOperation(IkonProcessJobOperationType.CANCEL)
				.setTicket(ticket)
				.setJobId(jobId)
				.setProcessInstanceId(processInstanceId)
				.setCancellationReason(cancellationReason)
				.build();

		processJobEventPublisher.publishEvent(jobEventData);

	}

	/**
	 * Public and static so other callers can reuse it. An empty schedule is built first and then
	 * filled for each case. Any non-null object that is not a SimpleSchedule is cast to
	 * CronSchedule, so an unexpected type throws ClassCastException.
	 */
	public static void putScheduleDataInProcessJobEvent(Object schedule, IkonProcessJobEvent event) {

		IkonJobSchedule jobSchedule = IkonJobSchedule.newBuilder().build();

		if (schedule == null) {

			jobSchedule.setScheduleType(IkonJobScheduleType.ONCE);
			event.setSchedule(jobSchedule);

		} else if (schedule instanceof SimpleSchedule) {

			SimpleSchedule simpleSchedule = (SimpleSchedule) schedule;
			jobSchedule.setScheduleType(IkonJobScheduleType.SIMPLE);
			jobSchedule.setInterval(simpleSchedule.getInterval());
			// Like the start-delay unit, this one is upper-cased, so "Minutes" matches MINUTES.
			jobSchedule.setIntervalUnit(IkonJobDelayUnitType.valueOf(simpleSchedule.getIntervalUnit().toUpperCase()));
			// The repeat count is copied as given; ProcessJobUtil passes 0 when the request has
			// none.
			jobSchedule.setRepeatCount(simpleSchedule.getRepeatCount());

			event.setSchedule(jobSchedule);

		} else {

			CronSchedule cronSchedule = (CronSchedule) schedule;
			jobSchedule.setScheduleType(IkonJobScheduleType.CRON);
			jobSchedule.setCronExpression(cronSchedule.getCronExpression());

			event.setSchedule(jobSchedule);

		}

	}

}
