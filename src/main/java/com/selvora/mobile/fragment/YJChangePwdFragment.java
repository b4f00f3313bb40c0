package com.selvora.mobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selvora.common.ToastUtils;

/** 修改密码表单：提交(123)由服务器校验原密码，成功后确认关闭 */
public class YJChangePwdFragment extends BaseHomeFragment {

    @Override
    public int getPageCode() {
        return 14;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(loadLayout("yj_change_pwd_fragment"), container, false);
        setTitleText(view, loadString("yj_title_change_pwd_text"));
        final EditText etOld = (EditText) view.findViewById(loadId("yj_old_pwd"));
        final EditText etNew = (EditText) view.findViewById(loadId("yj_new_pwd"));
        // The close button is always bound to BUTTON_NEGATIVE here. The real-name form reads it
        // from the arguments instead.
        getCloseButton(view, DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(loadId("yj_change_pwd_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Passwords are sent exactly as typed, without trimming, so leading and trailing
                // spaces count. Empty fields go out as empty strings, with no local check.
                data.putString("old_pwd", etOld.getText().toString());
                data.putString("new_pwd", etNew.getText().toString());
                sendAction(123, data);
            }
        });
        return view;
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
        // Any callback counts as success. Neither code nor data is inspected before the toast and
        // closing.
        ToastUtils.toastShow(getActivity(), "密码修改成功");
        closeConfirmed();
    }
}
