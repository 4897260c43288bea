/*
 * The static release call runs releaseResources on the held instance, if any, under the class lock
 * and discards any exception.
 */
package com.torleto.client.cache;

public class Releaser {
    private static Releaser instance;
    public synchronized static void release() {
        try {
            if (instance != null)
                instance.releaseResources();
        } catch (Exception ex) {
        }
    }

    public void releaseResources() {

    }

}
