package com.tellario.platform.scripting.impl;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;

public class PythonExecutor extends AbstractScriptExecutor{

  @Override
  public Context getContext() {

    // Build the GraalVM context with necessary configurations
    return Context.newBuilder("python")
        .allowHostAccess(HostAccess.ALL) // Allow host access to Java classes
        .allowHostClassLookup(s -> true) // Allow access to all host classes
        .option("python.CoreHome", "/path/to/graalvm/jre/languages/python/lib-graalpython") // Specify Python core home
        .option("python.SysPrefix", "/path/to/graalvm/jre/languages/python") // Specify Python sys prefix
        .option("python.StdLibHome", "/path/to/graalvm/jre/languages/python/lib-python/3") // Specify Python standard library home
        .allowAllAccess(true)
        .option("js.nashorn-compat", "true")// Allows JS to run in Nashorn compatibility mode
        .build();
  }
  
}
