/*
 * Draws a filled, anti-aliased circle of fixed 22 dp radius centred in the view, in R.color.yellow
 * by default or in a color resource chosen through setColor, which also schedules a redraw.
 */
package com.dorrirex.huluer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.tools.Px2DpUtils;

@SuppressLint("DrawAllocation")
public class MyCircle extends View {  
	/**
	 * Holds a color resource id, not an ARGB value; 0 means unset and selects yellow.
	 */
	private int color=0;
	private Context context;
    public MyCircle(Context context) {  
        super(context);  
        this.context=context;
    }  
    public MyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}	  
    @Override  
    protected void onDraw(Canvas canvas) 
    {  
        super.onDraw(canvas);  
        Paint p = new Paint();  
        if(color!=0)
        	p.setColor(getResources().getColor(color)); 
        else
            p.setColor(getResources().getColor(R.color.yellow));  
            
        p.setAntiAlias(true);  
        // The radius ignores the view's size, so a view smaller than 44 dp clips the circle.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Px2DpUtils.Dp2Px(context, 22), p);  
    }  
    public void setColor(int color)
    {
    	this.color=color;
    	invalidate();
    }
}
