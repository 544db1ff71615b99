/*
 * Callbacks for an ad opening, being dismissed or failing, each receiving two ad ids.
 */
package com.master.sdknew.helper;

public interface UnityAdsListener {
    void OnOpendListener(String adsID, String adsIdSave);
    void OnDismissListener(String adsID, String adsIdSave);
    void OnFailedListener(String sError, String adsID, String adsIdSave);
}
