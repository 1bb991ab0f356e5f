/*
 * Abstract base that implements OnHandleListener and declares no members of its own.
 */
package com.aldatro.video.ui.edit.func;

import com.pribelio.sdk.utils.OnHandleListener;

abstract class FfmpegHandleListener implements OnHandleListener {

}
