/*
 * Keeps the fingers' midpoint and spread from the last handled event and applies their change to
 * its own matrix. One finger only translates, while two translate and then scale about the new
 * midpoint. On the first touch the view switches to the MATRIX scale type, so the picture's place
 * and size stay under its own control after that.
 */
package wj.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An ImageView that fills its parent. While enabled, one finger moves its picture and two fingers
 * pinch-zoom it; while disabled it takes no touch, so touches reach what lies below.
 */
public class WJImageViewPanel extends ImageView
{
	/**
	 * Working matrix: copied from the view's current matrix on each DOWN, then changed step by
	 * step by each move.
	 */
	private final Matrix matrix = new Matrix();
	private float lastX, lastY, lastDistance;
	/**
	 * Finger count of the last recorded event; 0 means the next move only records a start point.
	 */
	private int lastCount;
	
	public WJImageViewPanel(Context context)
	{
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!isEnabled())
			return false;
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// from here on the picture keeps the place and size its scale type gave it
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move whose finger count differs from the recorded one is only recorded, so a
			// second finger landing does not make the picture jump.
			if(event.getPointerCount() == lastCount)
			{
				float x = midX(event), y = midY(event);
				matrix.postTranslate(x - lastX, y - lastY);
				// lastDistance is 0 after a one-finger event, so scaling needs a recorded
				// two-finger event first. For example, fingers 100 apart that move to 200 apart
				// give k = 2, which doubles the scale.
				if(lastCount > 1 && lastDistance > 0)
				{
					float k = distance(event) / lastDistance;
					matrix.postScale(k, k, x, y);
				}
				setImageMatrix(matrix);
			}
			break;
		default:
			// a finger came or went: the next move starts from the new fingers
			lastCount = 0;
			return true;
		}
		// Reached only after DOWN and MOVE; the next move is measured from here.
		lastCount = event.getPointerCount();
		lastX = midX(event);
		lastY = midY(event);
		lastDistance = distance(event);
		return true;
	}
	
	private static float midX(MotionEvent e)
	{
		// Only the first two fingers count; with one finger the result is that finger's position.
		return e.getPointerCount() > 1 ? (e.getX(0) + e.getX(1)) / 2 : e.getX();
	}
	
	private static float midY(MotionEvent e)
	{
		return e.getPointerCount() > 1 ? (e.getY(0) + e.getY(1)) / 2 : e.getY();
	}
	
	private static float distance(MotionEvent e)
	{
		// 0 for one finger, which the scale step treats as no spread.
		return e.getPointerCount() > 1 ? (float)Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1)) : 0;
	}
}
