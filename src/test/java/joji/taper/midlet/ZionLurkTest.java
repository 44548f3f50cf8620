/*
 * JUnit tests that drive the ZionLurk MIDlet through Phone the way a user would. Each test starts
 * a fresh Phone, lays out files under its file system, logs in, and moves through lists and forms.
 * It then checks the screens, the alert texts and the bytes left on disk. The browse and lock
 * helpers chain the menu steps that several tests share.
 */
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
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ZionLurkTest {

    /**
     * Main menu entries in their shown order, expected after a good login and after Back from a
     * menu screen.
     */
    static final java.util.List<String> MENU = Arrays.asList("Lock", "Unlock", "Settings", "Help", "About", "Exit");

    /**
     * Parent folders are made first so that nested paths such as c/docs/a.txt can be written in
     * one call; the file is returned so the test can later check that it exists or read its bytes.
     */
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
        // The Mark command is pressed before any entry is selected, and the names are then
        // selected on whichever list that leaves current.
        phone.press("Mark");
        phone.mark(names);
        // Returns the text of the job's own alert, because job holds the list's record store while
        // pressing.
        return phone.job("Lock");
    }

    @Test
    public void startShowsTheLoginForm() throws Exception {
        Phone phone = new Phone();
        assertEquals(Form.class, phone.screen().getClass());
        assertEquals(Arrays.asList("Login", "Exit"), phone.commands());
    }

    @Test
    public void loginTakesOnlyThePassword() throws Exception {
        Phone phone = new Phone();
        // Both a wrong password and an empty one must be refused, and each must return to the form
        // that offers only Login and Exit.
        for (String wrong : new String[] {"zion", ""}) {
            phone.login(wrong);
            assertEquals("Invalid Password", phone.alert());
            phone.press("OK");
            assertEquals(Arrays.asList("Login", "Exit"), phone.commands());
        }
        phone.login("zionlurk");
        assertEquals(MENU, phone.entries());
    }

    @Test
    public void settingsChangesThePasswordAfterBrowsing() throws Exception {
        Phone phone = new Phone();
        new File(phone.files, "c/docs").mkdirs();
        phone.login("zionlurk");
        browse(phone, "docs/");
        phone.press("Exit");
        phone.open("Settings");
        // With both fields empty, the blank check fires first; a mismatch is tried next, and only
        // equal values are saved.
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

        // After a pause and restart the login form is shown again, the old password is refused and
        // the new one is accepted.
        phone.resume();
        phone.login("zionlurk");
        assertEquals("Invalid Password", phone.alert());
        phone.press("OK");
        phone.login("secret");
        assertEquals(MENU, phone.entries());
    }

    @Test
    public void browseListsFoldersAndFiles() throws Exception {
        Phone phone = new Phone();
        write(new File(phone.files, "c/docs/a.txt"), "a".getBytes());
        // The file ending in .zt is missing from the expected listing below, so the browser must
        // leave it out.
        write(new File(phone.files, "c/docs/b.txt.zt"), "b".getBytes());
        new File(phone.files, "c/docs/sub").mkdirs();
        phone.login("zionlurk");
        browse(phone);
        assertEquals(Arrays.asList("docs/"), phone.entries());
        phone.open("docs/");
        // Compared as sets because the order of entries is not asserted.
        assertEquals(set("a.txt", "sub/"), new HashSet<String>(phone.entries()));
        phone.open("a.txt");
        assertTrue(phone.alert().startsWith("You can't open a file"));
        phone.press("OK");
        phone.press("Back");
        assertEquals(Arrays.asList("docs/"), phone.entries());
        phone.open("docs/");
        phone.open("sub/");
        assertEquals(Arrays.asList(), phone.entries());
    }

    @Test
    public void lockMovesMarkedFilesIntoTheStores() throws Exception {
        Phone phone = new Phone();
        File a = write(new File(phone.files, "c/docs/a.txt"), "a".getBytes());
        File b = write(new File(phone.files, "c/docs/b.txt"), "b".getBytes());
        write(new File(phone.files, "c/docs/c.txt"), "c".getBytes());
        // more/a.txt clashes by name with docs/a.txt, and 0a.txt clashes with the name the second
        // a.txt might get; the final set expects that file to show up as 10a.txt.
        write(new File(phone.files, "c/more/0a.txt"), "0a".getBytes());
        write(new File(phone.files, "c/more/a.txt"), "other a".getBytes());
        phone.login("zionlurk");
        browse(phone, "more/");
        lock(phone, "0a.txt");
        phone.press("OK");
        phone.press("Back");
        phone.open("docs/");
        assertEquals("Files(s) locked successfully..", lock(phone, "a.txt", "b.txt"));
        // Locking removes the marked files from their folder.
        assertFalse(a.exists() || b.exists());
        phone.press("OK");
        // After OK the folder list is shown again, holding only the unmarked c.txt.
        assertEquals(Arrays.asList("c.txt"), phone.entries());
        phone.press("Back");
        phone.open("more/");
        lock(phone, "a.txt");
        phone.press("OK");
        phone.press("Exit");
        phone.open("Unlock");
        phone.press("Browse");
        assertEquals(set("0a.txt", "a.txt", "b.txt", "10a.txt"), new HashSet<String>(phone.entries()));
    }

    @Test
    public void unlockWritesTheFilesBack() throws Exception {
        Phone phone = new Phone();
        byte[] picture = new byte[256];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) i;
        }
        File a = write(new File(phone.files, "c/docs/a.txt"), "text a".getBytes());
        File b = write(new File(phone.files, "c/docs/b.txt"), "text b".getBytes());
        File pic = write(new File(phone.files, "c/docs/pic.png"), picture);
        phone.login("zionlurk");
        browse(phone, "docs/");
        lock(phone, "a.txt", "b.txt", "pic.png");
        phone.press("OK");
        phone.press("Exit");
        // Moving docs away leaves a.txt's stored path missing, so the unlock below must fail with
        // an exception text that names the file.
        File docs = a.getParentFile();
        File away = new File(docs.getParentFile(), "away");
        assertTrue(docs.renameTo(away));
        phone.open("Unlock");
        phone.press("Browse");
        phone.mark("a.txt");
        assertEquals("java.lang.Exception: path:\na.txt", phone.job("Unlock"));
        phone.press("OK");
        assertTrue(away.renameTo(docs));
        // With b.txt rewritten and b0.txt created, the stored b.txt can take neither name and must
        // come back as b1.txt, while the on-disk versions stay untouched.
        write(b, "new b".getBytes());
        File b0 = write(new File(docs, "b0.txt"), "new b0".getBytes());
        phone.open("Unlock");
        phone.press("Browse");
        phone.mark("a.txt", "b.txt", "pic.png");
        assertEquals("File(s) unlocked successfully", phone.job("Unlock"));
        assertArrayEquals("text a".getBytes(), Files.readAllBytes(a.toPath()));
        // The picture holds each of the 256 byte values once, so a match shows binary content
        // survives the lock and unlock round trip.
        assertArrayEquals(picture, Files.readAllBytes(pic.toPath()));
        assertArrayEquals("new b".getBytes(), Files.readAllBytes(b.toPath()));
        assertArrayEquals("new b0".getBytes(), Files.readAllBytes(b0.toPath()));
        assertArrayEquals("text b".getBytes(), Files.readAllBytes(new File(docs, "b1.txt").toPath()));
        phone.press("OK");
        phone.open("Unlock");
        phone.press("Browse");
        // Once all three files are unlocked, Browse has nothing to list and shows this alert
        // instead.
        assertEquals("You did't have any locked files..", phone.alert());
    }

    @Test
    public void menuScreensAndExit() throws Exception {
        Phone phone = new Phone();
        // Exit on the login form ends the MIDlet, and MicroEmulator's launcher screen becomes
        // current.
        phone.press("Exit");
        assertEquals("Launcher", phone.screen().getTitle());

        phone = new Phone();
        phone.login("zionlurk");
        for (String[] item : new String[][] {{"Help", "change password"}, {"About", "Enjoy privacy"}}) {
            phone.open(item[0]);
            // Item 1 of each menu form is a StringItem whose text must contain the given phrase.
            assertTrue(((StringItem) ((Form) phone.screen()).get(1)).getText().contains(item[1]));
            phone.press("Back");
            assertEquals(MENU, phone.entries());
        }
        phone.open("Exit");
        assertEquals("Launcher", phone.screen().getTitle());
    }
}
