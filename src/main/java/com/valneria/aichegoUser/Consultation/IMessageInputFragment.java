/*
 * Chat input bar that lets the user send text (with inline face codes), recorded voice, gallery
 * images or camera photos. Button clicks and input focus only pick a new mode and post it with
 * sendMessage under EVENT_INPUT_MODE_CHANGE; messageEvent receives it and calls changeInputMode,
 * which shows or hides the views for that mode. Typed text is re-rendered through FaceManager on
 * each change, and every kind of message is built with IMsgManager.createIMessage and handed to
 * IMsgManager.getInstance().send. Camera photos go to external storage and are deleted in
 * onDestroy.
 */
package com.valneria.aichegoUser.Consultation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.aichegoUser.Consultation.MsgManager.IMType;
import com.valneria.aichegoUser.Consultation.MsgManager.IMessage;
import com.valneria.aichegoUser.Consultation.MsgManager.IMsgManager;
import com.valneria.aichegoUser.Consultation.MsgManager.VoiceRecorder;
import com.valneria.aichegoUser.Consultation.adapter.FaceFragmentAdapter;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.UriGetUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息界面
 */

public class IMessageInputFragment extends BaseFragment implements IMessageFaceFragment.OnFaceInputListener {

    /**
     * What code messageEvent acts on; posted by msgInputFocused and sendInputModeChange.
     */
    private final int EVENT_INPUT_MODE_CHANGE = 10;

    /**
     * The four input modes below are mutually exclusive states of the bar; only changeInputMode
     * turns a mode into view visibility.
     */
    private final int MODE_TEXT_INPUT = 11;
    private final int MODE_TEXT_MORE_INPUT = 12;
    private final int MODE_TEXT_FACE_INPUT = 13;
    private final int MODE_VOICE_INPUT = 14;
    /**
     * The bar starts in voice mode, and initial applies this value first.
     */
    private int mode = MODE_VOICE_INPUT;

    @ViewInject(R.id.btn_voice_mode)
    private ImageView voiceBtn;// 语音输入按钮
    @ViewInject(R.id.msg_input)
    private EditText msgInput;// 消息输入框
    @ViewInject(R.id.voice_input)
    private TextView voiceInput;// 语音输入按钮
    @ViewInject(R.id.btn_face)
    private ImageView faceBtn;// 表情输入按钮
    @ViewInject(R.id.input_face_layout)
    private ViewPager faceLayout;// 表情输入层
    @ViewInject(R.id.btn_more)
    private ImageView moreBtn;// 更多按钮
    @ViewInject(R.id.input_more_layout)
    private View moreLayout;// 更多输入层
    @ViewInject(R.id.btn_send)
    private Button sendBtn;// 发送按钮

    /**
     * Created in initialVoiceRecorder; the touch listener checks it for null before starting or
     * stopping a recording.
     */
    private VoiceRecorder recorder = null;// 语音录制

    /**
     * Camera output files to remove in onDestroy, filled only after a captured photo has been
     * sent.
     */
    private List<File> deleteFiles = null;

    @Override
    protected int getFragmentView() {

        return R.layout.fragment_im_input;
    }

    @Override
    protected void initial(Bundle savedInstanceState, View rootView) {

        // Runs before the face pages and recorder are set up, so the first layout shows the voice
        // button bar with no soft keyboard.
        changeInputMode(mode);
        initialFaceFragment();
        initialVoiceRecorder();

        voiceInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Press-and-hold recording: finger down starts the recorder, and lifting,
                // cancelling or leaving the view stops it, which reports the file through
                // onRecordComplete.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        if (recorder != null)
                            recorder.startRecord();

                        T.showShort(getActivity(), "请开始讲话");

                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_OUTSIDE :

                        if (recorder != null)
                            recorder.stopRecord();

                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                }

                // Returning true claims the gesture; without it the view would not receive the
                // later UP or CANCEL events and recording would never stop.
                return true;
            }
        });

        msgInput.addTextChangedListener(new TextWatcher() {

            // Cleared while this watcher calls setText itself, because setText fires
            // afterTextChanged again and would recurse without end.
            boolean flag = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                /**
                 * 避免递归调用
                 */
                if (flag) {
                    flag = false;

                    // The cursor is saved before setText, which replaces the content and would
                    // otherwise lose the user's cursor position.
                    int selectionStart = msgInput.getSelectionStart();

                    // Bracketed face codes such as those inserted by onFaceInput are turned into
                    // face images by FaceManager on every edit.
                    msgInput.setText(FaceManager.getInstance().makeStaticFace(new SpannableString(s)));
                    msgInput.setSelection(selectionStart);

                    flag = true;
                }

                Log.i("", s.toString());

                String str = s.toString().trim();

                // Send and more buttons swap places: any non-blank text shows send, and
                // whitespace-only text counts as empty and shows more.
                sendBtn.setVisibility(str.length() == 0 ? View.GONE : View.VISIBLE);
                moreBtn.setVisibility(str.length() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        deleteFiles = new ArrayList<File>();
    }

    @Override
    protected void messageEvent(int event, Message msg) {

        // The new mode arrives in msg.arg1; other events are ignored.
        if (event == EVENT_INPUT_MODE_CHANGE) {

            changeInputMode(msg.arg1);
        }
    }

    public static IMessageInputFragment newInstance() {

        return new IMessageInputFragment();
    }

    @OnFocusChange(R.id.msg_input)
    private void msgInputFocused(View v, boolean hasFocus) {

        // Only gaining focus switches to text mode; losing focus leaves the current mode as it is.
        if (hasFocus) {
            mode = MODE_TEXT_INPUT;

            sendMessage(EVENT_INPUT_MODE_CHANGE, null, mode);
        }
    }

    @OnClick({R.id.btn_voice_mode, R.id.msg_input, R.id.btn_face, R.id.btn_more})
    private void sendInputModeChange(View v) {

        // The voice, face and more buttons toggle: pressing face in text mode gives face mode, and
        // pressing it again returns to text mode.
        switch (v.getId()) {
            case R.id.btn_voice_mode :
                mode = mode == MODE_VOICE_INPUT ? MODE_TEXT_INPUT : MODE_VOICE_INPUT;
                break;
            case R.id.msg_input :
                mode = MODE_TEXT_INPUT;
                break;
            case R.id.btn_face :
                mode = mode == MODE_TEXT_FACE_INPUT ? MODE_TEXT_INPUT : MODE_TEXT_FACE_INPUT;
                break;
            case R.id.btn_more :
                mode = mode == MODE_TEXT_MORE_INPUT ? MODE_TEXT_INPUT : MODE_TEXT_MORE_INPUT;
                break;
            default :
                break;
        }

        sendMessage(EVENT_INPUT_MODE_CHANGE, null, mode);
    }

    /**
     * 改变输入模式
     * 
     * @param mode
     */
    private void changeInputMode(int mode) {

        // The keyboard is hidden for every mode except plain text, so the face or more panels are
        // not covered by it.
        if (mode != MODE_TEXT_INPUT)
            closeKeyBoard();

        // Send and more visibility is first set from the current text, then the voice branch
        // overrides it so send stays hidden even when text exists.
        boolean hasText = msgInput.getText().toString().trim().length() != 0;

        sendBtn.setVisibility(hasText ? View.VISIBLE : View.GONE);
        moreBtn.setVisibility(hasText ? View.GONE : View.VISIBLE);

        if (mode == MODE_TEXT_INPUT) {
            voiceInput.setVisibility(View.GONE);
            msgInput.setVisibility(View.VISIBLE);

            voiceBtn.setImageResource(R.drawable.icon_im_voice);
            faceBtn.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);

            moreBtn.setImageResource(R.drawable.icon_im_more);
            faceBtn.setImageResource(R.drawable.icon_im_face);

        } else if (mode == MODE_TEXT_FACE_INPUT) {
            faceBtn.setImageResource(R.drawable.icon_im_keyboard);

            moreLayout.setVisibility(View.GONE);
            moreBtn.setImageResource(R.drawable.icon_im_more);

            faceLayout.setVisibility(View.VISIBLE);
        } else if (mode == MODE_VOICE_INPUT) {
            voiceBtn.setImageResource(R.drawable.icon_im_keyboard);

            voiceInput.setVisibility(View.VISIBLE);
            msgInput.setVisibility(View.GONE);
            faceBtn.setVisibility(View.GONE);

            sendBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
            faceBtn.setImageResource(R.drawable.icon_im_face);

            moreLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
        } else if (mode == MODE_TEXT_MORE_INPUT) {
            voiceInput.setVisibility(View.GONE);
            msgInput.setVisibility(View.VISIBLE);
            faceBtn.setVisibility(View.VISIBLE);

            moreBtn.setImageResource(R.drawable.icon_im_keyboard);
            voiceBtn.setImageResource(R.drawable.icon_im_voice);
            faceBtn.setImageResource(R.drawable.icon_im_face);

            moreLayout.setVisibility(View.VISIBLE);
            faceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭软键盘
     */
    private void closeKeyBoard() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
    }

    private void initialFaceFragment() {

        String[] staticFaces = FaceManager.getInstance().getAllStaticFace();

        int pageFaceMaxSize = 20;
        // Faces are split into pages of up to 20: for example 45 faces give ceil(2.25) = 3 pages
        // holding 20, 20 and 5 faces.
        int pageCount = (int) Math.ceil((double) staticFaces.length / pageFaceMaxSize);

        if (staticFaces != null) {

            FaceFragmentAdapter faceFragmentAdapter = new FaceFragmentAdapter(getChildFragmentManager());

            for (int i = 0; i < pageCount; i++) {
                int start = i * pageFaceMaxSize;
                int end = start + pageFaceMaxSize;
                // The last page is clipped to the array end so it holds only the remaining faces.
                if (end > staticFaces.length) {
                    end = staticFaces.length;
                }
                String[] pageFaces = new String[end - start];

                for (int j = start; j < end; j++) {

                    // The part from the last dot onward is cut off, so each face name is expected
                    // to carry a file extension.
                    pageFaces[j - start] = staticFaces[j].substring(0, staticFaces[j].lastIndexOf("."));
                }

                IMessageFaceFragment f = IMessageFaceFragment.newInstance(pageFaces);
                // Every page reports picks back to onFaceInput on this fragment.
                f.setOnFaceInputListener(IMessageInputFragment.this);
                faceFragmentAdapter.addFragment(f);
            }

            faceLayout.setAdapter(faceFragmentAdapter);
        }
    }

    private void initialVoiceRecorder() {

        recorder = new VoiceRecorder();
        recorder.setOnVoiceRecordListener(new VoiceRecorder.OnVoiceRecordListener() {

            @Override
            public void onRecording(double ratio, double db, int time) {
                Log.i("", "onRecording ---------time=" + time);
            }

            @Override
            public void onRecordComplete(String filename, int voicetime) {
                Log.i("", filename);

                sendVoiceMessage(filename, voicetime);
            }

            @Override
            public void onError(int code) {
                Log.i("", "onError=" + code);

                // Each known error code maps to its own toast; other codes are only logged.
                if (code == VoiceRecorder.ERROR_NO_SDCARD)
                    T.showShort(getActivity(), "no sdcard!");
                else if (code == VoiceRecorder.ERROR_PREPARE_FAILED)
                    T.showShort(getActivity(), "录音设备初始化失败");
                else if (code == VoiceRecorder.ERROR_LENGTH_NOT_ENOUGH)
                    T.showShort(getActivity(), "录音时间太短！");
            }
        });
    }

    @Override
    public void onFaceInput(String face, boolean isDelete) {

        // A picked face is inserted at the cursor as its name in brackets, which the text watcher
        // then renders as an image.
        if (!isDelete) {
            String fname = "[" + face + "]";
            int selection = msgInput.getSelectionStart();
            msgInput.getText().insert(selection, fname);
        } else {
            // Delete is sent as a DEL key press on the field, so it removes text before the cursor
            // just as a backspace would.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            msgInput.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        }
    }

    @OnClick(R.id.btn_send)
    public void onSendClick(View v) {

        sendTextMessage(msgInput.getText().toString());
    }

    private static final int IMAGE_BYGALLERY_REQUESTCODE = 10;
    private static final int IMAGE_BYCAMERA_REQUESTCODE = 11;
    private String cameraOutputPath;

    @OnClick({R.id.btn_camera, R.id.btn_picture})
    public void getImage(View v) {

        if (v.getId() == R.id.btn_camera) {

            if (MyApplication.getInstance().isSdcardExist()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Photos are written under AiCheGo/temp/c on external storage, and the directory
                // is created first if missing.
                cameraOutputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AiCheGo/temp/c" + "/";

                File file = new File(cameraOutputPath);

                if (!file.exists()) {
                    file.mkdirs();
                }

                // A millisecond timestamp file name gives each capture its own file.
                cameraOutputPath += System.currentTimeMillis() + ".jpg";

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraOutputPath)));

                startActivityForResult(intent, IMAGE_BYCAMERA_REQUESTCODE);
            } else {

                T.showShort(getActivity(), "未安装SD卡");
            }

        } else {
            Intent intent = new Intent();

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, IMAGE_BYGALLERY_REQUESTCODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == IMAGE_BYGALLERY_REQUESTCODE) {

            // A null result from the picker means nothing was chosen, so no image message is sent.
            if (data == null) {
                return;
            }

            String path = UriGetUtil.getPath(getActivity(), data.getData());
            sendImageMessage(path);
        } else if (requestCode == IMAGE_BYCAMERA_REQUESTCODE) {

            File f = new File(cameraOutputPath);
            // The camera outcome is judged by whether the output file exists rather than by
            // resultCode.
            if (f.exists()) {

                sendImageMessage(cameraOutputPath);

                // Queued so the captured file is removed when this fragment is destroyed.
                deleteFiles.add(f);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送文本消息
     * 
     * @param text
     */
    public void sendTextMessage(String text) {

        // Empty text is not sent; on success the field is cleared, which through the text watcher
        // hides send and shows more again.
        if (!TextUtils.isEmpty(text)) {
            // The message is built with the fixed argument "1" and the current user's id, the same
            // pattern as the image and voice senders.
            IMessage msg = IMsgManager.createIMessage(IMType.TEXT, "1", MyApplication.getInstance().getCurrentUser().getId());
            msg.setContent(text);
            IMsgManager.getInstance().send(msg);
            msgInput.setText("");
        }
    }

    /**
     * 发送图片
     * 
     * @param path
     */
    public void sendImageMessage(String path) {

        // An empty path, for example when UriGetUtil cannot resolve the picked image, shows a
        // failure toast instead of sending.
        if (TextUtils.isEmpty(path)) {
            T.showShort(getActivity(), "获取图片失败");

        } else {
            IMessage msg = IMsgManager.createIMessage(IMType.IMAGE, "1", MyApplication.getInstance().getCurrentUser().getId());
            msg.setLocalFilePath(path);
            IMsgManager.getInstance().send(msg);
            msgInput.setText("");
        }
    }

    /**
     * 发送语音
     * 
     * @param path
     * @param voicetime
     */
    public void sendVoiceMessage(String path, int voicetime) {

        if (TextUtils.isEmpty(path)) {
            T.showShort(getActivity(), "获取音频文件失败");

        } else {
            IMessage msg = IMsgManager.createIMessage(IMType.VOICE, "1", MyApplication.getInstance().getCurrentUser().getId());
            // Voice messages carry the length reported by the recorder alongside the local audio
            // file path.
            msg.setVoiceTime(voicetime);
            msg.setLocalFilePath(path);
            IMsgManager.getInstance().send(msg);
            msgInput.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the camera files queued in onActivityResult.
        for (int i = 0; i < deleteFiles.size(); i++) {
            deleteFiles.get(i).delete();
        }

    }

}
