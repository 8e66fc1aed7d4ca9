package com.tellario.platform.server.event;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A process event: which process of which account and software it concerns, and its data as JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderMethodName = "newBuilder", setterPrefix = "set")
public class IkonProcessEvent {

	private UUID accountId;
	private UUID softwareId;
	private UUID processId;
	private String processInstanceId;
	private String taskId;
	private String data;

}
