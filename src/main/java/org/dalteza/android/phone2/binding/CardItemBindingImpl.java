/*
 * Connects the four-card layout that has R.id.imageView to a ModeSelectListener and routes each
 * card tap to one of its methods. mapBindings fills six slots; the constructor stores the cards
 * and the image, then creates four ItemClickListener objects with ids 1 to 4 that call back into
 * onItemClick. executeBindings attaches those listeners when bit 0x2 is set, which invalidateAll
 * sets. setViewModel only stores the listener, sets bit 0x1 and asks for a rebind. onItemClick
 * reads the stored listener on each tap.
 */
package org.dalteza.android.phone2.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import org.dalteza.android.phone2.BR;
import org.dalteza.android.phone2.R;

public class CardItemBindingImpl extends CardItemBinding implements org.dalteza.android.phone2.click.ItemClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 5 is the only view looked up by id; slots 0 to 4 are the root and the four cards.
        sViewsWithIds.put(R.id.imageView, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public CardItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CardItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Cards come from slots 1, 2, 4 and 3, in that order. Null fills the imageView parameter
        // and the found view fills image, so image is non-null here. Zero local fields means no
        // observed objects.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[3]
            , null
            , (android.widget.ImageView) bindings[5]
            );
        this.cardFirst.setTag(null);
        this.cardSecond.setTag(null);
        this.cardThird.setTag(null);
        this.cardFourth.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new org.dalteza.android.phone2.click.ItemClickListener(this, 4);
        mCallback2 = new org.dalteza.android.phone2.click.ItemClickListener(this, 2);
        mCallback3 = new org.dalteza.android.phone2.click.ItemClickListener(this, 3);
        mCallback1 = new org.dalteza.android.phone2.click.ItemClickListener(this, 1);
        // Must follow the listener creation, since the rebind it schedules attaches those
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 0x2, so the next executeBindings reattaches all four
                // listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than BR.viewModel leaves state unchanged and returns false.
        if (BR.viewModel == variableId) {
            setViewModel((org.dalteza.android.phone2.listener.ModeSelectListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable org.dalteza.android.phone2.listener.ModeSelectListener ViewModel) {
        // Does not set 0x2, so the listeners are not reattached; none need to be, because taps
        // read mViewModel when they happen.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so there is never a change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock lets a bit set during binding survive
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: the flags are 0x2 after construction or invalidateAll, so the listeners attach.
        // The value 0x1 from setViewModel alone skips this block.
        if ((dirtyFlags & 0x2L) != 0) {
            this.cardFirst.setOnClickListener(mCallback1);
            this.cardSecond.setOnClickListener(mCallback2);
            // cardThird is wired to id 4 and cardFourth to id 3, the reverse of their slot order.
            this.cardThird.setOnClickListener(mCallback4);
            this.cardFourth.setOnClickListener(mCallback3);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onItemClick(int id, android.view.View callbackArg_0) {
        // A null view model turns any tap into a no-op. Ids 1 to 4 map to onAloneSelected,
        // onPhoneSelected, onHeadsetSelected and onCameraSelected, and any other id does nothing.
        if (id == 1) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onAloneSelected();
            }
        }
        else if (id == 2) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onPhoneSelected();
            }
        }
        else if (id == 3) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onHeadsetSelected();
            }
        }
        else if (id == 4) {
            boolean viewModelJavaLangObjectNull = false;
            org.dalteza.android.phone2.listener.ModeSelectListener viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onCameraSelected();
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
