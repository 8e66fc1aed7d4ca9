package com.tellario.jobservice.job;

import com.tellario.jobservice.event.enums.IkonJobDelayUnitType;
import com.tellario.jobservice.event.enums.IkonJobScheduleType;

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
public class IkonJobSchedule {

	private IkonJobScheduleType scheduleType;
	private Integer interval;
	private IkonJobDelayUnitType intervalUnit;
	private Integer repeatCount;
	private String cronExpression;

}
