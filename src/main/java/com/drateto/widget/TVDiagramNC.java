package com.drateto.widget;

import android.content.Context;

/**
 * The minute diagram as the real-time page (and the TV screens) show it: the NC diagram with the
 * volumes outside and no max / min marks until the page asks for them.
 */
public class TVDiagramNC extends DiagramNC {

    public TVDiagramNC(Context context) {
        super(context);
        setShowMaxMin(false);
        setVolumeType(VolumeType.VOLUME_OUT);
    }
}
