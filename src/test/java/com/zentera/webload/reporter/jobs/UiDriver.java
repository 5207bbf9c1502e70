package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the program's windows from a job test the way a user does: waits in the event loop,
 * answers the next dialog that opens, presses buttons and finds controls.
 */
final class UiDriver {

	private UiDriver() {
	}

	/** Runs the event loop until the condition holds (at most a minute). */
	static void waitFor(BooleanSupplier condition, String what) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), what);
	}

	/**
	 * Hands the next dialog window with the title (a shell holding a JFace window) to the answer,
	 * once it is open; the answer runs inside that dialog's own event loop.
	 */
	static void answerNextDialog(String title, Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Window && title.equals(shell.getText())) {
						answer.accept(shell);
						return;
					}
				}
				display.timerExec(300, this);
			}
		});
	}

	/** Every control under the parent (itself included) of the given type. */
	static <T extends Control> List<T> find(Control parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(parent)) {
			found.add(type.cast(parent));
		}
		if (parent instanceof Composite) {
			for (Control child : ((Composite) parent).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Presses the button showing the text (mnemonics ignored). */
	static void press(Control parent, String text) {
		for (Button button : find(parent, Button.class)) {
			if (button.getText().replace("&", "").equals(text.replace("&", ""))) {
				if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
					button.setSelection(!button.getSelection());
				}
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
