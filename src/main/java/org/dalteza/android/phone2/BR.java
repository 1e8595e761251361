package org.dalteza.android.phone2;

/**
 * Ids of the bindable variables, as the binding classes use them (setVariable, notifyPropertyChanged).
 */
public class BR {
    public static final int _all = 0;
    public static final int screen = 1;
    public static final int viewModel = 2;
    public static final int fragment = 3;
}
