package com.selvora.mobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/** 实名认证表单：提交(120)由服务器校验，成功后确认关闭 */
public class YJRealNameFragment extends BaseHomeFragment {

    @Override
    public int getPageCode() {
        return 12;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(loadLayout("yj_real_name_fragment"), container, false);
        setTitleText(view, loadString("yj_title_real_name_text"));
        final EditText etName = (EditText) view.findViewById(loadId("yj_real_name"));
        final EditText etIdCard = (EditText) view.findViewById(loadId("yj_real_id_card"));
        // The button that acts as close comes from the fragment arguments, and defaults to
        // BUTTON_NEGATIVE when none is given.
        getCloseButton(view, getArguments("ActionCode.Argument.button", DialogInterface.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(loadId("yj_real_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // Name and ID number are trimmed, so surrounding spaces never reach the server. No
                // other local validation is done.
                data.putString("real_name", etName.getText().toString().trim());
                data.putString("id_card", etIdCard.getText().toString().trim());
                sendAction(120, data);
            }
        });
        return view;
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
        // Closes on any callback without inspecting code or data, and shows no message.
        closeConfirmed();
    }
}
