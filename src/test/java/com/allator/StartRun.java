package com.allator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Launches the app as the launcher does and follows it until it is quiet, writing each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void start() {
		new Host(true).launch().run(3000);
	}
}
