/*
 * Callback contract that receives the tapped view from a chart.
 */
package com.velvenia.tabletennis.listener;

import android.view.View;

public interface ChartClickListener {
    public void onClick(View view);
}
