package org.vallavik.gui;

import java.awt.Frame;

/**
 * Start-up splash window of an application frame.
 */
public class SplashWindow extends Splash {

    /**
     * There is only the constructor, and all behaviour is Splash's.
     */
    public SplashWindow(Frame owner){
        super(owner);
    }
}
