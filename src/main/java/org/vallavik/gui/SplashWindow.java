package org.vallavik.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

/**
 * Start-up splash: the Splash window, which can also be re-centred on the screen.
 */
public class SplashWindow extends Splash {

    public SplashWindow(Frame owner){
        super(owner);
    }

    public void centerScreen(){
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        setLocation((screen.width-size.width) / 2, (screen.height-size.height) / 2);
    }
}
