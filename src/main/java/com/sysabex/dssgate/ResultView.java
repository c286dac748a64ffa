package com.sysabex.dssgate;

/**
 * A screen that is handed its presenter of type T, with its loading state.
 */
public interface ResultView<T> {

    void setPresenter(T presenter);

    void showLoading2();

    void hideLoading2();

    void onSessionExpired();
}
