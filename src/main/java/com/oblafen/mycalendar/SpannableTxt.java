/*
 * Applies one kind of text span to the occurrences of a token, with each method repeating the same
 * search loop around a different span. Indices are found in txt, so txt must hold the same
 * characters as spn for the ranges to land on the token. Each match gets a new span over start to
 * start plus token length, flagged exclusive at both ends so text typed at its edges stays
 * unstyled. The next search begins at that end, so matches never overlap, and when all is false
 * only the first match is styled.
 */
package com.oblafen.mycalendar;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

public class SpannableTxt  {

    public static void foregroundColorSpan(Spannable spn, String txt, String token, int fgColor, boolean all)
    {
        // Example: in txt "ab ab" the token "ab" marks 0-2 and 3-5 with all true, and only 0-2
        // with all false; the token "aa" in "aaa" marks only 0-2. A missing token sets no span.
        int start = txt.indexOf(token);
        int end,spanflag;

        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
           spn.setSpan(new ForegroundColorSpan(fgColor), start, end, spanflag);

            // The token must be non-empty when all is true: an empty token is found again at end,
            // which equals start, so the loop never advances.
            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    /**
     * Same loop as foregroundColorSpan, painting bgcolor behind each match.
     */
    public static void backgroundColorSpan(Spannable spn, String txt, String token, int bgcolor, boolean all)
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new BackgroundColorSpan(bgcolor), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    public static void styleSpan(Spannable spn, String txt, String token, int style, boolean all) //style = Typeface.BOLD, Typeface.ITALIC
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new StyleSpan(style), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    /**
     * proportion scales the text size relative to the surrounding text, e.g. 1.5f draws each match
     * at 150 percent.
     */
    public static void relativeSizeSpan(Spannable spn, String txt, String token, float proportion, boolean all)
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new RelativeSizeSpan(proportion), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    /**
     * Underline and strikethrough take no parameter, so every match gets an identical line.
     */
    public static void underlineSpan(Spannable spn, String txt, String token, boolean all)
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new UnderlineSpan(), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    public static void strikethroughSpan(Spannable spn, String txt, String token, boolean all)
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new StrikethroughSpan(), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    /**
     * Superscript and subscript raise or lower the baseline of each match without changing its
     * size.
     */
    public static void superscriptSpan(Spannable spn, String txt, String token, boolean all)
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new SuperscriptSpan(), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    public static void subscriptSpan(Spannable spn, String txt, String token, boolean all)
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new SubscriptSpan(), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    /**
     * Each link's URL is the token itself, so the token should be a complete URL for a click to
     * open it.
     */
    public static void uRLSpan(Spannable spn, String txt, String token, boolean all)   //URL
    {
        int start = txt.indexOf(token);
        int end,spanflag;
        while (start != -1)
        {
            end =  start + token.length();
            spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            spn.setSpan(new URLSpan(token), start, end, spanflag);

            start = txt.indexOf(token,end);
            if (!all)
                break;
        }
    }

    /**
     * Every match shows the same short toast on act when clicked.
     */
    public static void clickableSpan(final Spannable spn, final String txt, String token, View view, boolean all, final Activity act)
    {
        int spanflag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

        int start = txt.indexOf(token);
        int end;
        while (start != -1)
        {
            // A span object marks one range, so each match gets its own.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Toast.makeText(act, "sgthsfg", Toast.LENGTH_SHORT).show();
                }
            };

            end =  start + token.length();
            spn.setSpan(clickableSpan, start, start + token.length(), spanflag);

            start = txt.indexOf(token,end);

            if (!all)
                break;
        }

    }


}
