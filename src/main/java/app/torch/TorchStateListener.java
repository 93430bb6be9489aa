/*
 * Camera torch callback shared by two kinds of owner, chosen by kind at construction. Kind 0
 * expects a TorchController as owner and passes changes for that controller's camera id to its
 * activity. Any other kind expects a MyWidgetProvider and passes every change to
 * onTorchStateChanged with the provider's context.
 */
package app.torch;

import android.hardware.camera2.CameraManager;
import android.util.Log;

import com.galvonix.flashlight.led.widget.MyWidgetProvider;

public final class TorchStateListener extends CameraManager.TorchCallback {

    public final int kind;
    public final Object owner;

    public TorchStateListener(final Object owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onTorchModeChanged(final String id, final boolean enabled) {
        switch (kind) {
            case 0:
                super.onTorchModeChanged(id, enabled);
                Log.i("Light", "onTorchModeChanged " + id + ' ' + enabled);
                // For kind 0 owner must be a TorchController, otherwise this cast throws
                // ClassCastException.
                final TorchController controller = (TorchController) owner;
                final String cameraId = controller.cameraId;
                // Events for other cameras are dropped, and a null cameraId drops all of them;
                // compareTo returning 0 means the strings are equal.
                if (cameraId != null && cameraId.compareTo(id) == 0) {
                    controller.activity.onLightChanged(enabled);
                }
                break;
            default:
                super.onTorchModeChanged(id, enabled);
                final MyWidgetProvider provider = (MyWidgetProvider) owner;
                provider.onTorchStateChanged(provider.context, id, enabled);
                break;
        }
    }

    /**
     * Only kind 1 reacts here, reporting the torch as off to the widget; kind 0 and any other kind
     * just call super.
     */
    @Override
    public void onTorchModeUnavailable(String cameraId) {
        switch (kind) {
            case 1:
                super.onTorchModeUnavailable(cameraId);
                final MyWidgetProvider provider = (MyWidgetProvider) owner;
                provider.onTorchStateChanged(provider.context, cameraId, false);
                break;
            default:
                super.onTorchModeUnavailable(cameraId);
                break;
        }
    }
}
