/*
 * Carries out the action codes sent by SDK screens. Depending on the code, it opens dialogs and
 * fragments through the UI, calls the account connector, or opens web pages under the H5 domain
 * with the user's name and session as extras. Each call resolves its activity from the container
 * first. Verification, bind-code, phone-binding and password requests report back through
 * notifyDataChanged on the same container, using the same code and only when the result is
 * non-null. Successful verification, binding and password changes also update the presenter's
 * cached user state, and the personal centre is refreshed when it is on screen. Codes without a
 * case are ignored.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.FastRegResultBean;
import com.selvora.game.sdk.recall.YJRecallState;
import com.selvora.mobile.dialog.YJAgreementDialog;
import com.selvora.mobile.fragment.YJHomeDialogFragment;
import com.selvora.mobile.utils.PermissionHelper;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.mobile.web.activity.YJOnlineActivity;

/** 默认动作处理：界面发出的动作码在这里执行 */
class YJSDKActionListener implements IActionListener {
    private final YJSDK sdk;
    private final IPresenter presenter;
    private final IConnector connector;
    private final YJSDKUI ui;

    YJSDKActionListener(BaseSDK sdk, IPresenter presenter, IConnector connector, YJSDKUI ui) {
        // The cast requires the given BaseSDK to be a YJSDK; any other type throws
        // ClassCastException here.
        this.sdk = (YJSDK) sdk;
        this.presenter = presenter;
        this.connector = connector;
        this.ui = ui;
    }

    @Override
    public void handleAction(final int code, final IActionContainer container, final Bundle params) {
        // Resolved once, so every case, including the asynchronous callbacks, uses the same
        // activity.
        final Activity activity = sdk.getActivity(container);
        switch (code) {
            case 100:
                // Opened as cancelable unless params already carry their own cancelable flag.
                ui.showRealNameFragment(activity, params, true, null, container);
                break;
            case 101:
                ui.showBindPhoneFragment(activity, params, null);
                break;
            case 102:
                ui.showChangePwdFragment(activity);
                break;
            case 103:
                sdk.logout(activity, new RequestCallback() {
                    @Override
                    public void onRequestFinished(String mark, Object object) {
                        // The container is notified with whatever logout returned, and then closed
                        // if it is a DialogFragment; dismissAllowingStateLoss avoids the exception
                        // a plain dismiss throws after state has been saved.
                        container.notifyDataChanged(103, object);
                        if (container instanceof DialogFragment) {
                            ((DialogFragment) container).dismissAllowingStateLoss();
                        }
                    }
                });
                break;
            case 105:
                // Missing params or a missing key give an empty suffix, so the base agreement URL
                // opens unchanged.
                String suffix = params == null ? "" : params.getString("Agreement.suffix", "");
                new YJAgreementDialog(activity, sdk.getAgreementUrl() + suffix).show();
                break;
            case 106:
                // The container is notified with null data before guest login starts.
                container.notifyDataChanged(code, null);
                sdk.guestLogin(activity, true, null);
                break;
            case 107:
                container.notifyDataChanged(code, null);
                // The container is notified with null before the registration dialog opens; the
                // account itself is created through code 108.
                ui.showRegisterDialog(activity, code, container);
                break;
            case 108:
                register(activity, container, params);
                break;
            case 109:
                sdk.login(activity);
                break;
            case 111:
                requestPermission(activity, container, params);
                break;
            case 116:
                ui.showHomeFragment(activity);
                break;
            case 117:
                openPage(activity, "/message", "消息");
                break;
            case 118:
                // Records the float window's latest gift id under the current user name before the
                // gift page opens; this requires login credentials to be present.
                YJSharePreferences.setLastGiftId(activity, presenter.getLoginCredentials().getUname(),
                        presenter.getFloatWinInfo().lastGiftId);
                openPage(activity, "/gift", "礼包");
                break;
            case 119:
                // Started without a serviceType extra, so the page receives serviceType 0.
                activity.startActivity(new Intent(activity, YJOnlineActivity.class));
                break;
            case 120:
                // params must be non-null here and in codes 121 to 123, because their keys are
                // read directly.
                connector.verifyRealName(activity, params.getString("real_name"), params.getString("id_card"),
                        new RequestCallback() {
                            @Override
                            public void onRequestFinished(String mark, Object object) {
                                if (object != null) {
                                    // The cached user is marked verified before the container is
                                    // notified. A token is requested only if the presenter is not
                                    // yet logged in.
                                    presenter.getUserInfo().setVerified(true);
                                    container.notifyDataChanged(code, object);
                                    // openHome returns null unless the personal centre fragment
                                    // exists and is added.
                                    if (openHome() != null) {
                                        openHome().updateRealNameVerifyView(true);
                                    }
                                    if (!presenter.isLogged()) {
                                        sdk.requestToken(presenter.getUserInfo());
                                    }
                                }
                            }
                        });
                break;
            case 121:
                connector.getBindCode(activity, params.getString("phone"), notifyOnSuccess(code, container));
                break;
            case 122:
                connector.bindPhone(activity, params.getString("phone"), params.getString("code"), new RequestCallback() {
                    @Override
                    public void onRequestFinished(String mark, Object object) {
                        if (object != null) {
                            // Stores 1 as the bind state in the cached user info, then tells the
                            // container and the open personal centre.
                            presenter.getUserInfo().setBindPhone(1);
                            container.notifyDataChanged(code, object);
                            if (openHome() != null) {
                                openHome().updateBindPhoneView(true);
                            }
                        }
                    }
                });
                break;
            case 123:
                // Kept in a final local so the callback can store the new password when the change
                // succeeds.
                final String newPwd = params.getString("new_pwd");
                connector.changePassword(activity, params.getString("old_pwd"), newPwd, new RequestCallback() {
                    @Override
                    public void onRequestFinished(String mark, Object object) {
                        if (object != null) {
                            // Replaces the stored password for the current user name.
                            presenter.setAccount(presenter.getLoginCredentials().getUname(), newPwd);
                            container.notifyDataChanged(code, object);
                        }
                    }
                });
                break;
            case 303:
            case 402:
                // Codes 303 and 402 go to the SDK's base handler unchanged.
                sdk.handBaseAction(code, container, params);
                break;
            case 304:
                openPage(activity, "/gzh", "公众号");
                break;
            case 30000:
                // Opens the recall address from YJRecallState with the same user name and session
                // extras that the H5 pages get.
                Utils.openWebActivity(activity, YJRecallState.get().getRecallUrl(), "召回", userExtras());
                break;
        }
    }

    /** 正在显示的个人中心 */
    private YJHomeDialogFragment openHome() {
        // Returns the fragment only while it is added, so view updates are skipped when the
        // personal centre is not open.
        YJHomeDialogFragment home = YJHomeDialogFragment.getInstance();
        return home != null && home.isAdded() ? home : null;
    }

    /**
     * Used by actions that only forward a successful result; null results are dropped without
     * notifying.
     */
    private RequestCallback notifyOnSuccess(final int code, final IActionContainer container) {
        return new RequestCallback() {
            @Override
            public void onRequestFinished(String mark, Object object) {
                if (object != null) {
                    container.notifyDataChanged(code, object);
                }
            }
        };
    }

    private void register(final Activity activity, final IActionContainer container, Bundle params) {
        // On success the container gets code 108 with the result, a register event with the value
        // 1 is dispatched, the show-account state is set, and a login starts with the returned
        // name and password.
        connector.register(activity, params.getString("ActionCode.Argument.account"),
                params.getString("ActionCode.Argument.password"), new DefaultCallback<FastRegResultBean>() {
                    @Override
                    public void onResult(String mark, FastRegResultBean bean) {
                        if (bean != null) {
                            container.notifyDataChanged(108, bean);
                            sdk.dispatchRegisterEvent(bean.getUname(), 1);
                            sdk.setShowAccountState(true);
                            sdk.requestLogin(activity, bean.getUname(), bean.getPwd(), null);
                        }
                    }
                });
    }

    private void requestPermission(Activity activity, final IActionContainer container, Bundle params) {
        // The container gets code 111 with this key whether the permission is granted or denied,
        // so the code alone does not show which outcome occurred.
        final String key = params.getString("ActionCode.Argument.permissionKey");
        PermissionHelper.getInstance(activity).requestPermission(activity, key,
                new PermissionHelper.PermissionGrantedCallback() {
                    @Override
                    public void onPermissionGranted(String k, String... permissions) {
                        container.notifyDataChanged(111, key);
                    }
                }, new PermissionHelper.PermissionDeniedCallback() {
                    @Override
                    public boolean onPermissionDenied(String k, String... permissions) {
                        container.notifyDataChanged(111, key);
                        return true;
                    }
                }, params.getString("ActionCode.Argument.permissionName"));
    }

    private Bundle userExtras() {
        // A new bundle on every call, filled from the presenter; this requires login credentials
        // to be present.
        Bundle extras = new Bundle();
        extras.putString("user_name", presenter.getLoginCredentials().getUname());
        extras.putString("sdk_session", presenter.getSessionId());
        return extras;
    }

    private void openPage(Activity activity, String path, String title) {
        // The page address is the H5 domain followed by the path, for example the domain plus
        // /gift.
        Utils.openWebActivity(activity, YJState.get().getH5Domain() + path, title, userExtras());
    }
}
