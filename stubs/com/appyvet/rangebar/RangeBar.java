package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.slider.RangeSlider;

import java.util.List;

/**
 * STUB (outside code, not served): a small working range bar on material's RangeSlider, with only
 * what the settings screens call. Ticks come from the layout (valueFrom, valueTo, stepSize); a pin
 * index is its tick's position counted from valueFrom.
 */
public class RangeBar extends RangeSlider {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setSelectorColor(int color) {
        setHaloTintList(ColorStateList.valueOf(color));
    }

    public void setPinRadius(float radius) {
        setThumbRadius(Math.round(radius / 4));
    }

    public void setConnectingLineColor(int color) {
        setTrackActiveTintList(ColorStateList.valueOf(color));
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setValues(leftPinValue, rightPinValue);
    }

    public void setOnRangeBarChangeListener(final OnRangeBarChangeListener listener) {
        addOnChangeListener((slider, value, fromUser) -> {
            List<Float> values = getValues();
            float left = values.get(0), right = values.get(1);
            listener.onRangeChangeListener(this, pinIndex(left), pinIndex(right),
                    String.valueOf(Math.round(left)), String.valueOf(Math.round(right)));
        });
    }

    private int pinIndex(float value) {
        return Math.round((value - getValueFrom()) / getStepSize());
    }
}
