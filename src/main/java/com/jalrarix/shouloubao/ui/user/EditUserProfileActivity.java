/*
 * Shows the User passed in the intent and lets the user change the company name and head image,
 * then saves the profile to the server. initData reads the User and an origin flag from the intent
 * and fills the views. When the screen is opened from home, it also rewires the back button and
 * opens the image picker at once. A picked image returns through onActivityResult, is shown in the
 * head view and kept in headFile. The save button starts UpdateUserInfoTask with the unchanged
 * name and phone, the edited company and headFile; on a result of 1 the task returns RESULT_OK and
 * closes the screen.
 */
package com.jalrarix.shouloubao.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.model.User;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.util.CircularImage;
import com.jalrarix.shouloubao.ui.util.SelectImageDialog;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class EditUserProfileActivity extends BaseCommonActivity {


    /**
     * 400电话
     */
    private final String TEL_400 = "400-0000-000,";
    private SlbApplication mApp;
    /**
     * Set only when the intent carries a Serializable "user" extra; filling the screen and the
     * save action both depend on it.
     */
    private User mUser;
    /**
     * The value "home" changes back navigation and opens the picker as soon as the screen is
     * entered.
     */
    private String from;
    private SelectImageDialog selectImageDialog;
    /**
     * Image chosen on this screen, replaced by the compressed copy when compression succeeds; null
     * means no new head image, and it is not written to the saved instance state.
     */
    private File headFile;

    /**
     * UI
     */
    private Topbar topbar;
    private TextView nameView;
    private TextView phoneView;
    private EditText companyEditText;
    private TextView contactView;
    private CircularImage headView;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.edit_user_profile);
    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.text_user_profile);
        topbar.setRightButton(getString(R.string.text_save));
        topbar.setRightListener(saveListener);

        nameView = (TextView) findViewById(R.id.name);
        headView = (CircularImage) findViewById(R.id.head);
        phoneView = (TextView) findViewById(R.id.phone);
        contactView = (TextView) findViewById(R.id.contact);
        companyEditText = (EditText) findViewById(R.id.company_input);

        headView.setOnClickListener(headListener);
    }

    @Override
    protected void initData() {
        mApp = (SlbApplication) mApplication;
        // from is read only when a user is present, so without one the home-specific behaviour
        // below never runs.
        if (getIntent() != null && getIntent().getSerializableExtra("user") != null) {
            mUser = (User) getIntent().getSerializableExtra("user");
            from = getIntent().getStringExtra("from");
        }

        if (mUser != null) {
            fillView();
        }

        if (!TextUtils.isEmpty(from) && from.equals("home")) {
            topbar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back from home opens UserProfileActivity, and this screen finishes
                    // 1500 ms later through the topbar's post rather than at once.
                    Intent intent = new Intent(EditUserProfileActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                    topbar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditUserProfileActivity.this.finish();
                        }
                    }, 1500);
                }
            });

            // Opening from home also shows the picker straight away, before any tap on the head
            // image.
            if(selectImageDialog == null) {
                selectImageDialog = new SelectImageDialog(this);
            }
            selectImageDialog.showSelectDialog();
        }
    }


    /**
     * Requires mUser. The company text is set with the cursor at its end, so a six-character
     * company puts the selection at 6.
     */
    private void fillView() {

        nameView.setText(mUser.getU_truename());
        phoneView.setText(mUser.getU_telephone());

        if (!TextUtils.isEmpty(mUser.getU_corp())) {
            companyEditText.setText(mUser.getU_corp());
            companyEditText.setSelection(mUser.getU_corp().length());
        }

        // A local head file that still exists on disk wins over the remote URL; the URL is loaded
        // with the head_click drawable.
        if(headFile != null && headFile.exists()) {
            setImage(headView, headFile.getAbsolutePath());
        } else if (!TextUtils.isEmpty(mUser.getU_headimg())) {
            setImage(headView, mUser.getU_headimg(), R.drawable.head_click, 1);
        }


        if (!TextUtils.isEmpty(mUser.getU_tel400())) {
            // The tel400 value is appended after the fixed prefix and its comma, so a value of 123
            // shows as 400-0000-000,123.
            contactView.setText(TEL_400 + mUser.getU_tel400());
        }
        // The contact row is visible only when autostatus equals 1; any other value hides it.
        if (mUser.getU_autostatus() == 1) {
            findViewById(R.id.contact_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contact_layout).setVisibility(View.GONE);
        }

    }

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a user (no extra) there is nothing to save.
            if (mUser == null) {
                return;
            }
            // Name and phone are sent from mUser as they are; only the company text and headFile
            // can differ, and headFile is null when no image was picked.
            String companys = companyEditText.getText().toString();
            new UpdateUserInfoTask(EditUserProfileActivity.this, mUser.getU_id(),
                    mUser.getU_truename(), mUser.getU_telephone(), companys, headFile).execute();
        }
    };


    /**
     * Uses the same dialog instance as the home-entry path, creating it on first use.
     */
    private View.OnClickListener headListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {

            if(selectImageDialog == null) {
                selectImageDialog = new SelectImageDialog(EditUserProfileActivity.this);
            }

            selectImageDialog.showSelectDialog();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回0是取消照片或相册获取
        if (resultCode != RESULT_CANCELED) {
            // Request 10 takes the dialog's temp file and request 11 converts the returned Uri to
            // a file; both rely on selectImageDialog having been created by a head tap or by the
            // home entry.
            if (requestCode == 10) {
                headFile = selectImageDialog.getTempFile();
            } else if (requestCode == 11) {
                Uri newUri = data.getData();
                if (newUri == null) {
                    // A missing Uri returns before the super call and leaves headFile unchanged.
                    return;
                }
                headFile = selectImageDialog.getTempFile(newUri);
            }
            if (headFile != null) {
                // Called with 200 and 200 for the head image. The bitmap is shown at once and its
                // saved copy replaces headFile; if compression returns null, headFile stays the
                // picked file and the view keeps its old image.
                Bitmap bitmap = SelectImageDialog.compressImage(headFile.getAbsolutePath(), 200, 200);
                if (bitmap != null) {
                    headView.setImageBitmap(bitmap);
                    headFile = selectImageDialog.saveImage(bitmap);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends one profile update with values fixed at construction; the base class gets the updating
     * message text.
     */
    class UpdateUserInfoTask extends ShaoloubaoAsyncTask<CommonResultInfo> {


        private String companys;
        private String name;
        private String phone;
        private String uid;
        private File headFile;

        public UpdateUserInfoTask(Context context, String uid,
                                  String name, String phone, String companys, File headFile) {
            super(context, R.string.text_update_user_loading);
            this.uid = uid;
            this.companys = companys;
            this.headFile = headFile;
            this.name = name;
            this.phone = phone;
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo r) {
            if (r != null) {
                // On result 1 the caller gets RESULT_OK and the screen closes. The server message
                // is toasted in both cases, and a null result shows the load error.
                if (r.getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
                ActivityUtil.showToast(context, r.getMsg());
            } else {
                ActivityUtil.showToast(context, R.string.msg_load_error);
            }
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            CommonResultInfo resultInfo = null;
            try {
                // The fifth argument is always null here. An UnsupportedEncodingException is only
                // logged and yields a null result, which onAfterDoInBackgroup reports as a load
                // error.
                resultInfo = mApp.getApi().updateUserProfile(uid, name, phone, companys, null, headFile);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return resultInfo;
        }
    }

}
