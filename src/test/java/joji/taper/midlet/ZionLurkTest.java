package joji.taper.midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ZionLurkTest {

    static final java.util.List<String> MENU = Arrays.asList("Lock", "Unlock", "Settings", "Help", "About", "Exit");

    static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    static HashSet<String> set(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    /** From the main menu: Lock, Browse, into c/ and these folders. */
    static void browse(Phone phone, String... folders) throws Exception {
        phone.open("Lock");
        phone.press("Browse");
        phone.open("c/");
        for (String folder : folders) {
            phone.open(folder);
        }
    }

    /** In the folder on the screen: Mark these files and Lock them. */
    static String lock(Phone phone, String... names) throws Exception {
        phone.press("Mark");
        phone.mark(names);
        return phone.job("Lock");
    }

    @Test
    public void startShowsTheLoginForm() throws Exception {
        Phone phone = new Phone();
        assertEquals(Form.class, phone.screen().getClass());
        assertEquals(Arrays.asList("Login", "Exit"), phone.commands());
    }

    @Test
    public void settingsChangesThePasswordAfterBrowsing() throws Exception {
        Phone phone = new Phone();
        new File(phone.files, "c/docs").mkdirs();
        phone.login("zionlurk");
        browse(phone, "docs/");
        phone.press("Exit");
        phone.open("Settings");
        phone.press("Save");
        assertEquals("Password cannot be left blank", phone.alert());
        phone.press("OK");
        phone.type("New Password", "secret");
        phone.type("Confirm Password", "secrets");
        phone.press("Save");
        assertEquals("Password Mismatch", phone.alert());
        phone.press("OK");
        phone.type("New Password", "secret");
        phone.type("Confirm Password", "secret");
        phone.press("Save");
        assertEquals("Password Updated Successfully", phone.alert());

        phone.resume();
        phone.login("zionlurk");
        assertEquals("Invalid Password", phone.alert());
        phone.press("OK");
        phone.login("secret");
        assertEquals(MENU, phone.entries());
    }
}
