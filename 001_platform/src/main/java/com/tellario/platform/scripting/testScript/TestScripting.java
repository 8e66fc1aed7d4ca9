/*
 * Exercises GraalVM polyglot execution through three static entry points. test runs an inline
 * JavaScript function with a Java string argument and then evaluates a script read from disk.
 * testPython evaluates that same file's text as Python. testSimpleReturn evaluates it as
 * JavaScript and prints the result as a string. Each run opens its own Context in
 * try-with-resources, so no script state carries over between calls.
 */
package com.tellario.platform.scripting.testScript;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;

public class TestScripting {

    /**
     * The function expression is wrapped in parentheses, so evaluating this source yields the
     * function value itself rather than calling it; test then invokes it through execute.
     */
    static String JS_CODE = "(function myFun(param){console.log('Hello ' + param + ' from JS');})";

    ScriptEngineManager manager = new ScriptEngineManager();
    /**
     * This is a JSR-223 lookup by name, and getEngineByName returns null when no engine is
     * registered under that name.
     */
    ScriptEngine engine = manager.getEngineByName("graal.js");


    public static void test() throws IOException {

        String who = "Jordan";
        System.out.println("Hello " + who + " from Java");
        // Execute JavaScript
        try (Context context = Context.create()) {
            Value value = context.eval("js", JS_CODE);
            // call function and pass java parameter
            value.execute(who);
        }
        String jsCode = dynamicFileReader();
        // Evaluate the loaded script as JavaScript in a polyglot context
        try(Context context = Context.newBuilder("python", "js")
                .option("js.esm-eval-returns-exports","true")
                .option("js.commonjs-require","true")
                .allowIO(true)
                .allowAllAccess(true)
                .option("engine.TraceCompilation", "true")
                .option("engine.WarnInterpreterOnly", "true")
                .option("js.ecmascript-version", "2021")
                .allowExperimentalOptions(true)
                .option("js.nashorn-compat","true")
                .build()){
             context.eval("js", jsCode);
        }


    }

    public static void testPython() throws IOException {
        String who = "Jordan";
        System.out.println("Hello " + who + " from Java");
        String pythonCode = dynamicFileReader();
        try(Context context = Context.newBuilder("python")
                .option("python.CoreHome", "/path/to/graalvm/jre/languages/python/lib-graalpython")
                .option("python.SysPrefix", "/path/to/graalvm/jre/languages/python")
                .option("python.StdLibHome", "/path/to/graalvm/jre/languages/python/lib-python/3")
                .allowAllAccess(true)
                .build()){

            // The three python.* options point the runtime at its home directories; the file's
            // text must be valid Python source here, even though the other methods run it as
            // JavaScript.
            context.eval("python", pythonCode);
        }

    }

    public static void testSimpleReturn() throws IOException {
        String jsCode = dynamicFileReader();
        try(Context context = Context.newBuilder("js")
                .option("js.esm-eval-returns-exports","true")
                .option("js.commonjs-require","true")
                .allowIO(true)
                .allowAllAccess(true)
                .option("engine.TraceCompilation", "true")
                .option("engine.WarnInterpreterOnly", "true")
                .option("js.ecmascript-version", "2021")
                .allowExperimentalOptions(true)
                .option("js.nashorn-compat","true")
                .build()){
            // Returns the value of the script's last expression; asString returns null for a null
            // value and throws if the value is not a string.
            Value result = context.eval("js",jsCode);
            System.out.println(result.asString());
        }
    }


    /**
     * Loads the whole file and decodes it with the platform default charset; a missing file
     * surfaces as an IOException.
     */
    public static String dynamicFileReader() throws IOException {
        String filePath = "C:\\ikon-codebase-setup\\ikon-chat\\scripting\\src\\main\\java\\com\\ikon\\scripting\\files\\test-js-script.js";
        String content = new String(Files.readAllBytes(Paths.get(filePath)));
        return content;
    }
}
