package adserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

/**
 * The stand-in for a test class, as its @ClassRule: started on a copy of its data, for the tests to change, and
 * stopped after them.
 */
public final class Served extends TemporaryFolder {
	/**
	 * The tests' data lives here and is copied into each temporary root, so tests can overwrite
	 * files without changing the source tree.
	 */
	public static final Path DATA = Paths.get("src/test/resources/adserver");
	public AdServer server;

	@Override
	protected void before() throws Throwable {
		super.before();
		// Files.walk lists a folder before its contents, so Files.copy makes each directory before
		// copying files into it. The root maps to itself and already exists, so it is skipped.
		try (Stream<Path> files = Files.walk(DATA)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = getRoot().toPath().resolve(DATA.relativize(file).toString());
				if (!Files.exists(to)) {
					Files.copy(file, to);
				}
			}
		}
		server = new AdServer(getRoot()).start();
	}

	@Override
	protected void after() {
		// Stop failures are ignored so the folder is still deleted, even after a test has stopped
		// and replaced the server.
		try {
			server.stop();
		} catch (Exception e) {
		}
		super.after();
	}

	/** Writes a file of the stand-in's folder. */
	public void write(String name, String text) throws Exception {
		Files.writeString(getRoot().toPath().resolve(name), text);
	}

	/** Runs what the SDKs' threads post to the main looper until the condition holds, for at most 10 s. */
	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make the 10 s limit. The looper is idled after each sleep so posted
		// callbacks have run before the condition is checked again.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// On failure the message lists every request the server saw.
		assertTrue(server.requests.toString(), condition.getAsBoolean());
	}
}
