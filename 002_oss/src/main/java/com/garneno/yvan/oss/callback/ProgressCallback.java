/*
 * Receives transfer progress as a percentage from 0 to 100.
 */
package com.garneno.yvan.oss.callback;

public interface ProgressCallback {
    /**
     *
     * @param percent 传输百分比 0-100
     */
    void onProgressChanged(double percent);
}
