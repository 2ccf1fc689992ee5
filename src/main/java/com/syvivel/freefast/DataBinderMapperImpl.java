/*
 * Maps this app's four data-binding layouts to their generated binding classes and back.
 * getDataBinder turns a layout resource id into a small local number through layoutIdMap, checks
 * the root view's tag against the expected "layout/<name>_0" string, and only then builds the
 * matching binding implementation. getLayoutId goes the other way, from a tag string to a resource
 * id through InnerLayoutIdLookup. convertBrIdToString turns a binding variable id into its name
 * through InnerBrLookup. collectDependencies registers the data-binding base adapters' mapper as
 * the single dependency.
 */
package com.syvivel.freefast;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * the layout isn't one of these four.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(4);

    static {
        layoutIdMap.put(R.layout.activity_loading, 1);
        layoutIdMap.put(R.layout.activity_main, 2);
        layoutIdMap.put(R.layout.activity_vpn_services, 3);
        layoutIdMap.put(R.layout.vpn_item_layout, 4);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> dependencies = new ArrayList<DataBinderMapper>(1);
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.activity_main maps to 2 and reaches case 2. Any other layout id
        // yields 0, skips the whole block and returns null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A view without a tag can't be matched to a layout variant, so it is rejected before
            // any binding is built.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must match exactly. A view inflated from another layout or variant
                    // throws below rather than getting the wrong binding class.
                    if("layout/activity_loading_0".equals(tag)) {
                        return new com.syvivel.freefast.databinding.ActivityLoadingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_loading is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/activity_main_0".equals(tag)) {
                        return new com.syvivel.freefast.databinding.ActivityMainBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/activity_vpn_services_0".equals(tag)) {
                        return new com.syvivel.freefast.databinding.ActivityVpnServicesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_vpn_services is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/vpn_item_layout_0".equals(tag)) {
                        return new com.syvivel.freefast.databinding.VpnItemLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for vpn_item_layout is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for ids absent from layoutIdMap, since every known case either returns a
        // binding or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        // For a known layout the first view must still carry a tag. No case builds a binding from
        // a view array, so a tagged first view still ends in null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same value returned for a tag that isn't in the table.
        if (tag == null) {
            return 0;
        }
        // Matches the exact tag string. For example, "layout/activity_main_0" gives
        // R.layout.activity_main. The null check avoids unboxing a missing entry.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for any id outside 0 to 6, since SparseArray.get yields null for missing
        // keys.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    public static class InnerBrLookup {
        /**
         * The index is the binding variable id. Id 3 is "mainActivity" and id 6 is "viewModel",
         * the same ids ActivityMainBindingImpl.setVariable checks. Id 0, "_all", is the field id
         * its change handlers accept.
         */
        public static final SparseArray<String> sKeys = new SparseArray<String>(7);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "View");
            sKeys.put(2, "adapter");
            sKeys.put(3, "mainActivity");
            sKeys.put(4, "serviceActivity");
            sKeys.put(5, "serviceData");
            sKeys.put(6, "viewModel");
        }
    }

    public static class InnerLayoutIdLookup {
        /**
         * Keys are the same tag strings getDataBinder compares against, so getLayoutId and
         * getDataBinder agree on which tag belongs to which layout.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

        static {
            sKeys.put("layout/activity_loading_0", com.syvivel.freefast.R.layout.activity_loading);
            sKeys.put("layout/activity_main_0", com.syvivel.freefast.R.layout.activity_main);
            sKeys.put("layout/activity_vpn_services_0", com.syvivel.freefast.R.layout.activity_vpn_services);
            sKeys.put("layout/vpn_item_layout_0", com.syvivel.freefast.R.layout.vpn_item_layout);
        }
    }
}
