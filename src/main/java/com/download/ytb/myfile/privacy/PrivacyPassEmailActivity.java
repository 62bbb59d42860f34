/*
 * Collects an email address for the privacy password and sends it to the server, either to
 * register it or, when started with code 10003, to ask for password recovery. The caller passes a
 * code through newIntent, and initData reads it back, picks the description text and focuses the
 * field with the keyboard shown. The complete icon and the keyboard's Done action both check the
 * text and then call registerEmail or forgotPassEmail. Their callbacks post back through the edit
 * text before touching the UI. On success the same code is returned with setResult and the screen
 * closes, while errors show a toast placed under the description.
 */
package com.download.ytb.myfile.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.net.DefaultRequestCallback;
import com.download.ytb.net.BaseHttp;
import com.download.ytb.start.BaseActivity;
import com.download.ytb.utils.PrivacyPassUtils;
import com.download.ytb.view.password.ForgotPassDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPassEmailActivity extends BaseActivity
  implements View.OnClickListener, TextView.OnEditorActionListener {

  private Toolbar passEmailClose;
  private ImageView passEmailComplete;
  private TextView passEmailTitle;
  private TextView passEmailDesc;
  private EditText passEmailContent;
  /**
   * Request code read from the launching intent, -1 when the extra is absent; it selects the mode
   * and is returned unchanged as the activity result.
   */
  private int resultCode;
  /**
   * Cached screen bounds of the description, filled on the first toast; a bottom of 0 means they
   * have not been measured yet.
   */
  private Rect rect;

  /**
   * The value stored under this extra key is what initData reads back and what setResult later
   * returns, e.g. 10003 for the recovery flow.
   */
  public static Intent newIntent(Context context, int resultCode) {
    Intent intent = new Intent(context, PrivacyPassEmailActivity.class);
    intent.putExtra("privacy_password_email_param", resultCode);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_pass_email);
    setStatusBarColor(Color.WHITE, true);

    passEmailClose = findViewById(com.download.ytb.start.R.id.pass_email_close);
    passEmailComplete = findViewById(com.download.ytb.start.R.id.pass_email_complete);
    passEmailTitle = findViewById(com.download.ytb.start.R.id.pass_email_title);
    passEmailDesc = findViewById(com.download.ytb.start.R.id.pass_email_desc);
    passEmailContent = findViewById(com.download.ytb.start.R.id.pass_email_content);
    rect = new Rect();
    initData();
  }

  private void initData() {
    resultCode = getIntent().getIntExtra("privacy_password_email_param", -1);
    // Only 10003 swaps in the forgot-password description; every other code keeps the layout's
    // default text.
    if (10003 == resultCode) {
      passEmailDesc.setText(com.syrenor.videoplayer.R.string.privacy_pass_forgot_title);
    }
    showSoftInputFromWindow();

    passEmailClose.setNavigationOnClickListener(v -> finish());
    passEmailComplete.setOnClickListener(this);
    passEmailContent.setOnEditorActionListener(this);
  }

  public void showSoftInputFromWindow() {
    passEmailContent.setFocusable(true);
    passEmailContent.setFocusableInTouchMode(true);
    passEmailContent.requestFocus();
    // Focus is requested first so that the always-visible soft input mode opens the keyboard on
    // this field when the window shows.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == com.download.ytb.start.R.id.pass_email_complete) {
      String content = passEmailContent.getText().toString();
      // An address is accepted only if it is non-empty and contains '@', so "ab" is rejected and
      // "a@b" passes; no other format check is made.
      if (TextUtils.isEmpty(content) || (!TextUtils.isEmpty(content) && !content.contains("@"))) {
        makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_forgot_email_error);
      } else {
        // On this path any code other than 10003, including the default -1, leads to registration.
        if (10003 == resultCode) {
          forgotPassEmail();
          return;
        }
        registerEmail(content);
      }
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only Done is handled; other IME actions fall through to return false so the editor's default
    // handling still runs.
    if (EditorInfo.IME_ACTION_DONE == actionId) {
      String content = passEmailContent.getText().toString();
      if (TextUtils.isEmpty(content) || (!TextUtils.isEmpty(content) && !content.contains("@"))) {
        makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_forgot_email_error);
        // Returning true consumes Done, which keeps the keyboard open so the user can correct the
        // address.
        return true;
      } else {
        // Unlike the button path, this one registers only for 10002 and does nothing for any other
        // code.
        switch (resultCode) {
          case 10003:
            forgotPassEmail();
            break;
          case 10002:
            registerEmail(content);
            break;
          default:
            break;
        }
      }
    }
    return false;
  }

  private void registerEmail(String email) {
    BaseHttp.getUserReg(email, new DefaultRequestCallback() {
      @Override
      public void onResponse(String response) {
        // An empty body is ignored entirely: no toast, no saved address and no result.
        if (!TextUtils.isEmpty(response)) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // The code is parsed here, but the UI reaction is posted through the view so it runs
            // on the main thread whatever thread delivered the response.
            passEmailContent.post(() -> {
              if (code == 0) {
                // The address is saved locally only after the server answers code 0; any other
                // code leaves it unsaved and shows the error toast.
                PrivacyPassUtils.saveEmail(email);
                setResult(resultCode);
                finish();
              } else {
                makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_forgot_error);
              }
            });
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(int statusCode, String responseString) {
        passEmailContent.post(
            () -> makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_forgot_error));
      }
    });
  }

  private void forgotPassEmail() {
    // The field is read again here rather than passed in; both callers have already validated it.
    BaseHttp.getUserFindPwd(passEmailContent.getText().toString(), new DefaultRequestCallback() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          int code = jsonObject.getInt("code");
          passEmailContent.post(() -> {
            if (code == 0) {
              // On success the screen stays open until the dialog is confirmed, and only then
              // returns the code and closes.
              ForgotPassDialog passDialog = new ForgotPassDialog(PrivacyPassEmailActivity.this);
              passDialog.setOnConfirmClickListener(() -> {
                setResult(resultCode);
                finish();
              });
              passDialog.show();
            } else {
              makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_forgot_error);
            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(int statusCode, String responseString) {
        passEmailContent.post(
            () -> makeFloatText(com.syrenor.videoplayer.R.string.privacy_pass_forgot_error));
      }
    });
  }

  public void makeFloatText(int stringRes) {
    // Measured lazily because the global rect only has real values after layout; later toasts
    // reuse the cached result.
    if (rect.bottom == 0) {
      passEmailDesc.getGlobalVisibleRect(rect);
    }
    Toast toast = Toast.makeText(this, stringRes, Toast.LENGTH_SHORT);
    // The toast is offset from the top by the description's bottom edge so it appears just below
    // it, e.g. a bottom of 400 px places it 400 px down.
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.bottom);
    toast.show();
  }
}
