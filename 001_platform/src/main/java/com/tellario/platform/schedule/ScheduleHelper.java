/*
 * Turns schedule objects into string-keyed job data and back into Quartz trigger schedules.
 * putScheduleDataInMap records a scheduleType of once, simple or cron along with its parameters.
 * buildTrigger reads those same keys and attaches a matching schedule builder to a TriggerBuilder.
 */
package com.tellario.platform.schedule;

import java.text.ParseException;
import java.util.Map;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

public class ScheduleHelper {

  public static void putScheduleDataInMap(Object schedule, Map<String,Object> dataMap){
    
    if (schedule==null) {
      dataMap.put("scheduleType", "once");
    } else if (schedule instanceof SimpleSchedule simpleSchedule) {
      dataMap.put("scheduleType", "simple");
      dataMap.put("interval",simpleSchedule.getInterval());
      dataMap.put("intervalUnit",simpleSchedule.getIntervalUnit());
      dataMap.put("repeatCount",simpleSchedule.getRepeatCount());
    } else {
      // Any non-null schedule that is not a SimpleSchedule is cast here, so other types fail with
      // ClassCastException.
      var cronSchedule = (CronSchedule)schedule;
      dataMap.put("scheduleType", "cron");
      dataMap.put("cronExpression",cronSchedule.getCronExpression());
    }  
  }
  
  public static TriggerBuilder buildTrigger(Map<String, Object> jobDetails, TriggerBuilder triggerBuilder) {

    //Handle Simple Scheduler
    if(jobDetails.get("scheduleType").equals("simple")){
      SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule();
      
      int interval = (Integer) jobDetails.get("interval");
      String intervalUnit = (String) jobDetails.get("intervalUnit");
      if(intervalUnit.equals("Seconds")){
        scheduleBuilder = scheduleBuilder.withIntervalInSeconds(interval);
      } else if(intervalUnit.equals("Minutes")){
        scheduleBuilder = scheduleBuilder.withIntervalInMinutes(interval);
      } else {
        scheduleBuilder = scheduleBuilder.withIntervalInHours(interval);
      }

      int repeatCount = (Integer) jobDetails.get("repeatCount");
      // Zero or a negative count means repeat forever; e.g. repeatCount 3 gives the first firing
      // plus three repeats.
      if(repeatCount > 0){
        scheduleBuilder = scheduleBuilder.withRepeatCount(repeatCount);
      } else {
        scheduleBuilder = scheduleBuilder.repeatForever();
      }
      triggerBuilder = triggerBuilder.withSchedule(scheduleBuilder);
    } else if(jobDetails.get("scheduleType").equals("cron")) {
      try {
        CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(new CronExpression((String) jobDetails.get("cronExpression")));
        triggerBuilder = triggerBuilder.withSchedule(scheduleBuilder);
      } catch (ParseException e) {
        throw new RuntimeException("Error in building cron trigger",e);
      }
    }
    // For scheduleType once, or any unrecognised type, no schedule is attached and the builder is
    // returned unchanged.
    return triggerBuilder;
  }
}
