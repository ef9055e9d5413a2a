package main.cxccontrol;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Finds and drives the Swing parts of a window the way a user reaches them */
final class Gui {
    private Gui() {
    }

    static <T extends Component> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
        if (b == null) throw new AssertionError("no button " + text);
        return b;
    }

    /** A private field of a form, as the form names it */
    @SuppressWarnings("unchecked")
    static <T> T field(Object form, String name) throws Exception {
        java.lang.reflect.Field f = form.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(form);
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Hands the component's key listeners a key release, as typing in it does */
    static void keyReleased(Component c) throws Exception {
        KeyEvent evt = new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0');
        onEdt(() -> {
            for (java.awt.event.KeyListener l : c.getKeyListeners()) l.keyReleased(evt);
        });
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Clicks on the event thread, answers the modal dialog that the click opens and waits for the handler */
    static void clickAndAnswer(AbstractButton b, Consumer<JDialog> answer) throws Exception {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            b.doClick();
            done.set(true);
        });
        JDialog[] dialog = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) dialog[0] = (JDialog) w;
            }
            return dialog[0] != null;
        });
        onEdt(() -> answer.accept(dialog[0]));
        waitFor(done::get);
    }
}
