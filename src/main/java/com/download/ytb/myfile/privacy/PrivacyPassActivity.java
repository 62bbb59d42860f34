/*
 * Runs a password screen that follows one of three flows, chosen by whether a password is already
 * stored and by the change flag. To set a password, the user enters it twice, then it is saved and
 * an email step is started. To change it, the user enters the old password, then the new one
 * twice, and then it is sent to the server. To log in, the entry is compared with the stored
 * password and the private file list opens on a match. Fields carry partial input between entries.
 * mPasswordState records whether a flow has moved past its first step, so close and back step back
 * instead of finishing. Result codes from the email screen decide what happens when it returns.
 */
package com.download.ytb.myfile.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.net.DefaultRequestCallback;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.start.BaseActivity;
import com.download.ytb.utils.PrivacyPassUtils;
import com.download.ytb.view.password.PasswordView;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the email step that follows setting a password; onActivityResult checks it
     * to undo the setup when that step ends without success.
     */
    private static final int PRIVACY_EMAIL_REQUEST_CODE = 10001;

    private PasswordView mPassView;
    private Toolbar mPassClose;
    private TextView mPassTitle;
    private TextView mPassForgot;

    /**
     * Cached on-screen bounds of the title, used to place toasts just below it.
     */
    private Rect rect;
    /**
     * The stored password, read once in initData. An empty value means none has been set, which
     * selects the set flow.
     */
    private String password;
    /**
     * First entry of the set flow; an empty value means the first entry has not been given yet.
     */
    private String setPassword;
    /**
     * First entry of the new password in the change flow, held until the confirming entry.
     */
    private String changePassword;
    private boolean oldPassCorrect;
    private int passErrorNum;
    /**
     * 0 means the first step. 1 means the first set entry was accepted. 2 means the old password
     * was verified in the change flow. finishMyself uses it to step back.
     */
    private int mPasswordState;
    private Vibrator vibrator;

    /**
     * isShow is passed to the PasswordView. isChange selects the change flow, but only when a
     * password already exists.
     */
    public static Intent newIntent(Context context, boolean isShow, boolean isChange) {
        Intent intent = new Intent(context, PrivacyPassActivity.class);
        intent.putExtra("privacy_password_param", isShow);
        intent.putExtra("privacy_password_param_change", isChange);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_pass);
        setStatusBarColor(Color.WHITE, false);
        mPassView = findViewById(com.download.ytb.start.R.id.pass_view);
        mPassClose = findViewById(com.download.ytb.start.R.id.pass_close);
        mPassTitle = findViewById(com.download.ytb.start.R.id.pass_title);
        mPassForgot = findViewById(com.download.ytb.start.R.id.pass_forgot);

        rect = new Rect();
        initData();
    }

    private void initData() {
        // 初始化颜色
        mPassClose.getNavigationIcon().setTint(getResources().getColor(com.syrenor.videoplayer.R.color.black));
        password = PrivacyPassUtils.getPassword();
        boolean isShow = getIntent().getBooleanExtra("privacy_password_param", false);
        boolean isChange = getIntent().getBooleanExtra("privacy_password_param_change", false);

        mPassView.setShow(isShow);

        // With no stored password the set title is used even when isChange is true, which matches
        // the flow chosen in the click listener.
        if (TextUtils.isEmpty(password)) {
            mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_set_title);
        } else if (isChange) {
            mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_chang_title);
        } else {
            mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_title);
        }

        mPassClose.setNavigationOnClickListener(view -> finishMyself());
        mPassForgot.setOnClickListener(this);

        // The branch depends on the password field read in initData, which this activity does not
        // assign again, so the flow stays fixed for the activity's lifetime.
        mPassView.setPassClickListener(content -> {
            // 先判断是否设置过密码，
            if (TextUtils.isEmpty(password)) {
                // 设置密码
                setPassword(content);
            } else if (isChange) {
                // 是否是重置密码
                changePassword(content);
            } else {
                // 是否登陆
                login(content);
            }
        });
    }

    // 首次设置密码，需输入两次确认
    private void setPassword(String password) {
        // The first entry is stored and the input cleared, and the second entry is compared
        // against it.
        if (TextUtils.isEmpty(setPassword)) {
            mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_set_again_title);
            setPassword = password;
            mPassView.cleanAll();
            mPassClose.setNavigationIcon(R.drawable.ic_arrow_back);
            mPasswordState = 1;
        } else {
            if (setPassword.equals(password)) {
                // 保存密码后进入邮箱设置
                mPassTitle.post(() -> PrivacyPassUtils.savePassword(password));
                startActivityForResult(PrivacyPassEmailActivity.newIntent(this, 10002), PRIVACY_EMAIL_REQUEST_CODE);
            } else {
                wrongVibrator();
                mPassView.cleanAll();
                makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_set_not_correct);
            }
        }
    }

    // 重置密码，判断先输入原密码，然后新密码，再确认新密码
    private void changePassword(final String password) {
        // The old password is only checked while it is not yet verified. After that, every entry
        // is treated as new-password input, even one equal to the old password.
        if (this.password.equals(password) && !oldPassCorrect) {
            oldPassCorrect = true;
            mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_new_title);
            mPassView.cleanAll();
            mPassClose.setNavigationIcon(R.drawable.ic_arrow_back);
            mPasswordState = 2;
        } else {
            if (!oldPassCorrect) {
                wrongVibrator();
                mPassView.cleanAll();
                makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_set_toast);
            } else {
                if (TextUtils.isEmpty(changePassword)) {
                    mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_new_again_title);
                    changePassword = password;
                    mPassView.cleanAll();
                } else {
                    // 密码一致，修改密码上去
                    if (changePassword.equals(password)) {
                        // 在线修改密码
                        changePasswordToService(password);
                    } else {
                        wrongVibrator();
                        mPassView.cleanAll();
                        makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_change_wrong);
                    }
                }
            }
        }
    }

    /**
     * Sends the stored email and the new password to the server. Only a JSON reply with code 0
     * saves the password and email locally and closes the screen. Results are posted to mPassView
     * so the UI work runs on the main thread.
     */
    private void changePasswordToService(final String password) {
        final String email = PrivacyPassUtils.getEmail();
        BaseHttp.getUserReg(PrivacyPassUtils.getEmail(), password, new DefaultRequestCallback() {
            @Override
            public void onResponse(String s) {
                // An empty reply or unparseable JSON leaves the screen as it is, without a toast.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject res = new JSONObject(s);
                        final int code = res.getInt("code");
                        if (mPassView != null) {
                            mPassView.post(() -> {
                                if (code == 0) {
                                    // 更新密码和邮箱
                                    PrivacyPassUtils.savePassword(password);
                                    PrivacyPassUtils.saveEmail(email);
                                    makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_new_set_toast);
                                    finish();
                                } else {
                                    // 修改密码失败
                                    mPassView.cleanAll();
                                    makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_new_set_file);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                mPassView.post(() -> {
                    mPassView.cleanAll();
                    makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_new_set_file);
                });
            }
        });
    }

    // 为登陆动作
    private void login(String password) {
        if (this.password.equals(password)) {
            // 跳转到私有文件
            jumpToPrivacyFile();
        } else {
            // 密码错误
            if (passErrorNum < 2) {
                passErrorNum++;
            } else {
                mPassForgot.setVisibility(View.VISIBLE);
            }
            wrongVibrator();
            mPassView.cleanAll();
            makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_set_toast);
        }
    }

    private void jumpToPrivacyFile() {
        startActivity(new Intent(this, PrivacyFileActivity.class));
        finish();
    }

    // 错误震动
    private void wrongVibrator() {
        try {
            // Shakes the input after 200 ms and, if the device has a vibrator, vibrates for 500 ms
            // another 260 ms later.
            mPassView.postDelayed(() -> {
                mPassView.wrongAnim();
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator.hasVibrator()) {
                    mPassView.postDelayed(() -> {
                        vibrator.vibrate(500);
                    }, 260);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finishMyself();
    }

    /**
     * Used by both the close icon and back. From state 1 it returns to the first set entry, from
     * state 2 it returns to the old-password step, and otherwise it closes the activity.
     */
    private void finishMyself() {
        if (mPasswordState == 1) {
            setPassword = "";
            mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_set_title);
            mPassClose.setNavigationIcon(R.drawable.ic_close);
            mPassView.cleanAll();
            mPasswordState = 0;
        } else if (mPasswordState == 2) {
            oldPassCorrect = false;
            mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_chang_title);
            mPassClose.setNavigationIcon(R.drawable.ic_close);
            mPassView.cleanAll();
            mPasswordState = 0;
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.download.ytb.start.R.id.pass_forgot) {
            // Opens the email screen in its forgot mode, 10003, with request code 10005.
            startActivityForResult(PrivacyPassEmailActivity.newIntent(this, 10003),
                    10005);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // vibrator is only obtained after a wrong entry, so it can still be null here.
        if (null != vibrator) {
            try {
                vibrator.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code. 10002 opens the files and 10003 only clears the input.
        switch (resultCode) {
            case 10002:
                jumpToPrivacyFile();
                break;
            case 10003:
                mPassView.cleanAll();
                break;
            default:
                // If the set-flow email step returns any other result, the setup is undone: the
                // state and title are reset and the saved password is overwritten with an empty
                // string.
                if (PRIVACY_EMAIL_REQUEST_CODE == requestCode) {
                    mPasswordState = 0;
                    mPassTitle.setText(com.syrenor.videoplayer.R.string.privacy_pass_set_title);
                    setPassword = "";
                    mPassClose.setNavigationIcon(R.drawable.ic_close);
                    mPassTitle.post(() -> PrivacyPassUtils.savePassword(""));
                }
                mPassView.cleanAll();
                break;
        }
    }

    public void makeFloatText(int id) {
        // Measured on the first toast only, once layout has given the title a position; a bottom
        // of 0 means it has not been measured yet.
        if (rect.bottom == 0) {
            mPassTitle.getGlobalVisibleRect(rect);
        }
        Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.bottom);
        toast.show();
    }
}
