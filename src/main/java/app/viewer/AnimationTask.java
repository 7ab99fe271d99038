/*
 * Runs one animation step on a MediaOverlayView: action 0 slows a fling and moves the offset, and
 * any other action starts the full-quality image load.
 */
package app.viewer;

public final class AnimationTask implements Runnable {
    public final int action;
    public final MediaOverlayView owner;

    public AnimationTask(MediaOverlayView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // Decay the velocity by a factor of 1.05 per step
                owner.velocityX /= 1.05f;
                owner.velocityY /= 1.05f;
                // For example, a velocity of 10 drops to 1 or below after 48 divisions by 1.05,
                // and only then is flinging cleared.
                if (Math.abs(owner.velocityX) > 1 || Math.abs(owner.velocityY) > 1) {
                    // While touched, the velocity keeps decaying but the offset stays put.
                    if (!owner.touching) {
                        owner.offsetX += owner.velocityX;
                        owner.offsetY += owner.velocityY;
                        owner.applyTransform();
                    }
                } else
                    owner.flinging = false;
                break;
            default:
                // Load the full-resolution image if the view is still attached
                if (owner.isAttachedToWindow())
                    new Thread(new ImageLoader(owner, true), "ImageLoadingThread").start();
                // Cleared even when the view is detached and no load starts.
                owner.pendingReload = null;
                break;
        }
    }
}
