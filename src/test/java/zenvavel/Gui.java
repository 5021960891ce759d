package zenvavel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows in tests: starts it with a temporary config folder, runs code on
 * the event thread and finds windows and components.
 */
public final class Gui {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Gui() {
    }

    /**
     * Starts the program once in this JVM with a fresh config folder.
     */
    public static Path start() throws Exception {
        return start("");
    }

    /**
     * Starts the program once in this JVM with a fresh config folder holding the settings.
     */
    public static synchronized Path start(String properties) throws Exception {
        // The program starts only once per JVM. Later calls keep the first config folder and
        // ignore their properties. The method is synchronized so that two callers cannot both see
        // dlm as null.
        if (Zenvavel.dlm == null) {
            Path dir = Files.createTempDirectory("zenvavel");
            Files.writeString(dir.resolve("zenvavel.properties"), properties);
            Zenvavel.configDir = dir.toString() + Zenvavel.sp;
            // invokeAndWait returns only after start has finished on the event thread. It must not
            // be called from the event thread itself.
            SwingUtilities.invokeAndWait(Zenvavel::start);
        }
        return Path.of(Zenvavel.configDir);
    }

    /**
     * Runs code on the event thread and returns its result.
     */
    public static <T> T edt(Callable<T> c) throws Exception {
        // On the event thread, invokeAndWait would throw, so the code runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return c.call();
        }
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> e = new AtomicReference<>();
        // Checked and runtime exceptions are caught inside and rethrown on the calling thread, so
        // tests see the original exception rather than one wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception ex) {
                e.set(ex);
            }
        });
        if (e.get() != null) {
            throw e.get();
        }
        return r.get();
    }

    /**
     * Runs code later on the event thread, for code that opens a modal dialog.
     */
    public static void later(Runnable r) {
        // This returns at once, so the test thread stays free while a modal dialog blocks the
        // event thread.
        SwingUtilities.invokeLater(r);
    }

    private static String title(Window w) {
        // Windows that are neither a Dialog nor a Frame count as having the title "", so they
        // match only an empty title.
        return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
    }

    /**
     * Waits for a shown window with the title.
     */
    public static Window window(String title) throws Exception {
        return window(title, w -> true);
    }

    /**
     * Waits for a shown window with the title that matches.
     */
    public static Window window(String title, Predicate<Window> p) throws Exception {
        // Polls 200 times, 50 ms apart, which is about 10 s. If nothing matches, it fails with an
        // AssertionError rather than returning null.
        for (int i = 0; i < 200; i++) {
            Window found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && title.equals(title(w)) && p.test(w)) {
                        return w;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No window \"" + title + "\"");
    }

    /**
     * Tells whether a window with the title is shown.
     */
    public static boolean isShown(String title) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && title.equals(title(w))) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Clicks Close in each of the windows with these titles that is shown.
     */
    public static void closeShown(String... titles) throws Exception {
        for (String title : titles) {
            if (isShown(title)) {
                // Finds the shown window with this title again and clicks its Close button.
                click((Container) window(title), "Close");
            }
        }
    }

    /**
     * Finds the first component of the type that matches, depth first.
     */
    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        // Searches depth first, pre-order, so a matching container wins over its children. Returns
        // null if nothing matches. Callers run it on the event thread.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the button with the text, later on the event thread.
     */
    public static void click(Container c, String text) throws Exception {
        // Only showing buttons are considered, so a hidden button with the same text is skipped.
        AbstractButton b = edt(() -> find(c, AbstractButton.class, x -> x.isShowing() && text.equals(x.getText())));
        if (b == null) {
            throw new AssertionError("No button \"" + text + "\"");
        }
        // Posted with later so that a modal dialog opened by the click does not block the test.
        later(b::doClick);
        // Waits until the queued click has been dispatched. The click's effects are done on return
        // unless it opened a modal dialog.
        edt(() -> null);
    }

    /**
     * Clicks the menu item with the text in the main window, later on the event thread.
     */
    public static void menu(String text) throws Exception {
        // Searches only the direct items of each top-level menu, not submenus. If no text matches,
        // item stays null and the method reference throws NullPointerException.
        javax.swing.JMenuItem item = edt(() -> {
            javax.swing.JMenuBar bar = Zenvavel.dlm.frmZenvavel.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                for (Component c : bar.getMenu(i).getMenuComponents()) {
                    if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
                        return (javax.swing.JMenuItem) c;
                    }
                }
            }
            return null;
        });
        // Unlike click, this does not wait. Callers wait afterwards with window, message or edt.
        later(item::doClick);
    }

    /**
     * Waits for a message box with the title, returns its message and closes it.
     */
    public static String message(String title) throws Exception {
        // Requiring a JOptionPane skips a tool window that has the same title as its message box.
        Window w = window(title, x -> find((Container) x, JOptionPane.class, o -> true) != null);
        return edt(() -> {
            JOptionPane p = find((Container) w, JOptionPane.class, x -> true);
            // Disposing the box lets the code that showed it continue.
            w.dispose();
            // Non-string messages become text, and a null message becomes "null".
            return String.valueOf(p.getMessage());
        });
    }
}
