/*
 * Wraps text beside a box on the leading side of the view by predicting which characters land on
 * the lines next to the box and giving them a leading margin. setWrappedText measures each
 * paragraph word by word, fills lines with addWordToLine and cuts over-wide words into pieces. It
 * then covers the first linesOccupied wrapped lines with an IndentSpan. Widths come from the
 * current view width, so the view must already be laid out for the prediction to match.
 */
package com.pelrenia.citykomi.ui.common.textView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MargedTextView extends AppCompatTextView {

    public MargedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Indents the first lines of the text so that it flows beside a box of the given height and width.
    public void setWrappedText(int qrCodeSize, int qrCodePadding, String text) {
        // The number of text lines needed to span the box height plus 30 pixels, minus one. For
        // example, a 200-pixel box at a 40-pixel text size gives ceil(230 / 40) - 1 = 5 lines; the
        // division is floating-point because getTextSize returns a float.
        int linesOccupied = (int)Math.ceil((qrCodeSize + 30) / this.getPaint().getTextSize()) - 1;
        String[] paragraphs = text.split("\n");
        int indentedLength = 0;
        int linesUsed = 0;
        Paint textPaint = new Paint();
        textPaint.setTextSize(this.getTextSize());
        textPaint.setTypeface(this.getTypeface());
        // The text width beside the box; it matches the span's margin of qrCodePadding + 30, so
        // the measuring here and the real layout use the same width.
        float maxWidth = (float)(this.getWidth() - qrCodePadding - 30);
        for(int i = 0; i < paragraphs.length && linesUsed < linesOccupied; ++i) {
            String paragraph = paragraphs[i];
            ArrayList result = new ArrayList();
            ArrayList line = new ArrayList();
            // Consecutive whitespace characters give empty words, and joining them back with
            // single spaces keeps each rebuilt line as long as the source text it stands for.
            String[] words = paragraph.split("\\s");
            int index;
            int end;
            if (words.length > 0) {
                int wordCount = words.length;

                for(index = 0; index < wordCount; ++index) {
                    String word = words[index];
                    List listOfStringsToJoin;
                    if (textPaint.measureText(word) < maxWidth) {
                        this.addWordToLine(maxWidth, textPaint, result, line, word);
                    } else {
                        int pieceStart;
                        // Reached only for a word at least maxWidth wide; a word exactly that wide
                        // is kept whole, and wider ones are cut.
                        if (!TextUtils.isEmpty(word) && !(textPaint.measureText(word) <= maxWidth)) {
                            listOfStringsToJoin = new ArrayList();
                            pieceStart = 0;

                            // Grows a piece one character at a time; once it reaches maxWidth, the
                            // piece without its last character is emitted and the next piece
                            // starts at that character. With room for four characters,
                            // "abcdefghij" becomes "abcd", "efgh", "ij".
                            for(end = 1; end <= word.length(); ++end) {
                                String piece = word.substring(pieceStart, end);
                                if (textPaint.measureText(piece) >= maxWidth) {
                                    listOfStringsToJoin.add(word.substring(pieceStart, end - 1));
                                    pieceStart = end - 1;
                                }

                                if (end == word.length()) {
                                    listOfStringsToJoin.add(word.substring(pieceStart, end));
                                }
                            }
                        } else {
                            listOfStringsToJoin = Arrays.asList(word);
                        }

                        Iterator parts = listOfStringsToJoin.iterator();

                        while(parts.hasNext()) {
                            String element = (String)parts.next();
                            this.addWordToLine(maxWidth, textPaint, result, line, element);
                        }
                    }
                }
            }

            // Flushes the paragraph's last partial line, which addWordToLine emits only when a
            // later word overflows it.
            if (!line.isEmpty()) {
                result.add(TextUtils.join(" ", line));
            }

            index = 0;

            // Counts characters of the lines that fall inside the indented area. One is added
            // after each line: for the space lost where it wraps, or after a paragraph's last line
            // for the newline removed by split.
            while(index < result.size() && linesUsed < linesOccupied) {
                indentedLength += ((String)result.get(index)).length() + 1;
                ++linesUsed;
                ++index;
            }
        }

        // The span starts at the beginning of the text; the end is capped because the +1 after the
        // last counted line can run past the end.
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new IndentSpan(linesOccupied, qrCodePadding + 30), 0, Math.min(indentedLength, text.length()), 0);
        this.setText(spanString);
    }

    /**
     * Appends a word to the current line. If the joined line reaches maxWidth, the earlier words
     * go to result as one finished line and the word starts a new line. The caller flushes the
     * final line.
     */
    public final void addWordToLine(float maxWidth, Paint textPaint, ArrayList<String> result, ArrayList<String> line, String element) {
        line.add(element);
        if (textPaint.measureText(TextUtils.join(" ", line)) >= maxWidth) {
            line.remove(line.size() - 1);
            result.add(TextUtils.join(" ", line));
            line.clear();
            line.add(element);
        }

    }

    /**
     * drawLeadingMargin draws nothing, so the margin is only blank space.
     */
    public class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        public int indent;
        public int lineCount;

        public IndentSpan(int lines, int margin) {
            this.indent = margin;
            this.lineCount = lines;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // Android passes first as true for the first getLeadingMarginLineCount lines, so only
            // those lines are indented.
            return first ? this.indent : 0;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return this.lineCount;
        }
    }
}
