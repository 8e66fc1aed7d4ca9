/*
 * Builds a fresh mutable map of the four process identifiers; it needs to be a new HashMap because
 * CacheBasedScriptExecutor adds variableMap and scriptLanguage to the implicits it receives.
 */
package com.tellario.platform.scripting.impl;

import java.util.HashMap;
import java.util.Map;

public class ProcessScriptImplicitBuilder {

  public static Map<String, Object> buildImplcits(String processId,int version,String processInstanceId,String processAccountId){
    
    Map<String, Object> implicits = new HashMap<>();
    
    implicits.put("processId", processId);
    implicits.put("version", version);
    implicits.put("processInstanceId", processInstanceId);
    implicits.put("processAccountId", processAccountId);
    
    return implicits;
  }
  
  
}
