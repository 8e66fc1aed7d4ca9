/*
 * Publishes IkonProcessJobEvent messages to the ikon_process_job_channel Kafka topic via the
 * inherited sendMessage, with the KafkaTemplate injected by Spring.
 */
package com.tellario.platform.server.publisher;

import com.tellario.jobservice.event.IkonProcessJobEvent;
import com.tellario.kafkautils.service.AbstractKafkaProducerService;

import java.util.concurrent.CompletableFuture;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class IkonProcessJobEventPublisher extends AbstractKafkaProducerService<IkonProcessJobEvent> {

	private final String topic = "ikon_process_job_channel";
	
	public IkonProcessJobEventPublisher(KafkaTemplate<String, IkonProcessJobEvent> kafkaTemplate) {
		super(kafkaTemplate);
	}

	@Override
	public CompletableFuture<Void> publishEvent(IkonProcessJobEvent data) {
		// The caller receives the future from sendMessage unchanged and decides whether to wait on
		// it.
		return sendMessage(topic, data);
	}

}
