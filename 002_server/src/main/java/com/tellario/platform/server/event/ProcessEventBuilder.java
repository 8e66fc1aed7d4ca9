/*
 * Turns process data into Kafka events. The three throwEvent overloads build an IkonProcessEvent
 * carrying account, software and process ids, plus a process instance id and a task id in the
 * longer overloads, and publish it through one producer. throwAuthorisedEvent builds an
 * IkonAuthorisedProcessEvent keyed only by an identifier and publishes it through a second
 * producer. In both cases the data map is sent as a JSON string, and both producers are injected
 * through the generated constructor.
 */
package com.tellario.platform.server.event;

import com.tellario.core.converter.FreeJsonConverter;
import com.tellario.kafkautils.service.AbstractKafkaProducerService;

import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class ProcessEventBuilder {

	private final AbstractKafkaProducerService<IkonProcessEvent> processEventProducer;
	private final AbstractKafkaProducerService<IkonAuthorisedProcessEvent> authorisedProcessEventProducer;

	public void throwEvent(String accountId, String softwareId, String processId, Map<String, Object> data)
			throws Exception {
		// Only accountId and softwareId are null-checked. A null or malformed processId, like a
		// malformed accountId or softwareId, fails inside UUID.fromString before anything is
		// published.
		validateKeys(accountId, softwareId);
		IkonProcessEvent processEvent = IkonProcessEvent.newBuilder().setAccountId(UUID.fromString(accountId))
				.setSoftwareId(UUID.fromString(softwareId)).setProcessId(UUID.fromString(processId))
				.setData(FreeJsonConverter.convertObjectToJson(data)).build();
		processEventProducer.publishEvent(processEvent);
	}

	public void throwEvent(String accountId, String softwareId, String processId, String processInstanceId,
			Map<String, Object> data) throws Exception {
		validateKeys(accountId, softwareId);
		IkonProcessEvent processEvent = IkonProcessEvent.newBuilder().setAccountId(UUID.fromString(accountId))
				.setSoftwareId(UUID.fromString(softwareId)).setProcessId(UUID.fromString(processId))
				.setProcessInstanceId(processInstanceId).setData(FreeJsonConverter.convertObjectToJson(data)).build();
		processEventProducer.publishEvent(processEvent);
	}

	public void throwEvent(String accountId, String softwareId, String processId, String processInstanceId,
			String taskId, Map<String, Object> data) throws Exception {
		validateKeys(accountId, softwareId);
		IkonProcessEvent processEvent = IkonProcessEvent.newBuilder().setAccountId(UUID.fromString(accountId))
				.setSoftwareId(UUID.fromString(softwareId)).setProcessId(UUID.fromString(processId))
				.setProcessInstanceId(processInstanceId).setTaskId(taskId)
				.setData(FreeJsonConverter.convertObjectToJson(data)).build();
		processEventProducer.publishEvent(processEvent);
	}

	/**
	 * No key validation happens here; the identifier is passed through as given.
	 */
	public void throwAuthorisedEvent(String identifier, Map<String, Object> data) throws Exception {
		IkonAuthorisedProcessEvent authorizedProcessEvent = IkonAuthorisedProcessEvent.newBuilder()
				.setIdentifier(identifier).setData(FreeJsonConverter.convertObjectToJson(data)).build();
		authorisedProcessEventProducer.publishEvent(authorizedProcessEvent);
	}

	/**
	 * Runs before any UUID parsing, so a missing id gives a message naming the field instead of a
	 * parse error.
	 */
	private void validateKeys(String accountId, String softwareId) {
		if (accountId == null) {
			throw new RuntimeException("accountId cannot be null.");
		}
		if (softwareId == null) {
			throw new RuntimeException("softwareId cannot be null.");
		}
	}

}
