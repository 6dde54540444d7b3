// Stand-in for the MagicIndicator library in this project, written from its callers: a page title
// view in the navigator (it must be a View).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    /**
     * 1 when its page is selected, 0 when another is, in between while the pager scrolls.
     */
    void onSelectedFraction(float fraction);
}
