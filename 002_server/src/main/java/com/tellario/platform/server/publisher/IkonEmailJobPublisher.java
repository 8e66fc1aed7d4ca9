/*
 * Sends IkonEmailJobEvent messages to a fixed Kafka topic through the inherited sendMessage, with
 * the KafkaTemplate supplied by Spring through the constructor.
 */
package com.tellario.platform.server.publisher;

import com.tellario.jobservice.event.IkonEmailJobEvent;
import com.tellario.kafkautils.service.AbstractKafkaProducerService;

import java.util.concurrent.CompletableFuture;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class IkonEmailJobPublisher extends AbstractKafkaProducerService<IkonEmailJobEvent> {

	public IkonEmailJobPublisher(KafkaTemplate<String, IkonEmailJobEvent> kafkaTemplate) {
		super(kafkaTemplate);
	}
	
	@Override
	public CompletableFuture<Void> publishEvent(IkonEmailJobEvent data) {
		// The future is handed back as is, so the caller chooses whether to wait for the send.
		return sendMessage("ikon-jobservice.email.send.v1", data);
	}

}
