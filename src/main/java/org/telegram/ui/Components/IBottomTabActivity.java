package org.telegram.ui.Components;

/** A host with the bottom tab bar. */
public interface IBottomTabActivity {

    void onBottomTabVisibility(boolean visible);

    void showIndicator(int tabId);

    void setUnReadCount(int count);
}
