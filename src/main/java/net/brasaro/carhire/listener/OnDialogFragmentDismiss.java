/*
 * Declares a single no-argument callback, onDialogFragmentDismiss, for implementers to provide.
 */
package net.brasaro.carhire.listener;

public interface OnDialogFragmentDismiss {

    void onDialogFragmentDismiss();
}
