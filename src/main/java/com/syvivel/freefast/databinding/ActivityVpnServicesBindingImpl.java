/*
 * Connects the region screen to a ServerListAdapter and a ServicesActivity. Each setter records a
 * dirty bit and requests a rebind; executeBindings then applies just the changes the collected
 * bits name. The back image's click reaches _internalCallbackOnClick through a ClickListener.
 */
package com.syvivel.freefast.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.syvivel.freefast.page.services.ServicesActivity;

import app.click.ClickListener;
import app.services.ui.adapter.ServerListAdapter;

/**
 * Binds the region list: the adapter to the list, and the back image's click to the activity's
 * exitWithResult.
 */
public class ActivityVpnServicesBindingImpl extends ActivityVpnServicesBinding implements ClickListener.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Dirty bits: 0x1 adapter, 0x2 serviceActivity, 0x4 a full rebind.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @Nullable
    public final android.view.View.OnClickListener mCallback3;

    public ActivityVpnServicesBindingImpl( @Nullable DataBindingComponent bindingComponent,  @NonNull View root) {
        // The bindings array has three slots: root layout, back image and list, in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private ActivityVpnServicesBindingImpl( DataBindingComponent bindingComponent,  View root,  Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ListView) bindings[2]
            );
        this.backImage.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.servicesList.setTag(null);
        // Stores this binding on the root view, where DataBindingUtil.getBinding finds it.
        setRootTag(root);
        mCallback3 = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // Ids 2 and 4 match "adapter" and "serviceActivity" in the BR lookup of DataBinderMapperImpl.
        if (2 == variableId) {
            setAdapter((ServerListAdapter) variable);
        }
        else if (4 == variableId) {
            setServiceActivity((ServicesActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapter(@Nullable ServerListAdapter adapter) {
        this.mAdapter = adapter;
        synchronized(this) {
            // OR keeps the other pending bits, so setting an adapter before a rebind runs does not
            // cancel a pending full rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setServiceActivity(@Nullable ServicesActivity serviceActivity) {
        this.mServiceActivity = serviceActivity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so this never asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a setter running meanwhile leaves its
        // bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ServerListAdapter adapter = mAdapter;
        if ((dirtyFlags & 0x4L) != 0) {
            // Set only on a full rebind, since the listener object is final and never changes.
            this.backImage.setOnClickListener(mCallback3);
        }
        // 0x5 is the adapter bit or the full-rebind bit. A new serviceActivity alone changes no
        // view, because the click handler reads it when clicked.
        if ((dirtyFlags & 0x5L) != 0) {
            this.servicesList.setAdapter(adapter);
        }
    }

    // Source 1 is the back image.
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Read at click time, so a later setServiceActivity takes effect without a rebind; with
        // none set the click does nothing, and sourceId is not checked.
        ServicesActivity serviceActivity = mServiceActivity;
        if (serviceActivity != null) {
            serviceActivity.exitWithResult();
        }
    }
}
