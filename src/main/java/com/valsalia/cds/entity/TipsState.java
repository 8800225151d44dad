package com.valsalia.cds.entity;

import java.util.List;

/**
 * The POS's tips request: the preset percentages in hundredths of a percent (1500 is 15%), and
 * whether a custom amount may be typed.
 */
public class TipsState {
    private List<Long> tipsPresets;
    private boolean customTip;

    public List<Long> getTipsPresets() {
        return tipsPresets;
    }

    public boolean isCustomTip() {
        return customTip;
    }
}
