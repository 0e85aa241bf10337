/*
 * Wires a search field found under root. Each text change goes to afterTextChange, the keyboard's
 * search or done action hides the keyboard and calls doSearch, and the optional cancel button
 * empties the field. Nothing is attached until init is called, and the field must already exist
 * under root by then. Subclasses supply doSearch and may override afterTextChange.
 */
package com.allator.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.R;

/**
 * Строка поиска внутри переданного корня: поле editTextSearch и кнопка очистки buttonCancel.
 * Каждое изменение текста передается в afterTextChange (по умолчанию - сразу в doSearch),
 * кнопка "поиск" клавиатуры запускает doSearch.
 */
public abstract class SearchComponent {
    private final Context context;
    private final View root;
    private EditText editText;

    public SearchComponent(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    /**
     * Receives the whole current text, including the empty string after the field is cleared.
     */
    public abstract void doSearch(String text);

    public void afterTextChange(Editable s) {
        // By default every keystroke triggers a search with the full text.
        doSearch(s.toString());
    }

    public void init() {
        // init should run once per instance, because a second call adds another watcher and each
        // change would then search twice.
        editText = (EditText) root.findViewById(R.id.editTextSearch);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterTextChange(s);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action is treated like search, so keyboards that show done still
                // trigger a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doSearch(v.getText().toString());
                    // Returning true consumes the action, so the keyboard does not also run its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        View buttonCancel = root.findViewById(R.id.buttonCancel);
        // root may have no cancel button, in which case only the field is wired.
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing goes through the text watcher, so it calls afterTextChange with
                    // empty text and, by default, doSearch with "".
                    editText.setText("");
                }
            });
        }
    }
}
