/*
 * Immutable holder for an interval, its unit and a repeat count, which ScheduleHelper copies into
 * job data and later turns into a Quartz simple schedule.
 */
package com.tellario.platform.schedule;

public class SimpleSchedule {

  private int interval;
  private String intervalUnit;
  private int repeatCount;

  public SimpleSchedule(int interval, String intervalUnit, int repeatCount) {
    this.interval = interval;
    this.intervalUnit = intervalUnit;
    this.repeatCount = repeatCount;
  }

  public int getInterval() {
    return interval;
  }

  public String getIntervalUnit() {
    return intervalUnit;
  }

  public int getRepeatCount() {
    return repeatCount;
  }

}
