/*
 * Stores, reads and removes JSON-serialised values in Redis under keys of the form
 * accountId:cacheName:key1:key2, all through one StringRedisTemplate taken from the accessor when
 * start runs. The accessor has to be set before start, and every cache operation needs start to
 * have run, because until then the template field is null. Values go in as JSON text through
 * FreeJsonConverter and come back as an Object rebuilt from that JSON.
 */
package com.tellario.platform.server.cache;

import com.tellario.core.IkonApplication;
import com.tellario.core.control.Control;
import com.tellario.core.converter.FreeJsonConverter;
import com.tellario.dataaccess.redis.RedisTemplateAccessor;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class DistributedCacheService extends Control {

	private static Log log = IkonApplication.getInstance().getLog();

	private RedisTemplateAccessor redisTemplateAccessor;

	private StringRedisTemplate rootStringRedisTemplate;

	public void setRedisTemplateAccessor(RedisTemplateAccessor redisTemplateAccessor) {
		this.redisTemplateAccessor = redisTemplateAccessor;
	}

	/**
	 * Example: accountId "a1", cacheName "users" and keys ["42", "en"] give "a1:users:42:en". A
	 * null accountId or cacheName is appended as the text "null", so the call still yields a key
	 * rather than failing.
	 */
	private String buildKey(String accountId, String cacheName, List<String> keys) {
		StringBuffer sb = new StringBuffer();
		sb.append(accountId).append(":").append(cacheName).append(":").append(StringUtils.join(keys, ":"));
		return sb.toString();
	}

	public void put(String accountId, String cacheName, List<String> keys, Object value) throws Exception {
		rootStringRedisTemplate.opsForValue().set(buildKey(accountId, cacheName, keys),
				FreeJsonConverter.convertObjectToJson(value));
	}

	/**
	 * Writes the same key and value to the same store as put.
	 */
	public void localPut(String accountId, String cacheName, List<String> keys, Object value) throws Exception {
		rootStringRedisTemplate.opsForValue().set(buildKey(accountId, cacheName, keys),
				FreeJsonConverter.convertObjectToJson(value));
	}

	/**
	 * Returns null when no value is stored under the key.
	 */
	public Object get(String accountId, String cacheName, List<String> keys) throws Exception {
		String json = rootStringRedisTemplate.opsForValue().get(buildKey(accountId, cacheName, keys));
		if (json == null) {
			return null;
		}
		return FreeJsonConverter.convertJsonToObject(json, Object.class);
	}

	public void remove(String accountId, String cacheName, List<String> keys) throws Exception {
		rootStringRedisTemplate.delete(buildKey(accountId, cacheName, keys));
	}

	public void deleteCache(String accountId, String cacheName) throws Exception {
		// Passing "*" as the only key makes the pattern "a1:users:*", which Redis KEYS matches
		// against every entry of that account's cache.
		String keyPattern = buildKey(accountId, cacheName, Arrays.asList("*"));
		Set<String> keys = rootStringRedisTemplate.keys(keyPattern);
		for (String key : keys) {
			rootStringRedisTemplate.delete(keys);
		}
	}

	@Override
	protected void start() throws Exception {
		rootStringRedisTemplate = redisTemplateAccessor.getRootStringRedisTemplate();
	}

	@Override
	protected void stop() throws Exception {

	}

}
