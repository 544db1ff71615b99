/*
 * Callbacks an SDK user implements to hear of finishing, errors and finished execution.
 */
package com.master.sdknew.helper;

public interface UnitySDKListener {
    void OnFinishedListener();
    void OnErrorListener();
    void OnFinishedExcuteListener();
}
