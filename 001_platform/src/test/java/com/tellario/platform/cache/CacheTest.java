/*
 * Checks that Cache keeps one entry per key list of one to five keys and rejects any other length.
 * Lists that share a prefix stay apart: put returns the value it replaced, remove returns the
 * value it took out, and neither touches the entry of a shorter or longer list. Zero keys and six
 * keys give the same message from put, get and remove.
 */
package com.tellario.platform.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;

import org.junit.jupiter.api.Test;

class CacheTest {

	private final Cache cache = new Cache();

	@Test
	void keyListsOfEachLengthAreSeparateEntries() {
		List<List<String>> keyLists = List.of(List.of("a"), List.of("a", "b"), List.of("a", "b", "c"),
				List.of("a", "b", "c", "d"), List.of("a", "b", "c", "d", "e"));
		for (List<String> keys : keyLists) {
			assertThat(cache.put(keys, keys.size())).isNull();
		}
		for (List<String> keys : keyLists) {
			assertThat(cache.get(keys)).isEqualTo(keys.size());
		}
		assertThat(cache.put(List.of("a", "b"), "new")).isEqualTo(2);
		assertThat(cache.remove(List.of("a"))).isEqualTo(1);
		assertThat(cache.get(List.of("a"))).isNull();
		assertThat(cache.get(List.of("a", "b"))).isEqualTo("new");
		assertThat(cache.remove(List.of("a", "b", "c", "d", "e"))).isEqualTo(5);
		// Removing the five-key list leaves its four-key prefix in place, still holding 4.
		assertThat(cache.get(List.of("a", "b", "c", "d"))).isEqualTo(4);
	}

	@Test
	void noKeyOrSixKeysThrow() {
		List<String> six = List.of("a", "b", "c", "d", "e", "f");
		for (List<String> keys : List.of(List.<String>of(), six)) {
			assertThatThrownBy(() -> cache.put(keys, 1)).hasMessage("1 to 5 keys allowed");
			assertThatThrownBy(() -> cache.get(keys)).hasMessage("1 to 5 keys allowed");
			assertThatThrownBy(() -> cache.remove(keys)).hasMessage("1 to 5 keys allowed");
		}
	}

}
