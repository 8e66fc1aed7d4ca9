/*
 * Sends IkonSmsJobEvent messages to a fixed Kafka topic through the inherited sendMessage, with
 * the KafkaTemplate coming from Spring through the constructor.
 */
package com.tellario.platform.server.publisher;

import com.tellario.jobservice.event.IkonSmsJobEvent;
import com.tellario.kafkautils.service.AbstractKafkaProducerService;

import java.util.concurrent.CompletableFuture;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class IkonSmsJobPublisher extends AbstractKafkaProducerService<IkonSmsJobEvent> {
	
	public IkonSmsJobPublisher(KafkaTemplate<String, IkonSmsJobEvent> kafkaTemplate) {
		super(kafkaTemplate);
	}
	
	@Override
	public CompletableFuture<Void> publishEvent(IkonSmsJobEvent data) {
		// The returned future is the one from sendMessage, left for the caller to wait on or
		// ignore.
		return sendMessage("ikon-jobservice.sms.send.v1", data);
	}

}
