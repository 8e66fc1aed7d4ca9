/*
 * Evaluates script text in a polyglot context and gathers named results. Each implicit becomes a
 * top-level binding in the language named by the scriptLanguage implicit, then the script runs and
 * the variableMap binding is read back as Java values. returnValue comes from variableMap if the
 * script set it, otherwise from the script's last value. submittedJobs, instructionRunInfo,
 * uploadFile and uploadFiles are added when present.
 */
package com.tellario.platform.scripting.impl;

import com.tellario.platform.scripting.ScriptExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;

public abstract class AbstractScriptExecutor implements ScriptExecutor {

  @Override
  public Map<String, Object> executeScript(Context context, String script, Map<String, Object> implicits)
      throws Exception {
    
    // scriptLanguage must be present in implicits and be a polyglot id such as js or python, since
    // it selects both the bindings and the evaluator.
    var scriptLanguage = implicits.get("scriptLanguage").toString();
    var bindings = context.getBindings(scriptLanguage);
    
    if(implicits != null){
      for(String variableName : implicits.keySet()){
        bindings.putMember(variableName, implicits.get(variableName));
      }
    }
    

    Object obj = context.eval(scriptLanguage, script);

    var returnValues = new HashMap<String, Object>();
    Map<String, Object> variableMap = new HashMap<>();
    
    // The binding is converted only when it exposes members; otherwise an empty map stays, and
    // only the last value is returned.
    if(bindings.hasMember("variableMap")){
      var variableMapValue = bindings.getMember("variableMap");
      if(variableMapValue.hasMembers()){
        variableMap = (Map<String,Object>)castToJavaObject(variableMapValue);
      }
    }
    
    System.out.println(variableMap);
    
    //Track variableMap return values
    if(variableMap.containsKey("returnValue")){
      System.out.println("Inside variableMap.containsKey(returnValue)");
      if(variableMap.get("returnValue")instanceof Value){
        returnValues.put("returnValue", castToJavaObject((Value) variableMap.get("returnValue")));
      } else {
        returnValues.put("returnValue", variableMap.get("returnValue"));
      }
    } else {
      //Track last return value
      if (obj instanceof Value) {
        returnValues.put("returnValue", castToJavaObject((Value) obj));
      } else {
        returnValues.put("returnValue", obj);
      }
    }

    //track submittedJobs
    if(variableMap.containsKey("submittedJobs")){
      if(variableMap.get("submittedJobs") instanceof Value){
        returnValues.put("submittedJobs", castToJavaObject((Value)variableMap.get("submittedJobs")));
      } else {
        returnValues.put("submittedJobs", variableMap.get("submittedJobs"));
      }
    }
    
    //track instructionRunInfo
    if(variableMap.containsKey("instructionRunInfo")){
      if(variableMap.get("instructionRunInfo") instanceof Value){
        returnValues.put("instructionRunInfo", castToJavaObject((Value)variableMap.get("instructionRunInfo")));
      } else {
        returnValues.put("instructionRunInfo", variableMap.get("instructionRunInfo"));
      }
    }
    
    //track uploadFile
    if(variableMap.get("uploadFile")!=null){
      if(variableMap.get("uploadFile") instanceof Value){
        returnValues.put("uploadFile", castToJavaObject((Value)variableMap.get("uploadFile")));
      } else {
        returnValues.put("uploadFile", variableMap.get("uploadFile"));
      }
    }
    
    //track uploadFiles
    if(variableMap.get("uploadFiles")!=null){
      if(variableMap.get("uploadFiles") instanceof Value){
        returnValues.put("uploadFiles", castToJavaObject((Value)variableMap.get("uploadFiles")));
      } else {
        returnValues.put("uploadFiles", variableMap.get("uploadFiles"));
      }
    }

    return returnValues;
  }

  //keys of map should be strings
  private Object castToJavaObject(Value value) {
    if (value == null || value.isNull()) {
      return null;
    }

    Object result;

    if (value.isString()) {
      result = value.asString();
    } else if (value.hasHashEntries()) {
      Map<String, Object> map = new HashMap<>();
      Value keys = value.getHashKeysIterator();
      while (keys.hasIteratorNextElement()) {
        String key = keys.getIteratorNextElement().asString();
        Value entryValue = value.getHashValue(key);
        map.put(key, castToJavaObject(entryValue));
      }
      result = map;
    } else if (value.hasArrayElements()) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < value.getArraySize(); i++) {
        list.add(castToJavaObject(value.getArrayElement(i)));
      }
      result = list;
    } else if (value.isNumber()) {
      result = value.as(Number.class);
    } else if (value.isDate()) {
      result = value.asDate();
    } else if (value.hasMembers()) {
      result = value.as(Object.class);
    } else if (value.isHostObject()) {
      result = value.asHostObject();
    } else {
      result = value.as(Object.class);
    }

    return result;
  }
}
