/*
 * AlreadyFragment implements this and registers itself on each row it builds.
 */
package com.obrilio.zsgs.already.i;

import com.obrilio.zsgs.weigt.AlreadyView;

public interface AlreadyLister {
    void viewClick(AlreadyView view, String busiType);
}
