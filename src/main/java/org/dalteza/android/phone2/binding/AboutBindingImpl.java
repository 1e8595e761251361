/*
 * Connects the about layout to its views and keeps the included toolbar binding in step with it.
 * Static tables tell mapBindings which slot holds the toolbar include and which view ids fill
 * slots 4 to 13, and the private constructor casts those slots into the base-class fields. Pending
 * work is tracked in mDirtyFlags, read and written under a lock on this. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each also act on the toolbar, so
 * callers only drive this object. The screen variable is accepted by setVariable, but no view
 * values depend on it.
 */
package org.dalteza.android.phone2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.dalteza.android.phone2.BR;
import org.dalteza.android.phone2.R;

public class AboutBindingImpl extends AboutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Fourteen slots: 0 is the drawer root, 1 the content layout, 2 the footer, 3 the toolbar
        // include, and 4 to 13 the views listed by id below.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        // The include sits inside slot 1, the content layout, and its binding is stored in slot 3.
        sIncludes.setIncludes(1, 
            new String[] {"action_bar_title"},
            new int[] {3},
            new int[] {R.layout.action_bar_title});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.about_content, 4);
        sViewsWithIds.put(R.id.buttonFacebook, 5);
        sViewsWithIds.put(R.id.buttonTwitter, 6);
        sViewsWithIds.put(R.id.buttonLinkedIn, 7);
        sViewsWithIds.put(R.id.buttonWeb, 8);
        sViewsWithIds.put(R.id.buttonLogo, 9);
        sViewsWithIds.put(R.id.buttonFacebook2, 10);
        sViewsWithIds.put(R.id.buttonWeb2, 11);
        sViewsWithIds.put(R.id.buttonOssList, 12);
        sViewsWithIds.put(R.id.buttonPrivacyPolicy, 13);
    }
    // views
    @NonNull
    private final androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    @NonNull
    private final android.widget.LinearLayout contentLayout;

    public AboutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the 14-entry array that the private
        // constructor reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private AboutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared: the toolbar binding, which onFieldChange handles as local
        // field 0.
        super(bindingComponent, root, 1
            , (TextView) bindings[4]
            , (ImageButton) bindings[5]
            , (ImageButton) bindings[10]
            , (ImageButton) bindings[7]
            , (ImageButton) bindings[9]
            , (Button) bindings[12]
            , (Button) bindings[13]
            , (ImageButton) bindings[6]
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[11]
            , (ToolbarBinding) bindings[3]
            );
        // Registers the toolbar as a child binding so that its changes are reported back through
        // onFieldChange.
        setContainedBinding(this.toolbar);
        this.drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) bindings[0];
        // Clears the tags that mapBindings used to find these views.
        this.drawerLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        // The footer slot can be empty. When it is present, FooterBinding.bind throws if
        // footer_center_text is missing, and the FooterBinding it returns is not kept.
        if (bindings[2] != null) {
            org.dalteza.android.phone2.binding.FooterBinding.bind((android.view.View) bindings[2]);
        }
        // Marks the root view so that DataBindingUtil can find this binding from it.
        setRootTag(root);
        // Runs last because it calls toolbar.invalidateAll, which needs the toolbar field already
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, replaces any earlier bits with this one value; any nonzero
                // value makes hasPendingBindings return true.
                mDirtyFlags = 0x4L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Its own flags are checked first under the lock. The toolbar is asked only when those
            // are clear, so pending work in either one gives true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.screen belongs to this layout, and any other id returns false. A value that is
        // not an About makes the cast throw ClassCastException.
        if (BR.screen == variableId) {
            setAbout((org.dalteza.android.phone2.activity.About) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAbout(@Nullable org.dalteza.android.phone2.activity.About About) {
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The toolbar is given the same owner so that it observes data on the same lifecycle.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the toolbar; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((org.dalteza.android.phone2.binding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(org.dalteza.android.phone2.binding.ToolbarBinding Toolbar, int fieldId) {
        // Only fieldId 0 sets bit 0x1 and returns true, counting as a change. Other toolbar field
        // ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the toolbar runs, so a change raised while it binds
            // sets them again and is handled on the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
