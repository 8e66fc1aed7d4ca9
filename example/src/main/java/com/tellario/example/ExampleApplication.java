/*
 * Starts the Spring Boot application and defines the beans that the libraries' components depend
 * on. These are a log, JDBC templates over the one DataSource, Redis access and a distributed
 * cache built on it, an EmailSender and a SelfTest filled from properties, and a service client.
 * Most beans are built with a no-argument constructor and setters.
 */
package com.tellario.example;

import com.tellario.client.IkonServiceClient;
import com.tellario.core.IkonApplication;
import com.tellario.dataaccess.mcs.McsJdbcTemplate;
import com.tellario.dataaccess.redis.RedisTemplateAccessor;
import com.tellario.platform.email.EmailSender;
import com.tellario.platform.server.cache.DistributedCacheService;
import com.tellario.platform.server.util.SelfTest;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mail.javamail.JavaMailSender;

/**
 * The host of both libraries: their auto-configurations come from their AutoConfiguration.imports,
 * and this class supplies the beans that their components ask for.
 */
@SpringBootApplication
public class ExampleApplication {

	/**
	 * Builds the SpringApplication by hand instead of calling SpringApplication.run, so that an
	 * initializer can be added before run.
	 */
	public static void main(String[] args) {
		SpringApplication application = new SpringApplication(ExampleApplication.class);
		// Hands the context to IkonApplication before it refreshes, so a starting Control can use it.
		application.addInitializers(context -> IkonApplication.getInstance().setApplicationContext(context));
		application.run(args);
	}

	/**
	 * The Log bean is the one IkonApplication already holds, so the beans and IkonApplication log
	 * through the same object.
	 */
	@Bean
	public Log log() {
		return IkonApplication.getInstance().getLog();
	}

	/**
	 * Both JDBC templates share the auto-configured DataSource.
	 */
	@Bean
	public JdbcTemplate rootJdbcTemplate(DataSource dataSource) {
		return new JdbcTemplate(dataSource);
	}

	@Bean
	public McsJdbcTemplate mcsJdbcTemplate(DataSource dataSource) {
		return new McsJdbcTemplate(dataSource);
	}

	@Bean
	public RedisTemplateAccessor redisTemplateAccessor(RedisConnectionFactory redisConnectionFactory) {
		return new RedisTemplateAccessor(redisConnectionFactory);
	}

	/**
	 * Takes the accessor bean above, so the cache and any other user of Redis share one accessor
	 * over the same connection factory.
	 */
	@Bean
	public DistributedCacheService distributedCacheService(RedisTemplateAccessor redisTemplateAccessor) {
		DistributedCacheService distributedCacheService = new DistributedCacheService();
		distributedCacheService.setRedisTemplateAccessor(redisTemplateAccessor);
		return distributedCacheService;
	}

	/**
	 * Host, port and sender address come from spring.mail.host, spring.mail.port and
	 * ikon.mail.from; with no default given, startup fails if any of them is missing.
	 */
	@Bean
	public EmailSender emailSender(JavaMailSender javaMailSender, @Value("${spring.mail.host}") String host,
			@Value("${spring.mail.port}") int port, @Value("${ikon.mail.from}") String fromEmailAddress) {
		EmailSender emailSender = new EmailSender();
		emailSender.setJavaMailSender(javaMailSender);
		emailSender.setHost(host);
		emailSender.setPort(port);
		emailSender.setFromEmailAddress(fromEmailAddress);
		return emailSender;
	}

	@Bean
	public IkonServiceClient ikonServiceClient() {
		return new IkonServiceClient();
	}

	@Bean
	public SelfTest selfTest(@Value("${ikon.selftest.email-id}") String emailId,
			@Value("${ikon.instance-name}") String ikonInstanceName) {
		SelfTest selfTest = new SelfTest();
		selfTest.setEmailId(emailId);
		selfTest.setIkonInstanceName(ikonInstanceName);
		return selfTest;
	}

}
