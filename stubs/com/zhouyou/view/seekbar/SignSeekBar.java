// Stand-in for the zhouyou SignSeekBar library (not served by any registry): a seek bar with a unit and a colour builder.
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SignSeekBar extends SeekBar {
    private final ConfigBuilder configBuilder = new ConfigBuilder();
    private String unit;
    private int signBorderColor;

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ConfigBuilder getConfigBuilder() {
        return configBuilder;
    }

    public class ConfigBuilder {
        private Integer signBorderColor, thumbColor, trackColor, secondTrackColor;

        public ConfigBuilder signBorderColor(int color) {
            signBorderColor = color;
            return this;
        }

        public ConfigBuilder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            trackColor = color;
            return this;
        }

        public ConfigBuilder secondTrackColor(int color) {
            secondTrackColor = color;
            return this;
        }

        public void build() {
            // The border colour is only stored, and setUnit only stores the unit; this view draws
            // no sign above the thumb as the library's does, so neither has a visible effect.
            if (signBorderColor != null) SignSeekBar.this.signBorderColor = signBorderColor;
            if (thumbColor != null) setThumbTintList(ColorStateList.valueOf(thumbColor));
            if (trackColor != null) setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
            if (secondTrackColor != null) setProgressTintList(ColorStateList.valueOf(secondTrackColor));
            invalidate();
        }
    }
}
