/*
 * Takes over the context-menu paste and inserts only the first clipboard item, turned into plain
 * text, over the current selection. Every other menu item goes to EditText as usual.
 */
package com.lanmenix.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that pastes the clipboard as plain text at the cursor, dropping any styling.
 */
public class PasteEditText extends EditText {

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            // With an empty clipboard, the paste is reported as not handled and the text stays as
            // it is.
            if (clip == null || clip.getItemCount() == 0) {
                return false;
            }
            CharSequence text = clip.getItemAt(0).coerceToText(getContext()).toString();
            // The two selection ends are put in order and clamped at zero, because the start can
            // come after the end, and both are -1 when there is no cursor.
            int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
            int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
            getText().replace(start, end, text);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
