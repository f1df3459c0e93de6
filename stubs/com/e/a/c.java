// Stand-in for the particle-effect library's particle system com.e.a.c (likely Leonids' ParticleSystem:
// new c(activity, maxParticles, bitmap, timeToLive), a(min, max) = setSpeedRange, a(view, count) = oneShot).
// Plain stand-in: shows no particles.
package com.e.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public class c {

    public c(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
    }

    public c a(float speedMin, float speedMax) {
        return this;
    }

    public void a(View emitter, int particleCount) {
    }
}
