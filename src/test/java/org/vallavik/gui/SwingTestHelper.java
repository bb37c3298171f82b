package org.vallavik.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** Small helpers for tests that drive Swing windows (run under Xvfb). */
public class SwingTestHelper {

    /** Runs on the event thread and returns the result. */
    public static <T> T onEdt(final Callable<T> c) throws Exception {
        // The holders carry the result and any exception out of the Runnable, which can neither
        // return a value nor throw a checked exception.
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try { result.set(c.call()); } catch (Exception e) { error.set(e); }
            }
        });
        // An exception from the event thread is rethrown on the caller's thread.
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** All components of the type below c, in layout order. */
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) list.add(type.cast(child));
            // Depth first: a match comes before the matches inside it. Every Swing component is a
            // Container, so all are searched.
            if (child instanceof Container) list.addAll(find((Container) child, type));
        }
        return list;
    }

    /** A private field of o. */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only o's own class; a field declared in a superclass throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits for a showing window of the type. */
    public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        // Polls every 50 ms with no limit; only a test timeout ends a wait for a window that never
        // shows.
        while (true) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            Thread.sleep(50);
        }
    }

    /** Waits for a file chooser to show and approves the given file in it. */
    public static void approveChooser(final File f) throws Exception {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                // Only the first chooser of the first showing window that has one is used.
                final List<JFileChooser> choosers = find(w, JFileChooser.class);
                if (choosers.isEmpty()) continue;
                // The chooser is driven on the event thread, as Swing requires.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        choosers.get(0).setSelectedFile(f);
                        choosers.get(0).approveSelection();
                    }
                });
                return;
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the file exists and is not empty. */
    public static void waitForFile(File f) throws Exception {
        while (!f.exists() || f.length() == 0) Thread.sleep(50);
        // A file that is no longer empty may still be being written; the 200 ms gives the writer
        // time to finish.
        Thread.sleep(200);
    }
}
