/*
 * Binds one region row to a Country: setServiceData records a dirty bit and asks for a rebind, and
 * executeBindings rewrites the flag, name and selection mark together. ServerListAdapter calls
 * executePendingBindings right after setting the region, so a reused row shows its new region at
 * once.
 */
package com.syvivel.freefast.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.CountryBindings;
import app.country.Country;

/**
 * Binds a region row: flag image and name from the region's name, the mark from selected.
 */
public class VpnItemLayoutBindingImpl extends VpnItemLayoutBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Dirty bits: 0x1 serviceData, 0x2 a full rebind.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.ImageView mboundView1;
    @NonNull
    public final android.widget.TextView mboundView2;
    @NonNull
    public final android.widget.ImageView mboundView3;

    public VpnItemLayoutBindingImpl( @Nullable DataBindingComponent bindingComponent,  @NonNull View root) {
        // Four slots: the row layout, flag image, name text and mark image, in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private VpnItemLayoutBindingImpl( DataBindingComponent bindingComponent,  View root,  Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        // Lets DataBindingUtil.getBinding recover this binding from a recycled row view.
        setRootTag(root);
        // Marks a full rebind, so the first pass fills every view even before a region is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Id 5 matches "serviceData" in the BR lookup of DataBinderMapperImpl.
        if (5 == variableId) {
            setServiceData((Country) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setServiceData(@Nullable Country serviceData) {
        this.mServiceData = serviceData;
        synchronized(this) {
            // OR keeps a pending full-rebind bit that invalidateAll may have set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false: no observable fields are registered, the local field count being 0.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock, so a setter racing this pass keeps its bit
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Country serviceData = mServiceData;
        String serviceDataName = "";
        boolean serviceDataSelected = false;
        // 0x3 is the serviceData bit or the full-rebind bit; either one repaints all three views.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null region leaves the defaults: an empty name for flag and text, and the mark
            // hidden.
            if (serviceData != null) {
                serviceDataName = serviceData.getName();
                serviceDataSelected = serviceData.getSelected();
            }
            CountryBindings.bindCountrySrc(this.mboundView1, serviceDataName);
            TextViewBindingAdapter.setText(this.mboundView2, serviceDataName);
            // Written on every pass, so a reused row that marked the previous region loses the
            // mark; INVISIBLE, unlike GONE, keeps the mark's space in the row.
            this.mboundView3.setVisibility(serviceDataSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
