/*
 * Integration tests that drive the server helpers against the live Redis and MariaDB of
 * ExampleContext and check their effects by reading Redis keys and tables directly. Each test
 * makes its own state: random account ids and instance names, and tables dropped and rebuilt by
 * createTable. Work that runs in the background or leaves side effects is observed through
 * helpers: await polls a condition, tempFiles counts temporary files and selfTestThreads counts
 * live threads. The mail test renames ikon_user away and puts it back in a finally block, so other
 * tests still find the table.
 */
package com.tellario.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.tellario.core.exception.IkonInternalException;
import com.tellario.dataaccess.mcs.McsJdbcTemplate;
import com.tellario.dataaccess.redis.RedisTemplateAccessor;
import com.tellario.platform.server.cache.DistributedCacheService;
import com.tellario.platform.server.mcs.ChunkedMcsCsvBuilder;
import com.tellario.platform.server.mcs.ChunkedMcsWriter;
import com.tellario.platform.server.util.SelfTest;
import com.tellario.platform.server.util.SurrogateLoginUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

/** The jobs on the servers that stubs/services starts: Redis, MariaDB and the SMTP catcher. */
@ExtendWith(OutputCaptureExtension.class)
class ServerJobsTest extends ExampleContext {

	@Autowired
	DistributedCacheService distributedCacheService;
	@Autowired
	RedisTemplateAccessor redisTemplateAccessor;
	@Autowired
	JdbcTemplate rootJdbcTemplate;
	@Autowired
	McsJdbcTemplate mcsJdbcTemplate;

	/**
	 * Polls at most 300 times with 100 ms sleeps, about 30 seconds. It then checks once more, so a
	 * condition that never came true fails the test instead of slipping through.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertThat(condition.getAsBoolean()).isTrue();
	}

	@Test
	void cacheKeepsJsonPerAccountAndCache() throws Exception {
		// A random account keeps this test's keys apart from anything else in the shared Redis.
		String account = UUID.randomUUID().toString();
		Map<String, Object> value = Map.of("name", "x", "list", List.of(1, "two"));
		distributedCacheService.put(account, "users", List.of("k1", "k2"), value);
		distributedCacheService.localPut(account, "users", List.of("k3"), 7);
		distributedCacheService.put(account, "others", List.of("k1"), "kept");
		// The raw key is the account, cache name and key joined by colons. The integer 7 put
		// through localPut reads back as the text "7".
		assertThat(redisTemplateAccessor.getRootStringRedisTemplate().opsForValue().get(account + ":users:k3"))
				.isEqualTo("7");
		assertThat(distributedCacheService.get(account, "users", List.of("k1", "k2"))).isEqualTo(value);
		distributedCacheService.remove(account, "users", List.of("k3"));
		assertThat(distributedCacheService.get(account, "users", List.of("k3"))).isNull();
		distributedCacheService.put(account, "users", List.of("k3"), 8);
		distributedCacheService.deleteCache(account, "users");
		assertThat(distributedCacheService.get(account, "users", List.of("k1", "k2"))).isNull();
		assertThat(distributedCacheService.get(account, "users", List.of("k3"))).isNull();
		assertThat(distributedCacheService.get(account, "others", List.of("k1"))).isEqualTo("kept");
	}

	/**
	 * Counts entries in the JVM temp directory whose names start with the prefix. Callers compare
	 * counts taken before and after, so files left over from earlier runs cancel out.
	 */
	static long tempFiles(String prefix) throws Exception {
		try (var files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
			return files.filter(file -> file.getFileName().toString().startsWith(prefix)).count();
		}
	}

	void createTable(String table) {
		// Dropping first makes each run start from an empty table, which the exact row counts
		// below rely on.
		rootJdbcTemplate.execute("DROP TABLE IF EXISTS " + table);
		rootJdbcTemplate.execute("CREATE TABLE " + table + " (name VARCHAR(20), amount INT, at DATETIME, note VARCHAR(20))");
	}

	@Test
	void writerLoadsEveryChunkWithNullsAndDeletesItsFiles() throws Exception {
		createTable("mcs_rows");
		long before = tempFiles("table_mcs_rows");
		// The value has whole seconds, so it survives a DATETIME column and compares equal when
		// read back.
		Date at = Timestamp.valueOf("2026-03-04 05:06:07");
		ChunkedMcsWriter writer = new ChunkedMcsWriter("mcs_rows", mcsJdbcTemplate);
		// A writer finished without any rows is expected to complete without error.
		new ChunkedMcsWriter("mcs_rows", mcsJdbcTemplate).finishWrite();
		// i runs from 0 to 50000, which is 50001 rows, one more than a 50000-row chunk. Only row 0
		// has a null note.
		for (int i = 0; i <= 50000; i++) {
			writer.write(Arrays.asList("n" + i, i, at, i == 0 ? null : "x"));
		}
		writer.finishWrite();
		assertThat(rootJdbcTemplate.queryForObject("SELECT COUNT(*) FROM mcs_rows", Integer.class)).isEqualTo(50001);
		assertThat(rootJdbcTemplate.queryForMap("SELECT * FROM mcs_rows WHERE name = 'n0'")).containsEntry("amount", 0)
				.containsEntry("note", null).containsEntry("at", at);
		assertThat(rootJdbcTemplate.queryForObject("SELECT note FROM mcs_rows WHERE name = 'n50000'", String.class))
				.isEqualTo("x");
		// An unchanged count shows that the writer removed every temp file it made for this table.
		assertThat(tempFiles("table_mcs_rows")).isEqualTo(before);
	}

	@Test
	void csvChunksHoldAtMost50000RowsAndLoad() throws Exception {
		createTable("mcs_csv");
		// A builder with no rows yields an empty file list.
		assertThat(new ChunkedMcsCsvBuilder().finishWrite()).isEmpty();
		ChunkedMcsCsvBuilder builder = new ChunkedMcsCsvBuilder();
		for (int i = 0; i <= 50000; i++) {
			builder.write(Arrays.asList("n" + i, i, null, "x"));
		}
		List<File> files = builder.finishWrite();
		// 50001 rows split as 50000 + 1, giving two files. The first file has 50000 lines, one per
		// row with no header line.
		assertThat(files).hasSize(2);
		assertThat(Files.readAllLines(files.get(0).toPath())).hasSize(50000);
		// After this call the test expects every CSV file to be gone.
		new ChunkedMcsWriter("mcs_csv", mcsJdbcTemplate).writeCsvFiles(files, true);
		// Every row had a null "at", so nulls are shown to survive the trip through CSV and load.
		assertThat(rootJdbcTemplate.queryForObject("SELECT COUNT(*) FROM mcs_csv WHERE at IS NULL", Integer.class))
				.isEqualTo(50001);
		assertThat(files).noneMatch(File::exists);
	}

	void insertUser(String login, String type, int active, String account) {
		// The values go in the order login, password, type, active flag, account. UUID_TO_BIN
		// stores the account UUID text as binary.
		rootJdbcTemplate.update("REPLACE INTO IKON_USER VALUES (?, 'secret', ?, ?, UUID_TO_BIN(?))", login, type,
				active, account);
	}

	@Test
	void surrogateLoginNeedsAnActiveSystemUserOfTheAccount() throws Exception {
		UUID account = UUID.randomUUID();
		insertUser("job@" + account, "System", 1, account.toString());
		// A System user under a fixed account, which the platform-owner login below is expected to
		// find.
		insertUser("job@owner", "System", 1, "b8bbe5c9-ad0d-4874-b563-275a86e4b818");
		assertThat(new SurrogateLoginUtil(account).loginWithJobAdmin()).isNotBlank();
		assertThat(new SurrogateLoginUtil(null).loginWithJobAdminByAccountInsecure(account.toString())).isNotBlank();
		assertThat(new SurrogateLoginUtil(null).loginWithPlatforOwnerJobAdminInsecure()).isNotBlank();

		UUID other = UUID.randomUUID();
		// The other account has only an inactive System user and an active user of type User.
		// Neither qualifies, so the login must throw.
		insertUser("inactive@" + other, "System", 0, other.toString());
		insertUser("user@" + other, "User", 1, other.toString());
		assertThatThrownBy(() -> new SurrogateLoginUtil(other).loginWithJobAdmin())
				.isInstanceOf(IkonInternalException.class).hasMessage("Please create Job User to use surrogate login");
	}

	/**
	 * Matches SelfTest itself and any nested or anonymous thread class, because their names start
	 * with SelfTest's class name.
	 */
	static long selfTestThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getClass().getName().startsWith(SelfTest.class.getName())).count();
	}

	static SelfTest selfTest(String instanceName) throws Exception {
		SelfTest selfTest = new SelfTest();
		selfTest.setEmailId("ops@localhost");
		selfTest.setIkonInstanceName(instanceName);
		// Called by hand because the object is built outside Spring; this starts SelfTest.
		selfTest.afterPropertiesSet();
		return selfTest;
	}

	@Test
	void selfTestProbesAtOnceAndStops(CapturedOutput output) throws Exception {
		long before = selfTestThreads();
		SelfTest selfTest = selfTest("probe");
		// Both threads are expected to exist as soon as start returns, before any waiting.
		assertThat(selfTestThreads()).isEqualTo(before + 2);
		await(() -> output.getOut().contains("Mysql self test successful"));
		selfTest.destroy();
		await(() -> selfTestThreads() == before);
	}

	@Test
	void selfTestMailsWhenItsQueryFails() throws Exception {
		// A random instance name makes the mail subject unique, so an older entry in the catcher's
		// log cannot satisfy the check.
		String instanceName = UUID.randomUUID().toString();
		Path caught = Path.of("/tmp/ikon-services/smtp.log");
		// Without this table, SelfTest's query fails. The finally block renames it back even if
		// the wait fails.
		rootJdbcTemplate.execute("RENAME TABLE ikon_user TO ikon_user_away");
		SelfTest selfTest = null;
		try {
			selfTest = selfTest(instanceName);
			await(() -> {
				try {
					return Files.readString(caught).contains("Subject: IKON Mysql Error - " + instanceName);
				} catch (Exception e) {
					// A log file that is missing or not yet readable counts as not yet, so polling
					// goes on.
					return false;
				}
			});
		} finally {
			rootJdbcTemplate.execute("RENAME TABLE ikon_user_away TO ikon_user");
			if (selfTest != null) {
				selfTest.destroy();
			}
		}
	}

}
