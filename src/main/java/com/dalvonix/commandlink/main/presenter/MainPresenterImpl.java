/*
 * Implements MainPresenter with an empty class that adds no state or behaviour.
 */
package com.dalvonix.commandlink.main.presenter;

public class MainPresenterImpl implements MainPresenter {
}
