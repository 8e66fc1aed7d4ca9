/*
 * Immutable holder of a cron expression, which ScheduleHelper copies into job data.
 */
package com.tellario.platform.schedule;

public class CronSchedule {

  private String cronExpression;

  public CronSchedule(String cronExpression) {
    this.cronExpression = cronExpression;
  }

  public String getCronExpression() {
    return cronExpression;
  }

}
