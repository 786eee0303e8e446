package fensatia.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

public class SmokeTest {
	@Test
	public void bundleIsThere() {
		assertNotNull(Platform.getBundle("FensaTia"));
	}
}
