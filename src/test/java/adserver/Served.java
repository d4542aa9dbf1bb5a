package adserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The stand-in for the tests: its data, and waiting for the SDKs' threads. */
public final class Served {
	public static final Path DATA = Paths.get("src/test/resources/adserver");

	/** Copies the stand-in's data into folder, for a test to change, and starts it there. */
	public static AdServer start(File folder) throws IOException {
		try (Stream<Path> files = Files.walk(DATA)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = folder.toPath().resolve(DATA.relativize(file).toString());
				if (!Files.exists(to)) {
					Files.copy(file, to);
				}
			}
		}
		return new AdServer(folder).start();
	}

	/** Runs what the SDKs' threads post to the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(AdServer server, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(server.requests.toString(), condition.getAsBoolean());
	}
}
