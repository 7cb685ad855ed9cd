/*
 * Extends React Native's view group so that, while inAdd is true, a zero measure spec becomes an
 * exact spec at the view's last measured size. Otherwise measuring passes straight through.
 */
package com.rnmapbox.rnmbx.components.annotation

import android.content.Context

import com.facebook.react.views.view.ReactViewGroup

// While being added, an unspecified measure spec falls back to the current measured size
class AnnotationView(context: Context) : ReactViewGroup(context) {

    var inAdd : Boolean = false;

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (inAdd) {
            var widthMeasureSpec = widthMeasureSpec;
            // A spec of 0 is UNSPECIFIED mode with size 0. Turning it into EXACTLY at
            // measuredWidth keeps a view that last measured 120 pixels wide at 120.
            if (widthMeasureSpec == 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            }

            var heightMeasureSpec = heightMeasureSpec;
            if (heightMeasureSpec == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
