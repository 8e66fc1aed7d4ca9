/*
 * Runs a JavaScript file through the cache-based script executor as a manual check: it builds an
 * implicit-variable map, reads the script text from disk, executes it and prints the returned map.
 */
package com.tellario.platform.scripting.testScript;

import com.tellario.platform.scripting.CacheBasedScriptExecutor;
import com.tellario.platform.scripting.impl.ProcessScriptImplicitBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

public class TestScriptCall {
    private CacheBasedScriptExecutor cacheBasedScriptExecutor = new CacheBasedScriptExecutor();
    public void test() throws Exception {
        Map<String, Object> scriptMap = ProcessScriptImplicitBuilder.buildImplcits("processId",1, UUID.randomUUID().toString(),"processAccountId");
        String jsCode = dynamicFileReader();
        // The call gets a fresh random UUID and the current time along with the code and the
        // implicit map, and the result map is printed as is.
        Map<String,Object> result = cacheBasedScriptExecutor.executeScript(UUID.randomUUID().toString(),"JavaScript",LocalDateTime.now(),false,jsCode,scriptMap);
        System.out.println(result);
    }
    public static String dynamicFileReader() throws IOException {
        String filePath = "C:\\ikon-codebase-setup\\ikon-chat\\scripting\\src\\main\\java\\com\\ikon\\scripting\\files\\test-js-script.js";
        // Reads the whole file into memory and decodes it with the platform default charset; if
        // the file is absent, the IOException propagates to the caller.
        String content = new String(Files.readAllBytes(Paths.get(filePath)));
        return content;
    }
}
