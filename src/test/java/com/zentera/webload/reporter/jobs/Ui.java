package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the program's windows and dialogs as a user does, from the UI thread of the started
 * program: a dialog blocks the caller, so what to do in it is scheduled before it opens.
 */
final class Ui {

	private Ui() {
	}

	/**
	 * Runs the step on the next dialog that shows (a visible shell other than the window with
	 * no visible dialog of its own).
	 */
	static void onDialog(Consumer<Shell> step) {
		// Null off the UI thread; callers must run on it.
		Display display = Display.getCurrent();
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		long end = System.currentTimeMillis() + 30000;
		// Polls every 300 ms on the UI thread, which keeps running inside the open dialog's own
		// event loop.
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// A shell with a visible child of its own is passed over, so the innermost
					// dialog gets the step.
					if (shell != window && shell.isVisible() && !hasVisibleChild(shell)) {
						step.accept(shell);
						// The step runs once, on the first match only.
						return;
					}
				}
				// After 30 s without a match, polling stops.
				if (System.currentTimeMillis() < end) {
					display.timerExec(300, this);
				}
			}
		});
	}

	private static boolean hasVisibleChild(Shell shell) {
		for (Shell child : shell.getShells()) {
			if (child.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/** Presses the button with the given label (mnemonics ignored); a check or radio button toggles. */
	static void press(Control parent, String label) {
		for (Button button : find(parent, Button.class)) {
			// "&" is stripped on both sides, so "&OK" matches "OK"; otherwise the match is exact.
			if (button.getText().replace("&", "").equals(label.replace("&", ""))) {
				// notifyListeners does not change a button's state, so check and radio buttons are
				// toggled first.
				if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
					button.setSelection(!button.getSelection());
				}
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("No button " + label);
	}

	/**
	 * Hands the next dialog window (a shell holding a JFace window) with the title, or with a label
	 * that starts with the text (a message dialog's message), to the answer, once it is open; the
	 * answer runs inside that dialog's own event loop.
	 */
	static void answerNextDialog(String text, Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// JFace stores the Window as the shell's data; this polls with no deadline.
					if (shell.isVisible() && shell.getData() instanceof Window && (text.equals(shell.getText())
							|| find(shell, Label.class, label -> label.getText().startsWith(text)) != null)) {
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
				// Depth first, parent before children.
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** The first control of the type (depth first) that passes the test. */
	static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
		// Null when no control passes.
		return find(parent, type).stream().filter(test).findFirst().orElse(null);
	}

	/** Fires the given event on a widget, as SWT does for user input. */
	static void fire(Widget widget, int type) {
		widget.notifyListeners(type, new Event());
	}

	/** Chooses the item of the given action class in a context menu the program built. */
	static void choose(Menu menu, Class<?> action) {
		// Show first, so a menu that fills itself on showing has its items.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (item.getData() instanceof ActionContributionItem
					&& action.isInstance(((ActionContributionItem) item.getData()).getAction())) {
				if (!item.isEnabled()) {
					throw new AssertionError("Menu item disabled: " + item.getText());
				}
				item.notifyListeners(SWT.Selection, new Event());
				// Hide is sent on both the found and the not-found path.
				menu.notifyListeners(SWT.Hide, new Event());
				return;
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		throw new AssertionError("No menu item of " + action);
	}

	/** Selects the tree item on the path of labels, opening its parents, as a click does. */
	static TreeItem select(Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem found = null;
		for (String label : path) {
			found = null;
			for (TreeItem item : items) {
				// No break: with repeated labels, the last item wins.
				if (item.getText().equals(label)) {
					found = item;
				}
			}
			if (found == null) {
				throw new AssertionError("No tree item " + label);
			}
			Event expand = new Event();
			expand.item = found;
			// The Expand event lets a tree that adds children on demand create them before they
			// are searched.
			tree.notifyListeners(SWT.Expand, expand);
			found.setExpanded(true);
			items = found.getItems();
		}
		tree.setSelection(found);
		Event selection = new Event();
		selection.item = found;
		tree.notifyListeners(SWT.Selection, selection);
		return found;
	}

	/** Keeps the UI running until the condition holds or the time is up. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The timer wakes sleep, so the condition is rechecked at least every 50 ms while
				// idle.
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	/** Runs the event loop until the condition holds (at most a minute), else fails. */
	static void waitFor(BooleanSupplier condition, String what) {
		assertTrue(waitFor(condition, 60000), what);
	}

	/**
	 * Answers Yes in the next native message box (which SWT cannot drive): a click from outside,
	 * with xdotool on this display, on the right-hand button of the untitled window that shows.
	 */
	static void answerYes() {
		// A separate daemon thread, since the UI thread is blocked by the box; it never keeps the
		// JVM alive.
		Thread thread = new Thread(() -> {
			try {
				long end = System.currentTimeMillis() + 30000;
				while (System.currentTimeMillis() < end) {
					Thread.sleep(500);
					// "^$" matches windows with an empty name, i.e. untitled ones.
					for (String id : xdotool("search", "--onlyvisible", "--name", "^$").split("\\s+")) {
						// Empty output splits to one empty id; its empty geometry never matches.
						String geometry = id.isEmpty() ? "" : xdotool("getwindowgeometry", "--shell", id);
						java.util.regex.Matcher m = java.util.regex.Pattern
								.compile("X=(\\d+)\\s+Y=(\\d+)\\s+WIDTH=(\\d+)\\s+HEIGHT=(\\d+)").matcher(geometry);
						// Only windows 101 to 799 wide and 51 to 399 high count as the message
						// box.
						if (m.find() && Integer.parseInt(m.group(3)) > 100 && Integer.parseInt(m.group(3)) < 800
								&& Integer.parseInt(m.group(4)) > 50 && Integer.parseInt(m.group(4)) < 400) {
							// Three quarters across and 18 px above the bottom edge: X=400,
							// WIDTH=320, Y=300, HEIGHT=140 gives (640, 422).
							int x = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) * 3 / 4;
							int y = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) - 18;
							xdotool("mousemove", String.valueOf(x), String.valueOf(y), "click", "1");
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static String xdotool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read before waitFor so a full pipe cannot stall the process; stderr is merged
		// into it.
		String out = new String(process.getInputStream().readAllBytes()).trim();
		process.waitFor();
		return out;
	}
}
