package org.vallavik.gui;

import java.awt.Desktop;
import java.io.File;

import javax.swing.JMenuBar;

/**
 * Connects the system application menu (About, Preferences, Quit, opening and printing files) to
 * an AppleMenuListener through java.awt.Desktop, as far as the platform supports it. Platforms
 * without an application menu bar (anything but macOS) make setMenuBar throw
 * UnsupportedOperationException.
 */
public class AppleMenuWrapper {

    private Desktop desktop;

    public AppleMenuWrapper(final AppleMenuListener listener){
        desktop = Desktop.getDesktop();
        if(desktop.isSupported(Desktop.Action.APP_ABOUT))
            desktop.setAboutHandler(e -> listener.menuAbout());
        if(desktop.isSupported(Desktop.Action.APP_PREFERENCES))
            desktop.setPreferencesHandler(e -> listener.menuPrefs());
        if(desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
            desktop.setQuitHandler((e, response) -> {
                // the listener decides whether and how to quit
                response.cancelQuit();
                listener.menuQuit();
            });
        if(desktop.isSupported(Desktop.Action.APP_OPEN_FILE))
            desktop.setOpenFileHandler(e -> listener.menuOpen(e.getFiles().toArray(new File[0])));
        if(desktop.isSupported(Desktop.Action.APP_PRINT_FILE))
            desktop.setPrintFileHandler(e -> listener.menuPrint(e.getFiles().toArray(new File[0])));
    }

    public void setMenuBar(JMenuBar menuBar){
        desktop.setDefaultMenuBar(menuBar);
    }
}
