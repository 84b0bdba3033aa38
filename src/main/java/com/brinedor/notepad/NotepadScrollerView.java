/*
 * A ScrollView that neither scrolls nor takes touches from its children while
 * hasSelectedTiezhiView() is true on the bound TTieZhiComposeView, or while setEnableScroll(false)
 * is in effect.
 */
package com.brinedor.notepad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.brinedor.sketch.view.TTieZhiComposeView;

public class NotepadScrollerView extends ScrollView {
    public NotepadScrollerView(Context context) {
        super(context);
    }

    public NotepadScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotepadScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(shouIntercaptTouch()){
            return super.onTouchEvent(ev);
        }else{
            // Returning false here and in onInterceptTouchEvent leaves the gesture to the child
            // views, so dragging a selected item does not also scroll the page.
            return false;
        }
    }

    private TTieZhiComposeView bindComposeView ;

    public void bindTComposeView(TTieZhiComposeView composeView){
        this.bindComposeView = composeView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(shouIntercaptTouch()){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }
    }


    private boolean shouIntercaptTouch(){
        // With no compose view bound, only enableScroll decides.
        boolean should =  bindComposeView == null || bindComposeView.hasSelectedTiezhiView() == false;
        return should && enableScroll;
    }

    private boolean enableScroll = true;

    public void setEnableScroll(boolean enableScroll){
        this.enableScroll = enableScroll;
    }


}
