/*
 * Runs a script through the executor registered for its language name, and can cache the script
 * text per script id. When cached, a newer lastUpdated replaces the stored text, while an older or
 * equal one reuses it. Before running, it adds an empty variableMap and the language id to the
 * caller's implicits, which the executor binds and reads back.
 */
package com.tellario.platform.scripting;

import com.tellario.platform.scripting.impl.JavascriptExecutor;
import com.tellario.platform.scripting.impl.PythonExecutor;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class CacheBasedScriptExecutor {

  /**
   * Per script id, a map holding the script text under script and its LocalDateTime under
   * lastUpdated.
   */
  private Map<String,Map<String,Object>> idBasedScriptCache;
  private Map<String,ScriptExecutor> scriptExecutorMap;
  /**
   * Maps the language names accepted by executeScript to the polyglot ids that the executor uses
   * for bindings and eval.
   */
  private Map<String,String> scriptLanguageIdMap;

  public CacheBasedScriptExecutor(){
    idBasedScriptCache = new ConcurrentHashMap<>();
    scriptExecutorMap = new HashMap<>();
    scriptExecutorMap.put("JavaScript", new JavascriptExecutor());
    scriptExecutorMap.put("Python", new PythonExecutor());
    scriptLanguageIdMap = new HashMap<>();
    scriptLanguageIdMap.put("JavaScript", "js");
    scriptLanguageIdMap.put("Python", "python");
  }
  
  public Map<String, Object> executeScript(String scriptId, String scriptLanguage, LocalDateTime lastUpdated, boolean cache, String script, 
      Map<String, Object> implicits) throws Exception {
    
    System.out.println("ScriptLanguage: "+scriptLanguage);
    System.out.println("scriptExecutorMapKeys: "+scriptExecutorMap.keySet());
    System.out.println("scriptExecutorMap: "+scriptExecutorMap);
    var scriptExecutor = scriptExecutorMap.get(scriptLanguage);
    
    String scriptLanguageId = scriptLanguageIdMap.get(scriptLanguage);
    
    var variableMap = new HashMap<String, Object>();
    // The caller's map is changed in place, so it must be mutable; the fresh variableMap is where
    // the script leaves its results.
    implicits.put("variableMap", variableMap);
    implicits.put("scriptLanguage", scriptLanguageId);
    System.out.println("implicits: "+implicits);
    
    String scriptlet = "";
    
    if(cache){
      Map<String, Object> scriptObject;
      // One lock over lookup, insert and update, so concurrent calls keep each script with its lastUpdated.
      synchronized (idBasedScriptCache) {
        scriptObject = idBasedScriptCache.get(scriptId);
        if(scriptObject==null){
          scriptObject = new HashMap<>();
          scriptObject.put("script",script+scriptlet);
          scriptObject.put("lastUpdated", lastUpdated);
          idBasedScriptCache.put(scriptId, scriptObject);
        }
        
        // A freshly inserted entry has an equal timestamp, so nothing changes; e.g. if the text is
        // cached at T1, a call with a later T2 replaces it, while a call with an earlier time
        // still runs the T1 text.
        if(lastUpdated.isAfter( (LocalDateTime)scriptObject.get("lastUpdated"))){
          scriptObject.put("script",script+scriptlet);
          scriptObject.put("lastUpdated", lastUpdated);
        }
      }
      
      return scriptExecutor.executeScript(scriptExecutor.getContext(), (String)scriptObject.get("script"), implicits);
    } else {     
      return scriptExecutor.executeScript(scriptExecutor.getContext(), script+scriptlet, implicits);
    }
    
  }
  
}
