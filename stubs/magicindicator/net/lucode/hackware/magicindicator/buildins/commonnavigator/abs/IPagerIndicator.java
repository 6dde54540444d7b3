// Stand-in for the MagicIndicator library in this project, written from its callers: the type of
// an indicator that an adapter may give; the callers give none and the navigator draws none.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
