package com.draletro.lpestimate.base;

/**
 * A view that is handed the presenter driving it.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
