/*
 * Supplies a static factory returning a new PictureInPictureParams.Builder for callers to
 * configure picture-in-picture parameters.
 */
package com.limelight;

import android.app.PictureInPictureParams;

public abstract class PictureInPictureParamsHelper {
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
