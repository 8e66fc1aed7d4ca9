/*
 * Assembles a probe log event as a mutable map under fixed field names and tags it with a constant
 * eventType value so consumers can tell the kind of event.
 */
package com.tellario.platform.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProbeLogEventBuilder {
    public static Map<String, Object> buildProbeLogEvent(String probeId, String instructionId,
                                                         String instructionExecutionId, String logId, Date logTime,
                                                         String message, String logType){
        Map<String, Object> ikonProbeLogEvent = new HashMap<>();
        ikonProbeLogEvent.put("eventType", "IkonProbeLogEvent");
        ikonProbeLogEvent.put("probeId", probeId);
        ikonProbeLogEvent.put("logId", logId);
        ikonProbeLogEvent.put("instructionId", instructionId);
        ikonProbeLogEvent.put("instructionExecutionId", instructionExecutionId);
        // A null logTime is replaced by the current time, so the map always carries a timestamp;
        // other null arguments are stored as null values, which HashMap allows.
        ikonProbeLogEvent.put("logTime", logTime != null ? logTime : new Date());
        ikonProbeLogEvent.put("message", message);
        ikonProbeLogEvent.put("logType", logType);
        return ikonProbeLogEvent;
    }
}
