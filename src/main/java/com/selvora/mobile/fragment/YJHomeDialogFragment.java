/*
 * Builds the account-center dialog page. getContentView inflates the themed layout, fills in the
 * account, uid and version text, wires the rows and buttons to this class's onClick, and sets the
 * bind-phone and real-name rows from loginCredentials. Each click becomes a numbered sendAction
 * request, and the two agreement links send action 105 with an optional suffix bundle. The update
 * methods can be called again later to refresh the status rows; their null checks make them do
 * nothing until the view exists. notifyDataChanged answers action 103 by sending 109 unless the
 * app's meta-data turns relogin off.
 */
package com.selvora.mobile.fragment;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvora.common.Log;
import com.selvora.common.ResLoader;
import com.selvora.game.sdk.YJConstants;
import com.selvora.game.sdk.YJState;
import com.selvora.mobile.utils.YJSharePreferences;

public class YJHomeDialogFragment extends BaseHomeFragment implements View.OnClickListener{

    private static final String TAG = "YJHomeDialogFragment";

    /**
     * Set by the constructor, so getInstance returns the most recently constructed fragment, or
     * null if none has been built yet.
     */
    private static YJHomeDialogFragment instance;
    private ImageView mCloseBtn;
    private LinearLayout mChangePwdLayout;
    private LinearLayout mBindPhoneLayout;
    private LinearLayout mFcmLayout;
    private TextView mBindPhoneStatus;
    private TextView mFcmStatus;
    private TextView tvVersion;
    private Button mLogoutBtn;
    /**
     * Application meta-data bundle; it stays null when the lookup in initMetaData fails, and
     * notifyDataChanged then falls back to its default.
     */
    private Bundle metaData;
    private TextView agreementTv;

    public static YJHomeDialogFragment getInstance(){
        return instance;
    }

    public YJHomeDialogFragment(){
        instance = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the window size is applied again whenever
        // the dialog becomes visible.
        resetWindowSize();
    }

    @Override
    public int getPageCode() {
        return 11;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(loadLayout(getSDKTheme().homeLayout()), container);
        setTitleText(view, loadString("yj_title_home_text"));
        mCloseBtn = (ImageView) getCloseButton(view, getArguments("IActionContainer.button", DialogInterface.BUTTON_NEGATIVE));
        mLogoutBtn = (Button) view.findViewById(loadId("gr_logout_account"));
        // If this lookup throws, the exception is only printed and agreementTv stays null, which
        // initAgreement treats as having no agreement text to set up.
        try {
            agreementTv = (TextView)view.findViewById(loadId("gr_personal_user_agreement"));
        }catch (Exception e){
            e.printStackTrace();
        }
        TextView mAccountText = (TextView) view.findViewById(loadId("gr_current_account"));
        if(getUserArgument() != null){
            mAccountText.setText(getUserArgument().getUname());
        }

        TextView tvUid = (TextView)view.findViewById(loadId("df_tv_user_id"));
        // Unlike the account text, the uid view is checked for null, so a layout without it is
        // simply skipped.
        if(tvUid != null && getUserArgument() != null){
            tvUid.setText(getUserArgument().getUid());
        }

        initMetaData();

        initAgreement();

        mChangePwdLayout = (LinearLayout) view.findViewById(loadId("gr_personal_center_changepwd_layout"));
        mChangePwdLayout.setOnClickListener(this);

        mBindPhoneLayout = (LinearLayout) view.findViewById(loadId("gr_personal_center_changebindphone_layout"));
        mBindPhoneLayout.setOnClickListener(this);

        mFcmLayout = (LinearLayout) view.findViewById(loadId("gr_personal_center_fcm_layout"));
        mFcmLayout.setOnClickListener(this);

        mBindPhoneStatus = (TextView) view.findViewById(loadId("gr_personal_center_changebindphone_status"));
        mFcmStatus = (TextView) view.findViewById(loadId("gr_personal_center_fcm_status"));

        tvVersion = (TextView) view.findViewById(loadId("hx_rbtn_version_name"));
        if(tvVersion != null){
            // Formats as A followed by plugin name, version and theme joined by dashes; for
            // example, an empty custom version gives a middle part of 1.9.6.
            String version = String.format("A%s-%s-%s",YJState.get().getPluginName(),
                    TextUtils.isEmpty(YJState.get().getCustomVersion())?"1.9.6":YJState.get().getCustomVersion(),
                    YJState.get().getThemeName());
            tvVersion.setText(version);
        }

        // These run after the row listeners are set: setOnClickListener makes a view clickable, so
        // the setClickable(false) in the bound and verified branches would be undone if the order
        // were reversed.
        updateBindPhoneView(loginCredentials.isBindPhone());
        updateRealNameVerifyView(loginCredentials.isRealNameVerified());
        mCloseBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        showLogo(view, !isHideLogo());
        applyDialogCompat();
        updateWindowGravity();
        Log.i(TAG, "onCreateView");
        // The red-dot counter is reset only on the first open after login; clearing the flag keeps
        // later opens from resetting it again.
        if (YJState.get().isLoggedFristOpenHome) {
            YJSharePreferences.updateShowMyAccountRedPCount(getActivity());//置空登录成功第一次打开我的账号小红点计数
            YJState.get().isLoggedFristOpenHome = false;
        }

        return view;
    }

    private void initMetaData() {
        try {
            ApplicationInfo appInfo = getActivity().getPackageManager()
                    .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                metaData = appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initAgreement() {
        if(agreementTv != null){
            // Offsets follow this text: index 0 is a quote and 1 to 4 hold the first
            // four-character title, then quote, 与 and quote sit at 5 to 7, and 8 to 11 hold the
            // second title, so the spans 1-5 and 8-12 cover just the two titles.
            SpannableString spannableString = new SpannableString("\"用户协议\"与\"隐私政策\"");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    jumpAgreement("");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#5a5a5a"));
                    ds.setUnderlineText(true);
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    jumpAgreement("#privacy-line");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#5a5a5a"));
                    ds.setUnderlineText(true);
                }
            };
            spannableString.setSpan(clickableSpan,1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan2,8,12,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementTv.setText(spannableString);
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans
            // are drawn but onClick is never called.
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 跳转用户协议和隐私政策网页
     * @param suffix 跳转协议
     */
    private void jumpAgreement(String suffix){
        Bundle bundle = null;
        // An empty suffix sends a null bundle, which is how the user-agreement link differs from
        // the privacy link.
        if (!TextUtils.isEmpty(suffix)){
            bundle = new Bundle();
            bundle.putString("Agreement.suffix",suffix);
        }
        sendAction(105,bundle);
    }

    private void updateLabel(View view) {
        String bindText = getString("yj_personal_center_bindphone");
        String tips = getString("hx_bingding_award");
        SpannableString spannableString = new SpannableString(String.format("%s%s", bindText, tips));
        // The red span starts where bindText ends and runs for tips.length(); for example, a
        // 4-character label with a 6-character tip colours indices 4 to 10.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), bindText.length(), bindText.length() + tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvBindLabel = (TextView) view.findViewById(ResLoader.get(getActivity()).id("hx_tv_home_bind_phone_label"));
        tvBindLabel.setText(spannableString);
    }

    @Override
    public void updateBindPhoneView(boolean bind) {
        // Both views are assigned in getContentView, so a call made before the view has been built
        // does nothing.
        if(mBindPhoneStatus != null && mBindPhoneLayout != null){
            if(bind){
                mBindPhoneStatus.setText("已绑定");
                mBindPhoneLayout.setClickable(false);
                mBindPhoneStatus.setTextColor(getResources().getColor(loadColor("yj_theme_disable_color")));
            }else{
                mBindPhoneStatus.setTextColor(getResources().getColor(loadColor("yj_theme_default_color")));
                mBindPhoneStatus.setText("未绑定");
                String account = loginCredentials.getUname();
                // In the unbound case the tip dialog is shown only when the per-account preference
                // flag for the current user name is set.
                boolean showBindingPhoneFlag =  YJSharePreferences.getShowBindingPhoneFlag(getActivity(), account);
                if(showBindingPhoneFlag) tipDialog(getActivity(), getString("yj_bind_phone_tips_text"));
            }
        }
    }

    @Override
    public void updateRealNameVerifyView(boolean verify) {
        if(mFcmStatus != null && mFcmLayout != null){
            if(verify){
                mFcmStatus.setTextColor(getResources().getColor(loadColor("yj_theme_disable_color")));
                mFcmStatus.setText("已认证");
                mFcmLayout.setClickable(false);
            } else {
                mFcmStatus.setTextColor(getResources().getColor(loadColor("yj_theme_default_color")));
                mFcmStatus.setText("未认证");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; any other view falls through with no action.
        if(v == mCloseBtn){
            dismiss();
        }else if(v == mLogoutBtn){
            sendAction(103, null);
        }else if(v == mChangePwdLayout){
            sendAction(102, null);
        }else if(v == mBindPhoneLayout){
            sendAction(101, null);
        }else if(v == mFcmLayout){
            sendAction(100, null);
        }
    }

    /**
     * 是否回到登陆界面
     * @param action 动作
     * @param data 数据
     */
    @Override
    public void notifyDataChanged(int action, Object data) {
        // Relogin defaults to true both when metaData is missing and when the key is absent; for
        // example, meta-data set to false means action 103 sends nothing.
        boolean isReLogin = true;
        if (metaData != null) {
            isReLogin = metaData.getBoolean(YJConstants.METADATA_NAME_LOGOUT_RELOGIN,true);
        }
        if(action == 103 && isReLogin){
            sendAction(109, null);
        }
    }
}
