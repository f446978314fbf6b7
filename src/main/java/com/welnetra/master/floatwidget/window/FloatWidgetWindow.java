/*
 * Base floating window that shows a view either directly or wrapped in a DraggableLayout for
 * dragging. It hides on app pause and activity change and shows on resume, and subclasses may
 * override these. It holds one lazily built animator that slides the window horizontally and
 * reports the final position through the onPositionChanged hook.
 */
package com.welnetra.master.floatwidget.window;

import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.master.ui.view.WindowView;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;

public class FloatWidgetWindow extends WindowView {
    public FloatWidgetWindow(){
        registerReceiver2();
    }

    private DraggableLayout container;

    /**
     * A null view clears everything. A wrapped view always gets a new DraggableLayout, which also
     * reruns that layout's first-measure placement. An unwrapped view drops any container.
     */
    public void setContent(View view, boolean wrapped){
        if(view == null){
            if(container != null){
                container.removeAllViews();
                container = null;
            }
            super.setView(null);
        }else if(wrapped){
            if(container != null){
                container.removeAllViews();
            }
            container = new DraggableLayout(this, view.getContext());
            container.addView(view, new FrameLayout.LayoutParams(-2, -2));
            super.setView(container);
        }else{
            if(container != null){
                container.removeAllViews();
                container = null;
            }
            super.setView(view);
        }
    }

    protected void onPositionChanged(int newX, int newY, int gravity) {
    }

    @Override
    protected void onAppResumed() {
        show();
    }

    @Override
    protected void onAppPaused() {
        hide();
    }

    @Override
    protected void onActivityChanged(String oldName, String newName) {
        hide();
    }

    /**
     * Built by ensureAnimator and shared by every container; DraggableLayout.snapToEdge sets its
     * from and to values before starting it.
     */
    ValueAnimation animator;

    void ensureAnimator(){
        if(animator == null){
            animator = ValueAnimation.ofFloat()
            .setDuration(250)
            .setInterpolator(DpUtils.create(2.f))
            .addListener(new TransitionListener() {
                @Override
                public void onStep(Transition trans) {
                    // Each step changes only x and is skipped once the window is detached.
                    if(isAttached()){
                        moveTo(animator.getIntValue(), getY());
                    }
                }

                @Override
                public void onEnd(Transition trans, boolean cancelled) {
                    // Only an animation that ran to its end while attached reports its position,
                    // so cancelled snaps are not saved.
                    if(!cancelled && isAttached()){
                        onPositionChanged(getX(), getY(), getGravity());
                    }
                }
            });
        }
    }

}
