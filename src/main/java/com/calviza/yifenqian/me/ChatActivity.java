/*
 * Chat screen for talking to customer service: it loads the user's message history page by page
 * into a RecyclerView adapter, sends typed text, and uploads a picked image so that the returned
 * reference is sent as a message. onActivityReady first requires a logged-in user, then wires the
 * toolbar and send button, the list (which triggers the first page load), and the image button.
 * The callbacks share personalBean for the user id, chatAdapter for the visible messages,
 * totalPages and loadedPage for paging, and selectedImagePath for the image being uploaded.
 * Messages this screen sends are added locally at position 0 and the list scrolls to the top, so
 * the newest item sits first. The image path runs from the permission check to the picker, then
 * onActivityResult, the upload, and finally sendImageMessage.
 */
package com.calviza.yifenqian.me;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.adapter.ChatAdapter;
import com.calviza.yifenqian.me.bean.ChatDtlPageBean;
import com.calviza.yifenqian.splash.LoginListActiviy;

import util.DateUtils;
import util.PathUtils;
import app.util.ToastUtils;
import app.util.UserManager;
import util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class ChatActivity extends BaseActivity {

    /**
     * Page count from the most recent successful history response; load-more stops once loadedPage
     * reaches it, and before any response it is 0.
     */
    private int totalPages;
    private ChatAdapter chatAdapter;
    private PersonalBean personalBean;
    /**
     * Cache from view id to view, filled by findViewCached; ids whose lookup returned null are not
     * stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private Integer currentPage = 1;
    /**
     * Set to true when the user cancels the storage-permission explanation dialog.
     */
    private Boolean permissionDeclined = false;
    /**
     * Request code for the storage permission request and also for the app-settings screen opened
     * after a denial.
     */
    private final int storagePermissionCode = 10;
    private final int mediaRequestCode = 9;
    private final int captureRequestCode = 100;
    private final int pickImageRequestCode = 101;//选择图片
    private final int cropRequestCode = 102; //裁剪图片
    private final int pageSizeLimit = 6;
    /**
     * Last page requested by load-more, put back when that page fails so a retry asks for it
     * again; starts at 1 because initChatViews loads page 1 directly.
     */
    private int loadedPage = 1;

    /**
     * Path of the image chosen for upload; when empty, uploadImageFile does nothing.
     */
    private String selectedImagePath = "";//选择图片的 路径
    /**
     * Bitmap decoded from the selected image path, kept alongside that path.
     */
    private Bitmap selectedBitmap;


    /**
     * 设置的 activity 布局的 layoutID
     */
    @Override
    public void initData() {
        setContentLayoutId(R.layout.activity_chat);
    }

    @Override
    public void onActivityReady() {
        // Without a logged-in user the screen toasts, opens the login list and finishes, returning
        // before super.onActivityReady so no view is bound.
        personalBean = UserManager.Companion.getPersonalBean();
        if (personalBean == null) {
            ToastUtils.show("请先登录再进行操作");
            startActivity(new Intent(this, LoginListActiviy.class));
            finish();
            return;
        }
        // The base setup runs before the bindings below, which look views up through
        // findViewCached.
        super.onActivityReady();
        bindToolbarButtons();
        initRecyclerView();
        // Tapping the input makes it focusable again so the keyboard can be shown.
        bindImageButton();
        ((EditText) findViewCached(R.id.edt_login_name)).setOnClickListener(v -> {
            ((EditText) findViewCached(R.id.edt_login_name)).setFocusable(true);
            ((EditText) findViewCached(R.id.edt_login_name)).setFocusableInTouchMode(true);
        });
    }

    private void initChatViews() {
        ((TextView) findViewCached(R.id.tv_mine_title)).setText("在线客服");
        // The config value is placed inside the notice text shown above the message list.
        String wechatNumber = ResetApplication.getConfig("wechat_official", "(我的-添加官微)");
        ((TextView) findViewCached(R.id.shuoming)).setText("上班时间8:30-02:30，客服平均回复时间10分钟，可添加官微" + wechatNumber + "联系更方便，如遇问题无法处理联系高级客服13800000001");

        if ("front/member/tabdot?dotid=988988".contains("988995")) {
            if ("0".equals(ResetApplication.getConfig("vivo_open_yinliu_yy", "0"))) {
                ((TextView) findViewCached(R.id.shuoming)).setText("上班时间8:30-02:30，客服平均回复时间10分钟，如遇问题无法处理添加官微或高级客服13800000002");
            }
        }

        // A fresh adapter is created here, so anything shown before is dropped and loadChatPage(1)
        // refills it.
        this.chatAdapter = new ChatAdapter();
        ((RecyclerView) findViewCached(R.id.order_list)).setAdapter(this.chatAdapter);
        BaseQuickAdapter adapter = this.chatAdapter;
        if (adapter != null) {
            // Binding ties the adapter's load-more and click handling to this RecyclerView.
            adapter.bindToRecyclerView((RecyclerView) findViewCached(R.id.order_list));
        }
        loadChatPage(1);
        this.chatAdapter.setOnLoadMoreListener(() -> {
            // Example: with loadedPage 1 and totalPages 3, two triggers request pages 2 and 3; at
            // 3 the next trigger ends load-more, and with totalPages still 0 the first trigger
            // ends it at once.
            int nextPage = loadedPage;
            if (nextPage < totalPages) {
                loadedPage = ++nextPage;
                loadChatPage(loadedPage);
            } else {
                this.chatAdapter.loadMoreEnd();
            }
        }, (RecyclerView) findViewCached(R.id.order_list));

        this.chatAdapter.disableLoadMoreIfNotFullPage();
        this.chatAdapter.setOnItemClickListener((listAdapter, view, i) -> {
            BaseQuickAdapter clickAdapter = this.chatAdapter;
            // Guards against a click position outside the current data, such as a footer row.
            if (i >= clickAdapter.getData().size()) {
                return;
            }

            clickAdapter = this.chatAdapter;
            String msg = ((ChatDtlPageBean.ChatDtlBean) clickAdapter.getData().get(i)).getMsg();
            // Text starting with "http" is treated as an image link and opened in IMGActivity
            // under the extra "invitationCode"; clicks on any other message do nothing.
            if (msg.startsWith("http")) {
                Intent intent = new Intent(ChatActivity.this, IMGActivity.class);
                intent.putExtra("invitationCode", msg);
                startActivity(intent);
            }

        });
    }

    private void loadChatPage(int page) {
        // Without a user id no request is made, so the adapter and the paging state stay as they
        // are.
        Integer userId = null;
        if (personalBean != null) {
            userId = personalBean.getUserId();
        }
        if (userId != null) {
            // Each request asks for 20 messages of the given page for this user.
            RetrofitService.INSTANCE.createAPIPHP()
                    .getMysqlData(page, 20, userId).enqueue(new MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>>() {
                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onSuccess(ChatDtlPageBean data) {
                    // A null body or null list is ignored, which leaves the load-more footer in
                    // its current state.
                    if (data != null && data.getVoList() != null) {
                        data.getTotalPages();
                        ArrayList<ChatDtlPageBean.ChatDtlBean> infoList = data.getVoList();
                        setTotalPages(data.getTotalPages());
                        // Page 1 replaces the list contents instead of appending, so reloading it
                        // cannot duplicate messages.
                        if (page == 1) {
                            BaseQuickAdapter adapter = getChatAdapter();
                            if (adapter != null) {
                                List dataList = adapter.getData();
                                if (dataList != null) dataList.clear();
                            }

                            adapter = getChatAdapter();
                            if (adapter != null)
                                adapter.addData(infoList);

                            adapter = getChatAdapter();
                            if (adapter != null) {
                                // Load-more is turned on only after the first page has arrived.
                                adapter.setEnableLoadMore(true);
                            }
                        } else if (infoList != null && infoList.size() > 0) {
                            BaseQuickAdapter adapter = getChatAdapter();
                            adapter.addData(infoList);
                            adapter = getChatAdapter();
                            adapter.loadMoreComplete();
                        } else {
                            BaseQuickAdapter adapter = getChatAdapter();
                            adapter.loadMoreEnd();
                        }
                    }
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                    }
                    // Example: a failed page 3 sets loadedPage to 2, so the next load-more asks
                    // for page 3 again; a failed page 1 sets it to 0.
                    loadedPage = page - 1;
                    BaseQuickAdapter adapter = getChatAdapter();
                    // Switches the footer to its failed state so the user can trigger the retry.
                    adapter.loadMoreFail();
                }
            });
        }
    }

    private void initRecyclerView() {
        ((RecyclerView) findViewCached(R.id.order_list)).setLayoutManager(new LinearLayoutManager(this));
        //有条目被回收时隐藏说明
        ((RecyclerView) findViewCached(R.id.order_list)).setRecyclerListener((holder) -> {
            ((TextView) findViewCached(R.id.shuoming)).setVisibility(View.GONE);
        });
        // The layout manager is set first, then initChatViews attaches the adapter and requests
        // page 1.
        initChatViews();
    }

    private void bindToolbarButtons() {
        ((TextView) findViewCached(R.id.mine_tv_loginout)).setText("");
        ((LinearLayout) findViewCached(R.id.iv_mine_back)).setOnClickListener((v) -> {
            // The keyboard is hidden before the activity closes.
            ViewUtils.hideSoftInput((LinearLayout) findViewCached(R.id.iv_mine_back));
            finish();
        });
        ((TextView) findViewCached(R.id.btn_fasong)).setOnClickListener((v) -> {
                    // The text is read at click time and captured by the callback, so the local
                    // copy matches what was sent even if the input changes meanwhile.
                    String edtMessage = ((EditText) findViewCached(R.id.edt_login_name)).getText().toString();
                    final Integer userId = personalBean != null ? personalBean.getUserId() : null;
                    // Nothing is sent for empty input or a missing user; text of spaces alone has
                    // a length above zero and is sent.
                    if (userId != null && edtMessage.length() > 0) {
                        RetrofitService.INSTANCE.createAPIPHP().insMysqlData(userId.intValue(), 2, edtMessage)
                                .enqueue(new MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>>() {

                                    @Override
                                    public void onAutoLogin() {
                                    }

                                    @Override
                                    public void onSuccess(ChatDtlPageBean data) {
                                        // The response body is not used; the list gets a locally
                                        // built copy of the message instead of a reload.
                                        ToastUtils.show("发送成功，客服可能15分钟内回复");
                                        ArrayList<ChatDtlPageBean.ChatDtlBean> messages = new ArrayList<>();
                                        String msgTime = DateUtils.formatDateDT(System.currentTimeMillis());
                                        // The local entry is stamped with the current time
                                        // formatted by DateUtils and carries the same user id,
                                        // type value and text as the request.
                                        ChatDtlPageBean.ChatDtlBean model = new ChatDtlPageBean.ChatDtlBean(88, msgTime, "", userId.intValue(), 2, edtMessage);
                                        List list = messages;
                                        list.add(model);
                                        BaseQuickAdapter adapter = ChatActivity.this.getChatAdapter();
                                        if (adapter != null) {
                                            // Inserting at index 0 keeps the newest-first order
                                            // used by the list.
                                            adapter.addData(0, list);
                                        }
                                        adapter = ChatActivity.this.getChatAdapter();
                                        // Resets the load-more footer after the list changes.
                                        adapter.loadMoreComplete();
                                        ((EditText) findViewCached(R.id.edt_login_name)).setText("");
                                        ((RecyclerView) findViewCached(R.id.order_list)).scrollToPosition(0);
                                    }

                                    @Override
                                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                                        // On failure the input text is kept, so the user can try
                                        // again.
                                        ToastUtils.show("发送失败");
                                    }
                                });
                    }
                }
        );

    }

    private void bindImageButton() {
        ((TextView) findViewCached(R.id.btn_tupian)).setOnClickListener((v) -> {
            // Without storage read permission an explanation dialog is shown first; choosing to
            // grant calls requestPermissions, and its result comes to onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("如给客服发送图片，本APP需要访问你手机相册，请授权");
                builder.setPositiveButton("去授权", (dialog, which) -> {
                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionCode);
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    permissionDeclined = true;
                });
                AlertDialog dialog = builder.create();
                // A newly created dialog is not yet showing, so this branch runs; the buttons
                // exist only after show(), which is why they are styled afterwards.
                if (!dialog.isShowing()) {
                    dialog.show();
                    Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    negativeButton.setBackgroundColor(Color.parseColor("#A9FF0A"));
                    negativeButton.setTextColor(Color.parseColor("#000000"));
                    positiveButton.setTextColor(Color.parseColor("#000000"));
                    positiveButton.setBackgroundColor(Color.parseColor("#A9FF0A"));
                    negativeButton.invalidate();
                    positiveButton.invalidate();
                }
            } else {
                // With the permission already granted the picker opens straight away.
                this.openImagePicker();
            }
        });
    }

    private void openImagePicker() {
        // Chooser over the gallery pick action; the chosen image comes back to onActivityResult
        // with pickImageRequestCode.
        startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "请选择图片"), pickImageRequestCode);
    }

    private void uploadImageFile(String token) {
        // Nothing is uploaded without a selected path.
        if (TextUtils.isEmpty(selectedImagePath)) return;
        File icon = new File(selectedImagePath);
        // Qiniu upload of the file with a null key and the given token; its completion handler
        // runs once the upload ends.
        new com.qiniu.android.storage.UploadManager().put(icon, null, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        try {
                            String result;
                            // A 200 status reads the "key" field from the response JSON and sends
                            // it as an image message; any other status or a null info only shows a
                            // toast.
                            if (info != null && info.statusCode == 200) {
                                result = response != null ? JSONObject.class.cast(response).getString("key") : null;
                                sendImageMessage(result);
                            } else {
                                ToastUtils.show("上传失败");
                            }
                        } catch (Throwable th) {
                            // Any failure, such as a JSONException from getString, is rethrown
                            // unchecked through the helper below.
                            throw rethrow(th);
                        }
                    }

                    // 不声明而重新抛出受检异常（如 JSONException）
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                }, null);
    }


    //  发送图片消息到服务端
    private void sendImageMessage(String url) {
        // A null or empty value returns without sending anything.
        if (url == null || TextUtils.isEmpty(url)) return;
        // Values that already start with "http" are sent as they are; others get the base taken
        // from the "chat.imageBaseUrl" system property, or its default, put in front, e.g. "a.jpg"
        // becomes that base followed by "a.jpg".
        final String message = !url.startsWith("http") ? System.getProperty("chat.imageBaseUrl", "http://chat-images.example/") + url : url;
        final Integer userId = personalBean != null ? personalBean.getUserId() : null;
        // No user id means no request is made.
        if (userId == null) {
            return;
        }
        RetrofitService.INSTANCE.createAPIPHP().insMysqlData(userId.intValue(), 2, message)
                .enqueue(new MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>>() {
                    @Override
                    public void onAutoLogin() {
                    }

                    @Override
                    public void onSuccess(ChatDtlPageBean data) {
                        // The progress bar shown by onActivityResult is hidden once the send
                        // completes, on success here and on failure below.
                        View progressBar = ChatActivity.this.getProgressBar();
                        progressBar.setVisibility(View.GONE);
                        ToastUtils.show("发送成功，客服可能15分钟内回复");
                        ArrayList messages = new ArrayList();
                        String msgTime = DateUtils.formatDateDT(System.currentTimeMillis());
                        // The local entry is built as for text messages, with the full image
                        // address as its text, so a click on it opens IMGActivity.
                        ChatDtlPageBean.ChatDtlBean model = new ChatDtlPageBean.ChatDtlBean(88, msgTime, "", userId.intValue(), 2, message);
                        List list = messages;
                        list.add(model);
                        BaseQuickAdapter adapter = ChatActivity.this.getChatAdapter();
                        if (adapter != null) {
                            adapter.addData(0, list);
                        }

                        adapter = ChatActivity.this.getChatAdapter();
                        adapter.loadMoreComplete();
                        ((EditText) ChatActivity.this.findViewCached(R.id.edt_login_name)).setText("");
                        ((RecyclerView) ChatActivity.this.findViewCached(R.id.order_list)).scrollToPosition(0);

                    }


                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        ToastUtils.show("发送失败");
                        View progressBar = ChatActivity.this.getProgressBar();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


    public ChatAdapter getChatAdapter() {
        return this.chatAdapter;
    }


    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Returns the cached view when present; otherwise it looks the id up in the activity layout
     * and caches only a non-null result, so a missing view is looked up again on later calls.
     */
    public View findViewCached(int id) {
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                map.put(Integer.valueOf(id), view);
            } else {
                view = null;
            }
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked image: its path is resolved, the file is uploaded as the multipart field "file",
        // and the server's reply is sent as the message text. The progress bar is shown after the
        // upload is enqueued and hidden by a failed upload or by sendImageMessage's callbacks.
        if (requestCode == this.pickImageRequestCode) {
            // A cancelled pick does nothing.
            if (resultCode == RESULT_OK) {
                // A null intent gives a null uri, and a failed path lookup falls back to an empty
                // path.
                Uri uri = data != null ? data.getData() : null;
                String cameraImagePath;
                try {
                    cameraImagePath = PathUtils.getRealFilePathFromUri(getApplicationContext(), uri);
                } catch (Exception e) {
                    Log.e("FileUtils", "Error getting file path");
                    e.printStackTrace();
                    cameraImagePath = "";
                }
                selectedImagePath = cameraImagePath;
                File file = new File(this.selectedImagePath);
                MediaType mediaType = MediaType.parse("multipart/form-data");
                RequestBody mRequestBody = RequestBody.create(mediaType, file);
                MultipartBody.Part mPart = MultipartBody.Part.createFormData("file", file.getName(), mRequestBody);
                // The upload is enqueued right away and its callback arrives later, after the
                // bitmap decode and progress bar below.
                RetrofitService.INSTANCE.createAPI().updateMachinePicNG(mPart)
                        .enqueue(new MyCallback<Object, HttpResult<Object>>() {
                            @Override
                            public void onAutoLogin() {
                                Log.i("test", "onAutoLogin: ");
                            }

                            @Override
                            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                                Log.i("test", "errorCtx: " + errorCtx);
                                ToastUtils.show("上传失败");
                                getProgressBar().setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                Log.i("test", "resultData: " + result);
                                // The reply's string form becomes the message. A null or empty
                                // reply shows a toast and hides the progress bar.
                                if (result != null && result.toString().length() > 0)
                                    ChatActivity.this.sendImageMessage(result.toString());
                                else {
                                    ToastUtils.show("上传失败");
                                    getProgressBar().setVisibility(View.GONE);
                                }
                            }

                        });
                // The bitmap is decoded only for a non-empty path, since decodeFile has no file to
                // read otherwise.
                if (cameraImagePath.length() > 0) {
                    Bitmap btp = BitmapFactory.decodeFile(cameraImagePath);
                    selectedBitmap = btp;
                }
                // The progress bar is shown after the upload is enqueued and stays visible until a
                // callback hides it.
                View progressBar = getProgressBar();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        } else if (requestCode == cropRequestCode) {
            // The crop branch runs only for an OK result with a non-null intent and a non-null
            // uri.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String cropImagePath = PathUtils.getRealFilePathFromUri(getApplicationContext(), uri);
                    // The cropped image replaces any earlier selection, and uploadImageFile
                    // uploads it once the token arrives.
                    selectedImagePath = cropImagePath;
                    Bitmap btp = BitmapFactory.decodeFile(cropImagePath);
                    selectedBitmap = btp;
                    View progressBar = getProgressBar();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // An upload token is fetched from the no-cache API first; on success it is
                    // passed to uploadImageFile.
                    RetrofitService.INSTANCE.createAPINoCache().getQiNiuToken()
                            .enqueue(new MyCallback<String, HttpResult<String>>() {
                                @Override
                                public void onAutoLogin() {

                                }

                                @Override
                                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                                    // A failed token request only shows the server's message when
                                    // there is one.
                                    if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                                        ToastUtils.show(errorCtx.getErrorMsg());
                                    }
                                }

                                @Override
                                public void onSuccess(String token) {
                                    uploadImageFile(token);
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering only when registered avoids asking EventBus to remove a subscriber it does
        // not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as for an interrupted request, is ignored, and super is not
        // called in that case.
        if (grantResults.length >= 1) {
            if (requestCode == storagePermissionCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once permission is granted the picker opens without a second tap.
                    openImagePicker();
                } else {
                    // After a denial, the system settings page for this app opens so the
                    // permission can be granted there; onActivityResult has no branch for this
                    // request code.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, storagePermissionCode);
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
