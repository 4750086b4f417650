package com.drateto.finance.chart.v;

import com.drateto.finance.chart.layer.BackgroundLayer;

/**
 * The composite (simple) layout's first layer: the chart's background and grid, drawn under the
 * main and lower layers.
 */
public class ExtraLayer extends BackgroundLayer {
}
