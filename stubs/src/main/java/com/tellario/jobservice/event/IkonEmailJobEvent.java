package com.tellario.jobservice.event;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the maker's com.tellario.jobservice library: a plain data class, written by Kafka's
 * JsonSerializer as JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderMethodName = "newBuilder", setterPrefix = "set")
public class IkonEmailJobEvent {

	private String subject;
	private String body;
	private List<String> to;

}
