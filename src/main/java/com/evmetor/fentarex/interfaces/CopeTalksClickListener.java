/*
 * Receives icon taps from an adapter row: removeMethod for the remove icon, and clickListner with
 * the tapped item's details.
 */
package com.evmetor.fentarex.interfaces;

import com.evmetor.fentarex.model.CopeTalksModel;

public interface CopeTalksClickListener {
    public  void removeMethod();
    public void clickListner(String source, String mediaId, String tag, CopeTalksModel copeTalksModel);
}
