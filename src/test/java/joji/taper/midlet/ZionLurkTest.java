package joji.taper.midlet;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ZionLurkTest {

    @Test
    public void startShowsTheLoginForm() throws Exception {
        Phone phone = new Phone();
        assertEquals(Form.class, phone.screen().getClass());
        assertEquals(Arrays.asList("Login", "Exit"), phone.commands());
    }
}
