/*
 * Callbacks for the game list: adding a game or tapping one.
 */
package com.obvirex.tapgaplay.advanceanterfaces;

import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

public interface AdvanceOnGameIconClick {
    void onGameAddClick();

    void onGameIconClick(AdvanceGameAppModel gameAppModel);
}
