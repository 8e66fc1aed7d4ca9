package com.tellario.jobservice.event;

import com.tellario.jobservice.event.enums.IkonJobType;
import com.tellario.jobservice.event.enums.IkonProcessJobOperationType;
import com.tellario.jobservice.job.IkonJobSchedule;
import com.tellario.jobservice.job.IkonJobStartDelay;

import java.time.LocalDate;
import java.util.UUID;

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
public class IkonProcessJobEvent {

	private IkonProcessJobOperationType operation;
	private IkonJobType jobType;
	private String ticket;
	private UUID accountId;
	private UUID softwareId;
	private String jobId;
	private UUID processId;
	private Integer version;
	private String processInstanceId;
	private String cancellationReason;
	private String jobScriptId;
	private IkonJobStartDelay jobStartDelay;
	private IkonJobSchedule schedule;
	private String jobContextData;
	private LocalDate jobEndDate;

}
