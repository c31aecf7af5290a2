package com.pelvirel.app.base.dialog;

/**
 * Held by BaseActivity and BaseFragment; both show their snackbars themselves (openSnackbar).
 */
public class SnackbarHelper {

    /**
     * Has no fields, so every instance is alike and carries no state.
     */
    public SnackbarHelper() {
    }
}
