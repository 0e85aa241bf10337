package com.allator.ui;

/**
 * Передача данных между компонентами: получатель узнает об изменении значения
 */
public interface InterchangeListener<T> {
    void dataChanged(T data);
}
