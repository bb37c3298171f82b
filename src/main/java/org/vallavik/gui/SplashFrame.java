package org.vallavik.gui;

import java.awt.Frame;

/**
 * "About" box: the Splash image window opened from a frame's menu.
 */
public class SplashFrame extends Splash {

    /**
     * There is only the constructor, and all behaviour is Splash's.
     */
    public SplashFrame(Frame owner){
        super(owner);
    }
}
