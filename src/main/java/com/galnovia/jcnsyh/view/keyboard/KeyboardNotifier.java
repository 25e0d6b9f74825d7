/*
 * Keeps one lazily created shared Observable; notifyKeyChanged marks it changed first, because
 * Observable notifies nobody otherwise.
 */
package com.galnovia.jcnsyh.view.keyboard;

import java.util.Observable;

/**
 * 注册观察者
 */
public class KeyboardNotifier extends Observable {

	public static KeyboardNotifier instance;
	public static KeyboardNotifier getInstance() {
		if(instance == null)
			instance = new KeyboardNotifier();
		return instance;
	}
	
	public void notifyKeyChanged(Object data){
		instance.setChanged();
		instance.notifyObservers(data);
	}
}
