/*
 * Logs a member in from a username and password form and remembers the "remember password" and
 * "automatic login" choices. The submit button checks that both fields are filled, shows a
 * progress dialog and passes the handler to DataMgr.login. The handler closes the dialog and acts
 * on LONGIN_SUCCESS or LONGIN_FAIL. On success it stores the choices, sends the "LOGIN_ACTION"
 * broadcast and, depending on the "action" extra, opens MessageCenterActivity or returns RESULT_OK
 * before finishing. initData and setListener use the views looked up in findView, so findView must
 * run before them.
 */
package com.zendetix.listfate.info.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zendetix.listfate.base.activity.BaseActivity;
import com.zendetix.listfate.base.activity.MessageCenterActivity;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import net.z45ef.ga2c28cgff.R;

public class LoginActivity extends BaseActivity {

    private EditText et_username;
    private EditText et_password;
    private CheckBox cb_password;
    private CheckBox cb_login;
    private Button bt_regist, bt;
    /**
     * Kept as a field so that the handler can store the password the user submitted once login
     * succeeds.
     */
    private String password;
    /**
     * The "action" extra decides where a successful login leads: "message" opens the message
     * center, "cesuan" returns RESULT_OK to the caller, and any other value just finishes.
     */
    private String action;
    ProgressDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        super.initData();
        action = getIntent().getStringExtra("action");
        setTitle("会员登录", R.drawable.ic_head_left, R.drawable.ic_head_right);
        et_username.setText(sh.getString("username"));
        // A blank "is_First" value marks the first run; the else branch sets it to "no" and turns
        // both options on.
        if (!Utility.isBlank(sh.getString("is_First"))) {
            if ("yes".equals(sh.getString("remember_password"))) {
                cb_password.setChecked(true);
                // The password is filled in only when "remember_password" is "yes", so a password
                // stored earlier stays unused after that option is turned off.
                et_password.setText(sh.getString("password"));
            } else {
                cb_password.setChecked(false);
            }
            if ("yes".equals(sh.getString("automatic_login"))) {
                cb_login.setChecked(true);
            } else {
                cb_login.setChecked(false);
            }
        } else {
            sh.setString("is_First", "no");
            cb_login.setChecked(true);
            cb_password.setChecked(true);
            sh.setString("automatic_login", "yes");
            sh.setString("remember_password", "yes");
        }
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case DataMgr.LONGIN_SUCCESS:
                    // dialog is created in the submit click handler, so this relies on login
                    // having been started from there.
                    dialog.dismiss();
                    Utility.showToast(context, "登陆成功");
                    if (cb_password.isChecked()) {
                        sh.setString("remember_password", "yes");
                        // The password is saved only while the box is checked; unchecking only
                        // flips the flag.
                        sh.setString("password", password);
                    } else {
                        sh.setString("remember_password", "no");
                    }
                    if (cb_login.isChecked()) {
                        sh.setString("automatic_login", "yes");
                    } else {
                        sh.setString("automatic_login", "no");
                    }
                    Intent intent = new Intent("LOGIN_ACTION");
                    context.sendBroadcast(intent);
                    if ("message".equals(action)) {
                        startActivity(new Intent(context, MessageCenterActivity.class));
                    } else if ("cesuan".equals(action)) {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                    break;
                case DataMgr.LONGIN_FAIL:
                    dialog.dismiss();
                    // The failure text comes from msg.obj when it is present and not blank,
                    // otherwise a generic message is shown.
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
                        Utility.showToast(context, msg.obj.toString());
                    } else {
                        Utility.showToast(context, "登录失败");
                    }

                    break;
            }
        }
    };

    @Override
    protected void setListener() {
        super.setListener();
        // Each toggle saves the choice at once, so it is kept even if login never succeeds.
        cb_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sh.setString("automatic_login", "yes");
                } else {
                    sh.setString("automatic_login", "no");
                }
            }
        });
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sh.setString("remember_password", "yes");
                } else {
                    sh.setString("remember_password", "no");
                }
            }
        });
        bt_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(new Intent(LoginActivity.this, RegistActivity.class), 1);
            }
        });
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = et_username.getText().toString();
                password = et_password.getText().toString();
                if (Utility.isBlank(userName) || Utility.isBlank(password)) {
                    Utility.showToast(context, "请输入账号，密码！");
                    return;
                }
                dialog = ProgressDialog.show(context, null, null);
                // The user can cancel the dialog, but the login request is not stopped, so the
                // handler still runs when the reply arrives.
                dialog.setCancelable(true);
                DataMgr.getInstance(context).login(userName, password, handler);
            }
        });
    }

    @Override
    protected void findView() {
        super.findView();
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_password = (CheckBox) findViewById(R.id.cb_password);
        cb_login = (CheckBox) findViewById(R.id.cb_login);
        bt_regist = (Button) findViewById(R.id.bt_regist);
        bt = (Button) findViewById(R.id.bt_submit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration closes this screen too, and passes RESULT_OK on when the
        // caller asked for "cesuan".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if ("cesuan".equals(action)) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }
}
