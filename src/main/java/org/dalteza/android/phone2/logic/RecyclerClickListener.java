/*
 * Turns raw touch events on a RecyclerView into item click and long-click callbacks. The
 * constructor builds a GestureDetector, and onInterceptTouchEvent feeds it every intercepted
 * event. When the detector reports a single tap up, the child under the touch is marked pressed
 * and its position is passed to onItemClick. A long press is reported from the detector's own
 * callback instead. Events are never consumed, so the list keeps scrolling normally.
 */
package org.dalteza.android.phone2.logic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * リスト項目をクリックされた時の処理を定義
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener{

    private ClickListener listener;
    GestureDetector gestureDetector;
	
    public RecyclerClickListener(Context context, final RecyclerView recycleView, final ClickListener clickListener ) {
    	listener=clickListener;
    	gestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
    		@Override
    		public boolean onSingleTapUp(MotionEvent e) {
    			// Returning true makes gestureDetector.onTouchEvent return true only for the up
    			// event of a tap, which is the signal onInterceptTouchEvent waits for before
    			// firing onItemClick.
    			return true;
    		}
    		
    		@Override
    		public void onLongPress(MotionEvent e) {
    			// The long press is located from its own coordinates, so a press over empty space
    			// between rows finds no child and gives no callback.
    			View child = recycleView.findChildViewUnder(e.getX(), e.getY());
    			if ( (child != null) && (listener != null) ) {
    				if (child != null && listener != null) {
    					listener.onItemLongClick(child, recycleView.getChildAdapterPosition(child));
    				}
    			}
    		}
    	});
    }

    /**
     * リスト項目をタップしたら実行
     * @param rv 対象のRecyclerView
     * @param e タッチイベント
     */
	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		View child=rv.findChildViewUnder(e.getX(),e.getY());
		if (child!=null && listener!=null && gestureDetector.onTouchEvent(e)) {
            //+ この処理を抜くと選択行の反転が行われなくなる？
			child.setPressed(true);
			listener.onItemClick(child,rv.getChildPosition(child));
		}
		// Returning false leaves every gesture with the RecyclerView, so scrolling and the child
		// views still receive it.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

	public interface ClickListener {
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}
	
}
