/*
 * Forwards each TextWatcher callback to the static Brirodex text hooks, tagged with the field id
 * given at construction. Each call passes the current text length and the change offsets rather
 * than the text itself.
 */
package com.brirodex.mobile.sdk.managers;

import android.text.Editable;
import android.text.TextWatcher;

import com.brirodex.mobile.sdk.Brirodex;
import com.brirodex.mobile.sdk.utils.Logger;

public class BrirodexTextWatch implements TextWatcher {

    public final Logger LOG = new Logger(BrirodexTextWatch.class);
    public final int id;

    public BrirodexTextWatch(int id) {
        this.id = id;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Brirodex.onTextBefore(id, s.length(), start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Brirodex.onTextOn(id, s.length(), start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Brirodex.onTextAfter(id, s.length());
    }
}
