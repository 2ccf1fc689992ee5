/*
 * Binds the main screen. It copies status, region, speed and button-enabled values from the view
 * model's observable fields into the views, and routes taps on the region and connect buttons back
 * to the activity and the view model. Pending work is a bit set in mDirtyFlags, guarded by
 * synchronized(this). Setters and field-change callbacks OR in bits, and executeBindings takes and
 * clears them, then refreshes only the views whose bits are set. Each observable it reads is
 * registered under a local field id, so a later change to that field reaches onFieldChange and
 * marks the matching bit.
 */
package com.syvivel.freefast.databinding;

import android.content.Intent;
import android.net.VpnService;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelKt;

import com.syvivel.freefast.R;
import com.syvivel.freefast.page.main.MainActivity;
import com.syvivel.freefast.page.main.MainViewModel;

import app.binding.CountryBindings;
import app.click.ClickListener;
import app.main.task.StartDisconnectCoroutine;
import app.shadowsocks.core.VpnAppContext;
import app.shadowsocks.core.state.VpnState;
import app.utils.AnalyticsHelper;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public class ActivityMainBindingImpl extends ActivityMainBinding implements ClickListener.Listener{

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views found by id take slots 8 to 15 of the array mapBindings fills. Slots 0 to 7 hold
        // the root and the seven views found by binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.downloadIcon, 8);
        sViewsWithIds.put(R.id.uploadIcon, 9);
        sViewsWithIds.put(R.id.tapHintTx, 10);
        sViewsWithIds.put(R.id.connectBgLottie, 11);
        sViewsWithIds.put(R.id.connectBgBtn, 12);
        sViewsWithIds.put(R.id.connectingGroup, 13);
        sViewsWithIds.put(R.id.vpnStateImg, 14);
        sViewsWithIds.put(R.id.homeAdFrame, 15);
    }
    public long mDirtyFlags = -1L;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final  ImageView regionFlag;
    @NonNull
    public final TextView regionText;
    @Nullable
    public final android.view.View.OnClickListener mCallback2;
    @Nullable
    public final android.view.View.OnClickListener mCallback1;

    public ActivityMainBindingImpl( @Nullable DataBindingComponent bindingComponent,  @NonNull View root) {
        // The 16 slots cover the root, seven tagged views and eight id-tagged views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }
    private ActivityMainBindingImpl( DataBindingComponent bindingComponent,  View root,  Object[] bindings) {
        // The 6 is the number of observable local fields, ids 0 to 5, that executeBindings
        // registers and onFieldChange handles.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[12]
            , (com.airbnb.lottie.LottieAnimationView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.Group) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[14]
            );
        this.downloadSpeedText.setTag(null);
        this.regionButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.statusText.setTag(null);
        // Slots 2 and 3 aren't passed to the base class, so the flag image and region text are
        // kept here.
        this.regionFlag =  (ImageView) bindings[2];
        this.regionFlag.setTag(null);
        this.regionText = (TextView) bindings[3];
        this.regionText.setTag(null);
        this.connectButton.setTag(null);
        this.uploadSpeedText.setTag(null);
        setRootTag(root);
        // Click ids 1 and 2 come back through _internalCallbackOnClick. Both listeners exist
        // before invalidateAll, so the first binding pass has them to attach.
        mCallback2 = new ClickListener(this, 2);
        mCallback1 = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is the full-refresh bit. Every mask tested in executeBindings includes it,
                // so the next pass rewrites every bound view.
                mDirtyFlags = 0x100L;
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
        // Ids 3 and 6 are the variable ids for mainActivity and viewModel. Any other id returns
        // false, telling the caller this layout has no such variable.
        if (3 == variableId) {
            setMainActivity((MainActivity) variable);
        }
        else if (6 == variableId) {
            setViewModel((MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMainActivity(@Nullable MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
        synchronized(this) {
            // 0x40 is outside every mask in executeBindings. A new activity schedules a pass but
            // changes no view, because the click handler reads mMainActivity when tapped.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable MainViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // 0x80 is in every field mask, so a new view model makes the next pass re-read and
            // re-register all six observable fields.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow the updateRegistration calls: 0 status, 1 and 4 connect, 2 title,
        // 3 download, 5 upload.
        switch (localFieldId) {
            case 0 : {
                return onChangeViewModelStatus(fieldId);
            }
            case 1 : {
                return onChangeViewModelConnect(fieldId);
            }
            case 2 : {
                return onChangeViewModelTitle(fieldId);
            }
            case 3 : {
                return onChangeViewModelDownload(fieldId);
            }
            case 4 : {
                return onChangeViewModelConnect1(fieldId);
            }
            case 5 : {
                return onChangeViewModelUpload(fieldId);
            }
        }
        return false;
    }
    public final boolean onChangeViewModelStatus(int fieldId) {
        // Only field id 0, the whole-value change id listed as "_all" in InnerBrLookup, sets the
        // status bit 0x1. Other property ids return false and leave the flags alone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelConnect(int fieldId) {
        // Bit 0x2 drives the connect button. onChangeViewModelConnect1 sets 0x10 for the region
        // button, although both watch the same getButtonEnabled field.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelTitle(int fieldId) {
        // Bit 0x4 refreshes both the flag image and the region text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelDownload(int fieldId) {
        // Bit 0x8 refreshes the download speed text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelConnect1(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelUpload(int fieldId) {
        // Bit 0x20 refreshes the upload speed text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives during this pass
        // sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MainViewModel viewModel = mViewModel;
        String viewModelStatusGet = null;
        boolean viewModelConnectGet = false;
        String viewModelTitleGet = null;
        String viewModelDownloadGet = null;
        boolean viewModelConnectGet1 = false;
        String viewModelUploadGet = null;

        // 0x1bf is every bit except 0x40, so only an activity-only change skips reading the view
        // model.
        if ((dirtyFlags & 0x1bfL) != 0) {
            // Each block tests its own bit plus 0x80 for a new model and 0x100 for a full refresh.
            // For example, after setViewModel the flags are 0x80, which matches 0x181, so the
            // status is re-read and registration 0 moves to the new model's field.
            if ((dirtyFlags & 0x181L) != 0) {
                ObservableField<String> viewModelStatus = null;
                if (viewModel != null) {
                    viewModelStatus = viewModel.getStatusText();
                }
                // With no view model this registers null, which drops the old listener for id 0,
                // so a replaced model's field stops marking this binding dirty.
                updateRegistration(0, viewModelStatus);
                if (viewModelStatus != null) {
                    viewModelStatusGet = viewModelStatus.get();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                ObservableField<Boolean> viewModelConnect = null;
                if (viewModel != null) {
                    viewModelConnect = viewModel.getButtonEnabled();
                }
                updateRegistration(1, viewModelConnect);
                // safeUnbox turns a null Boolean, or a missing model, into false, which leaves the
                // connect button unclickable.
                viewModelConnectGet = ViewDataBinding.safeUnbox(viewModelConnect != null ? viewModelConnect.get() : null);
            }
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableField<String> viewModelTitle = null;
                if (viewModel != null) {
                    viewModelTitle = viewModel.getRegionLabel();
                }
                updateRegistration(2, viewModelTitle);
                if (viewModelTitle != null) {
                    viewModelTitleGet = viewModelTitle.get();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                ObservableField<String> viewModelDownload = null;
                if (viewModel != null) {
                    viewModelDownload = viewModel.getDownloadSpeed();
                }
                updateRegistration(3, viewModelDownload);
                if (viewModelDownload != null) {
                    viewModelDownloadGet = viewModelDownload.get();
                }
            }
            // This reads the same getButtonEnabled field as the 0x182 block, but under id 4 and
            // bit 0x10, and feeds the region button instead of the connect button.
            if ((dirtyFlags & 0x190L) != 0) {
                ObservableField<Boolean> viewModelConnect = null;
                if (viewModel != null) {
                    viewModelConnect = viewModel.getButtonEnabled();
                }
                updateRegistration(4, viewModelConnect);
                viewModelConnectGet1 = ViewDataBinding.safeUnbox(viewModelConnect != null ? viewModelConnect.get() : null);
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                ObservableField<String> viewModelUpload = null;
                if (viewModel != null) {
                    viewModelUpload = viewModel.getUploadSpeed();
                }
                updateRegistration(5, viewModelUpload);
                if (viewModelUpload != null) {
                    viewModelUploadGet = viewModelUpload.get();
                }
            }
        }
        // Views are written only when their block's bits are set, so a change to one field leaves
        // the other views untouched.
        if ((dirtyFlags & 0x181L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, viewModelStatusGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.downloadSpeedText, viewModelDownloadGet);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            // The region button gets listener 1 and is clickable only while getButtonEnabled holds
            // true.
            ViewBindingAdapter.setOnClick(this.regionButton, mCallback1, viewModelConnectGet1);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // The one region label drives both the flag image, via CountryBindings, and the text
            // beside it.
            CountryBindings.bindCountrySrc(this.regionFlag, viewModelTitleGet);
            TextViewBindingAdapter.setText(this.regionText, viewModelTitleGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // The connect button gets listener 2 with the enabled flag read under id 1.
            ViewBindingAdapter.setOnClick(this.connectButton, mCallback2, viewModelConnectGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.uploadSpeedText, viewModelUploadGet);
        }
    }

    // Source 1 opens the server choice, source 2 connects or disconnects the VPN.
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Any sourceId other than 1 or 2 does nothing.
        if (sourceId != 1) {
            if (sourceId == 2) {
                // The activity is read at tap time, so with no activity set the tap does nothing.
                MainActivity mainActivity = mMainActivity;
                if (mainActivity != null) {
                    MainViewModel viewModel = mainActivity.viewModel;
                    int requestCodeVpn = mainActivity.requestCodeVpn;
                    Lifecycle lifecycle = mainActivity.getLifecycle();
                    VpnState state = viewModel.state;
                    // A connected VPN is disconnected. Any other state leads to a connect attempt.
                    if (state == VpnState.Connected) {
                        AnalyticsHelper.logEvent("future_disc", null);
                        // The state moves to Stopping first. Then StartDisconnectCoroutine runs in
                        // the view model's scope with the activity's lifecycle.
                        viewModel.setState(VpnState.Stopping, false);
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                new StartDisconnectCoroutine(viewModel, true, lifecycle));
                    } else {
                        // If the current state can still be stopped, the running service is
                        // stopped before reconnecting.
                        if (state.getCanStop()) {
                            VpnAppContext.stopService();
                        }
                        // VpnService.prepare returns an intent when the user must still grant VPN
                        // permission, and null when permission is already held.
                        Intent intent = VpnService.prepare(viewModel.activity);
                        if (intent != null) {
                            if (viewModel.activity != null) {
                                // The permission screen opens for a result under requestCodeVpn,
                                // and the resume log is skipped for the return to the activity.
                                AnalyticsHelper.logEvent("future_pe", null);
                                ComponentActivity activity = viewModel.activity;
                                activity.startActivityForResult(intent, requestCodeVpn);
                                MainActivity.Companion.setSkipResumeLog(true);
                            }
                        } else {
                            // Permission is already held, so the connection starts directly.
                            viewModel.startConnect();
                        }
                    }
                }
            }
        } else {
            MainActivity mainActivity = mMainActivity;
            if (mainActivity != null) {
                mainActivity.openServiceChoice();
            }
        }
    }
}
