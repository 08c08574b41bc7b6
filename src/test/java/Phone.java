import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet main in MicroEmulator with no window and drives its canvas the way the phone's
 * keys do. One MIDlet serves the whole run; a new one starts once the last has exited.
 */
final class Phone {
    /**
     * These are raw key codes, passed to press as they are, not game actions.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static TowerDefenseCanvas game;

    /** The canvas that main shows, at its music question when newly started. */
    static synchronized TowerDefenseCanvas start() throws Exception {
        // A MIDlet that has exited is dropped, so a new host starts below.
        if (game != null && !((Boolean) get(game, "running")).booleanValue()) {
            game = null;
        }
        if (game == null) {
            // Headless.main blocks while the MIDlet runs, so it gets its own thread. The thread is
            // a daemon so it doesn't hold the JVM open.
            Thread host = new Thread(new Runnable() {
                public void run() {
                    // "--rms memory" keeps record stores in memory rather than on disk.
                    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "main"});
                }
            });
            host.setDaemon(true);
            host.start();
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(MIDletBridge.getMIDletAccess() != null
                            && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
                            && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof TowerDefenseCanvas
                            && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != game);
                }
            });
            game = (TowerDefenseCanvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        }
        return game;
    }

    /** A newly started MIDlet: the one running, if any, exits first. */
    static TowerDefenseCanvas fresh() throws Exception {
        if (game != null) {
            // start replaces the MIDlet only once running reads false.
            game.exitGame();
        }
        return start();
    }

    /** The main menu; the music question, when still open, is answered no. */
    static TowerDefenseCanvas menu() throws Exception {
        start();
        // State 23 is the music question. Any other screen is left by setting state 3 directly.
        if (TowerDefenseCanvas.state == 23) {
            press(RIGHT_SOFT);
        } else {
            TowerDefenseCanvas.state = 3;
        }
        await(3);
        return game;
    }

    /** Main menu item 0, the new game of the first difficulty, past its help page into play. */
    static TowerDefenseCanvas newStoryGame() throws Exception {
        menu();
        open(0, 12);
        set(get(game, "modeMenu"), "selectedColumn", new Integer(0));
        // The help page (state 5) comes before play (state 2).
        action(Canvas.FIRE);
        action(Canvas.FIRE);
        await(5);
        action(Canvas.FIRE);
        await(2);
        // play runs ten times faster than the phone's 80 ms frame
        set(game, "frameDelay", new Integer(8));
        return game;
    }

    /** Fires a main-menu item and waits for the screen it opens. */
    static void open(int item, int state) throws Exception {
        // The item is set directly rather than reached by key presses.
        MainMenu.selected = item;
        action(Canvas.FIRE);
        await(state);
    }

    /** Opens the picker at the cursor, moves it by the game action and confirms. */
    static void pick(int gameAction) {
        action(Canvas.FIRE);
        action(gameAction);
        action(Canvas.FIRE);
    }

    static Vector towers() throws Exception {
        return (Vector) get(game, "towers");
    }

    static TutorialHint tower(int i) throws Exception {
        return (TutorialHint) towers().elementAt(i);
    }

    static int killCount() throws Exception {
        return ((Integer) get(TowerDefenseCanvas.class, "killCount")).intValue();
    }

    static void press(int keyCode) {
        // The handlers run synchronously in the calling thread, so an assertion right after sees
        // their effect.
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** Presses the key of a Canvas game action (UP, DOWN, LEFT, RIGHT, FIRE). */
    static void action(int gameAction) {
        // getKeyCode maps the action to this phone's key code.
        press(game.getKeyCode(gameAction));
    }

    static void await(final int state) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(TowerDefenseCanvas.state == state);
            }
        });
    }

    /** Polls the condition for at most 30 s. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                // The message names the state where the wait stalled.
                throw new AssertionError("timed out in state " + TowerDefenseCanvas.state);
            }
            Thread.sleep(10);
        }
    }

    /** A field of the object, or a static field when owner is a Class. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared in that exact class, not inherited ones. A
        // static field ignores the owner passed to get.
        Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        // Needed for private fields.
        f.setAccessible(true);
        return f;
    }
}
