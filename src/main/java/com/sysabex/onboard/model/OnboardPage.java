/*
 * Holds the data for one onboarding page: its number, background color string, image resource id,
 * title and description. Title and description can be set only through the five-argument
 * constructor, while the other three fields also have setters.
 */
package com.sysabex.onboard.model;

public class OnboardPage {
    int pageNum;
    String bgColor;
    /**
     * This is an Android drawable resource id, which the page fragment passes to
     * ImageView.setImageResource.
     */
    int imgResId;
    String title;
    String description;

    public OnboardPage() {}

    public OnboardPage(int pageNum, String bgColor, int imgResId, String title, String description) {
        this.bgColor = bgColor;
        this.title = title;
        this.description = description;
        this.pageNum = pageNum;
        this.imgResId = imgResId;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getDescription() {
        return description;
    }

    public int getImgResId() {
        return imgResId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getTitle() {
        return title;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
