/*
 * Simple observer holder. Each observer lists the "what" codes it cares about, and notifyObservers
 * calls update only on the observers that watch the code passed in.
 */
package com.pelmetor.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Data held for a screen; observers registered for a "what" are told when it changes.
 */
public class Model {

    /** Told of the changes of a model whose what it was set to watch. */
    public static abstract class Observer {
        /**
         * Starts empty, so an observer watches nothing until setWhats is called.
         */
        private int[] whats = new int[0];

        public void setWhats(int[] whats) {
            this.whats = whats;
        }

        boolean watches(int what) {
            for (int w : whats) {
                if (w == what) {
                    return true;
                }
            }
            return false;
        }

        public abstract void update(Model model, int what);
    }

    private final List<Observer> mObservers = new ArrayList<Observer>();

    public void registerObserver(Observer observer) {
        // Registering the same observer twice does nothing, so it is never updated twice for one
        // change.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservers.remove(observer);
    }

    protected void notifyObservers(int what) {
        // Iterates over a copy so an observer can unregister itself during update without breaking
        // the loop.
        for (Observer observer : new ArrayList<Observer>(mObservers)) {
            if (observer.watches(what)) {
                observer.update(this, what);
            }
        }
    }
}
