/*
 * Extends EditText so that choosing paste from the text context menu notifies a single registered
 * PasteListener after the paste has been applied.
 */
package com.jalsafen.parentalcontrol.Libraries;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class APEditTextCallback extends EditText
{
    private PasteListener pasteListener;

    public interface PasteListener
    {
        public void onPaste();
    }

    public APEditTextCallback(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void notifyPaste()
    {
        // With no listener registered, notifying a paste does nothing.
        if (pasteListener != null)
        {
            pasteListener.onPaste();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id)
    {
        // super runs first, so the pasted text is already in the field when onPaste fires, and its
        // result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);

        switch(id)
        {
            case android.R.id.paste:
                notifyPaste();
                break;
        }

        return consumed;
    }

    public void setOnPasteListener(PasteListener pasteListener)
    {
        this.pasteListener = pasteListener;
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
    }
}
