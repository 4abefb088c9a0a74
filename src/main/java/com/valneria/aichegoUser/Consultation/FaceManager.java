/*
 * Loads emoticon images from the "facepng" assets folder and turns bracketed names in text into
 * inline images. makeStaticFace finds each [name] token, decodes facepng/name.png through
 * openStaticFace, and lays an ImageSpan over the token. getAllStaticFace lists the file names in
 * that folder. append splices text into a string over a selection. getInstance creates one
 * instance on first use, built on the application's asset manager.
 */
package com.valneria.aichegoUser.Consultation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.valneria.aichegoUser.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceManager {
    private static FaceManager instance;
    private static final String FACE_PNG = "facepng";
    private static final String FACE_GIF = "facegif";

    private AssetManager assetManager = null;

    public FaceManager() {
        assetManager = MyApplication.getInstance().getAssets();
    }

    public static FaceManager getInstance() {
        if (instance == null) {
            instance = new FaceManager();
        }
        return instance;
    }

    public String[] getAllStaticFace() {
        String[] facePNGs = null;
        try {
            // Returns null when listing the folder fails.
            facePNGs = assetManager.list(FACE_PNG);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return facePNGs;
    }

    public Bitmap openStaticFace(String faceName) {
        Bitmap bitmap = null;
        try {
            // The name is given without extension; ".png" is added here. Returns null if the asset
            // can't be opened or decoded.
            InputStream is = assetManager.open(FACE_PNG + "/" + faceName
                    + ".png");
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public CharSequence makeStaticFace(Spanned spannedText) {
        // The non-greedy \S+? stops at the first closing bracket, so "[smile][cry]" yields two
        // names, "smile" and "cry". Whitespace inside the brackets prevents a match.
        Pattern p = Pattern.compile("\\[(\\S+?)\\]");

        SpannableStringBuilder ssb = new SpannableStringBuilder(spannedText);

        Matcher matcher = p.matcher(spannedText);
        while (matcher.find()) {
            Log.i("1", matcher.group(1));
            String faceName = matcher.group(1);
            ImageSpan imageSpan = new ImageSpan(MyApplication.getInstance(),
                    openStaticFace(faceName));
            // The span covers the brackets as well, so the whole token displays as the image.
            ssb.setSpan(imageSpan, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    public String append(String originalText,String appendText,int selectionStart,int selectionEnd){
    	// Requires 0 ≤ selectionStart ≤ selectionEnd ≤ length, or substring throws. For "abc" with
    	// "X": a selection of 1..1 gives "aXbc", and 1..2 gives "aXc".
    	String replace = originalText.substring(selectionStart,selectionEnd);
    	String str = "";
    	if(TextUtils.isEmpty(replace)){
    		String left = originalText.substring(selectionStart,originalText.length());
    		String pre = originalText.substring(0,selectionStart);
    		str = pre+appendText+left;
    	}else{
    		str = originalText.substring(0,selectionStart)+appendText+originalText.substring(selectionEnd);
    	}
		Log.i("",str);
		return str;
    }
    
}
