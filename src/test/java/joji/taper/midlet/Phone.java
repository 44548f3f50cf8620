package joji.taper.midlet;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * ZionLurk started by MicroEmulator with no window, RMS in memory and the phone's file system
 * under a temporary user.home; its screens are worked the way the phone's keys work them.
 */
class Phone {

    /** The phone's file system: each folder below it is a root (c/). */
    final File files;

    Phone() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        files = new File(home, ".microemulator/filesystem");
        new File(files, "c").mkdirs();
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem",
                "--appclassloader", "system", ZionLurk.class.getName()});
        for (int i = 0; i < 100 && !commands().contains("Login"); i++) {
            Thread.sleep(50);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    Displayable screen() {
        return display().getCurrent();
    }

    java.util.List<String> commands() {
        java.util.List<String> labels = new ArrayList<String>();
        if (MIDletBridge.getMIDletAccess() != null && display().getCurrentUI() != null) {
            for (Object ui : display().getCurrentUI().getCommandsUI()) {
                labels.add(((CommandUI) ui).getCommand().getLabel());
            }
        }
        return labels;
    }

    /** Presses the soft key of the current screen's command with this label. */
    void press(String label) throws Exception {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen());
                settle();
                return;
            }
        }
        fail("no command " + label + " in " + commands());
    }

    /** Waits until the screens that the MIDlet has set so far are shown. */
    void settle() throws Exception {
        CountDownLatch shown = new CountDownLatch(1);
        display().getDisplay().callSerially(shown::countDown);
        assertTrue(shown.await(5, TimeUnit.SECONDS));
    }

    void type(String label, String text) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(text);
            }
        }
    }

    void login(String password) throws Exception {
        type("Password", password);
        press("Login");
    }

    java.util.List<String> entries() {
        List list = (List) screen();
        java.util.List<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }

    /** Selects these entries of the current list. */
    void mark(String... names) {
        for (String name : names) {
            ((List) screen()).setSelectedIndex(entries().indexOf(name), true);
        }
    }

    /** Selects an entry of the current implicit list and presses the select key. */
    void open(String name) throws Exception {
        mark(name);
        display().commandAction(List.SELECT_COMMAND, screen());
        settle();
    }

    /**
     * Presses Lock or Unlock and waits for the alert of their thread. MicroEmulator sets an alert
     * current at once but other screens later, on its event thread, so a fast job's alert could
     * land under "Processing please wait..": the list's record store, the first that either job
     * reads, is held until that screen is shown.
     */
    String job(String label) throws Exception {
        synchronized (RecordStore.openRecordStore("files@list", true)) {
            press(label);
        }
        return alert();
    }

    /** The text of the alert on the screen, waiting for one while a job runs. */
    String alert() throws Exception {
        for (int i = 0; i < 200 && !(screen() instanceof Alert); i++) {
            Thread.sleep(50);
        }
        return ((Alert) screen()).getString();
    }

    /** Pauses the MIDlet and starts it again, as the phone does after a call. */
    void resume() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        settle();
    }
}
