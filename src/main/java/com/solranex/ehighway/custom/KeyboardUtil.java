/*
 * In-window soft keyboard with two XML layouts, province and letter, that writes its keys into one
 * EditText. The KeyboardView is put into the activity's own root layout instead of a separate
 * window. shared() keeps one instance per activity and points it at the latest EditText.
 * hideKeyboard detaches the view and clears the singleton, so the next shared() call builds a
 * fresh keyboard.
 */
package com.solranex.ehighway.custom;

import android.app.Activity;
import android.app.Service;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solranex.ehighway.R;

import java.io.UnsupportedEncodingException;

/**
 *键盘util
 */
public class KeyboardUtil {

    private Activity activity;
    private KeyboardView keyboardView;
    private Keyboard provinceKeyboard;// 软键盘
    private Keyboard letterKeyboard;// 软键盘
    private EditText etContent;
    /**
     * True while keyboardView is attached to rootView; this guards against adding the view twice
     * or removing it when absent.
     */
    private boolean isShow = false;
    private final AudioManager audioManager;
    private ViewGroup rootView;

    private static KeyboardUtil mInstance;

    private KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        // Plays a click, then dispatches on primaryCode: delete, done, letter, digit, code 110, or
        // any other code as an area/position code.
        public void onKey(int primaryCode, int[] keyCodes) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
            CharSequence content = etContent.getText();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Deleting on empty text does nothing.
                if (content.length() > 0) {
                    // 删除
                    etContent.setText(content.subSequence(0, content.length() - 1));
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
            } else if (Character.toString((char) primaryCode).matches("[A-Z]")) {
                String str = Character.toString((char) primaryCode);
                str = str.toUpperCase();
                if (content.length() < 8) {
                    // 大写字母
                    etContent.setText(content + str);
                }
            } else if ((primaryCode >= 0) && (primaryCode <= 9)) { // 数字键
                if (content.length() < 8) {
                    etContent.setText(content + String.valueOf(primaryCode));
                }
            } else if (primaryCode == 110) {
                // Replaces the whole text rather than appending.
                etContent.setText("WJ");
            } else {
                // Any other code also replaces the whole text, so pressing such a key starts the
                // input over.
                etContent.setText(codeToChinese(String.valueOf(primaryCode)));
            }
        }

        public void onPress(int primaryCode) {
        }

        public void onRelease(int primaryCode) {
        }

        public void onText(CharSequence text) {
        }

        public void swipeDown() {
        }

        public void swipeLeft() {
        }

        public void swipeRight() {
        }

        public void swipeUp() {
        }
    };

    /**
     * Flag 0 shows the province layout; any other value shows the letter layout.
     */
    public void changeBoard(int flag) {
        if (flag == 0) {
            keyboardView.setKeyboard(provinceKeyboard);
        } else {
            keyboardView.setKeyboard(letterKeyboard);
        }
    }

    /**
     * 构造窗口
     *
     * @param activity
     * @param edit
     */
    private KeyboardUtil(Activity activity, EditText edit) {
        this.etContent = edit;
        provinceKeyboard = new Keyboard(activity, R.xml.key_province);
        letterKeyboard = new Keyboard(activity, R.xml.key_letter);
        this.activity = activity;
        // Inflated with no parent; showKeyboard attaches it later.
        keyboardView = (KeyboardView) LayoutInflater.from(activity).inflate(R.layout.keyboard_layout, null);
        keyboardView.setKeyboard(provinceKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setPressed(true);
        keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
        audioManager = (AudioManager) activity.getSystemService(Service.AUDIO_SERVICE);
        // First child of the content frame, which is the root of the activity's own layout.
        rootView = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * 显示窗口
     */
    public void showKeyboard() {
        if (!isShow) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Pins the keyboard to the bottom of the root layout.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rootView.addView(keyboardView, layoutParams);
            isShow = true;
        }
    }

    /**
     * 隐藏窗口
     */
    public void hideKeyboard() {
        if (rootView != null && keyboardView != null && isShow) {
            isShow = false;
            rootView.removeView(keyboardView);
        }
        // Cleared even when nothing was shown, so the next shared() call always builds a new
        // instance.
        mInstance = null;
    }

    /**
     * 单例
     *
     * @param activity
     * @param edit
     * @return
     */
    public static KeyboardUtil shared(Activity activity, EditText edit) {
        // A keyboard made for another screen is not reused: it would show in that screen's root.
        if (mInstance == null || mInstance.activity != activity) {
            mInstance = new KeyboardUtil(activity, edit);
        }
        // Rebound on every call, so a reused instance writes to the field just passed in.
        mInstance.etContent = edit;
        return mInstance;
    }

    /**
     * The code string needs at least four digits. The first two are the area and the next two the
     * position; adding 160 to each gives the two GB2312 bytes. For example, "1601" gives area 16 →
     * byte 176 and position 01 → byte 161, and the pair is decoded as GB2312. If the charset is
     * unsupported, the method returns an empty string.
     */
    public String codeToChinese(String string) {
        // 汉字区域码,十进制
        String code ;
        // 汉字位码,十进制
        String high;
        String low;
        byte[] b = new byte[2];// 定义字节数组，存放高位和低位二进制数据

        // 根据区码和位码计算出汉字高,低位二进制数据
        code = string;
        high = code.substring(0, 2);
        int area = Integer.parseInt(high);// 把字符串转换成对应的整型
        b[0] = (byte) (area + 160);
        low = code.substring(2, 4);
        int position = Integer.parseInt(low);// 把字符串转换成对应的整型
        b[1] = (byte) (position + 160);

        String chinese = "";
        try {
            chinese = new String(b, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return chinese;
    }
}
