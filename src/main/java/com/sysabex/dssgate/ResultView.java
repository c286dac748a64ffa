package com.sysabex.dssgate;

/**
 * A screen that shows a result of type T and its loading state.
 */
public interface ResultView<T> {

    void showResult(T result);

    void showLoading2();

    void hideLoading2();

    void onSessionExpired();
}
