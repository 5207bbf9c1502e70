/*
 * Boots the workbench with the program's own advisor and runs the JUnit classes named in the
 * program arguments on the UI thread once startup is complete, then closes the workbench. The test
 * summary is printed to standard output and the number of failures is returned as the
 * application's exit value.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import com.zentera.webload.reporter.ApplicationWorkbenchAdvisor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

/**
 * Runs the test classes named in the program arguments inside the started program: the
 * workbench comes up with the program's own advisor, the tests run in the UI thread after its
 * postStartup, then the workbench closes. The exit code is the number of failed tests.
 */
public class JobsTestApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Each program argument is taken as a fully qualified test class name.
		String[] classNames = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// A one-element array, so the lambda below can assign the summary even though the local
		// itself is final.
		final TestExecutionSummary[] summary = new TestExecutionSummary[1];
		final Display display = PlatformUI.createDisplay();
		try {
			// createAndRunWorkbench blocks until the workbench closes, so the summary is read only
			// after the tests have run and the window is gone.
			PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
				@Override
				public void postStartup() {
					super.postStartup();
					// asyncExec defers the tests until postStartup has returned and the event loop
					// is running, so dialogs the tests open can be processed.
					display.asyncExec(() -> {
						summary[0] = runTests(classNames);
						// Closing the workbench ends createAndRunWorkbench, which lets start
						// continue to the summary.
						PlatformUI.getWorkbench().close();
					});
				}
			});
		} finally {
			display.dispose();
		}
		summary[0].printTo(new PrintWriter(System.out));
		// Prints at most 30 stack trace lines for each failure.
		summary[0].printFailuresTo(new PrintWriter(System.out), 30);
		return Integer.valueOf((int) summary[0].getTotalFailureCount());
	}

	private static TestExecutionSummary runTests(String[] classNames) {
		// The JUnit launcher loads engines and test classes through the thread's context class
		// loader, which is set to this bundle's loader so they can be found.
		Thread.currentThread().setContextClassLoader(JobsTestApplication.class.getClassLoader());
		List<DiscoverySelector> selectors = new ArrayList<DiscoverySelector>();
		for (String className : classNames) {
			selectors.add(selectClass(className));
		}
		Launcher launcher = LauncherFactory.create();
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
		return listener.getSummary();
	}

	@Override
	public void stop() {
	}
}
