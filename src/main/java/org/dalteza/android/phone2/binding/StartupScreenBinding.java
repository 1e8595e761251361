/*
 * Binds the startup screen layout: a drawer root, a linear layout that holds an included action
 * bar title layout, and an optional footer view. The screen variable is accepted but changes
 * nothing, so this binding's work is keeping the included ToolbarBinding in step. Invalidation,
 * the lifecycle owner, pending checks and execution are all passed on to it.
 */
package org.dalteza.android.phone2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import org.dalteza.android.phone2.BR;
import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.activity.StartupScreen;

public class StartupScreenBinding extends BaseScreenBinding {

    // ViewDataBinding class is a framework class
    private static final IncludedLayouts includedLayouts;

    private static final SparseIntArray viewIdMap;

    static {
        // Four binding slots; the include placed under view 1 takes slot 3 and uses
        // R.layout.action_bar_title.
        includedLayouts = new IncludedLayouts(4);
        includedLayouts.setIncludes(1,
                new String[]{"action_bar_title"},
                new int[]{3},
                new int[]{R.layout.action_bar_title});
        viewIdMap = null;
    }

    private long dirtyFlags;

    @NonNull
    private final DrawerLayout drawerLayout;
    @NonNull
    private final LinearLayout linearLayout;
    @Nullable
    private final ToolbarBinding actionBarTitle;

    public StartupScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 is the drawer root, 1 the linear layout, 2 the optional footer view, and 3 the
        // included ToolbarBinding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private StartupScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.drawerLayout.setTag((Object) null);
        this.linearLayout = (android.widget.LinearLayout) bindings[1];
        this.linearLayout.setTag((Object) null);
        this.actionBarTitle = (org.dalteza.android.phone2.binding.ToolbarBinding) bindings[3];
        // Registering the include as a contained binding sends any rebind it requests through this
        // binding.
        this.setContainedBinding(this.actionBarTitle);
        // Slot 2 is null when the layout has no such view; when it is present it goes to
        // FooterAdBinding.bind, and the binding that call returns is not kept.
        if (bindings[2] != null) {
            FooterAdBinding.bind((View) bindings[2]);
        }
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        // The include is invalidated too, so its views are refreshed on the next pass.
        this.actionBarTitle.invalidateAll();
        this.requestRebind();
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included layout observes the same lifecycle as this one.
        this.actionBarTitle.setLifecycleOwner(lifecycleOwner);
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns true for BR.screen even though setScreen stores nothing.
        if (BR.screen == variableId) {
            this.setScreen((org.dalteza.android.phone2.activity.StartupScreen) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setScreen(@Nullable StartupScreen screen) {
    }

    protected boolean onFieldChange(int bindingId, Object option, int keyId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        // This layout binds no values itself, so after clearing its flags it only runs the
        // include's pending bindings, synchronously.
        ViewDataBinding.executeBindingsOn(this.actionBarTitle);
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in the include also counts, so a caller waiting on this binding also waits
        // for the toolbar.
        if (this.actionBarTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }
}
