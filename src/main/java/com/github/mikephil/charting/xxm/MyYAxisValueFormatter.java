/*
 * Formats chart Y-axis values as text with grouped thousands and one decimal place, followed by a
 * dollar sign.
 */
package com.github.mikephil.charting.xxm;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter{ 
   
    private DecimalFormat mFormat;
   
    public MyYAxisValueFormatter() {
        // Rounds to one fraction digit and groups in threes, so 1234.56 becomes "1,234.6" in an
        // English locale, where the separator comes from the default locale.
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }
   
    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
    	return mFormat.format(value) + " $";       
    }

}
