package org.telegram.ui.Adapters;

/**
 * Parts of the dialogs list. The list itself is DialogsActivity's; the personal gallery's chat
 * list creates a preloader.
 */
public class DialogsAdapter {

    /** Would load the dialogs' messages ahead of time; this program loads them on opening. */
    public static class DialogsPreloader {
    }
}
