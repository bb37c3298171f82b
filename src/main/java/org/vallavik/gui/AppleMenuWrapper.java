/*
 * Registers one java.awt.Desktop handler for each application-menu action the running platform
 * reports as supported, and each handler forwards its event to one method of the shared listener.
 * Actions the platform lacks get no handler and are skipped without notice. The Desktop instance
 * is fetched once in the constructor and kept, so setMenuBar works on that same instance.
 */
package org.vallavik.gui;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.PrintFilesEvent;
import java.awt.desktop.PrintFilesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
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
        // Desktop.getDesktop throws when the platform has no desktop support at all, so building
        // this wrapper can itself fail before any handler is set.
        desktop = Desktop.getDesktop();
        // Each setter is guarded by isSupported because Desktop throws
        // UnsupportedOperationException when a handler is set for an action the platform does not
        // offer.
        if(desktop.isSupported(Desktop.Action.APP_ABOUT))
            desktop.setAboutHandler(new AboutHandler() {
                public void handleAbout(AboutEvent e) {
                    listener.menuAbout();
                }
            });
        if(desktop.isSupported(Desktop.Action.APP_PREFERENCES))
            desktop.setPreferencesHandler(new PreferencesHandler() {
                public void handlePreferences(PreferencesEvent e) {
                    listener.menuPrefs();
                }
            });
        if(desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
            desktop.setQuitHandler(new QuitHandler() {
                // The system's quit is always cancelled first, so the application only ends if
                // menuQuit exits it itself; a listener that does nothing keeps the application
                // running.
                public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
                    // the listener decides whether and how to quit
                    response.cancelQuit();
                    listener.menuQuit();
                }
            });
        if(desktop.isSupported(Desktop.Action.APP_OPEN_FILE))
            desktop.setOpenFileHandler(new OpenFilesHandler() {
                public void openFiles(OpenFilesEvent e) {
                    // The event's file list is copied into a typed array of the same length; an
                    // empty list gives an empty array, not null.
                    listener.menuOpen(e.getFiles().toArray(new File[0]));
                }
            });
        if(desktop.isSupported(Desktop.Action.APP_PRINT_FILE))
            desktop.setPrintFileHandler(new PrintFilesHandler() {
                public void printFiles(PrintFilesEvent e) {
                    listener.menuPrint(e.getFiles().toArray(new File[0]));
                }
            });
    }

    public void setMenuBar(JMenuBar menuBar){
        desktop.setDefaultMenuBar(menuBar);
    }
}
