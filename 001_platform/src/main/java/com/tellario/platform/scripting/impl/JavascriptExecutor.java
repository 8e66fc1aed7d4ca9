package com.tellario.platform.scripting.impl;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;

public class JavascriptExecutor extends AbstractScriptExecutor{

  @Override
  public Context getContext() {

    // Build the GraalVM context with necessary configurations
    return Context.newBuilder("js")
        .allowHostAccess(HostAccess.ALL) // Allow host access to Java classes
        .allowHostClassLookup(s -> true) // Allow access to all host classes
        .allowAllAccess(true)
        .option("js.nashorn-compat", "true")// Allows JS to run in Nashorn compatibility mode
        .option("js.ecmascript-version", "2021")
        .build();
  }
  
}
