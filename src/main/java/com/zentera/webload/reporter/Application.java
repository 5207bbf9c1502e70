package com.zentera.webload.reporter;

import com.zentera.webload.reporter.enums.ApplicationMode;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The application: reads the command line, then runs the workbench (which also carries out a
 * command-line job) unless the command line ended the run.
 */
public class Application implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Runs before any Display exists: its usage and error paths create their own.
		if (new CommandLineRunner().handleCommandLine(args) == ApplicationMode.COMMAND_LINE_ERROR) {
			return IApplication.EXIT_OK;
		}
		// The display is created only after the command line did not end the run, and it is
		// disposed however the workbench ends.
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// Only a restart request from the workbench becomes EXIT_RESTART; every other return
			// code ends the run normally.
			return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the display's thread and waits for it; nothing is closed if
		// the display was disposed meanwhile.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
