/*
 * Abstract data-binding base for screen layouts; it only forwards the binding component, root view
 * and local field count to ViewDataBinding.
 */
package org.dalteza.android.phone2.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseScreenBinding extends ViewDataBinding {

    // ViewDataBinding is a framework class
    protected BaseScreenBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

}
