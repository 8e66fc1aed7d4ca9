/*
 * Checks, in the context shared through ExampleContext, that the components of both
 * auto-configurations end up in the host's context. Some of these types are also defined as beans
 * by ExampleApplication itself.
 */
package com.tellario.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.tellario.platform.email.EmailSender;
import com.tellario.platform.scripting.CacheBasedScriptExecutor;
import com.tellario.platform.server.cache.DistributedCacheService;
import com.tellario.platform.server.event.ProcessEventBuilder;
import com.tellario.platform.server.job.JobManagerClient;
import com.tellario.platform.server.publisher.IkonAuthorisedProcessEventPublisher;
import com.tellario.platform.server.publisher.IkonEmailJobPublisher;
import com.tellario.platform.server.publisher.IkonProcessEventPublisher;
import com.tellario.platform.server.publisher.IkonProcessJobEventPublisher;
import com.tellario.platform.server.publisher.IkonSmsJobPublisher;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

class ExampleContextTest extends ExampleContext {

	@Autowired
	ApplicationContext context;

	@Test
	void bothAutoConfigurationsHandTheirComponentsToTheHost() {
		for (Class<?> type : new Class<?>[] { EmailSender.class, CacheBasedScriptExecutor.class,
				DistributedCacheService.class, ProcessEventBuilder.class, JobManagerClient.class,
				IkonProcessEventPublisher.class, IkonAuthorisedProcessEventPublisher.class,
				IkonEmailJobPublisher.class, IkonSmsJobPublisher.class, IkonProcessJobEventPublisher.class }) {
			// Exactly one bean of each type is required: none means a component was not
			// registered, and two means a host bean and an auto-configured one both exist.
			assertThat(context.getBeansOfType(type)).as(type.getSimpleName()).hasSize(1);
		}
	}

}
