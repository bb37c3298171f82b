package org.vallavik.gui;

import java.io.File;

/**
 * Receives the application menu's About, Preferences, Quit, Open and Print requests.
 */
public interface AppleMenuListener {
    void menuAbout();
    /**
     * Called after the system quit request has been cancelled; quitting is left to the
     * implementation.
     */
    void menuQuit();
    void menuPrefs();
    void menuPrint(File[] files);
    void menuOpen(File[] files);
}
