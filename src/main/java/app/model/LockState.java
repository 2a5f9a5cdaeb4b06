package app.model;

import lecho.lib.hellocharts.model.ColumnChartData;

/**
 * Pairs the chart's column data with its in-seconds flag.
 */
public class LockState {
    public ColumnChartData policy;
    public boolean locked;
}
