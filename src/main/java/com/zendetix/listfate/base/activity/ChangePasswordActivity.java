/*
 * Lets the user change the account password. The submit button checks that all three fields are
 * filled and that the two new entries match, then posts the old and new passwords to the
 * change-password endpoint while a progress dialog is shown. The reply arrives on handler, which
 * hides the dialog. On code 1 it stores the new password in preferences through sh and closes the
 * screen; on code 3 it shows the server's text or a default failure toast. newPwd1 is the state
 * the click and the reply share.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

public class ChangePasswordActivity extends BaseActivity
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_changepassword;
    }

    @ViewInject(id = R.id.act_changePassWord_old)
    EditText oldPW;
    
    @ViewInject(id = R.id.act_changePassWord_new)
    EditText newPW;
    
    @ViewInject(id = R.id.act_changePassWord_new2)
    EditText newPW2;
    
    @ViewInject(id = R.id.act_changePassWord_submit)
    Button submit;
    
    /**
     * Kept as a field so the handler can save the exact password that was submitted once the
     * server confirms the change; it is overwritten on every click, even when validation then
     * fails.
     */
    private String newPwd1;
    
    @Override
    protected void initData()
    {
        super.initData();
        setTitle("修改密码",R.drawable.ic_head_left,R.drawable.ic_head_right);
    }
    
    @Override
    protected void setListener()
    {
        super.setListener();
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                newPwd1 = newPW.getText().toString();
                String newPwd2 = newPW2.getText().toString();
                String oldPwd = oldPW.getText().toString();
                
                // Blank checks come first, so the mismatch toast only appears when all three
                // fields hold text.
                if (Utility.isBlank(oldPwd) || Utility.isBlank(newPwd1) || Utility.isBlank(newPwd2))
                {
                    Utility.showToast(context, "请输入密码");
                }
                else
                {
                    // Exact, case-sensitive comparison: "abc1" and "ABC1" count as different.
                    if (!newPwd1.equals(newPwd2))
                    {
                        Utility.showToast(context, "两次密码输入不一致");
                    }
                    else
                    {
                        AjaxParams params = new AjaxParams();
                        params.put("old_password", oldPwd);
                        params.put("new_password", newPwd1);
                        
                        // The dialog is created on the first valid submit and reused afterwards,
                        // so repeated submits don't stack dialogs.
                        if (dialog == null)
                        {
                            dialog = ProgressDialog.show(context, null, null);
                        }
                        else
                        {
                            dialog.show();
                        }
                        
                        // The request is asynchronous; its outcome reaches the handler below as
                        // code 1 or 3.
                        DataMgr.getInstance(context).getDate(HttpHelper.CHANGE_PWD, params, handler);
                    }
                }
            }
        });
    }
    
    private ProgressDialog dialog;
    Handler handler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            // Still null if the reply arrives before any dialog was created.
            if (dialog != null)
            {
                dialog.dismiss();
            }
            
            switch (msg.what)
            {
                case 1:
                    Utility.showToast(context, "密码修改成功，请牢记您的新密码");
                    // The stored password is updated only on code 1, after the server has accepted
                    // the change.
                    sh.setString("password", newPwd1);
                    finish();
                    break;
                case 3:
                    // The server-supplied text is preferred; a null or blank obj falls back to the
                    // generic failure toast.
                    if (msg.obj != null && !Utility.isBlank(msg.obj.toString()))
                    {
                        Utility.showToast(context, msg.obj.toString());
                    }
                    else
                    {
                        Utility.showToast(context, "密码修改失败");
                    }
                    break;
                
                // Other codes only hide the dialog and keep the screen open.
                default:
                    break;
            }
        }
    };
}
