/*
 * Rewrites the text of one EditText after each edit with the result of Util.formatCardNo, then
 * puts the cursor at the end.
 */
package com.lanvelix.cyberpay.assist.ui.custom;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanvelix.cyberpay.assist.common.util.Util;

public class CardNoInputWatcher implements TextWatcher {

    private EditText editText;

    public CardNoInputWatcher(EditText editText) {
        this.editText = editText;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        String orgCardNo = s.toString();
        // Empty text is left as is, so clearing the field causes no rewrite.
        if (Util.isEmpty(orgCardNo)) {
            return;
        }
        String formatCardNo = Util.formatCardNo(orgCardNo);
        // setText fires this watcher again, and this check skips the rewrite once the text already
        // equals its formatted form; setting the selection afterwards keeps the cursor after the
        // last character.
        if (!orgCardNo.equals(formatCardNo)) {
            this.editText.setText(formatCardNo);
            Selection.setSelection(this.editText.getText(), formatCardNo.length());            
        }
    }

}
