package com.tellario.kafkautils.service;

import java.util.concurrent.CompletableFuture;

import org.springframework.kafka.core.KafkaTemplate;

/**
 * Stand-in for the maker's com.tellario.kafkautils library: publishes events through a
 * KafkaTemplate.
 */
public abstract class AbstractKafkaProducerService<T> {

	private final KafkaTemplate<String, T> kafkaTemplate;

	protected AbstractKafkaProducerService(KafkaTemplate<String, T> kafkaTemplate) {
		this.kafkaTemplate = kafkaTemplate;
	}

	/** Completes when Kafka has taken the record, or exceptionally when the send fails. */
	protected CompletableFuture<Void> sendMessage(String topic, T data) {
		return kafkaTemplate.send(topic, data).thenApply(result -> null);
	}

	public abstract CompletableFuture<Void> publishEvent(T data);

}
