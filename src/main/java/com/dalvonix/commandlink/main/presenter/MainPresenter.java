/*
 * Declares a presenter type for the main screen that has no members.
 */
package com.dalvonix.commandlink.main.presenter;

public interface MainPresenter {
}
