package com.ralrozo.parrot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A vertical LinearLayout whose draggable children can be moved over each other: a long press on
 * a child's handle picks the child up, it follows the finger, and passing the middle of a
 * draggable neighbour swaps the two in the layout. Lifting the finger puts it down.
 */
public class DragListener extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    public static boolean isDragging = false;

    private OnViewSwapListener swapListener;
    private final ArrayList<View> draggableViews = new ArrayList<View>();
    private View draggedView;
    /**
     * Last finger Y in this layout, and the finger's distance from the top of the dragged child.
     */
    private float fingerY, grabOffset;

    public DragListener(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DragListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void setViewDraggable(final View child, View handle) {
        // Children removed since are forgotten.
        for (int i = draggableViews.size() - 1; i >= 0; i--) {
            if (draggableViews.get(i).getParent() != this) {
                draggableViews.remove(i);
            }
        }
        draggableViews.add(child);

        handle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                draggedView = child;
                isDragging = true;
                grabOffset = fingerY - child.getTop();
                child.setTranslationZ(ReadWrite.dpToPx(getContext(), 8));
                // Keeps a surrounding ScrollView from taking the gesture.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        fingerY = event.getY();
        if (draggedView == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            stopDragging();
            return false;
        }
        // From here on the gesture comes to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedView == null) {
            return super.onTouchEvent(event);
        }
        fingerY = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            draggedView.setTranslationY(fingerY - grabOffset - draggedView.getTop());
            // Until the layout has run after a swap, the children's positions are the old ones.
            if (!isLayoutRequested()) {
                int position = indexOfChild(draggedView);
                float middle = fingerY - grabOffset + draggedView.getHeight() / 2f;
                View next = getChildAt(position + 1);
                View previous = getChildAt(position - 1);
                if (next != null && draggableViews.contains(next)
                        && middle > next.getTop() + next.getHeight() / 2f) {
                    swap(position, next, position + 1);
                } else if (previous != null && draggableViews.contains(previous)
                        && middle < previous.getTop() + previous.getHeight() / 2f) {
                    swap(position, previous, position - 1);
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            stopDragging();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The dragged child got a new slot: keep it under the finger.
        if (draggedView != null) {
            draggedView.setTranslationY(fingerY - grabOffset - draggedView.getTop());
        }
    }

    private void swap(int position, View neighbour, int neighbourPosition) {
        View dragged = draggedView;
        removeView(dragged);
        addView(dragged, neighbourPosition);
        if (swapListener != null) {
            swapListener.onSwap(dragged, position, neighbour, neighbourPosition);
        }
    }

    private void stopDragging() {
        draggedView.setTranslationY(0);
        draggedView.setTranslationZ(0);
        draggedView = null;
        isDragging = false;
    }
}
