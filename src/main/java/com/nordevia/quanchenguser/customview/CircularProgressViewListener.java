/*
 * Callbacks for a circular progress view: reset, mode switch, progress updates and update end.
 */
package com.nordevia.quanchenguser.customview;

public interface CircularProgressViewListener {
    void onAnimationReset();
    void onModeChanged(boolean isDeterminate);
    void onProgressUpdate(float progress);
    void onProgressUpdateEnd(float progress);
}
