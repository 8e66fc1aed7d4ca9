/*
 * Publishes IkonAuthorisedProcessEvent messages to the authorised_process_event_channel Kafka
 * topic, using the inherited sendMessage and the KafkaTemplate that Spring injects through the
 * constructor.
 */
package com.tellario.platform.server.publisher;

import com.tellario.kafkautils.service.AbstractKafkaProducerService;
import com.tellario.platform.server.event.IkonAuthorisedProcessEvent;

import java.util.concurrent.CompletableFuture;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class IkonAuthorisedProcessEventPublisher extends AbstractKafkaProducerService<IkonAuthorisedProcessEvent> {
	
	private final String topic = "authorised_process_event_channel";
	
    public IkonAuthorisedProcessEventPublisher(
        KafkaTemplate<String, IkonAuthorisedProcessEvent> kafkaTemplate) {
        super(kafkaTemplate);
    }
    
    @Override
    public CompletableFuture<Void> publishEvent(IkonAuthorisedProcessEvent data) {
        // The future from sendMessage is returned unchanged, so waiting on it or handling its
        // completion is left to the caller.
        return sendMessage(topic, data);
    }

}
