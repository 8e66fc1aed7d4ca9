/*
 * Checks that putScheduleDataInMap turns a schedule into a flat map keyed by scheduleType, and
 * that buildTrigger turns such a map into a Quartz trigger of the matching kind. The helpers chain
 * the two, so each trigger test starts from a schedule object.
 */
package com.tellario.platform.schedule;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

class ScheduleHelperTest {

	private static Map<String, Object> mapOf(Object schedule) {
		Map<String, Object> map = new HashMap<>();
		ScheduleHelper.putScheduleDataInMap(schedule, map);
		return map;
	}

	private static Trigger trigger(Map<String, Object> map) {
		return ScheduleHelper.buildTrigger(map, TriggerBuilder.newTrigger()).build();
	}

	@Test
	void scheduleMapsForEachKind() {
		// A null schedule maps to a one-time run with no other keys.
		assertThat(mapOf(null)).isEqualTo(Map.of("scheduleType", "once"));
		assertThat(mapOf(new SimpleSchedule(5, "Minutes", 3))).isEqualTo(
				Map.of("scheduleType", "simple", "interval", 5, "intervalUnit", "Minutes", "repeatCount", 3));
		assertThat(mapOf(new CronSchedule("0 0 12 * * ?")))
				.isEqualTo(Map.of("scheduleType", "cron", "cronExpression", "0 0 12 * * ?"));
	}

	/**
	 * Each row gives the unit, the interval, the expected interval in milliseconds, the repeat
	 * count and the expected repeat count. Minutes 2 gives 120000, and a repeat count of 0 comes
	 * out as -1, Quartz's value for repeating without end, while 2 and 5 pass through.
	 */
	@ParameterizedTest
	@CsvSource({ "Seconds, 3, 3000, 2, 2", "Minutes, 2, 120000, 0, -1", "Hours, 1, 3600000, 5, 5" })
	void simpleTriggersTakeTheirUnitAndRepeatCount(String unit, int interval, long millis, int repeatCount,
			int expectedRepeatCount) {
		SimpleTrigger trigger = (SimpleTrigger) trigger(mapOf(new SimpleSchedule(interval, unit, repeatCount)));
		assertThat(trigger.getRepeatInterval()).isEqualTo(millis);
		assertThat(trigger.getRepeatCount()).isEqualTo(expectedRepeatCount);
	}

	@Test
	void cronTriggersTakeTheirExpressionAndRejectABadOne() {
		CronTrigger trigger = (CronTrigger) trigger(mapOf(new CronSchedule("0 0/5 * * * ?")));
		assertThat(trigger.getCronExpression()).isEqualTo("0 0/5 * * * ?");
		assertThatThrownBy(() -> trigger(mapOf(new CronSchedule("not cron"))))
				.hasMessage("Error in building cron trigger");
	}

}
