/*
 * Phone binding page with page code 13. Get-code sends the trimmed phone number, and submit sends
 * the phone and the code. notifyDataChanged treats code 121 as a sent code and any other code as a
 * finished bind.
 */
package com.selvora.mobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selvora.common.ToastUtils;

/** 绑定手机表单：获取验证码(121)，绑定(122)，成功后确认关闭 */
public class YJBindPhoneFragment extends BaseHomeFragment {
    private View btnGetCode;

    @Override
    public int getPageCode() {
        return 13;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(loadLayout("yj_bind_phone_fragment"), container, false);
        setTitleText(view, loadString("yj_title_bind_phone_text"));
        final EditText etPhone = (EditText) view.findViewById(loadId("yj_bind_phone"));
        final EditText etCode = (EditText) view.findViewById(loadId("yj_bind_code"));
        btnGetCode = view.findViewById(loadId("yj_bind_get_code"));
        // The reported close button comes from the argument IActionContainer.button, defaulting to
        // BUTTON_NEGATIVE. Closing here then reports that value to the dismiss listener.
        getCloseButton(view, getArguments("IActionContainer.button", DialogInterface.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("phone", etPhone.getText().toString().trim());
                sendAction(121, data);
            }
        });
        view.findViewById(loadId("yj_bind_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("phone", etPhone.getText().toString().trim());
                data.putString("code", etCode.getText().toString().trim());
                sendAction(122, data);
            }
        });
        return view;
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
        if (code == 121) {
            // The button stays disabled for the rest of this page's life; nothing in this class
            // re-enables it.
            btnGetCode.setEnabled(false);
            ToastUtils.toastShow(getActivity(), "验证码已发送");
        } else {
            ToastUtils.toastShow(getActivity(), "绑定成功");
            // closeConfirmed removes the dismiss listener first, so a successful bind closes the
            // page without reporting a close button.
            closeConfirmed();
        }
    }
}
