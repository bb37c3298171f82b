/*
 * Background thread that asks the view to render about once every 100 ms, sleeping 50 ms between
 * checks until stopPlease is called.
 */
package org.vallavik.other;

import org.vallavik.gui.View;

/**
* Small class to trigger the rendering of the
* View component.
*/
class AtomicTimer extends Thread {
    private long lastUpdated;
    private View frame;
    
    private int little = 50;
    private int big = 100;
    
    private boolean okay = true;
    
    public AtomicTimer(View view) {
        lastUpdated = System.currentTimeMillis();
        // Starting from 0 makes the first check see a large gap, so the first render happens right
        // away.
        lastUpdated = 0;
        frame = view;
        setName("Atomic Timer");
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
    }
    
    public void stopPlease() {
        okay = false;
    }
    
    
    @Override
    public void run() {
        while(okay) {
            long milli = System.currentTimeMillis();
            long difference = milli-lastUpdated;
            // Under 100 ms since the last render it sleeps for 50 ms; an interrupt or any other
            // error ends the thread.
            if(difference < big) {
                try {
                    yield();
                    sleep(little);
                } catch(Throwable t) {t.printStackTrace();return;}
            } else {
                frame.update("AtomicTimer");
                lastUpdated = milli;
            }
        }
    }
}
