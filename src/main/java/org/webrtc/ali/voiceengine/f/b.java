package org.webrtc.ali.voiceengine.f;

/**
 * A brand's hardware ear-back (in-ear monitoring) device, driven by a.
 */
public interface b {

    /** Sets the ear-back volume. */
    int a(int volume);

    /** Turns ear-back on or off. */
    int a(boolean enable);

    /**
     * Unlike the other calls, this returns nothing, so a failure is not reported.
     */
    void destroy();

    /** Initialises the device. */
    void b();

    /** Whether the device supports hardware ear-back. */
    boolean a();
}
