package com.allator;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The README's start: runs {@link StartRun} (the app launched under Robolectric) outside surefire. */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
