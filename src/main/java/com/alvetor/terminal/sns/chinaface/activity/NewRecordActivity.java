/*
 * Composes and sends one of five kinds of post to the social site: a new blog entry, a comment on
 * a blog, a reply comment, a private message, or a comment on a status, chosen by the "recordtype"
 * extra. onCreate reads the target ids and names from the intent extras, adapts the layout for the
 * chosen mode, and wires the buttons. The send button builds a POST request with
 * RequestConstructor, signed with the logged-in user's uid and auth, and runs a CommonParser on a
 * new thread. Each mode's Handler then shows the server message, logs out on arg1 -1, and on arg1
 * 1 sets a result code and finishes. Blog mode first uploads the chosen picture through ImageHelp
 * and calls uploadBlog once every upload has reported back.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.FacesPopupWindow;
import com.alvetor.terminal.sns.chinaface.view.PopWindow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 微博类型：日志，回复，留言，私信
 */
public class NewRecordActivity extends Activity {
    /** 返回 */
    private Button imgbutton_topback;
    /** 发送 */
    private Button imgbutton_msgsend;
    /** 日志主题 */
    private EditText text_subject;
    /** 日志/微博内容 */
    private EditText text_msgcontent;
    /** 插入表情 */
    private Button button_facical;
    /** 插入图片 */
    private Button button_imginsert;
    /** 插入图片缩略图 */
    private ImageView imgview_insertimg;
    /** 提示字数剩余 */
    private TextView label_wordnumleft;
    /** 微博列表的类型：新微博，评论，回复或回复者 */
    private int recordtype;
    /**
     * Used only in blog-comment mode: when non-empty it is formatted into R.string.recall and
     * placed before the typed text, followed by a tab.
     */
    private String dUserName;
    /**
     * Sent as "id" for a blog comment, "cid" for a reply comment and "doid" for a status comment.
     * It stays 0 when the extra is absent.
     */
    private long targetid;
    /**
     * Sent as "uid" for blog and status comments, "doid" for reply comments and "touid" for
     * private messages.
     */
    private long targetownerid;
    /**
     * Sent only with private messages, as the "username" parameter.
     */
    private String username;
    /**
     * Sent as "idtype" for blog comments. It is null when the "commenttype" extra is missing.
     */
    private String commentType;
    /**
     * Read once in onCreate. Every request and every picture upload takes the uid and auth from
     * this object.
     */
    private UserItem currentLoginUser;
    /** 已插入的图片 */
    private List<String> list_insertedPics;
    /** 已插入的文字,Spanned类，用于将html转化成字符串后删除字符串 */
    private List<Spanned> list_insertedSpanned;
    /** 已经上传的图片ID */
    private List<Long> list_uploadedPicIds;
    /**
     * Holds the layout's default title; onCreate overwrites it for four of the modes.
     */
    private TextView label_recordtitle;
    /**
     * Starts as the format pattern from R.string.hint_wordsleft, then is replaced by the formatted
     * text. This is why the TextWatcher reloads the pattern from resources instead of reusing this
     * field.
     */
    private String hintwords;
    /**
     * Created on the first emoticon tap and reused afterwards. onKeyDown checks it so that Back
     * closes the popup before it closes the screen.
     */
    private FacesPopupWindow facesPopupWindow;
    
    /**
     * Runs once per activity instance. It binds views, copies intent extras into fields, picks the
     * title and layout for the mode, and installs every listener; sending happens only later, from
     * the send button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_record);
        Log.d("sns_chinaface_android", "NewRecordActivity on create.");
        // The cast assumes the Application object is an ApplicationConstant. The user read here is
        // kept for the activity's lifetime, even after a logout triggered by a send handler.
        currentLoginUser = ((ApplicationConstant) getApplication()).getLoginUser();
        // 获取已经登陆的用户
        list_insertedPics = new ArrayList<String>();
        list_insertedSpanned = new ArrayList<Spanned>();
        imgbutton_topback = (Button) findViewById(R.id.imgbutton_topback);
        imgbutton_msgsend = (Button) findViewById(R.id.imgbutton_send);
        label_wordnumleft = (TextView) findViewById(R.id.label_wordnumleft);
        label_recordtitle = (TextView) findViewById(R.id.label_recordtitle);
        text_subject = (EditText) findViewById(R.id.text_subject);
        text_msgcontent = (EditText) findViewById(R.id.text_msgcontent);
        button_facical = (Button) findViewById(R.id.button_facical);
        button_imginsert = (Button) findViewById(R.id.button_imginsert);
        imgview_insertimg = (ImageView) findViewById(R.id.imgview_insertpic);
        // The pattern has one placeholder for a number. It is formatted with COMMENT_MAX_WORDS
        // just below, so the label shows the full budget before anything is typed.
        hintwords = getResources().getString(R.string.hint_wordsleft);
        // 获取传递的参数：留言或日志
        Bundle extras = getIntent().getExtras();
        // Each extra is copied only if its key is present; a missing key leaves the field at its
        // default (0 for numbers, null for strings). The repeated null check keeps onCreate from
        // failing when the intent carries no extras at all.
        if (extras != null && extras.containsKey("recordtype")) {
            recordtype = extras.getInt("recordtype");
        }
        if (extras != null && extras.containsKey("dUserName")) {
            dUserName = extras.getString("dUserName");
        }
        if (extras != null && extras.containsKey("targetid")) {
            targetid = extras.getLong("targetid");
        }
        if (extras != null && extras.containsKey("targetownerid")) {
            targetownerid = extras.getLong("targetownerid");
        }
        if (extras != null && extras.containsKey("username")) {
            username = extras.getString("username");
        }
        if (extras != null && extras.containsKey("commenttype")) {
            commentType = extras.getString("commenttype");
        }
        // These mode checks are separate ifs on one value, so at most one matches. Only new-blog
        // mode changes the layout. OP_REPLYCOMMENT and any unknown value keep the layout's own
        // title.
        if (recordtype == ApplicationConstant.OP_NEWBLOG) {
            initNewDiaryInterface();
        }
        if (recordtype == ApplicationConstant.OP_REPLYPM) {
            label_recordtitle.setText(getResources().getString(R.string.title_recallmsg));
        }
        if (recordtype == ApplicationConstant.OP_REPLYMESSAGE) {
            label_recordtitle.setText(getResources().getString(R.string.title_replaymessage));
        }
        if (recordtype == ApplicationConstant.OP_BLOGCOMMENT) {
            label_recordtitle.setText(getResources().getString(R.string.title_newcomment));
        }

        // 初始显示剩余字数
        hintwords = String.format(hintwords, ApplicationConstant.COMMENT_MAX_WORDS);
        label_wordnumleft.setText(hintwords);
        // 字数剩余的监听
        text_msgcontent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The remaining count is the limit minus the current length, including emoticon
                // text appended from the popup. Nothing caps input in non-blog modes, so the count
                // can go negative; with a limit of 140 and 150 characters typed, the label would
                // show -10.
                int numleft = ApplicationConstant.COMMENT_MAX_WORDS - s.length();
                // The pattern is fetched again because hintwords no longer holds it after the
                // first formatting at creation.
                hintwords = getResources()
                        .getString(R.string.hint_wordsleft);
                label_wordnumleft.setText(String.format(hintwords,
                        numleft));
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        imgbutton_topback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives the default cancelled result.
                finish();
            }
        });
        imgbutton_msgsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-content check covers every mode. Blog mode additionally requires a
                // subject further below.
                if (TextUtils.isEmpty(text_msgcontent.getText())) {
                    Toast.makeText(NewRecordActivity.this, R.string.msg_emptyinput, Toast.LENGTH_LONG).show();
                } else {
                    // Disabled so a second tap cannot start a duplicate request while one is in
                    // flight. Each result handler and the missing-subject return turn it back on.
                    imgbutton_msgsend.setEnabled(false);
                    // 发送留言
                    if (recordtype == ApplicationConstant.OP_BLOGCOMMENT) {
                        // Blog-comment mode. On success it returns result code 2, while the reply,
                        // private-message and status modes return 1, so the caller can tell them
                        // apart.
                        RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=comment");
                        rc.setRequestParameter("op", "addcomment");
                        String message = "";
                        // Example: with dUserName "user1", the message is R.string.recall
                        // formatted with "user1", then a tab, then the typed text. With a null or
                        // empty name, only the typed text is sent.
                        if (dUserName != null && !dUserName.equals("")) {
                            message += String.format(getResources().getString(R.string.recall), dUserName) + "\t";
                        }
                        message += text_msgcontent.getText().toString();
                        rc.setRequestParameter("message", message);
                        rc.setRequestParameter("uid", "" + targetownerid);
                        rc.setRequestParameter("idtype", commentType);
                        rc.setRequestParameter("id", "" + targetid);
                        rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
                        // The empty-string concatenation turns the numbers, and a null auth, into
                        // strings. A null auth would therefore be sent as the text "null".
                        rc.setRequestParameter("myauth", "" + currentLoginUser.getMyAuth());
                        rc.setRequestParameter("version", "CF_SNS_C201104180");
                        // The Handler is created on the UI thread, so handleMessage runs there
                        // even though the parser works on a background thread. Toasts, view
                        // changes and finish are therefore allowed inside it.
                        CommonResultHandler resultHandler = new CommonResultHandler(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The server's message is shown only when the bundle has a
                                // non-empty "message"; the outcome itself is read from arg1.
                                if (msg.getData() != null && msg.getData().containsKey("message") && !msg.getData().getString("message").equals("")) {
                                    // 处理收到 的消息内容
                                    Toast.makeText(NewRecordActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
                                }
                                // arg1 -1 means the session was refused: the stored login in
                                // "user.db" is cleared and the login screen is opened on top of
                                // this one, which is not finished.
                                if (msg.arg1 == -1) {
                                    UserHelp.logout("user.db", NewRecordActivity.this, MODE_PRIVATE);
                                    Intent intent = new Intent();
                                    intent.setClass(NewRecordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                                // Re-enabled before the success check, so after a failure or a
                                // refused session the user can tap send again.
                                imgbutton_msgsend.setEnabled(true);
                                if (msg.arg1 == 1) {
                                    setResult(2);// 返回回复，刷新数据
                                    NewRecordActivity.this.finish();
                                }
                            }
                        });
                        try {
                            CommonParser parser = new CommonParser(rc, resultHandler);
                            // The parser does the network call and parsing off the UI thread. Only
                            // construction errors are caught here; the outcome of the request
                            // comes back through resultHandler.
                            new Thread(parser).start();
                        } catch (Exception e) {
                            Log.d("sns_chinaface_android", Log.getStackTraceString(e));
                        }
                    }

                    // 发布日志:如包含图片，需要先上传
                    if (recordtype == ApplicationConstant.OP_NEWBLOG) {
                        // The lists are recreated if null so the size checks and adds below cannot
                        // fail on a missing list.
                        if (list_insertedPics == null) {
                            list_insertedPics = new ArrayList<String>();
                        }
                        if (list_uploadedPicIds == null) {
                            list_uploadedPicIds = new ArrayList<Long>();
                        }
                        // Ids from an earlier send are dropped, since every picture is uploaded again.
                        list_uploadedPicIds.clear();
                        // A subject is required for blog entries. The early return re-enables the
                        // button because no request was started.
                        if (TextUtils.isEmpty(text_subject.getText())) {
                            Toast.makeText(NewRecordActivity.this, R.string.hint_inputsubject, Toast.LENGTH_LONG).show();
                            imgbutton_msgsend.setEnabled(true);
                            return;
                        }
                        // 如果不含图片，直接发送请求
                        if (list_insertedPics.size() == 0) {
                            try {
                                uploadBlog();
                            } catch (Exception e) {
                                Log.d("sns_chinaface_android", Log.getStackTraceString(e));
                            }
                        }
                        // 如果含有图片，则需要上传成功后获取图片IDid后执行发表文章
                        for (int i = 0; i < list_insertedPics.size(); i++) {
                            String imgpath = list_insertedPics.get(i);
                            try {
                                ImageHelp.uploadImage(imgpath, new Handler() {
                                    public void handleMessage(Message msg) {
                                        if (msg.getData() != null && msg.getData().containsKey("message") && !msg.getData().getString("message").equals("")) {
                                            // 处理收到 的消息内容
                                            Toast.makeText(NewRecordActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                        if (msg.arg1 == -1) {
                                            UserHelp.logout("user.db", NewRecordActivity.this, MODE_PRIVATE);
                                            Intent intent = new Intent();
                                            intent.setClass(NewRecordActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                        imgbutton_msgsend.setEnabled(true);
                                        // A failed upload is recorded as 0 so the count still
                                        // reaches the number of pictures; constructPicsIdXML skips
                                        // zeros. Example: one picture whose upload fails gives
                                        // [0], the sizes match at 1, and uploadBlog sends an empty
                                        // picids value.
                                        if (msg.arg1 == 1) {
                                            // 获取图片上传后返回的ID信息
                                            Log.d("devtrace", msg.obj + "");
                                            // On success the upload callback carries the new
                                            // picture id as a Long in msg.obj.
                                            list_uploadedPicIds.add((Long) msg.obj);
                                        } else {
                                            list_uploadedPicIds.add(0L);
                                        }
                                        // 如果已经全部上传，则执行发送文章
                                        if (list_uploadedPicIds.size() == list_insertedPics.size()) {
                                            try {
                                                uploadBlog();// 上传微博
                                            } catch (Exception e) {
                                                Log.d("sns_chinaface_android", Log.getStackTraceString(e));
                                            }
                                        }
                                    }
                                }, currentLoginUser, "");
                            } catch (Exception e) {
                                Log.d("sns_chinaface_android", Log.getStackTraceString(e));
                            }
                        }
                    }
                    // 发布评论
                    if (recordtype == ApplicationConstant.OP_REPLYMESSAGE) {
                        RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=comment");
                        rc.setRequestParameter("op", "addcomment");
                        rc.setRequestParameter("idtype", "uid");
                        rc.setRequestParameter("message", text_msgcontent.getText().toString());
                        rc.setRequestParameter("cid", "" + targetid);
                        rc.setRequestParameter("doid", "" + targetownerid);
                        rc.setRequestParameter("id", "" + currentLoginUser.getUid());
                        rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
                        // Passed without empty-string concatenation, unlike the other modes, so
                        // the raw auth value reaches the request.
                        rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
                        rc.setRequestParameter("version", "CF_SNS_C201104180");
                        CommonResultHandler resultHandler = new CommonResultHandler(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.getData() != null && msg.getData().containsKey("message") && !msg.getData().getString("message").equals("")) {
                                    // 处理收到 的消息内容
                                    Toast.makeText(NewRecordActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
                                }
                                if (msg.arg1 == -1) {
                                    UserHelp.logout("user.db", NewRecordActivity.this, MODE_PRIVATE);
                                    Intent intent = new Intent();
                                    intent.setClass(NewRecordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                                imgbutton_msgsend.setEnabled(true);
                                if (msg.arg1 == 1) {
                                    setResult(1);// 返回回复，刷新数据
                                    NewRecordActivity.this.finish();
                                }
                            }
                        });
                        try {
                            CommonParser parser = new CommonParser(rc, resultHandler);
                            new Thread(parser).start();
                        } catch (Exception e) {
                            Log.d("sns_chinaface_android", Log.getStackTraceString(e));
                        }
                    }
                    // 对指定人：新私信
                    if (recordtype == ApplicationConstant.OP_REPLYPM) {
                        // send new privite message for once
                        RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=pm");
                        rc.setRequestParameter("op", "send");
                        rc.setRequestParameter("message", text_msgcontent.getText().toString());
                        rc.setRequestParameter("touid", "" + targetownerid);
                        rc.setRequestParameter("pmid", "0");
                        rc.setRequestParameter("username", username);
                        rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
                        rc.setRequestParameter("myauth", "" + currentLoginUser.getMyAuth());
                        rc.setRequestParameter("version", "CF_SNS_C201104180");

                        CommonResultHandler resultHandler = new CommonResultHandler(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.getData() != null && msg.getData().containsKey("message") && !msg.getData().getString("message").equals("")) {
                                    // 处理收到 的消息内容
                                    Toast.makeText(NewRecordActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
                                }
                                if (msg.arg1 == -1) {
                                    UserHelp.logout("user.db", NewRecordActivity.this, MODE_PRIVATE);
                                    Intent intent = new Intent();
                                    intent.setClass(NewRecordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                                imgbutton_msgsend.setEnabled(true);
                                if (msg.arg1 == 1) {
                                    setResult(1);
                                    NewRecordActivity.this.finish();
                                }
                            }
                        });
                        try {
                            CommonParser parser = new CommonParser(rc, resultHandler);
                            new Thread(parser).start();
                        } catch (Exception e) {
                            Log.d("sns_chinaface_android", Log.getStackTraceString(e));
                        }
                    }
                    // 评论心情
                    if (recordtype == ApplicationConstant.OP_REPLYCOMMENT) {
                        // Status-comment mode: targetid is the status id and targetownerid its
                        // owner, both converted to strings.
                        RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=doing");
                        // sample:doid=136&message=hahahahaahahaha&view=me&op=comment&uid=6&id=0
                        rc.setRequestParameter("view", "me");
                        rc.setRequestParameter("doid", targetid + "");
                        rc.setRequestParameter("uid", targetownerid + "");
                        rc.setRequestParameter("id", "0");
                        rc.setRequestParameter("op", "comment");
                        rc.setRequestParameter("message", text_msgcontent.getText().toString());
                        rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
                        rc.setRequestParameter("myauth", "" + currentLoginUser.getMyAuth());
                        rc.setRequestParameter("version", "CF_SNS_C201104180");

                        CommonResultHandler resultHandler = new CommonResultHandler(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.getData() != null && msg.getData().containsKey("message") && !msg.getData().getString("message").equals("")) {
                                    // 处理收到 的消息内容
                                    Toast.makeText(NewRecordActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
                                }
                                if (msg.arg1 == -1) {
                                    UserHelp.logout("user.db", NewRecordActivity.this, MODE_PRIVATE);
                                    Intent intent = new Intent();
                                    intent.setClass(NewRecordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                                imgbutton_msgsend.setEnabled(true);
                                if (msg.arg1 == 1) {
                                    setResult(1);
                                    NewRecordActivity.this.finish();
                                }
                            }
                        });
                        try {
                            CommonParser parser = new CommonParser(rc, resultHandler);
                            new Thread(parser).start();
                        } catch (Exception e) {
                            Log.d("sns_chinaface_android", Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });

        button_imginsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture-source popup anchored to the content field, with a destination
                // file name from ImageHelp. The chosen picture returns through onActivityResult.
                new PopWindow(text_msgcontent, NewRecordActivity.this,
                        ImageHelp.initDestImageFilename(NewRecordActivity.this));
            }
        });
        button_facical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built only once. Its Handler appends the "message" string, which is
                // the emoticon text, to the end of the content, not at the cursor.
                if(facesPopupWindow == null){
                    facesPopupWindow = new FacesPopupWindow(NewRecordActivity.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Bundle data = msg.getData();
                            if (data != null && data.containsKey("message")) {
                                text_msgcontent.append(data.getString("message"));
                            }
                        }
                    });
                }
                // Shown again on every tap, anchored to the content field.
                facesPopupWindow.showAtLocation(text_msgcontent);
            }
        });
    }

    /**
     * 日志发表功能的界面初始化
     */
    private void initNewDiaryInterface() {
        // In blog mode the counter is hidden and a LengthFilter caps the input at DIARY_MAX_WORDS
        // characters instead. The TextWatcher still updates the hidden label.
        label_wordnumleft.setVisibility(View.GONE);
        InputFilter[] filters = { new InputFilter.LengthFilter(ApplicationConstant.DIARY_MAX_WORDS) };
        text_msgcontent.setFilters(filters);
        label_recordtitle.setText(R.string.title_newblog);
        text_subject.setVisibility(View.VISIBLE);
        button_imginsert.setVisibility(View.VISIBLE);
        button_facical.setVisibility(View.VISIBLE);
        // bringToFront changes child order inside the parent so the two newly visible buttons draw
        // on top.
        button_imginsert.bringToFront();
        button_facical.bringToFront();
        // A single params object is shared by both buttons. The margins of 20 on each side and 5
        // below are in pixels, as LayoutParams margins always are.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 5);
        button_imginsert.setLayoutParams(params);
        button_facical.setLayoutParams(params);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoticon popup and consumes the key. Otherwise the default
        // handling runs, which finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && facesPopupWindow != null && facesPopupWindow.isShowing()) {
            facesPopupWindow.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * 将图片以缩略图形式插入到内容中
     */
    private void insertImage(String filepath) {

        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The image getter receives the img tag's src as a file path, decodes it, and
                // scales it. Bounds are set to the scaled size, because a drawable without bounds
                // would not draw.
                Bitmap bitmap = BitmapFactory.decodeFile(source);
                Drawable drawable = zoomDrawable(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        Spanned insertedSpanned = Html.fromHtml("<img src='" + filepath + "'/>",
                imageGetter, null);
        // 保存已经插入的内容
        if (list_insertedSpanned == null) {
            list_insertedSpanned = new ArrayList<Spanned>();
        }
        // Kept so uploadBlog can remove it when exactly one has been inserted.
        list_insertedSpanned.add(insertedSpanned);
        text_msgcontent.append(insertedSpanned);
    }

    /**
     * 按比例缩放图片，长边最大120
     */
    private Drawable zoomDrawable(Bitmap bitmap) {
        // 获取图片的宽和高
        int orignal_width = bitmap.getWidth();
        int orignal_height = bitmap.getHeight();
        float rate = (float) orignal_width / (float) orignal_height;
        // 获取长宽较大者的最大尺寸增加限制;
        int larger_size = Math.max(orignal_width, orignal_height);
        int base_size;
        if (larger_size > 120) {
            base_size = 120;
        } else {
            base_size = larger_size;
        }
        float resized_width, resized_height;
        // The comparison is strict, so a square image takes the else branch. For 100×100 the base
        // is 100 and both scales are 1.
        if (orignal_width > orignal_height) {
            resized_width = base_size;
            resized_height = resized_width / rate;
        } else {
            resized_height = base_size;
            resized_width = resized_height * rate;
        }
        // 计算缩放比例
        float scalewidth = resized_width / orignal_width;
        float scaleheight = resized_height / orignal_height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scalewidth, scaleheight);
        // 得到新的图片
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, orignal_width,
                orignal_height, matrix, true);
        return new BitmapDrawable(newbmp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts at most one picture: once the list has an entry, any returning result only shows
        // the maximum-reached toast. The gallery branch needs only non-null data, while the camera
        // branch needs RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (list_insertedPics == null) {
            list_insertedPics = new ArrayList<String>();
        }
        if (list_insertedPics.size() > 0) {
            Toast.makeText(NewRecordActivity.this, R.string.hint_maxpictures_reach, Toast.LENGTH_LONG).show();
        } else {
            if (requestCode == ApplicationConstant.FROM_GALLERY && data != null) {
                Uri uri = data.getData();
                Log.d("sns_chinaface_android", "retrieve img uri:" + uri.getPath());
                ContentResolver cr = this.getContentResolver();
                // The content URI is queried for the DATA column to get a file-system path, which
                // both the upload and the preview need.
                Cursor cursor = cr.query(uri, null, null, null, null);
                cursor.moveToFirst();
                String imgpath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                cursor.close();
                Log.d("sns_chinaface_android", "retrieve img file:" + imgpath);
                // Only the path is stored; the upload happens when send is tapped.
                list_insertedPics.add(imgpath);
                // The preview decodes the full image from the path, unlike insertImage, which
                // shrinks it.
                Drawable imgdraw = BitmapDrawable.createFromPath(imgpath);
                imgview_insertimg.setImageDrawable(imgdraw);
            } else if (requestCode == ApplicationConstant.FROM_CAMERA && resultCode == Activity.RESULT_OK) {
                // For the camera, the path comes from the "imgurl" key in the "img_url"
                // preferences. If the key is missing, getString returns the default "", and "" is
                // added to the list.
                SharedPreferences sp = getSharedPreferences("img_url", Context.MODE_PRIVATE);
                String filepath = sp.getString("imgurl", "");
                list_insertedPics.add(filepath);
                Drawable imgdraw = BitmapDrawable.createFromPath(filepath);
                imgview_insertimg.setImageDrawable(imgdraw);
            }
        }
    }

    /**
     * 上传日志的方法，需要在所有的图片全部上传完毕后调用
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    private synchronized void uploadBlog() throws ParserConfigurationException,
            SAXException {
        CommonResultHandler resultHandler = new CommonResultHandler(
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.getData() != null
                                && msg.getData().containsKey("message")
                                && !msg.getData().getString("message").equals("")) {
                            // 处理收到 的消息内容
                            Toast.makeText(NewRecordActivity.this,
                                    msg.getData().getString("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                        if (msg.arg1 == -1) {
                            UserHelp.logout("user.db", NewRecordActivity.this, MODE_PRIVATE);
                            Intent intent = new Intent();
                            intent.setClass(NewRecordActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                        // Re-enabled for any outcome. On success the result code BLOG_WRITE tells
                        // the caller a new entry was written.
                        imgbutton_msgsend.setEnabled(true);
                        if (msg.arg1 == 1) {
                            setResult(ApplicationConstant.BLOG_WRITE);//返回新建日志
                            NewRecordActivity.this.finish();
                        }
                    }
                });

        RequestConstructor rc = new RequestConstructor(
                "POST", "myapp/cp.php?ac=blog");
        rc.setRequestParameter("op", "add");
        rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
        rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
        rc.setRequestParameter("classid", "0");
        rc.setRequestParameter("subject", text_subject.getText().toString());
        // 如果日志中包含图片，则日志内容去除第一张标签
        Editable editText = text_msgcontent.getEditableText();
        // Only when exactly one span was recorded is that object passed to removeSpan. toString on
        // the Editable then returns only the characters, without any span markup.
        if (editText != null && list_insertedSpanned != null
                && list_insertedSpanned.size() == 1) {
            editText.removeSpan(list_insertedSpanned.get(0));
        }
        rc.setRequestParameter("message", editText.toString());
        rc.setRequestParameter("friend", "0");
        rc.setRequestParameter("makefeed", "1");
        rc.setRequestParameter("topicid", "0");
        rc.setRequestParameter("version", "CF_SNS_C201104180");
        // With any recorded results, picids is built from the non-zero ids. With none, it is sent
        // empty, so the parameter is always present.
        if (list_uploadedPicIds.size() != 0) {
            rc.setRequestParameter("picids", constructPicsIdXML());
        } else {
            rc.setRequestParameter("picids", "");
        }
        rc.setRequestParameter("blogsubmit", "true");
        CommonParser parser = new CommonParser(rc, resultHandler);
        new Thread(parser).start();
    }

    /**
     * 上传多个图片时:结束所以的图片上传返回时concat成生成新的图片ID标签
     */
    private String constructPicsIdXML() {
        // Concatenates the ids as picid elements and skips zeros. Example: [57, 0, 58] becomes
        // <picid>57</picid><picid>58</picid>, and a list of only zeros gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list_uploadedPicIds.size(); i++) {
            // Unboxing each Long into a long lets zero be checked with ==.
            long picid = list_uploadedPicIds.get(i);
            if (picid == 0) {
                continue;
            }
            sb.append("<picid>");
            sb.append(picid);
            sb.append("</picid>");
        }
        return sb.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("sns_chinaface_android", "NewRecordActivity on resume.");
    }
}
