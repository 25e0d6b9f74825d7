/*
 * Keeps one lazily created shared Observable. setMessage marks it changed and passes the message
 * to every registered observer, such as an open password popup.
 */
package com.galnovia.jcnsyh.view.keyboard;

import java.util.Observable;

public class SureBtnObserver extends Observable{

    public static SureBtnObserver observerable = null;

    public static SureBtnObserver getObserverable() {
        if ( observerable == null ){
            observerable = new SureBtnObserver();
        }
        return observerable;
    }

    public void setMessage(Object message){
        observerable.setChanged();
        observerable.notifyObservers(message);
    }

}
