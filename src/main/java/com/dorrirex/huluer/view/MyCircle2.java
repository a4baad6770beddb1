/*
 * Draws the same centred 22 dp circle as MyCircle, but as an outline only, in yellow unless
 * setColor supplies a color resource id.
 */
package com.dorrirex.huluer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.tools.Px2DpUtils;

public class MyCircle2 extends View {  
	private int color=0;
	private Context context;
    public MyCircle2(Context context) {  
        super(context);  
        this.context=context;
    }  
    public MyCircle2(Context context, AttributeSet attrs) {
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
        // STROKE paints just the outline, using Paint's default stroke width.
        p.setStyle(Paint.Style.STROKE);  
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Px2DpUtils.Dp2Px(context, 22), p);  
    }  
    /**
     * Takes a resource id, since onDraw resolves it with getResources().getColor; passing 0
     * restores the yellow default.
     */
    public void setColor(int color)
    {
    	this.color=color;
    	invalidate();
    }
}
