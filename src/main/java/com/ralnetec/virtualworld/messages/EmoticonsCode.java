/*
 * Turns message text into a Spannable in which each emoticon code is covered by an ImageSpan of
 * its drawable. vInit builds a shared code-to-drawable map and one alternation pattern over every
 * code. It runs under the class lock and builds them only once. getSmiledText calls it before
 * matching so both exist, and vAddCodes fills the map from three string arrays.
 */
package com.ralnetec.virtualworld.messages;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.ralnetec.virtualworld.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces emoticon codes in text with their images. The codes are the picker's string arrays:
 * emoticonsNormal[i] is emo_(i+1), emoticonsBoy[i] teddy_boy_(i+1), emoticonsGirl[i] teddy_girl_(i+1).
 */
public class EmoticonsCode {
    private static Map<String, Integer> emoticons;
    private static Pattern pattern;

    public static CharSequence getSmiledText(Context context, String text) {
        vInit(context);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        // Images are drawn at about the height of a line of text.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics());
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // group() is always a map key, because the pattern is built only from the map's keys.
            Drawable drawable = context.getResources().getDrawable(emoticons.get(matcher.group()));
            drawable.setBounds(0, 0, size, size);
            // Exclusive bounds keep text typed next to a code outside its image.
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Builds the code table once. Longer codes come first in the pattern, so a code that begins
     * with a shorter one still matches whole.
     */
    private static synchronized void vInit(Context context) {
        // pattern is assigned last, so a non-null pattern means the map is already complete.
        if (pattern != null) return;
        Resources res = context.getResources();
        emoticons = new HashMap<>();
        vAddCodes(res, context.getPackageName(), R.array.emoticonsNormal, "emo_");
        vAddCodes(res, context.getPackageName(), R.array.emoticonsBoy, "teddy_boy_");
        vAddCodes(res, context.getPackageName(), R.array.emoticonsGirl, "teddy_girl_");

        List<String> codes = new ArrayList<>(emoticons.keySet());
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Alternation tries codes left to right, so a 3-character code sorts ahead of a
                // 2-character one that begins it.
                return b.length() - a.length();
            }
        });
        StringBuilder regex = new StringBuilder();
        for (String code : codes) {
            if (regex.length() > 0) regex.append('|');
            // Quoting makes regex characters such as ')' inside a code match literally.
            regex.append(Pattern.quote(code));
        }
        pattern = Pattern.compile(regex.toString());
    }

    private static void vAddCodes(Resources res, String packageName, int arrayId, String drawablePrefix) {
        String[] codes = res.getStringArray(arrayId);
        for (int i = 0; i < codes.length; i++) {
            // Index 0 with prefix "emo_" looks up emo_1. Empty codes and missing drawables (id 0)
            // are skipped, and a code repeated in a later array replaces the earlier entry.
            int drawableId = res.getIdentifier(drawablePrefix + (i + 1), "drawable", packageName);
            if (codes[i].length() > 0 && drawableId != 0) {
                emoticons.put(codes[i], drawableId);
            }
        }
    }
}
