/*
 * Draws a white stroked polyline and a separate straight line that grows in over time. drawLines
 * adds points to the static path. drawAnimatedLine sets the moving line, measures it and starts an
 * ObjectAnimator on the phase property, which calls setPhase on each frame to change the dash
 * effect. onDraw paints both paths.
 */
package com.rensalor.main.views.custom_views.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.rensalor.main.utils.DeviceUtil;

import java.util.ArrayList;

public class PathView extends View {


    Paint paint,animatedPaint;
    Path animatedPath,path;
    float length;

    private Context context;


    public PathView(Context context) {
        super(context);
        this.context =context;

        init();
    }
    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }



    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init(){
        int stroke = DeviceUtil.convertFromDpToPx(context,4);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);

        animatedPaint = new Paint();
        animatedPaint.setColor(Color.WHITE);
        animatedPaint.setStrokeWidth(stroke);
        animatedPaint.setStyle(Paint.Style.STROKE);

        animatedPath = new Path();
        path = new Path();
    }

    /**
    * build the static path from the passed list of points
    * */
    public void drawLines(ArrayList<Point> pointArrayList){
        // The first point starts a new contour with moveTo and the rest are joined with lineTo.
        // The path is not reset here, so lines from earlier calls remain drawn.
        for(int i = 0; i < pointArrayList.size(); i++){
            Point point = pointArrayList.get(i);

            if(i == 0){
                path.moveTo(point.x,point.y);
            }else{
                path.lineTo(point.x,point.y);
            }
        }
    }

    public void drawAnimatedLine(Point startPoint, Point endPoint, int duration){

        // Each call draws its own line: the earlier one is dropped from the path and its length.
        animatedPath.reset();
        animatedPath.moveTo(startPoint.x,startPoint.y);
        animatedPath.lineTo(endPoint.x,endPoint.y);

        PathMeasure measure = new PathMeasure(animatedPath,false);
        length = measure.getLength();

        // The animator drives setPhase from 0.5 down to 0, so the line starts half drawn and grows
        // to full length, slowing toward the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phase", 0.5f, 0.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.start();
    }



    /**
     * Dash and gap both equal the line length, so the offset decides how much of the line shows.
     * For a 200 px line, phase 0.5 gives an offset of 100 and only the first 100 px are drawn,
     * while phase 0 shows all 200 px. The offset never drops below the given minimum.
     */
    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        return new DashPathEffect(new float[] { pathLength, pathLength },
                Math.max(phase * pathLength, offset));
    }

    public void setPhase(float phase) {
        Log.d("pathview","setPhase called with:"+String.valueOf(phase));
        animatedPaint.setPathEffect(createPathEffect(length, phase, 0.0f));
        invalidate();//will call onDraw
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The animated line is drawn only after drawAnimatedLine has measured a line of nonzero
        // length.
        if(length > 0)
            canvas.drawPath(animatedPath,animatedPaint);
        canvas.drawPath(path,paint);
    }
}
