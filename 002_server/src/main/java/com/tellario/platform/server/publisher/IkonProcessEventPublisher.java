/*
 * Publishes IkonProcessEvent messages to the process_event_channel Kafka topic through the
 * inherited sendMessage, using the KafkaTemplate that Spring passes to the constructor.
 */
package com.tellario.platform.server.publisher;

import com.tellario.kafkautils.service.AbstractKafkaProducerService;
import com.tellario.platform.server.event.IkonProcessEvent;

import java.util.concurrent.CompletableFuture;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class IkonProcessEventPublisher extends AbstractKafkaProducerService<IkonProcessEvent> {
	
	private final String topic = "process_event_channel";
	
    public IkonProcessEventPublisher(
        KafkaTemplate<String, IkonProcessEvent> kafkaTemplate) {
        super(kafkaTemplate);
    }
    
    @Override
    public CompletableFuture<Void> publishEvent(IkonProcessEvent data) {
        // No waiting happens here; the future from sendMessage goes straight back to the caller.
        return sendMessage(topic, data);
    }

}
