/*
 * Holds one data value of type T and one listener for values of type V. Each setter replaces the
 * previous value, and showData does nothing unless a subclass overrides it.
 */
package com.allator.ui.fragments;

import androidx.fragment.app.Fragment;

import com.allator.ui.InterchangeListener;

//Фрагмент-помощник, используется для обратной связи с родительской активностью
public class HelperFragment<T, V> extends Fragment {
    protected InterchangeListener<V> listener;
    protected T data;

    public void addListener(InterchangeListener<V> listener){
        this.listener = listener;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void showData(){}
}
