/*
 * Lets the user upload three kinds of verification image, each with its own button, and sends the
 * chosen image to the server. A click stores the kind in type and opens SelectImageDialog. The
 * picker's result comes back through onActivityResult, which turns it into a file, may recompress
 * it, and starts ApproveTask with the user id taken from the application. The task makes the
 * authentication call in onDoInBackgroup; on a result of 1 it marks that kind as under review,
 * returns RESULT_OK and closes. type links the click to the later result and is kept across
 * recreation in the saved instance state.
 */
package com.jalrarix.shouloubao.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.task.ShaoloubaoAsyncTask;
import com.jalrarix.shouloubao.ui.util.SelectImageDialog;
import com.jalrarix.shouloubao.ui.view.Topbar;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class ApproveActivity extends BaseCommonActivity implements View.OnClickListener {


    /**
     * Upload kinds passed to the server call as its type argument; type stays 0 until a button is
     * clicked, and 0 matches none of them.
     */
    private final int TYPE_ID = 1;
    private final int TYPE_CRAD = 2;
    private final int TYPE_PHOTO = 3;
    /**
     * Last-clicked upload kind, saved under the key "type" in onSaveInstanceState and restored in
     * preparedCreate, so a pick that returns after the activity was recreated still knows its
     * kind.
     */
    private int type = 0;

    /**
     * UI
     */
    private Topbar topbar;
    private TextView idResultView, cardResultView, photoResultView;
    private TextView idFailView, cardFailView, photoFailView;
    private Button idButton, cardButton, photoButton;
    private SelectImageDialog selectImageDialog;

    private SlbApplication mApp;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.approve_layout);
        // The kind is restored only on recreation; on a fresh start it stays 0.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.text_approve);

        idResultView = (TextView) findViewById(R.id.identity_approve_result);
        cardResultView = (TextView) findViewById(R.id.card_approve_result);
        photoResultView = (TextView) findViewById(R.id.photo_approve_result);


        idFailView = (TextView) findViewById(R.id.identity_approve_fail);
        cardFailView = (TextView) findViewById(R.id.card_approve_fail);
        photoFailView = (TextView) findViewById(R.id.photo_approve_fail);

        idButton = (Button) findViewById(R.id.upload_identity);
        cardButton = (Button) findViewById(R.id.upload_personcard);
        photoButton = (Button) findViewById(R.id.upload_personphoto);

        idButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
    }



    @Override
    protected void initData() {
        // mApplication comes from the base class and the cast assumes SlbApplication; mApp
        // supplies both the current user and the API client.
        mApp = (SlbApplication) mApplication;
    }


    @Override
    public void onClick(View v) {
        // Only the three upload buttons are registered with this listener, so each click sets one
        // of the three kinds before the picker opens.
        switch (v.getId()) {
            case R.id.upload_identity:
                type = TYPE_ID;
                break;
            case R.id.upload_personcard:
                type = TYPE_CRAD;
                break;
            case R.id.upload_personphoto:
                type = TYPE_PHOTO;
                break;
        }



        // Created once and reused; the camera writes to the dialog's temp file, which an instance
        // made after the activity is recreated hands back as well.
        if(selectImageDialog == null) {
            selectImageDialog = new SelectImageDialog(this);
        }
        selectImageDialog.showSelectDialog();

    }

    /**
     * Marks one kind as under review in place by showing its result label with the approving text
     * and hiding its upload button; a flag of 0 or any other value changes nothing.
     */
    private void fillView(int flag) {
        switch(flag) {
            case TYPE_ID:
                idResultView.setText(R.string.text_approving);
                idResultView.setVisibility(View.VISIBLE);
                idButton.setVisibility(View.GONE);
                break;
            case TYPE_CRAD:
                cardResultView.setText(R.string.text_approving);
                cardResultView.setVisibility(View.VISIBLE);
                cardButton.setVisibility(View.GONE);
                break;

            case TYPE_PHOTO:
                photoResultView.setText(R.string.text_approving);
                photoResultView.setVisibility(View.VISIBLE);
                photoButton.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回0是取消照片或相册获取
        if (resultCode != RESULT_CANCELED) {
            // After a recreation the field is null when the result arrives, so the dialog is
            // created again here before its temp file is read.
            if(selectImageDialog == null) {
                selectImageDialog = new SelectImageDialog(this);
            }
            File tempFile = null;
            // Request 10 reads the dialog's temp file; request 11 converts the Uri in the returned
            // intent to a file; any other code leaves tempFile null, so nothing is uploaded.
            if (requestCode == 10) {
                tempFile = selectImageDialog.getTempFile();
            } else if (requestCode == 11) {
                Uri newUri = data.getData();
                if (newUri == null) {
                    // A missing Uri ends here, skipping both the upload and the super call.
                    return;
                }
                tempFile = selectImageDialog.getTempFile(newUri);
            }
            if (tempFile != null) {
                // If recompression yields a bitmap, it is saved and that saved file replaces the
                // picked one; if it returns null, the picked file is uploaded as it is.
                Bitmap bitmap = SelectImageDialog.compressImage(tempFile.getAbsolutePath(), 480, 800);
                if (bitmap != null) {
                    tempFile = selectImageDialog.saveImage(bitmap);
                }
                // The upload kind is read from type when the picker returns, so it is whichever
                // button was clicked last, also across a recreation. The task keeps its own copy,
                // so later clicks do not change it.
                new ApproveTask(this,mApp.getUser_2().getU_id(), type, tempFile).execute();
            }
            // super runs only for results that were not cancelled, and not at all on the early
            // return above.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One upload of one file for one kind; uid, type and file are fixed at construction, and the
     * base class is given the uploading message text.
     */
    class ApproveTask extends ShaoloubaoAsyncTask<CommonResultInfo> {

        private File file;
        private String uid;
        private int type;

        public ApproveTask(Context context, String uid, int type, File file) {
            super(context, R.string.text_approve_uploading);
            this.uid = uid;
            this.type = type;
            this.file = file;
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo r) {
            // A result of 1 counts as success: the kind is shown as approving, RESULT_OK is set
            // for the caller and the activity finishes. The server message is toasted either way,
            // and a null result shows the generic load error.
            if (r != null) {
                if (r.getResult() == 1) {
                    fillView(type);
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
                // An UnsupportedEncodingException is only logged, which leaves resultInfo null so
                // onAfterDoInBackgroup shows the load error; the other declared exceptions are
                // thrown on.
                resultInfo = mApp.getApi().authentication(uid, type, file);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return resultInfo;
        }
    }
}
