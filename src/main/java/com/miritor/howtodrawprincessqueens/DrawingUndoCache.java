package com.miritor.howtodrawprincessqueens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;

import java.util.Stack;

/**
 * This Class is used for the drawing undo and cache mechanics
 */

public class DrawingUndoCache {
	
	/**
	 * Constant used in logging
	 */
    private static final String TAG=null;
    
    /**
     * This is the number of undo levels
     */
    private final int UNDO_DEPTH = 5;
    
    /**
     * Stack of un-doable operations used in UNDO
     */
    private Stack<DrawingUndoElement> undoElements;
    
    /**
     * Creates the object of undostack and adds new DrawingUndoElement
     */
    public DrawingUndoCache(){
        // The stack always starts with one empty element, so addPath and drawCache have a base to
        // work on.
        this.undoElements = new Stack<DrawingUndoElement>();
        DrawingUndoElement undoElement= new DrawingUndoElement();
        this.undoElements.add(undoElement);
    }
    
    /**
     * Call this to undo the last drawing operation.
     * Cached drawing elements should be drawn after this one
     */
    public void undo(){
    	Log.d(TAG, "undoElements.empty()--"+undoElements.empty());
        if(!undoElements.empty()){
        	Log.d(TAG, "undoElements.size()--"+undoElements.size());
            // First pops the newest path of the top element. If that element has no paths left,
            // the whole element, bitmap included, is dropped instead.
            boolean undoResult = this.undoElements.peek().undo();   
            if(undoResult){
                // The bottom element is never popped here, so undo cannot empty the stack.
                if(1 == undoElements.size())
                    return;
                else
                    this.undoElements.pop();
            }
            System.gc();
        }
    }
    
    /**
     * Deletes all undo states
     */
    public void clear(){
        // Resets to the same single empty element the constructor creates.
        this.undoElements.clear();
        DrawingUndoElement undoElement= new DrawingUndoElement();
        this.undoElements.add(undoElement);
    }
    
    /**
     * Draw cache of the image on canvas
     * @param c
     * @param srcRect
     * @param dstRect
     * @param paint
     */
    public void drawCache(Canvas c , Rect srcRect , Rect dstRect , Paint paint){
        if(!this.undoElements.empty()){
            this.undoElements.peek().draw(c , srcRect , dstRect , paint);
        }
    }
    
    /**
     * Draw cache of the image on the canvas
     * @param c
     * @param x
     * @param y
     * @param paint
     */
    public void drawCache(Canvas c , int x , int y , Paint paint){
        if(!this.undoElements.empty()){
            this.undoElements.peek().draw(c, x, y, paint);
        }
    }

    /**
     * Adds bitmap to undo stack (Saves the bitmap).
     * @param bmp
     */
    public void addBitmap(Bitmap bmp){
        // Keeps at most UNDO_DEPTH elements. At size 5 the oldest (index 0) is removed, leaving 4,
        // and the new one brings it back to 5.
        if(UNDO_DEPTH <= this.undoElements.size()){
            this.undoElements.remove(0);
        }
        DrawingUndoElement undoElement = new DrawingUndoElement();
        undoElement.bitmap = bmp;
        this.undoElements.add(undoElement);
        Log.d(TAG, "addBitmap()--undoElements.size()--"+undoElements.size());
        System.gc();
    }
    
    /**
     * Adds a path to undo stack
     * @param path
     * @param paint
     */
    public void addPath(Path path, Paint paint){
        if(this.undoElements.empty()){
            this.undoElements.add(new DrawingUndoElement());
        }
        // The Paint is copied, so later changes to the caller's paint leave this stroke unchanged.
        // The Path is stored as given, so later edits to that object show on redraw.
        this.undoElements.peek().paths.add(new Pair<Path,Paint>(path, new Paint(paint)));
        Log.d(TAG, "addPath()--undoElements.size()--"+undoElements.size());
    }

}
