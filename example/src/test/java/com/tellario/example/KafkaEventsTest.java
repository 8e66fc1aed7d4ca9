/*
 * Publishes process events, authorised events, mail and SMS jobs and process jobs through the
 * autowired components, then reads what reaches the embedded Kafka broker as JSON maps and checks
 * each field. One consumer subscribes to all five topics before the tests run. read polls it and
 * sorts records into unread by topic, so a poll made while waiting for one topic keeps the other
 * topics' records for their own tests. Within each topic, events are checked in the order they
 * were sent.
 */
package com.tellario.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.tellario.core.converter.FreeJsonConverter;
import com.tellario.platform.schedule.CronSchedule;
import com.tellario.platform.schedule.SimpleSchedule;
import com.tellario.platform.server.event.ProcessEventBuilder;
import com.tellario.platform.server.job.JobManagerClient;
import com.tellario.platform.server.job.JobStartDelay;
import com.tellario.platform.server.job.ProcessJobUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * One instance per class lets subscribe and close be instance methods that use the autowired
 * broker and the shared consumer.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class KafkaEventsTest extends ExampleContext {

	/**
	 * Fresh ids each run; UUID.fromString turns them back into the UUID arguments that the job
	 * methods take.
	 */
	static final String ACCOUNT = UUID.randomUUID().toString();
	static final String SOFTWARE = UUID.randomUUID().toString();
	static final String PROCESS = UUID.randomUUID().toString();

	@Autowired
	ProcessEventBuilder processEventBuilder;
	@Autowired
	JobManagerClient jobManagerClient;
	@Autowired
	EmbeddedKafkaBroker broker;

	Consumer<String, String> consumer;

	@BeforeAll
	void subscribe() {
		// Group "events" with auto-commit on; keys and values are read as plain strings, each
		// value being the JSON of one event.
		Map<String, Object> props = KafkaTestUtils.consumerProps("events", "true", broker);
		consumer = new DefaultKafkaConsumerFactory<>(props, new StringDeserializer(), new StringDeserializer())
				.createConsumer();
		// The true flag seeks to the end of each topic, so only records sent after subscribing are
		// read.
		broker.consumeFromEmbeddedTopics(consumer, true, "process_event_channel", "authorised_process_event_channel",
				"ikon-jobservice.email.send.v1", "ikon-jobservice.sms.send.v1", "ikon_process_job_channel");
	}

	@AfterAll
	void close() {
		consumer.close();
	}

	/** Records that a poll returned and no read has taken yet, by topic. */
	final Map<String, List<ConsumerRecord<String, String>>> unread = new HashMap<>();

	/** The next count events of the topic, as maps; fails when they have not come within 30 seconds. */
	@SuppressWarnings("unchecked")
	List<Map<String, Object>> read(String topic, int count) throws Exception {
		// records is the very list held in unread for this topic, so records that the loop below
		// files under this topic show up in it.
		List<ConsumerRecord<String, String>> records = unread.computeIfAbsent(topic, t -> new ArrayList<>());
		long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (records.size() < count) {
			// The deadline is checked before each poll, so a read gives up after about 30 seconds
			// plus one poll of at most half a second.
			assertThat(System.nanoTime()).as("%d events on %s", count, topic).isLessThan(deadline);
			for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
				// Records of every topic are kept, not only those of the topic asked for.
				unread.computeIfAbsent(record.topic(), t -> new ArrayList<>()).add(record);
			}
		}
		List<Map<String, Object>> events = new ArrayList<>();
		for (ConsumerRecord<String, String> record : records.subList(0, count)) {
			events.add(FreeJsonConverter.convertJsonToObject(record.value(), Map.class));
		}
		// Taken records leave unread, so the next read of this topic starts after them, and any
		// extra ones stay for it.
		records.subList(0, count).clear();
		return events;
	}

	@Test
	void processEventsArrive() throws Exception {
		// The three overloads add the instance and then the task. The data map travels as a JSON
		// string, so the event holds {"k":1} as text rather than as a nested object.
		processEventBuilder.throwEvent(ACCOUNT, SOFTWARE, PROCESS, Map.of("k", 1));
		processEventBuilder.throwEvent(ACCOUNT, SOFTWARE, PROCESS, "instance", Map.of("k", 2));
		processEventBuilder.throwEvent(ACCOUNT, SOFTWARE, PROCESS, "instance", "task", Map.of("k", 3));
		processEventBuilder.throwAuthorisedEvent("who", Map.of("k", 4));
		// The authorised event goes to its own topic, so only three are read here.
		List<Map<String, Object>> events = read("process_event_channel", 3);
		assertThat(events.get(0)).containsEntry("accountId", ACCOUNT).containsEntry("softwareId", SOFTWARE)
				.containsEntry("processId", PROCESS).containsEntry("data", "{\"k\":1}");
		// The overload without a task sends taskId as an explicit null.
		assertThat(events.get(1)).containsEntry("processInstanceId", "instance").containsEntry("taskId", null);
		assertThat(events.get(2)).containsEntry("taskId", "task").containsEntry("data", "{\"k\":3}");
		assertThat(read("authorised_process_event_channel", 1).get(0)).containsEntry("identifier", "who")
				.containsEntry("data", "{\"k\":4}");
	}

	@Test
	void nullAccountOrSoftwareFailsBeforeSending() {
		assertThatThrownBy(() -> processEventBuilder.throwEvent(null, SOFTWARE, PROCESS, Map.of()))
				.hasMessage("accountId cannot be null.");
		assertThatThrownBy(() -> processEventBuilder.throwEvent(ACCOUNT, null, PROCESS, "i", "t", Map.of()))
				.hasMessage("softwareId cannot be null.");
		// Two seconds with no record on any subscribed topic show that neither call sent anything
		// before throwing.
		assertThat(KafkaTestUtils.getRecords(consumer, Duration.ofSeconds(2)).isEmpty()).isTrue();
	}

	@Test
	void mailAndSmsJobsArrive() throws Exception {
		jobManagerClient.submitEmailJob("ticket", "subject", "body", new String[] { "a@x", "b@x" });
		jobManagerClient.submitSmsJob("ticket", "sms", "+1");
		jobManagerClient.submitBulkSmsJob("ticket", "bulk", new String[] { "+1", "+2" });
		// The recipient array arrives as a JSON list under "to".
		assertThat(read("ikon-jobservice.email.send.v1", 1).get(0)).containsEntry("subject", "subject")
				.containsEntry("body", "body").containsEntry("to", List.of("a@x", "b@x"));
		// The single SMS and the bulk SMS share one topic, and both carry a recipients list, with
		// one number for the single SMS.
		List<Map<String, Object>> sms = read("ikon-jobservice.sms.send.v1", 2);
		assertThat(sms.get(0)).containsEntry("body", "sms").containsEntry("recipients", List.of("+1"));
		assertThat(sms.get(1)).containsEntry("body", "bulk").containsEntry("recipients", List.of("+1", "+2"));
	}

	@Test
	void processJobsArrive() throws Exception {
		UUID account = UUID.fromString(ACCOUNT);
		UUID software = UUID.fromString(SOFTWARE);
		// With null as its last argument, the first job is sent with a ONCE schedule whose other
		// fields are null.
		jobManagerClient.submitProcessJob1("t", "j1", account, software, PROCESS, 2, "i", "s", null);
		// Units are written in upper case in the event, so minutes and Minutes both become
		// MINUTES, and the repeat count 0 is sent as 0.
		jobManagerClient.submitProcessJob2("t", "j2", account, software, PROCESS, 2, "i", "s",
				new JobStartDelay(10, "minutes"), new SimpleSchedule(5, "Minutes", 0));
		jobManagerClient.submitProcessJob3("t", "j3", account, software, PROCESS, 2, "i", "s", null,
				new CronSchedule("0 0 * * * ?"));
		// The cancel goes to the same topic as the submits and carries only the job, the instance
		// and the reason, with no account or schedule.
		jobManagerClient.cancelJob("t", "i", "j1", "no longer needed");
		List<Map<String, Object>> events = read("ikon_process_job_channel", 4);
		assertThat(events.get(0)).containsEntry("operation", "SUBMIT").containsEntry("jobType", "PROCESS")
				.containsEntry("ticket", "t").containsEntry("jobId", "j1").containsEntry("accountId", ACCOUNT)
				.containsEntry("softwareId", SOFTWARE).containsEntry("processId", PROCESS).containsEntry("version", 2)
				.containsEntry("processInstanceId", "i").containsEntry("jobScriptId", "s")
				.containsEntry("schedule", schedule("ONCE", null, null, null, null));
		assertThat(events.get(1)).containsEntry("jobStartDelay", Map.of("jobStartDelay", 10, "jobStartDelayUnit", "MINUTES"))
				.containsEntry("schedule", schedule("SIMPLE", 5, "MINUTES", 0, null));
		assertThat(events.get(2)).containsEntry("schedule", schedule("CRON", null, null, null, "0 0 * * * ?"));
		assertThat(events.get(3)).containsEntry("operation", "CANCEL").containsEntry("jobId", "j1")
				.containsEntry("processInstanceId", "i").containsEntry("cancellationReason", "no longer needed")
				.containsEntry("accountId", null).containsEntry("schedule", null);
	}

	/**
	 * A HashMap rather than Map.of, because the expected schedules hold null values, which Map.of
	 * rejects; the event's schedule carries all five keys even when they are null.
	 */
	static Map<String, Object> schedule(String type, Integer interval, String unit, Integer repeatCount, String cron) {
		Map<String, Object> schedule = new HashMap<>();
		schedule.put("scheduleType", type);
		schedule.put("interval", interval);
		schedule.put("intervalUnit", unit);
		schedule.put("repeatCount", repeatCount);
		schedule.put("cronExpression", cron);
		return schedule;
	}

	@Test
	void processJobUtilPicksTheScheduleFromTheDetails() throws Exception {
		UUID account = UUID.fromString(ACCOUNT);
		// submitJob returns the job id it sent, which is matched against jobId below. The details'
		// jobDelay and jobDelayUnit become the event's jobStartDelay.
		String once = ProcessJobUtil.submitJob("t", account, account, PROCESS, 1, "i",
				Map.of("scheduleType", "once", "jobScriptId", "s", "jobDelay", 3, "jobDelayUnit", "Seconds"),
				jobManagerClient);
		// A simple schedule given without repeatCount is sent with 0, and with no delay given,
		// jobStartDelay is null.
		String simple = ProcessJobUtil.submitJob("t", account, account, PROCESS, 1, "i",
				Map.of("scheduleType", "simple", "interval", 2, "intervalUnit", "Hours"), jobManagerClient);
		String cron = ProcessJobUtil.submitJob("t", account, account, PROCESS, 1, "i",
				Map.of("scheduleType", "cron", "cronExpression", "0 0 1 * * ?"), jobManagerClient);
		List<Map<String, Object>> events = read("ikon_process_job_channel", 3);
		assertThat(events.get(0)).containsEntry("jobId", once).containsEntry("jobScriptId", "s")
				.containsEntry("jobStartDelay", Map.of("jobStartDelay", 3, "jobStartDelayUnit", "SECONDS"))
				.containsEntry("schedule", schedule("ONCE", null, null, null, null));
		assertThat(events.get(1)).containsEntry("jobId", simple).containsEntry("jobStartDelay", null)
				.containsEntry("schedule", schedule("SIMPLE", 2, "HOURS", 0, null));
		assertThat(events.get(2)).containsEntry("jobId", cron)
				.containsEntry("schedule", schedule("CRON", null, null, null, "0 0 1 * * ?"));
	}

	@Test
	void submitProcessJobV2TakesItsConfigEntries() throws Exception {
		UUID account = UUID.fromString(ACCOUNT);
		// contextData is sent as a JSON string, and a LocalDate end date as a year, month, day
		// list.
		Map<String, Object> config = Map.of("jobStartDelay", new JobStartDelay(1, "Hours"), "schedule",
				new SimpleSchedule(30, "Seconds", 4), "contextData", Map.of("a", "b"), "jobEndDate",
				LocalDate.of(2027, 1, 31));
		jobManagerClient.submitProcessJobV2("t", "v2", account, account, PROCESS, 1, "i", "script", config);
		// A Date at the start of a day in the system zone arrives as that day's year, month, day
		// list. A config without schedule, delay or context data gives a ONCE schedule and nulls.
		Date endDate = Date.from(LocalDate.of(2027, 2, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
		jobManagerClient.submitProcessJobV2("t", "v2b", account, account, PROCESS, 1, "i", "script",
				Map.of("jobEndDate", endDate));
		List<Map<String, Object>> events = read("ikon_process_job_channel", 2);
		assertThat(events.get(0)).containsEntry("jobId", "v2").containsEntry("jobScriptId", "script")
				.containsEntry("jobStartDelay", Map.of("jobStartDelay", 1, "jobStartDelayUnit", "HOURS"))
				.containsEntry("schedule", schedule("SIMPLE", 30, "SECONDS", 4, null))
				.containsEntry("jobContextData", "{\"a\":\"b\"}").containsEntry("jobEndDate", List.of(2027, 1, 31));
		assertThat(events.get(1)).containsEntry("jobEndDate", List.of(2027, 2, 1)).containsEntry("jobStartDelay", null)
				.containsEntry("jobContextData", null).containsEntry("schedule", schedule("ONCE", null, null, null, null));
	}

}
