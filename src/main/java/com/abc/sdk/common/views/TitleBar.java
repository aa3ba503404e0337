package com.abc.sdk.common.views;

/**
 * The title bar, menu and bottom bar of an SDK screen host, and the view stack they follow.
 */
public interface TitleBar {
    void setTitleDesc(int visibility, String content);

    void setTitleStep1Content(String content);

    void setTitleStep2Content(String content);

    void showTitleBar(boolean isShow);

    void showTitileCloseButton(boolean isShow);

    void showTitleSteps(int visibility, int activeStep);

    void showBottomBar(boolean isShow);

    void showLogoBar(int visibility);

    void showMenuItems(int visibility, int activeItem);

    void showMenuDeal(int visibility, int activeItem);

    /**
     * Pops the top view and refreshes the one below it.
     */
    void popViewFromStackWithUpdatedContent();
}
