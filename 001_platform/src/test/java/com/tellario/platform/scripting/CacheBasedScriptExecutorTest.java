/*
 * Runs scripts through CacheBasedScriptExecutor in JavaScript and Python, once from the
 * auto-configured Spring context and once built by hand. A script sees the implicit values and a
 * variableMap whose entries come back in the result. A script that only evaluates an expression
 * has its value returned as returnValue. Scripts are cached by id and replaced only when a later
 * update time is given.
 */
package com.tellario.platform.scripting;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.InstanceOfAssertFactories.MAP;

import com.tellario.platform.IkonPlatformAutoConfigure;
import com.tellario.platform.scripting.impl.ProcessScriptImplicitBuilder;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class CacheBasedScriptExecutorTest {

	private final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withConfiguration(AutoConfigurations.of(IkonPlatformAutoConfigure.class));

	/**
	 * The scripts below read processInstanceId as instance-1 and version as 3 from these
	 * implicits.
	 */
	private static Map<String, Object> implicits() {
		return ProcessScriptImplicitBuilder.buildImplcits("process", 3, "instance-1", "account");
	}

	/**
	 * The delimiter is | because the scripts themselves hold commas.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"JavaScript|variableMap.put('returnValue', processInstanceId + '!'); variableMap.put('submittedJobs', ['j1', 'j2']); variableMap.put('instructionRunInfo', {step: 'done'}); variableMap.put('uploadFile', 'f.txt'); variableMap.put('uploadFiles', ['a', 'b'])|`${processInstanceId}/${version}`",
			"Python|variableMap.put('returnValue', processInstanceId + '!'); variableMap.put('submittedJobs', ['j1', 'j2']); variableMap.put('instructionRunInfo', {'step': 'done'}); variableMap.put('uploadFile', 'f.txt'); variableMap.put('uploadFiles', ['a', 'b'])|processInstanceId + '/' + str(version)" })
	void scriptHandsBackItsValues(String language, String script, String lastValueScript) {
		runner.run(context -> {
			CacheBasedScriptExecutor executor = context.getBean(CacheBasedScriptExecutor.class);
			Map<String, Object> result = executor.executeScript("s1", language, LocalDateTime.now(), true, script,
					implicits());
			// Lists and maps built inside either language must come back equal to Java lists and
			// maps.
			assertThat(result).containsEntry("returnValue", "instance-1!")
					.containsEntry("submittedJobs", List.of("j1", "j2"))
					.containsEntry("uploadFile", "f.txt").containsEntry("uploadFiles", List.of("a", "b"));
			assertThat(result.get("instructionRunInfo")).asInstanceOf(MAP).containsEntry("step", "done");
			// Under a new id the expression alone yields returnValue: instance-1 joined with
			// version 3 gives instance-1/3.
			assertThat(executor.executeScript("s2", language, LocalDateTime.now(), false, lastValueScript,
					implicits())).containsEntry("returnValue", "instance-1/3");
		});
	}

	@Test
	void cachedScriptIsReplacedOnlyByANewerOne() throws Exception {
		CacheBasedScriptExecutor executor = new CacheBasedScriptExecutor();
		LocalDateTime updated = LocalDateTime.now();
		assertThat(executor.executeScript("id", "JavaScript", updated, true, "'first'", implicits()))
				.containsEntry("returnValue", "first");
		// An update time a day older keeps the cached script, so 'older' is not run and "first"
		// comes back again.
		assertThat(executor.executeScript("id", "JavaScript", updated.minusDays(1), true, "'older'", implicits()))
				.containsEntry("returnValue", "first");
		assertThat(executor.executeScript("id", "JavaScript", updated.plusDays(1), true, "'newer'", implicits()))
				.containsEntry("returnValue", "newer");
	}

}
