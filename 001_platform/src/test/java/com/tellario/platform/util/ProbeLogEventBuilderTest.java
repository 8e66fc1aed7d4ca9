/*
 * Checks that buildProbeLogEvent puts each argument under its own key with eventType
 * IkonProbeLogEvent, fills logTime with the current time when it is null, and keeps a given one.
 */
package com.tellario.platform.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProbeLogEventBuilderTest {

	@Test
	void eventHoldsItsFieldsAndDefaultsLogTime() {
		Date before = new Date();
		Map<String, Object> event = ProbeLogEventBuilder.buildProbeLogEvent("p", "i", "e", "l", null, "m", "INFO");
		assertThat(event).containsEntry("eventType", "IkonProbeLogEvent").containsEntry("probeId", "p")
				.containsEntry("instructionId", "i").containsEntry("instructionExecutionId", "e")
				.containsEntry("logId", "l").containsEntry("message", "m").containsEntry("logType", "INFO");
		assertThat((Date) event.get("logTime")).isAfterOrEqualTo(before);
		// The epoch can't be the current time, so finding it proves the given value was kept.
		Date logTime = new Date(0);
		assertThat(ProbeLogEventBuilder.buildProbeLogEvent("p", "i", "e", "l", logTime, "m", "INFO"))
				.containsEntry("logTime", logTime);
	}

}
