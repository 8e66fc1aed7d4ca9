package com.tellario.dataaccess.redis;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Stand-in for the maker's com.tellario.dataaccess library: hands out the root string template
 * of one Redis connection factory.
 */
public class RedisTemplateAccessor {

	private final StringRedisTemplate rootStringRedisTemplate;

	public RedisTemplateAccessor(RedisConnectionFactory connectionFactory) {
		this.rootStringRedisTemplate = new StringRedisTemplate(connectionFactory);
	}

	public StringRedisTemplate getRootStringRedisTemplate() {
		return rootStringRedisTemplate;
	}

}
