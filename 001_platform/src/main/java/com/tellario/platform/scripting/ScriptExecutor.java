/*
 * getContext supplies a polyglot Context in which executeScript evaluates script text with
 * implicit bindings.
 */
package com.tellario.platform.scripting;

import java.util.Map;

import org.graalvm.polyglot.Context;

public interface ScriptExecutor {

  Context getContext();
  Map<String, Object> executeScript(Context context, String script, Map<String, Object> implicits) throws Exception;

}
