package com.tellario.platform.server.event;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An authorised process event: an identifier and its data as JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderMethodName = "newBuilder", setterPrefix = "set")
public class IkonAuthorisedProcessEvent {

	private String identifier;
	private String data;

}
