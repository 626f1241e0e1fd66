package com.telrorio.fitchit.Adapter;

/**
 * One point of a chart: its x label and the reading, or the high and low readings of blood
 * pressure.
 */
public class Chart_Items {

    String xLabel;
    float yValue, yValueHigh, yValueLow;

    public String getxLabel() {
        return xLabel;
    }

    public void setxLabel(String xLabel) {
        this.xLabel = xLabel;
    }

    public float getyValue() {
        return yValue;
    }

    public void setyValue(float yValue) {
        this.yValue = yValue;
    }

    public float getyValueHigh() {
        return yValueHigh;
    }

    public void setyValueHigh(float yValueHigh) {
        this.yValueHigh = yValueHigh;
    }

    public float getyValueLow() {
        return yValueLow;
    }

    public void setyValueLow(float yValueLow) {
        this.yValueLow = yValueLow;
    }
}
