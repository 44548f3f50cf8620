/*
 * Gates a file-locking tool behind a password and drives all of its screens. The login form
 * compares the entered text with the "@password@" record read through StoreOperation, and builds
 * the main menu on success. The Lock path walks the file system through a stack of List screens in
 * itemlist: listIndex marks the screen shown and address holds the URL of the current folder.
 * Marked files go to FileOperations.hidefile on a worker thread. The Unlock path turns the
 * comma-separated "files@list" record into a checklist whose ticked names go to
 * FileOperations.restoreFile, and the settings form writes the record that login reads.
 */
package joji.taper.midlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import joji.taper.operations.FileOperations;
import joji.taper.operations.StoreOperation;

/**
 * Serves as the command listener for every screen except the main menu, and as the Runnable for
 * lock and unlock work; the type field picks which branch run takes.
 */
public class ZionLurk extends MIDlet implements CommandListener, Runnable {

    private Display display;
    /**
     * Stack of browser screens: slot 0 holds the drive roots or the locked-file list, and each
     * folder opened or mark screen built takes the next slot, so nesting depth is bounded by the
     * 500 slots.
     */
    private List[] itemlist;
    /**
     * Slot of the browser screen now shown; opening a folder or marking raises it by one, and Back
     * or the mark screen's Back lowers it by one.
     */
    int listIndex = 0;
    int spare1 = 0;
    int spare2 = 0;
    String address = "file:///";
    private Image folderimage;
    private Image fileimage;
    private Image exitimage;
    private Image lockimage;
    private Image unlockimage;
    private Image settingsimage;
    private Image helpimage;
    private Image icon;
    private Image mainimage;
    private Image aboutimage;
    private Image helpbigimage;
    private Image aboutbigimage;
    private Image formimg;
    private Image lcimg;
    private Image unlcimg;
    private Image lckimg;
    RecordStore rStore;
    InputStream is = null;
    private Command saveSettings;
    private Command exitLoading;
    private Command loginCommand;
    private Command exitloginCommand;
    private Command backCommand;
    private Command browseCommand;
    private Command lockCommand;
    private Command unlockCommand;
    private Command markCommand;
    private Command subexitcommand;
    private Command browsesecretCommand;
    private Command selectcommand;
    private Command exittomaincommand;
    private Command subbackCommand;
    int width;
    int height;
    String hidelocation = "";
   
    FileOperations fileOperation;
    /**
     * Must be set to "lock" or "unlock" before the worker thread starts; run reads it to choose
     * its branch.
     */
    String type = "lock"; 
    TextField password;
    TextField newpassword;
    TextField confirmpassword;
    /**
     * Password accepted when no password record exists yet or the stored one is empty.
     */
    String passwordstring = "zionlurk";
    
    /**
     * Builds everything needed before login. The calls share one try block, so if any image fails
     * to load, the rest of the setup after it is skipped and its fields stay null.
     */
    public ZionLurk() {
        try {
            rStore = null;           

            loginForm = new Form("Zion Lurk");
            settingsForm = new Form("Zion Lurk");

            //loading global images
            lockimage = Image.createImage("/images/lock.png");
            unlockimage = Image.createImage("/images/unlock.png");
            settingsimage = Image.createImage("/images/settings.png");
            exitimage = Image.createImage("/images/exit.png");
            fileimage = Image.createImage("/images/file.png");
            folderimage = Image.createImage("/images/folder.png");

            icon = Image.createImage("/images/icon.png");
            mainimage = Image.createImage("/images/main.png");
            aboutimage = Image.createImage("/images/about.png");
            helpimage = Image.createImage("/images/help.png");
            helpbigimage = Image.createImage("/images/helpbig.png");
            aboutbigimage = Image.createImage("/images/aboutbig.png");
            formimg = Image.createImage("/images/bck.png");
            
            lcimg = Image.createImage("/images/bcklck.png");
            unlcimg = Image.createImage("/images/bckulck.png");
            lckimg  = Image.createImage("/images/lck.png");
                                   
            //loading display
            display = Display.getDisplay(this);

            // Filled again by initialize after login; this one is only reachable through the
            // loading form's Back.
            itemlist = new List[500];           

            // Record-store helper shared by login, settings and the locked-file list.
            operation = new StoreOperation();
           
            //loading commands for login and settings forms
            loginCommand = new Command("Login", Command.OK, 0);
            exitLoading = new Command("Back", Command.OK, 0);

            saveSettings = new Command("Save", Command.SCREEN, 1);
            exittomaincommand = new Command("Back", Command.SCREEN,0);           
            exitloginCommand = new Command("Exit", Command.OK, 0);

            //loading items for login and settings forms
            password = new TextField("Password", "", 20, TextField.PASSWORD);
            newpassword = new TextField("New Password", "", 20, TextField.PASSWORD);
            confirmpassword = new TextField("Confirm Password", "", 20, TextField.PASSWORD);


            //adding commands and items to forms
            loginForm.addCommand(loginCommand);
            
            loginForm.addCommand(exitloginCommand);
            

            loginForm.append(password);
            loginForm.append("\n");
            loginForm.append(formimg);            

            settingsForm.addCommand(exittomaincommand);
            settingsForm.addCommand(saveSettings);
            

            settingsForm.append(newpassword);
            settingsForm.append(confirmpassword);

            //creating help, loading and about forms
            helpForm = new Form("Zion Lurk");
            loadingForm = new Form("Zion Lurk");
            loadingForm.append(mainimage);
            loadingForm.append("\n" + "Processing please wait..");
            loadingForm.addCommand(exitLoading);
            // The loading form shows while the worker thread runs; its Back returns to the current
            // browser screen without stopping the thread.
            loadingForm.setCommandListener(this);
            aboutForm = new Form("Zion Lurk");
            aboutForm.append(aboutbigimage);
            aboutForm.append("Zion Lurk Version 1.0(Beta)" + "\n\n" + "*Hide secret files from others..\n email:support@mail.example" + "\nph:5550100 \n or 5550101\n " + "website:www.example\n Enjoy privacy..Alex");

            helpForm.append(helpbigimage);
            helpForm.append("Zion Lurk Version 1.0(Beta)"+"\n\n"+"*\'Lock\' option to browse and hide files multi selection is possible(use mark option while browsing to mark files then click lock)"+"\n*\'Unlock option will let you enter an view the locked files and allows you to unlock.\n" +
                    "*\'Settings\' option is to change password"+"\n*More features will be available in the next version");
            helpForm.addCommand(exittomaincommand);
            helpForm.setCommandListener(this);
            aboutForm.addCommand(exittomaincommand);
            aboutForm.setCommandListener(this);                    

            settingsForm.setCommandListener(this);
            

        } catch (IOException ex) {
            ex.printStackTrace();
        }




    }

    /**
     * MIDP also calls startApp when resuming from pause, so the login form is shown again each
     * time.
     */
    public void startApp() {
        verify();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    /**
     * Shows the login form
     */
    private void verify() {
        display.setCurrent(loginForm);
        loginForm.setCommandListener(this);
    }

    /**
     * Runs on each successful login and creates the browsing screens and commands afresh.
     * commandAction compares commands by identity, so only screens built after the latest call
     * match these command objects.
     */
    private void initialize() {
        address = "file:///";        
        fileOperation = new FileOperations();
        selectcommand = new Command("select", Command.ITEM, 1);
        browseCommand = new Command("Browse", Command.OK, 1);
        subexitcommand = new Command("Exit", Command.OK, 1);
        hiddenList = new List("Zion Lurk", List.IMPLICIT);
        unlockCommand = new Command("Unlock", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 0);
        lockCommand = new Command("Lock", Command.OK, 3);
        subbackCommand = new Command("Back",Command.SCREEN,1);
        markCommand = new Command("Mark", Command.OK, 1);
        browsesecretCommand = new Command("Browse", Command.OK, 1);

        // Clears any browser stack left from an earlier session.
        itemlist = new List[500];

        //creating browse form
        browseForm = new Form("Zion Lurk");
        browseForm.addCommand(browseCommand);
        browseForm.addCommand(exittomaincommand);
        browseForm.append(lcimg);
        browseForm.append("Browse to Lock File(s)");
        browseForm.setCommandListener(this);

        //creating browse secret form
        secretForm = new Form("Zion Lurk");
        secretForm.addCommand(browsesecretCommand);
        secretForm.addCommand(exittomaincommand);
        secretForm.append(unlcimg);
        secretForm.append("Browse to Unlock File(s)");
        secretForm.setCommandListener(this);

        //main list
        mainList = new List("Zion Lurk", List.IMPLICIT);
        mainList.append("Lock", lockimage);
        mainList.append("Unlock", unlockimage);
        mainList.append("Settings", settingsimage);
        mainList.append("Help", helpimage);
        mainList.append("About", aboutimage);
        mainList.append("Exit", exitimage);
        // The main menu has its own listener and acts on the selected row whatever command fired;
        // the indexes match the append order above, 0 for Lock through 5 for Exit.
        mainList.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable d) {

                if (mainList.getSelectedIndex() == 0) {
                    display.setCurrent(browseForm);
                }
                if (mainList.getSelectedIndex() == 1) {
                    display.setCurrent(secretForm);
                }
                if (mainList.getSelectedIndex() == 2) {
                    
                    display.setCurrent(settingsForm);
                }
                if (mainList.getSelectedIndex() == 3) {
                    display.setCurrent(helpForm);
                }
                if (mainList.getSelectedIndex() == 4) {
                    display.setCurrent(aboutForm);
                }
                if (mainList.getSelectedIndex() == 5) {
                    notifyDestroyed();
                }

            }
        });
    }

    /**
     * Dispatches on command identity. The last two branches handle selection in a browser list: a
     * name whose first dot comes after its first character counts as a file and is refused, and
     * any other name is opened as a folder.
     */
    public void commandAction(Command cmd, Displayable d) {

        if (cmd == exitLoading) {
            // Returns to the browser screen now on top; the worker thread, once done, will still
            // replace the display with its result alert.
            display.setCurrent(itemlist[listIndex]);
        } else if (cmd == saveSettings) {

            String newPass = newpassword.getString().trim();
            String confirmPass = confirmpassword.getString().trim();
            Alert alrt;
            // The fields are cleared before the checks, so the form comes back empty after every
            // alert.
            newpassword.setString("");
            confirmpassword.setString("");
            // Only the case where both fields are blank is refused here; one blank and one filled
            // falls through to the mismatch alert.
            if (newPass.equals("") && confirmPass.equals("")) {
                alrt = new Alert("Zion Lurk", "Password cannot be left blank", mainimage, AlertType.ERROR);
                alrt.setTimeout(Alert.FOREVER);
                display.setCurrent(alrt, settingsForm);
            } else {
                if (newPass.equals(confirmPass)) {

                    try {
                        // Saved under the same key that the login branch reads, so the new
                        // password takes effect at the next login.
                        operation.storeRecord(newPass, "@password@");
                    } catch (RecordStoreException ex) {
                        alrt = new Alert("Zion Lurk", "Sorry an unexpected error occured..", mainimage, AlertType.ERROR);
                        alrt.setTimeout(Alert.FOREVER);
                        // No next screen is given, so after the alert is dismissed the display
                        // returns to the screen that was current, the settings form.
                        display.setCurrent(alrt);
                        return;
                    }
                    alrt = new Alert("Zion Lurk", "Password Updated Successfully", mainimage, AlertType.INFO);
                    alrt.setTimeout(Alert.FOREVER);
                    display.setCurrent(alrt, settingsForm);
                } else {
                    alrt = new Alert("Zion Lurk", "Password Mismatch", mainimage, AlertType.ERROR);
                    alrt.setTimeout(Alert.FOREVER);
                    display.setCurrent(alrt, settingsForm);
                }
            }

        } else if (cmd == loginCommand) {

            String enteredPassword = password.getString().trim();
            String storedPassword = null;
            Alert x;
            try {

                // A null or empty record falls back to the default, so before any password is
                // saved the default is the one accepted.
                storedPassword = operation.getRecord("@password@") == null || operation.getRecord("@password@").equals("") ? passwordstring : operation.getRecord("@password@");

            } catch (Exception ex) {


                x = new Alert("Zion Lurk", "Sorry an unexpected error occured..", mainimage, AlertType.ERROR);
                x.setTimeout(Alert.FOREVER);
                display.setCurrent(x);
                return;
            }

            // Both sides are trimmed, and settings trims before saving, so leading or trailing
            // spaces never affect a match.
            if (!enteredPassword.trim().equals(storedPassword.trim())) {
                x = new Alert("Zion Lurk", "Invalid Password", mainimage, AlertType.ERROR);
                x.setTimeout(Alert.FOREVER);
                display.setCurrent(x, loginForm);
            } else {
                // initialize must run first because it creates mainList and the browsing screens.
                initialize();
                display.setCurrent(mainList);

            }


        } else if (cmd == exitloginCommand) {            
            notifyDestroyed();
        } else if (cmd == browseCommand) {

            // With flag false, Back pops one screen before it trims address.
            flag = false;
            listIndex = 0;
            address = "file:///";
            // The root list has no Back command, so it is the bottom of the stack; Exit returns to
            // the main menu.
            itemlist[listIndex] = new List("Zion Browser", List.IMPLICIT);
            itemlist[listIndex].addCommand(subexitcommand);
            itemlist[listIndex].addCommand(selectcommand);
            itemlist[listIndex].setCommandListener(this);
            //Loading Drives
            Enumeration drives = FileSystemRegistry.listRoots();
            while (drives.hasMoreElements()) {
                String root = (String) drives.nextElement();
                itemlist[listIndex].append(root, folderimage);
            }

            display.setCurrent(itemlist[listIndex]);
        } else if (cmd == browsesecretCommand) {

            int beginIndex = 0;
            int endIndex = 0;
            String name;
            String files = null;
            try {
                // The record is read up to twice; a missing record becomes an empty string, which
                // leads to the no-locked-files alert.
                files = operation.getRecord("files@list") != null ? operation.getRecord("files@list") : "";

            } catch (Exception ex) {
                Alert alert;
                alert = new Alert("Zion Lurk", "Sorry an unexpected error occured..", mainimage, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
                return;

            }


            if (!files.trim().equals("")) {
                listIndex = 0;
                // A multiple-choice list, so several locked files can be ticked and unlocked
                // together.
                itemlist[listIndex] = new List("Zion Browser", List.MULTIPLE);
                itemlist[listIndex].addCommand(subexitcommand);
                itemlist[listIndex].addCommand(unlockCommand);

                // Each pass appends the text before the first comma and drops that text and its
                // comma; e.g. "a.txt, b.jpg," gives "a.txt", then "b.jpg", then the loop ends.
                // beginIndex stays 0, so each substring starts at the front.
                while (files.indexOf(",") > 0) {

                    endIndex = files.indexOf(",");
                    name = files.substring(beginIndex, endIndex).trim();
                    itemlist[listIndex].append(name, lckimg);
                    files = files.substring(endIndex + 1).trim();
                }

                itemlist[listIndex].setCommandListener(this);
                display.setCurrent(itemlist[listIndex]);
            } else {
                Alert alert = new Alert("Zion Lurk", "You did't have any locked files..", mainimage, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, mainList);
            }
        } else if (cmd == exittomaincommand) {
            display.setCurrent(mainList);
        } 

        else if (cmd == lockCommand) {
            // type is set before the thread starts so run sees the right mode; the work runs off
            // the UI thread while the loading form shows.
            display.setCurrent(loadingForm);
            type = "lock";
            Thread thread = new Thread(this);
            thread.start();

        } else if (cmd == unlockCommand) {
            try {

                display.setCurrent(loadingForm);
                type = "unlock";
                Thread thread = new Thread(this);
                thread.start();
            } catch (Exception ex) {
            }
        } else if (cmd == subexitcommand) {

            display.setCurrent(mainList);
        } else if (cmd == backCommand) {
            if (flag) {
                 address += "/";
            } else {

                listIndex--;
            }

            int temp = address.lastIndexOf('/');
            address = address.substring(0, temp);
            temp = address.lastIndexOf('/');
            address = address.substring(0, temp + 1);
            display.setCurrent(itemlist[listIndex]);
           
        } 

       else if (cmd == markCommand) {

            // Builds the next slot as a checklist of the current folder's names that contain a
            // dot. address is not changed, so the ticked names still resolve against the current
            // folder when Lock runs.
            itemlist[listIndex + 1] = new List("Zion Browser", List.MULTIPLE);
            itemlist[listIndex + 1].addCommand(subbackCommand);
            itemlist[listIndex + 1].addCommand(lockCommand);
            itemlist[listIndex + 1].addCommand(subexitcommand);
            itemlist[listIndex + 1].setCommandListener(this);
            for (int x = 0; x < itemlist[listIndex].size(); x++) {
                if (itemlist[listIndex].getString(x).indexOf(".") >= 0) {
                    itemlist[listIndex + 1].append(itemlist[listIndex].getString(x), fileimage);
                }
            }
            listIndex++;
            display.setCurrent(itemlist[listIndex]);
        }
        else if(cmd == subbackCommand)
        {
            // The mark screen added no folder to address, so going back only lowers listIndex.
            display.setCurrent(itemlist[listIndex-1]);
            listIndex --;
        }
        else if (itemlist[listIndex].getString(itemlist[listIndex].getSelectedIndex()).indexOf(".") > 0) {            
            Alert alert = new Alert("Zion Lurk", "You can't open a file,to lock file(s) choose option mark and lock them..", mainimage, AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, itemlist[listIndex]);
        } 
        else {
            try {
                FileConnection fc;

                // list("*", true) includes hidden entries. address and listIndex change only after
                // the listing succeeds, so an IOException leaves the current screen and path as
                // they were.
                fc = (FileConnection) Connector.open(address + itemlist[listIndex].getString(itemlist[listIndex].getSelectedIndex()));
                Enumeration filelist = fc.list("*", true);
                address += itemlist[listIndex].getString(itemlist[listIndex].getSelectedIndex());
                listIndex++;
                itemlist[listIndex] = new List("Zion Browser", List.IMPLICIT);

                itemlist[listIndex].addCommand(markCommand);
                itemlist[listIndex].addCommand(backCommand);
                itemlist[listIndex].addCommand(subexitcommand);
                itemlist[listIndex].setCommandListener(this);
                while (filelist.hasMoreElements()) {
                    String fileName = (String) filelist.nextElement();
                    // Names with a dot are shown as files unless ".zt" appears after their first
                    // character, e.g. "x.zt" is left out; names with no dot are shown as folders.
                    if (fileName.indexOf(".") >= 0  && fileName.indexOf(".zt")<=0 ) {
                        itemlist[listIndex].append(fileName, fileimage);
                    } else {
                        if (fileName.indexOf(".") < 0) {
                            itemlist[listIndex].append(fileName, folderimage);
                        }
                    }
                }

                fc.close();
                display.setCurrent(itemlist[listIndex]);

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread and reads the ticks from the screen on top of the stack, which is
     * the checklist where Lock or Unlock was pressed.
     */
    public void run() {
        if (type.equals("unlock")) {
            operation = new StoreOperation();
            Alert failure = null;
            for (int t = 0; t < itemlist[listIndex].size(); t++) {
                if (itemlist[listIndex].isSelected(t)) {

                    try {
                        // Only the name as listed is passed; FileOperations resolves where the
                        // file goes back to.
                        fileOperation.restoreFile(itemlist[listIndex].getString(t));
                    } catch (Exception ex) {
                        // Each failure overwrites the previous alert, so only the last error is
                        // shown and the other selected files are still processed.
                        failure = new Alert("Zion Lurk", String.valueOf(ex), mainimage, AlertType.ERROR);
                        failure.setTimeout(Alert.FOREVER);


                    }

                }
            }

            Alert alert = new Alert("Zion Lurk", "File(s) unlocked successfully", mainimage, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            // An error alert, when there is one, replaces the success alert; either way mainList
            // follows.
            display.setCurrent(failure != null ? failure : alert, mainList);
            
        } else {
            try {

                Alert failure = null;

                for (int t = 0; t < itemlist[listIndex].size(); t++) {
                    if (itemlist[listIndex].isSelected(t)) {

                        try {

                            // Gets the full URL built from the folder and the file name, plus the
                            // bare name.
                            fileOperation.hidefile(address + itemlist[listIndex].getString(t), itemlist[listIndex].getString(t));
                        } catch (Exception ex) {
                            failure = new Alert("Zion Lurk", String.valueOf(ex), mainimage, AlertType.ERROR);
                            failure.setTimeout(Alert.FOREVER);

                        }
                    }


                }

                Alert alert = new Alert("Zion Lurk", "Files(s) locked successfully..", mainimage, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                FileConnection fc;
                // Drops the mark screen and rebuilds the folder's slot from a fresh listing, using
                // the same filter as the folder-opening branch, so the list reflects what hidefile
                // changed.
                listIndex--;
                fc = (FileConnection) Connector.open(address);
                Enumeration filelist = fc.list("*", true);
                itemlist[listIndex] = new List("Zion Browser", List.IMPLICIT);
                itemlist[listIndex].addCommand(markCommand);
                itemlist[listIndex].addCommand(backCommand);
                itemlist[listIndex].addCommand(subexitcommand);
                itemlist[listIndex].setCommandListener(this);
                while (filelist.hasMoreElements()) {
                    String fileName = (String) filelist.nextElement();
                    if (fileName.indexOf(".") >= 0 && fileName.indexOf(".zt")<=0) {
                        itemlist[listIndex].append(fileName, fileimage);
                    } else {
                        if (fileName.indexOf(".") < 0) {
                            itemlist[listIndex].append(fileName, folderimage);
                        }
                    }
                }

                fc.close();
                // After the alert the rebuilt folder list is shown, so the user can mark more
                // files in the same folder.
                display.setCurrent(failure != null ? failure : alert, itemlist[listIndex]);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    List mainList;
    List hiddenList;
    Form browseForm;
    Form secretForm;
    Form loginForm;
    Form settingsForm;
    Form aboutForm;
    Form helpForm;
    Form loadingForm;

    Image image = null;
    /**
     * When false, Back pops the browser stack; when true, Back keeps listIndex and first appends
     * '/' to address.
     */
    boolean flag = false;
    /**
     * Set in the constructor and replaced by a new instance in run on each unlock.
     */
    StoreOperation operation;
}
