package com.tellario.example;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.UseMainMethod;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * The example's context, started through its main method, with an embedded Kafka broker in place
 * of localhost:9092. The tests of the example extend it and so share the one context.
 */
@SpringBootTest(useMainMethod = UseMainMethod.ALWAYS)
@EmbeddedKafka(bootstrapServersProperty = "spring.kafka.bootstrap-servers", topics = { "process_event_channel",
		"authorised_process_event_channel", "ikon-jobservice.email.send.v1", "ikon-jobservice.sms.send.v1",
		"ikon_process_job_channel" })
abstract class ExampleContext {
}
